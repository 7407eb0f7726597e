/*
 * Lists the user's collected shops (group 0) and goods (group 1) in an expandable list, fetching
 * each group from the server only when it is expanded and no fetch for it is running. The edit
 * checkbox switches the adapter into selection mode, in which child taps select rows and the bar's
 * buttons act on the selection through the adapter. Outside edit mode a tap opens the shop or
 * goods details page with the row's id. ShopsTask and GoodsTask each show their own loading dialog
 * and clear their task field when done, so the group can be fetched again later.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.quavifen.adapter.CollectAdapter;
import com.quavifen.bean.CollectGoodsListBean;
import com.quavifen.bean.CollectShopListBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

//我的收藏
public class CollectActivity extends Activity implements View.OnClickListener {
	private CheckBox edit;
	private LinearLayout editL;

	private ExpandableListView list;
	private CollectAdapter adapter;
	/**
	 * Non-null while a shop fetch is running; this stops repeated expands from starting a second
	 * request.
	 */
	private ShopsTask shopsTask;
	private GoodsTask goodsTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		findViewById(R.id.back).setOnClickListener(this);

		edit = (CheckBox) findViewById(R.id.edit);
		editL = (LinearLayout) findViewById(R.id.editL);
		edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Edit mode clears the checkbox label and shows the action bar; leaving it hides
				// the bar and restores the edit label.
				if (isChecked) {
					edit.setText("");
					editL.setVisibility(View.VISIBLE);
				} else {
					editL.setVisibility(View.GONE);
					edit.setText(R.string.edit);
				}
				adapter.setEdit(isChecked);
			}
		});
		findViewById(R.id.allpick).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.book).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		list = (ExpandableListView) findViewById(R.id.list);
		list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				if (groupPosition == 0) {
					// collect_shop
					if (shopsTask == null && !adapter.isShopsFinished()) {
						shopsTask = new ShopsTask();
						shopsTask.execute();
					}
				} else {
					// collect_goods
					if (goodsTask == null && !adapter.isGoodsFinished()) {
						goodsTask = new GoodsTask();
						goodsTask.execute();
					}
				}
			}
		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (adapter.isEdit()) {
					adapter.SelectChild(groupPosition, childPosition);
				} else {
					// Group 0 holds CollectShopListBean children and any other group holds
					// CollectGoodsListBean, so the cast follows the group.
					if (groupPosition == 0) {
						// shop
						Intent mIntent = new Intent(CollectActivity.this, ShopDetailsActivity.class);
						mIntent.putExtra("id",
								((CollectShopListBean) adapter.getChild(groupPosition, childPosition)).id);
						startActivity(mIntent);
					} else {
						// goods
						Intent mIntent = new Intent(CollectActivity.this, GoodsDetailsActivity.class);
						mIntent.putExtra("id",
								((CollectGoodsListBean) adapter.getChild(groupPosition, childPosition)).id);
						startActivity(mIntent);
					}
				}
				// False reports the click as not consumed.
				return false;
			}
		});
		// The adapter is created after the listeners are registered; the listeners read it only on
		// user interaction, by which time it is set.
		adapter = new CollectAdapter(this);
		list.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.delete:
			adapter.DeleteSelect();
			break;
		case R.id.allpick:
			adapter.SelectAll();
			break;
		// Book and cancel both call BookSelect on the current selection, with true and false
		// respectively.
		case R.id.book:
			adapter.BookSelect(true);
			break;
		case R.id.cancel:
			adapter.BookSelect(false);
			break;
		}
	}

	private class ShopsTask extends
			AsyncTask<Object, Integer, ArrayList<CollectShopListBean>> {
		private LoadingDialog dialog;

		protected void onPreExecute() {
			dialog = new LoadingDialog(CollectActivity.this);
			dialog.show();
		}

		protected ArrayList<CollectShopListBean> doInBackground(
				Object... params) {
			// The shop list is requested for the current user's uid and parsed into beans; a null
			// result means the request or parsing failed.
			return Parse.pCollectShopList(HttpTookit.doGet(UrlAddr
					.collectShopslist(App.getInstance().getUser_2().uid), true));
		}

		protected void onPostExecute(ArrayList<CollectShopListBean> result) {
			if (result != null) {
				adapter.updateShops(result);
			}
			// Cleared before the dialog closes so a later expand can start a new fetch; a null
			// result leaves the adapter unchanged.
			shopsTask = null;
			dialog.cancel();
		}
	}

	private class GoodsTask extends
			AsyncTask<Object, Integer, ArrayList<CollectGoodsListBean>> {
		private LoadingDialog dialog;

		protected void onPreExecute() {
			dialog = new LoadingDialog(CollectActivity.this);
			dialog.show();
		}

		protected ArrayList<CollectGoodsListBean> doInBackground(
				Object... params) {
			return Parse.pCollectGoodsList(HttpTookit.doGet(UrlAddr
					.collectGoodslist(App.getInstance().getUser_2().uid), true));
		}

		protected void onPostExecute(ArrayList<CollectGoodsListBean> result) {
			if (result != null) {
				adapter.updateGoods(result);
			}
			// Same cleanup as ShopsTask, for the goods group.
			goodsTask = null;
			dialog.cancel();
		}
	}
}
