/*
 * A Dialog in the app's dialog style that shows the message given to its constructor and closes
 * when its button is tapped. The message is kept at construction and put into the layout's text
 * view in onCreate.
 */
package com.quavifen.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavifen.ytsl.R;

/**
 * 扫描结果提示框：显示一条消息，点确定关闭。
 */
public class QrDialog extends Dialog implements View.OnClickListener {
	private String msg;

	public QrDialog(Activity activity, String msg) {
		super(activity, R.style.dialog);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result_dialog);
		((TextView) findViewById(R.id.reason)).setText(msg);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// cancel() dismisses the dialog and also fires any cancel listener set on it.
		cancel();
	}
}
