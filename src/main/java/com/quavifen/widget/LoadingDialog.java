/*
 * A Dialog in the app's dialog style whose content is inflated from a layout when it is first
 * created.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.quavifen.ytsl.R;

/**
 * 加载中对话框：网络请求进行时显示一个转圈的进度条，请求结束后由调用者 cancel()。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because this runs in onCreate, the layout is inflated when the dialog is first shown,
		// not at construction.
		setContentView(R.layout.loading_dialog);
	}
}
