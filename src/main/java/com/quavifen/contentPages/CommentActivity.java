/*
 * Sends a free-text comment for the order id passed in the starting intent. A submit tap with
 * non-empty text and a logged-in user starts a worker thread, which posts message 0 to show a
 * loading dialog, performs the request and then posts 1 for failure or 2 for success. MyHandler
 * turns those messages into dialog, toast and finish calls on the thread that created it. The
 * parsed response is passed from the thread to the handler through the bean field.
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
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;

//评论
public class CommentActivity extends Activity implements View.OnClickListener {
	private EditText message;
	private RegistBean bean;
	
	/**
	 * Created in a field initializer, so it is bound to the UI thread's looper and handleMessage
	 * runs there.
	 */
	private MyHandler handler = new MyHandler(this);
	private static class MyHandler extends Handler
	{
		/**
		 * Held weakly so queued messages do not keep a finished activity alive.
		 */
		WeakReference<CommentActivity> reference;
		MyHandler(CommentActivity activity)
		{
			reference = new WeakReference<CommentActivity>(activity);
		}
		LoadingDialog dialog;
		@Override
		public void handleMessage(Message msg) {
			CommentActivity activity = reference.get();
			switch(msg.what)
			{
			case 0:
				// Message 0 is always sent first from the same thread, so the dialog exists before
				// 1 or 2 arrive.
				// 连点两下提交会有两次请求，先关掉前一个对话框，免得它一直留在屏幕上
				if(dialog != null) dialog.cancel();
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				// bean is null when the request or parsing failed
				if(activity.bean != null)
				{
					Toast.makeText(activity, activity.bean.error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.succee_to_commit), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		initView();
	}
	
	private void initView()
	{
		message = (EditText)findViewById(R.id.message);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			if(message.getText().toString().length() == 0)
			{
				Toast.makeText(this, getResources().getString(R.string.no_evaluate), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The worker thread reads the logged-in user's uid, so it starts only once a user
				// exists; otherwise the login dialog is shown.
				if(App.getInstance().getUser_2() == null)
	        	{
					WidgetClass.LoginDialog(this);
	        	}
				else
				{
					new thread().start();
				}
			}
			break;
		}
	}
	
	private class thread extends Thread
	{
		public void run() {
			handler.sendEmptyMessage(0);
			// Written on the worker thread before message 1 is sent, so the handler reads the
			// result of this request when it shows the error.
			bean = Parse.pRegist(HttpTookit.doGet(
					UrlAddr.comment(App.getInstance().getUser_2().uid, getIntent().getStringExtra("orderid"), message.getText().toString()), true));
			if(bean == null)
			{
				handler.sendEmptyMessage(1);
			}
			else
			{
				// A total of 0 is reported as failure with the server's error text, and 1 as
				// success.
				switch(bean.total)
				{
				case 0:
					handler.sendEmptyMessage(1);
					break;
				case 1:
					handler.sendEmptyMessage(2);
					break;
				}
			}
		}
	}
}
