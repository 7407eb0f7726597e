/*
 * Shows the logged-in user's order counts and sends each of four list rows to OrderListActivity.
 * initView fills the counts from App's getUser_2 result. With no user, it shows the login dialog
 * and closes the activity. Each row's click starts OrderListActivity with a numeric id, a title
 * string and the business flag copied from this activity's own launching intent.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class OrderManagerActvitiy extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manager);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.list01).setOnClickListener(this);
		findViewById(R.id.list02).setOnClickListener(this);
		findViewById(R.id.list03).setOnClickListener(this);
		findViewById(R.id.list04).setOnClickListener(this);
		// Concatenating with "" turns each numeric count into a String. Calling setText with a
		// bare int would instead treat the number as a string resource id.
		if (App.getInstance().getUser_2() != null) {
			((TextView) findViewById(R.id.orderList1)).setText(""
					+ App.getInstance().getUser_2().ordernum);// 所有订单数量
			((TextView) findViewById(R.id.orderList2)).setText(""
					+ App.getInstance().getUser_2().arrivalodernum);// 已到货数量
			((TextView) findViewById(R.id.orderList3)).setText(""
					+ App.getInstance().getUser_2().returnordernum);// 退货/售后单
			((TextView) findViewById(R.id.orderList4)).setText(""
					+ App.getInstance().getUser_2().tradeordernum);// 已关闭订单数量
		} else {
			WidgetClass.LoginDialog(this);
			// The activity closes whenever no user is present, so it is never left showing empty
			// counts.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.list01: {
			Intent intent = new Intent(OrderManagerActvitiy.this,
					OrderListActivity.class);
			intent.putExtra("id", 1);
			intent.putExtra("title", getResources().getString(
					R.string.wait_pay_order));
			// The business flag falls back to false when the launching intent did not carry it,
			// and every branch forwards it unchanged.
			intent.putExtra("business",
					getIntent().getBooleanExtra("business", false));
			startActivity(intent);
		}
			break;
		case R.id.list03: {
			Intent intent = new Intent(OrderManagerActvitiy.this,
					OrderListActivity.class);
			intent.putExtra("id", 5);
			intent.putExtra("title", getResources().getString(R.string.orderList3));
			intent.putExtra("business", getIntent().getBooleanExtra("business",
					false));
			startActivity(intent);
		}
			break;
		case R.id.list04: {
			Intent intent = new Intent(OrderManagerActvitiy.this,
					OrderListActivity.class);
			intent.putExtra("id", 6);
			intent.putExtra("title", getResources().getString(R.string.orderList4));
			intent.putExtra("business", getIntent().getBooleanExtra("business",
					false));
			startActivity(intent);
		}
			break;
		// list02 sends id 4, while list01 sends 1 and list03 sends 5, so the ids do not follow row
		// order; keep each id paired with its own row when editing.
		case R.id.list02: {
			Intent intent = new Intent(OrderManagerActvitiy.this,
					OrderListActivity.class);
			intent.putExtra("id", 4);
			intent.putExtra("title",
					getResources().getString(R.string.user_list01));
			intent.putExtra("business", getIntent().getBooleanExtra("business",
					false));
			startActivity(intent);
		}
			break;
		}
	}
}
