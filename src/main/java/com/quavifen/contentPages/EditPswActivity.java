/*
 * Changes the signed-in user's password. onClick checks the three fields locally, then a worker
 * thread sends the uid with the first and second fields and reports to MyHandler by message code.
 * Code 0 opens a loading dialog, 1 is a network or parse failure, 2 is success and 3 shows the
 * server's error text from bean.error.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;

public class EditPswActivity extends Activity implements View.OnClickListener {
	/**
	 * Created on the UI thread, so its messages are handled there; it holds the activity only
	 * weakly, so queued messages do not keep it alive.
	 */
	private MyHandler handler = new MyHandler(this);
	private EditText psw, psw2, psw3;
	/**
	 * Written by the worker thread and read by MyHandler in case 3 for the error text.
	 */
	private RegistBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editpsw);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		psw = (EditText) findViewById(R.id.psw);
		psw2 = (EditText) findViewById(R.id.psw2);
		psw3 = (EditText) findViewById(R.id.psw3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			if (psw.getText().length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.userinfo_error1),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (psw2.getText().length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.userinfo_error2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the second and third fields must match; an empty second field was already
			// rejected above.
			if (!psw3.getText().toString().equals(psw2.getText().toString())) {
				Toast.makeText(
						this,
						App.getInstance().getResources()
								.getString(R.string.first_different_second),
						Toast.LENGTH_SHORT).show();
				return;
			}
			new thread().start();
			break;
		}
	}

	private class thread extends Thread {

		@Override
		public void run() {
			// Sent first so the dialog exists before any later message cancels it.
			handler.sendEmptyMessage(0);
			String response = HttpTookit.doGet(UrlAddr.modifPsw(
					App.getInstance().getUser_2().uid, psw.getText().toString(),
					psw2.getText().toString()), true);
			if (response == null)
				handler.sendEmptyMessage(1);
			else {
				bean = Parse.pRegist(response);
				if (bean == null)
					handler.sendEmptyMessage(1);
				else {
					// Total 1 is success and also saves the second field through App as the user's
					// password; total 0 reports the server's error.
					switch (bean.total) {
					case 1:
						handler.sendEmptyMessage(2);
						App.getInstance().saveUserPassword(
								psw2.getText().toString());
						break;
					case 0:
						handler.sendEmptyMessage(3);
						break;
					}
				}
			}
		}
	}

	private static class MyHandler extends Handler {
		WeakReference<EditPswActivity> mActivity;
		/**
		 * Kept in the handler: created by message 0 and cancelled by messages 1 to 3.
		 */
		LoadingDialog dialog;

		MyHandler(EditPswActivity activity) {
			mActivity = new WeakReference<EditPswActivity>(activity);
		}

		public void handleMessage(Message msg) {
			EditPswActivity activity = mActivity.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(
						activity,
						App.getInstance().getResources()
								.getString(R.string.succee_change_pwd),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
