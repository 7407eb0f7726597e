/*
 * Shows the current user's wish entries in a list, fetched again every time the activity comes to
 * the front. A WishLoader thread makes the HTTP request and parses the reply off the main thread.
 * It reports back through MyHandler with message 0 (show the loading dialog), 1 (failure) or 2
 * (bind the parsed list). MyHandler holds the activity only weakly and owns the dialog, so the
 * message that ends a load can cancel the dialog that its message 0 showed. The back button closes
 * the screen, and the wish button opens WishActivity.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quavifen.adapter.WishingAdapter;
import com.quavifen.bean.WishingBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WishListActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private WishingAdapter adapter;
	private ArrayList<WishingBean> arrayList;
	/**
	 * Built on the main thread when the activity is created, so every message it receives is
	 * handled on the main thread.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_list);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Running the load here rather than in onCreate refetches the list each time the screen
		// returns, such as after WishActivity closes.
		new WishLoader().start();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.wish).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.wish:
			startActivity(new Intent(this, WishActivity.class));
			break;
		}
	}

	private class WishLoader extends Thread {
		public void run() {
			// Sent before the request so the dialog is showing during the network wait.
			handler.sendEmptyMessage(0);

			String response = HttpTookit.doGet(
					UrlAddr.wishing(App.getInstance().getUser_2().uid), true);
			// Each load parses into its own list, which message 2 carries to the main thread, so
			// two loads running at once do not share one field.
			ArrayList<WishingBean> beans = Parse.pWishing(response);
			// Only a null result from the parser counts as failure; an empty list is still bound
			// and shows an empty list.
			if (beans == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.obtainMessage(2, beans).sendToTarget();
			}
		}
	}

	private static class MyHandler extends Handler {
		WeakReference<WishListActivity> reference;
		/**
		 * Kept between messages so that message 1 or 2 can cancel the dialog created by message 0.
		 */
		LoadingDialog dialog;

		MyHandler(WishListActivity activity) {
			reference = new WeakReference<WishListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WishListActivity activity = reference.get();
			// 0 shows the loading dialog, 1 reports a failed parse, 2 binds the parsed list (obj).
			switch (msg.what) {
			case 0:
				// A load started while another still runs shares the dialog already shown.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new LoadingDialog(activity);
					dialog.show();
				}
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				dialog.cancel();
				// The old adapter is not updated; the list and a new adapter replace it on each
				// successful load.
				activity.arrayList = (ArrayList<WishingBean>) msg.obj;
				activity.adapter = new WishingAdapter(activity,
						activity.arrayList);
				activity.listView.setAdapter(activity.adapter);
				break;
			}
		}
	}
}
