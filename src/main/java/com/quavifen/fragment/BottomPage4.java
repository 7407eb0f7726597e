/*
 * Shows the local cart goods in an expandable list, lets the user select, delete or check out
 * items, and keeps a footer with the total in step with the selection. Each onResume starts a
 * DataTask only if none is running; it reads the goods from QuavifenDataBase off the UI thread and
 * hands them to ShopcarAdapter. The adapter reports each selection change through
 * OnChangeCountListener, which refreshes the total text, the account button label and totalPay,
 * and enables or disables the account and delete buttons. Checkout needs a logged-in user and
 * selected goods from exactly one group; it passes the selected beans and totalPay to
 * WriteOrderActivity.
 */
package com.quavifen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.ShopcarAdapter;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.contentPages.WriteOrderActivity;
import com.quavifen.db.QuavifenDataBase;
import com.quavifen.us.PUBLIC;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class BottomPage4 extends Fragment implements View.OnClickListener {

	private View view;
	/**
	 * Last total reported by the adapter's change listener; sent unchanged as the "totalpay" extra
	 * at checkout.
	 */
	private double totalPay;

	private Activity activity;

	private ExpandableListView list;

	private TextView none;

	private ShopcarAdapter adapter;

	private Button edit, submit, select, account, delete;

	private TextView count;

	/**
	 * Non-null only while a load is running, so onResume never starts a second one; onPostExecute
	 * sets it back to null.
	 */
	private DataTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in a field, so inflating and wiring listeners happen only on the first
		// call and later calls return the same tree.
		if (view == null) {
			view = inflater.inflate(R.layout.bottom4, null);

			edit = (Button) view.findViewById(R.id.btnEdit);
			submit = (Button) view.findViewById(R.id.submit);
			edit.setOnClickListener(this);
			submit.setOnClickListener(this);

			none = (TextView) view.findViewById(R.id.none);

			list = (ExpandableListView) view.findViewById(R.id.list);
			list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View view, int groupPosition, long id) {
					// Selection is toggled through the adapter, and returning true consumes the
					// click, so tapping a group header does not collapse it.
					adapter.onGroupSelect(groupPosition);
					return true;
				}
			});
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View view, int groupPosition, int childPosition,
						long id) {
					adapter.onChildSelect(groupPosition, childPosition);
					return true;
				}
			});
			// The listener uses account, delete and count, which are only assigned further down,
			// so it must not fire before this method has finished.
			adapter = new ShopcarAdapter(activity,
					new ShopcarAdapter.OnChangeCountListener() {

						@Override
						public void onChangeCount(int num, double count) {
							account.setEnabled(num != 0);
							delete.setEnabled(num != 0);
							// Example: a count of 12.5 shows as the bp4_1 text followed by
							// "12.50元", and the same 12.5 is kept in totalPay.
							BottomPage4.this.count
									.setText(getResources().getString(
											R.string.bp4_1)
											+ String.format("%.2f", count)
											+ "元");
							totalPay = count;
							account.setText(getResources().getString(
									R.string.bp4_2)
									+ num
									+ getResources().getString(
											R.string.right_quote));
						}
					});
			list.setAdapter(adapter);

			count = (TextView) view.findViewById(R.id.count);

			select = (Button) view.findViewById(R.id.select);
			select.setOnClickListener(this);

			account = (Button) view.findViewById(R.id.account);
			account.setOnClickListener(this);

			delete = (Button) view.findViewById(R.id.delete);
			delete.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (task == null) {
			task = new DataTask();
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two modes swap the footer: account is shown outside edit mode, delete inside it.
		case R.id.submit:
			// ! 退出编辑模式
			adapter.setEdit(false);
			edit.setVisibility(View.VISIBLE);
			submit.setVisibility(View.GONE);
			account.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			break;
		case R.id.btnEdit:
			// ! 进入编辑模式
			adapter.setEdit(true);
			edit.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
			account.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			break;
		case R.id.select:
			adapter.selectAll();
			break;
		case R.id.account:
			// Counts groups that have at least one selected child; the break stops at the first
			// hit, so each group adds at most 1. Example: [[true, true], [false]] gives num = 1.
			ArrayList<ArrayList<Boolean>> childSelect = adapter
					.getGroupChildSelect();
			int num = 0;
			for (int i = 0; i < childSelect.size(); ++i) {
				ArrayList<Boolean> shopSelect = childSelect.get(i);
				for (int j = 0; j < shopSelect.size(); ++j) {
					if (shopSelect.get(j)) {
						++num;
						break;
					}
				}
			}
			ArrayList<ShopcarBean> selected = adapter.getSelect();
			PUBLIC.mshopid = selected.get(0).shop_id;
			// Without a logged-in user the main screen switches to tab 4 and a toast asks for
			// login; no order page opens.
			if (App.getInstance().getUser_2() == null) {
				MainActivity.setSelect(4);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.loginfirt),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Checkout is allowed only when every selection comes from a single group. Example:
			// selections in two groups give num = 2, and toast bp4_4 is shown instead.
			if (num == 1) {
				Intent intent = new Intent(activity, WriteOrderActivity.class);
				intent.putExtra("goods", adapter.getSelect());
				intent.putExtra("totalpay", totalPay);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.bp4_4),
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
		case R.id.delete:
			new AlertDialog.Builder(getActivity())
					.setTitle(getResources().getString(R.string.tip))
					.setMessage(getResources().getString(R.string.bp4_5))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									adapter.deleteSelect();
								}
							})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create().show();
			break;
		default:
			break;
		}
	}

	private class DataTask extends
			AsyncTask<Object, Integer, ArrayList<ShopcarBean>> {

		@Override
		protected void onPreExecute() {
			// Before loading, the footer is reset to its empty state and the buttons are disabled
			// until the adapter reports a selection again.
			none.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			account.setEnabled(false);
			delete.setEnabled(false);
			count.setText(getResources().getString(R.string.bp4_6));
			account.setText(getResources().getString(R.string.bp4_7));
		}

		@Override
		protected ArrayList<ShopcarBean> doInBackground(Object... params) {
			// Runs on a background thread, so the database read does not block the UI.
			return QuavifenDataBase.getInstance(activity).ListGoods();
		}

		@Override
		protected void onPostExecute(ArrayList<ShopcarBean> result) {
			// An empty result keeps the "none" placeholder and hides the list.
			if (result.size() == 0) {
				none.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				none.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged(result);
			// Every group is expanded, so all goods are visible without tapping headers.
			for (int i = 0; i < adapter.getGroupCount(); ++i)
				list.expandGroup(i);

			// Clearing the reference lets the next onResume reload the cart.
			task = null;
		}
	}
}
