package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;

import com.quavifen.ytsl.R;

/**
 * 填写订单（购物车结算和立即购买打开，带"goods"和"totalpay"）。
 */
public class WriteOrderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_order);
	}
}
