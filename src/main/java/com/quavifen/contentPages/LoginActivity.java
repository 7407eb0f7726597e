/*
 * Logs the user in from a form that is prefilled with saved credentials. A click on login checks
 * the password and the app version, then starts a worker thread. That thread sends a GET request,
 * parses the reply into the shared `bean` field and posts numbered messages to `handler`. The
 * handler runs those messages on the main thread, where it shows or cancels the loading dialog and
 * shows toasts. Code 0 is always posted first, so the dialog exists before any later code cancels
 * it.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.UserBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText username;
	private EditText psw;
	private TextView forget;
	private CheckBox remember;

	private UserBean bean;
	/**
	 * The message codes are: 0 shows the dialog, 1 means no response, 2 is status 0, 3 is status
	 * -1 and clears the password, 4 is success and leaves the screen, and 6 is status -2 or -3.
	 * The dialog field lives inside the handler and is created only by code 0.
	 */
	private Handler handler = new Handler() {
		private LoadingDialog dialog;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(LoginActivity.this);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				// The worker assigns `bean` before posting this code, so the message text is
				// already in place.
				Toast.makeText(LoginActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(LoginActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
				psw.setText("");
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(LoginActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
				onBackPressed();
				break;
			case 5: // 解析出错
				dialog.cancel();
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 6: // 其他错误
				dialog.cancel();
				Toast.makeText(LoginActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);
		username = (EditText) findViewById(R.id.username);
		psw = (EditText) findViewById(R.id.psw);
		remember = (CheckBox) findViewById(R.id.remember);
		// Index 0 holds the username and index 1 the password, which matches the order the worker
		// passes to `saveUser`.
		String[] user_info = App.getInstance().getUserInfo();
		username.setText(user_info[0]);
		psw.setText(user_info[1]);
		// The box starts checked on every open, so saving stays on unless the user unticks it.
		remember.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.forget:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		case R.id.regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.login:
			// The order of checks is an empty password first, then a server version newer than the
			// local one. Only when both pass does the worker start. The username is not checked
			// here.
			if (TextUtils.isEmpty(psw.getText().toString())) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error2), Toast.LENGTH_SHORT).show();
			} else if (App.getInstance().getServerVersion() > App.getInstance().getLocalVersion())
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.get_new_version_first), Toast.LENGTH_SHORT).show();
			else {
				new thread().start();
			}
			break;
		default:
			break;
		}
	}

	private class thread extends Thread {
		public void run() {
			// Posting code 0 before the request means the dialog is shown before any result code
			// tries to cancel it.
			handler.sendEmptyMessage(0);
			String result = null;
			// Any exception leaves `result` null, which becomes code 1.
			try {
				result = HttpTookit.doGet(UrlAddr.login(username.getText().toString(), psw.getText().toString()), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null)
				handler.sendEmptyMessage(1);
			else {
				// `bean` is stored in the field so that the handler, running on the main thread,
				// can read its `msg`.
				bean = Parse.pLogin(result);
				if (bean != null)
					switch (bean.status) {
					case 0:
						handler.sendEmptyMessage(2);
						break;
					case -1:
						handler.sendEmptyMessage(3);
						break;
					case 1:
						// On success the user is stored on App first. Then either the trimmed
						// username and the password are saved, or an empty pair is saved, which
						// clears the prefill for next time.
						App.getInstance().setUser(bean);
						if (remember.isChecked())
							App.getInstance().saveUser(username.getText().toString().trim(), psw.getText().toString());
						else
							App.getInstance().saveUser("", "");
						handler.sendEmptyMessage(4);
						break;
					case -3:
					case -2:
						handler.sendEmptyMessage(6);
						break;
					// Status values other than 1, 0, -1, -2 and -3 post no message after code 0.
					default:
						break;
					}
				else
					handler.sendEmptyMessage(5);
			}
		}
	}

}
