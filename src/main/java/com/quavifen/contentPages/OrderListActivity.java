/*
 * Lists a user's or a business's orders by status and opens SubmitOrderActivity for a tapped
 * order. When the starting status id from the intent is 3 or lower, tapping the title opens a
 * popup to switch between statuses 1, 2 and 3. Each status's list is fetched once by a DataTask
 * and cached in a SparseArray, so switching back to a loaded status shows the cache without a new
 * request. A task that finishes after the user has switched status still fills the cache but does
 * not touch the visible list.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.OrderAdapter;
import com.quavifen.bean.OrderListBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class OrderListActivity extends Activity implements View.OnClickListener {
	private View classify_list;
	private TextView title;
	private ListView list;
	private PopupWindow popupWindow;
	private OrderAdapter adapter;
	private int id;
	/**
	 * Cache of fetched lists keyed by status id. A null entry, whether never fetched or failed,
	 * makes the next switch to that status fetch again.
	 */
	private SparseArray<ArrayList<OrderListBean>> data;
	private DataTask task;
	private boolean isBusiness;
	private TextView stupid_suggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);

		// Status id of the list on screen; it is changed by the popup choices and compared against
		// each task's own id.
		id = getIntent().getIntExtra("id", 0);
		isBusiness = getIntent().getBooleanExtra("business", false);

		findViewById(R.id.back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		stupid_suggest = (TextView)findViewById(R.id.stupid_suggest);
		stupid_suggest.setSelected(true);

		// Ids above 3 get a fixed title with no popup; the title only acts as a switch for ids 1
		// to 3.
		if (id > 3) {
			title.setEnabled(false);
		} else {
			stupid_suggest.setVisibility(View.VISIBLE);
			classify_list = getLayoutInflater().inflate(R.layout.order_popup,
					null);
			classify_list.findViewById(R.id.order1).setOnClickListener(this);
			classify_list.findViewById(R.id.order2).setOnClickListener(this);
			classify_list.findViewById(R.id.order3).setOnClickListener(this);
			popupWindow = new PopupWindow(classify_list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.dingdan_top_icon_h), null);
			title.setOnClickListener(this);
		}

		list = (ListView) findViewById(R.id.list);
		adapter = new OrderAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderListActivity.this, SubmitOrderActivity.class);
				intent.putExtra("title", getResources().getString(R.string.order_detail));
				intent.putExtra("business", isBusiness);
				// eid is read from the cached list of the current status and ordersid from the
				// adapter, both at the same position.
				intent.putExtra("eid", data.get(OrderListActivity.this.id).get(position).eid);
				intent.putExtra("replace", OrderListActivity.this.id);
				intent.putExtra("ordersid", adapter.getItem(position).ordersid);
				startActivity(intent);
			}
		});

		data = new SparseArray<ArrayList<OrderListBean>>();
		if(task != null){
			task.cancel(true);
		}
		task = new DataTask(id);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title:
			popupWindow.showAsDropDown(title);
			break;
		case R.id.order1:
			id = 1;
			title.setText(getResources().getString(R.string.wait_pay_order));
			popupWindow.dismiss();
			// The cache is checked first. When it is empty, the list is cleared and any running
			// fetch is cancelled before the new status is fetched.
			if (data.get(id) == null) {
				adapter.notifyDataSetChanged(null);
				if(task != null){
					task.cancel(true);
				}
				task = new DataTask(id);
				task.execute();
			} else {
				adapter.notifyDataSetChanged(data.get(id));
			}
			break;
		case R.id.order2:
			id = 2;
			title.setText(getResources().getString(R.string.paied_order));
			popupWindow.dismiss();
			if (data.get(id) == null) {
				adapter.notifyDataSetChanged(null);
				if(task != null){
					task.cancel(true);
				}
				task = new DataTask(id);
				task.execute();
			} else {
				adapter.notifyDataSetChanged(data.get(id));
			}
			break;
		case R.id.order3:
			id = 3;
			title.setText(getResources().getString(R.string.done_order));
			popupWindow.dismiss();
			if (data.get(id) == null) {
				adapter.notifyDataSetChanged(null);
				if(task != null){
					task.cancel(true);
				}
				task = new DataTask(id);
				task.execute();
			} else {
				adapter.notifyDataSetChanged(data.get(id));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Captures the status id at creation so its result is stored under that id even if the user
	 * switches status meanwhile.
	 */
	private class DataTask extends
			AsyncTask<Object, Integer, ArrayList<OrderListBean>> {

		private LoadingDialog dialog;
		private int _id;

		public DataTask(int id) {
			_id = id;
		}

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(OrderListActivity.this);
			dialog.show();
		}

		@Override
		protected ArrayList<OrderListBean> doInBackground(Object... params) {
			// Business accounts query by shop id with uid 0; other accounts query by uid with shop
			// id 0.
			return Parse.pOrderList(HttpTookit
					.doGet(UrlAddr.ordersList(isBusiness ? 0 : App.getInstance()
							.getUser_2().uid, isBusiness ? App.getInstance()
							.getUser_2().mshopid : 0, _id), true));
		}

		@Override
		protected void onPostExecute(ArrayList<OrderListBean> result) {
			dialog.cancel();
			data.put(_id, result);
			// The result only reaches the adapter when its status is still the one shown; a null
			// result there also shows the error toast.
			if (_id == id) {
				adapter.notifyDataSetChanged(data.get(_id));
				if (data.get(_id) == null) {
					Toast.makeText(OrderListActivity.this,
							getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}
			task = null;
		}

		@Override
		protected void onCancelled(ArrayList<OrderListBean> result) {
			dialog.cancel();
			data.put(_id, result);
			if (_id == id) {
				adapter.notifyDataSetChanged(data.get(_id));
				if (data.get(_id) == null) {
					Toast.makeText(OrderListActivity.this,
							getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}
			task = null;
		}

		@Override
		protected void onCancelled() {
			dialog.cancel();
			// Stores null for this status, so the next time it is selected the list is fetched
			// again.
			data.put(_id, null);
			if (_id == id) {
				adapter.notifyDataSetChanged(data.get(_id));
				if (data.get(_id) == null) {
					Toast.makeText(OrderListActivity.this,
							getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}
			task = null;
		}
	}

}
