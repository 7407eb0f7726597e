/*
 * Lets a user pick a shop from an embedded Shop01Fragment list, write a wish and submit it.
 * onClick checks that a shop is selected and the text is non-empty, then starts a thread that
 * sends the shop id and text with the user's uid and parses the reply into bean. The thread
 * reports through MyHandler, which shows or cancels the loading dialog and closes the page on
 * success.
 */
package com.quavifen.contentPages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavifen.bean.NearbyListBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;

/**
 * 许愿（我的心愿页打开）：在商家列表（Shop01Fragment）里选一个商家，写下心愿后提交。
 */
public class WishActivity extends FragmentActivity implements View.OnClickListener {
	private EditText message;
	private ShopFragment shopFragment;
	private RegistBean bean;

	/**
	 * The handler is a static nested class holding the activity only through a WeakReference, so
	 * queued messages do not keep a finished activity reachable.
	 */
	private MyHandler handler = new MyHandler(this);

	// 0 显示加载框，1 提交失败，2 许愿成功并关闭
	private static class MyHandler extends Handler {
		WeakReference<WishActivity> reference;
		LoadingDialog dialog;

		MyHandler(WishActivity activity) {
			reference = new WeakReference<WishActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WishActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				// A null bean, meaning no reply or an unparsable one, shows the fixed failure
				// string; otherwise the server's error text.
				Toast.makeText(activity, activity.bean == null ? activity.getString(R.string.failed_to_commit)
						: activity.bean.error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.WishActivity3), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish);
		message = (EditText) findViewById(R.id.message);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// 商家列表（选择许愿的商家）
		shopFragment = new Shop01Fragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentcontent, shopFragment).commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Checks run on the main thread before any request: a selected shop first, then a
			// non-empty trimmed message.
			if (shopFragment.getSelect() == null) {
				Toast.makeText(this, getString(R.string.WishActivity1), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(message.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.WishActivity2), Toast.LENGTH_SHORT).show();
			} else {
				// The selection is cast to NearbyListBean and its id is sent as the shop id.
				new thread(((NearbyListBean) shopFragment.getSelect()).id, message.getText().toString().trim()).start();
			}
			break;
		}
	}

	private class thread extends Thread {
		private int mshopid;
		private String content;

		private thread(int mshopid, String content) {
			this.mshopid = mshopid;
			this.content = content;
		}

		public void run() {
			handler.sendEmptyMessage(0);
			bean = Parse.pRegist(HttpTookit.doGet(UrlAddr.wish(App.getInstance().getUser_2().uid, mshopid, content), true));
			// Only total 1 counts as success; a null bean or any other total goes to code 1.
			if (bean != null && bean.total == 1) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
