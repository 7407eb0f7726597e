package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;

import com.quavifen.ytsl.R;

/**
 * 个人资料（会员中心头部打开）。
 */
public class UserInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
	}
}
