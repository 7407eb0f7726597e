/*
 * A menu screen with three rows, each opening OrderListActivity for one order category, plus a
 * back button that closes it.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavifen.ytsl.R;

public class ShopOrderManagerActvitiy extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_order_manager);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.list01).setOnClickListener(this);
		this.findViewById(R.id.list02).setOnClickListener(this);
		this.findViewById(R.id.list03).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each row passes a fixed list id (7, 5 or 6) with a matching title, and forwards this
		// screen's own "business" flag, which defaults to false when absent.
		case R.id.list01:
			Intent intent4 = new Intent(this, OrderListActivity.class);
			intent4.putExtra("id", 7);
			intent4.putExtra("title", getResources().getString(R.string.orderList5));
			intent4.putExtra("business", getIntent().getBooleanExtra("business", false));
			startActivity(intent4);
			break;
		case R.id.list02:
			Intent intent3 = new Intent(this, OrderListActivity.class);
			intent3.putExtra("id", 5);
			intent3.putExtra("title", getResources().getString(R.string.orderList3));
			intent3.putExtra("business", getIntent().getBooleanExtra("business", false));
			startActivity(intent3);
			break;
		case R.id.list03:
			Intent intent = new Intent(this, OrderListActivity.class);
			intent.putExtra("id", 6);
			intent.putExtra("title", getResources().getString(R.string.orderList4));
			intent.putExtra("business", getIntent().getBooleanExtra("business", false));
			startActivity(intent);
			break;
		}
	}
}
