/*
 * Collects a written reason for an order and submits it; the title the caller passes in decides
 * both the prompt shown when the reason is blank and which UrlAddr request is built (one of
 * three). Submit starts a background thread that posts message 0 to show a loading dialog, runs a
 * blocking GET, parses the reply into a RegistBean and posts 1, 2 or 3. MyHandler handles these on
 * the main thread: it cancels the dialog, shows a toast and, on a server answer, closes the
 * screen.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;

public class ApplyReturnActivity extends Activity implements
android.view.View.OnClickListener {
	private String ordersid;
	private int uid;
	private String title;
	private String url;
	private RegistBean bean;
	private String toastStr;
	private EditText message;
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ordersid = getIntent().getStringExtra("ordersid");
		uid = App.getInstance().getUser_2().uid;
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.apply_return);
		initView();

		// toastStr stays null when the title matches none of the three strings.
		if (title.equals(getResources().getString(R.string.ApplyReturnActivity_1))) {
			toastStr = getResources().getString(R.string.write_back_reason);
		} else if(title.equals(getResources().getString(R.string.cancel_order))) {
			toastStr = getResources().getString(R.string.write_cancelorder_reason);
		} else if(title.equals(getResources().getString(R.string.ApplyReturnActivity_2))){
			toastStr = getResources().getString(R.string.write_swap_reason);
		}

		


	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(title);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		message = (EditText) findViewById(R.id.message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// A reason of only spaces trims to length 0, so it counts as empty and no request is
			// sent.
			if (message.getText().toString().trim().length() == 0) {
				Toast.makeText(this, toastStr,
						Toast.LENGTH_SHORT).show();
				return;
			}
			new thread().start();
			break;
		}
	}

	/**
	 * Reads title, ordersid, uid and the message box from the activity and writes url and bean
	 * back; case 3 of the handler later reads bean.error.
	 */
	private class thread extends Thread {

		@Override
		public void run() {
			// Posted before the network call, so the dialog exists before any later message
			// cancels it; the handler processes messages in the order they were sent.
			handler.sendEmptyMessage(0);
			if (title.equals(getResources().getString(R.string.ApplyReturnActivity_1))) {
				url = UrlAddr.orderFinish(ordersid, uid,
						getIntent().getStringExtra("mshopid"), message
						.getText().toString().trim());
			} else if(title.equals(getResources().getString(R.string.cancel_order))) {
				url = UrlAddr.cancleOrder(ordersid, uid, message
						.getText().toString().trim());
			} else if(title.equals(getResources().getString(R.string.ApplyReturnActivity_2))) {
				url = UrlAddr.orderhFinish(ordersid, uid,
						getIntent().getStringExtra("mshopid"), message
						.getText().toString().trim());
			}

			// A null bean posts 1 (commit failed), total 0 posts 3 (server error text) and total 1
			// posts 2 (success); any other total posts nothing.
			bean = Parse.pRegist(HttpTookit.doGet(url, true));
			if (bean == null) {
				handler.sendEmptyMessage(1);
			} else {
				switch (bean.total) {
				case 0:
					handler.sendEmptyMessage(3);
					break;
				case 1:
					handler.sendEmptyMessage(2);
					break;
				}
			}
		}

	}

	/**
	 * The dialog field is created only by message 0, and messages 1 to 3 cancel it, so they depend
	 * on 0 having been handled first.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ApplyReturnActivity> reference;
		private LoadingDialog dialog;

		private MyHandler(ApplyReturnActivity activity) {
			reference = new WeakReference<ApplyReturnActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ApplyReturnActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.failed_to_commit), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.succee_to_commit), Toast.LENGTH_SHORT)
				.show();
				// Only the success and server-error answers close the screen; after message 1 the
				// user stays on the form and can submit again.
				activity.finish();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity,
						"ApplyReturnActivity140:" + activity.bean.error,
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		}
	}
}
