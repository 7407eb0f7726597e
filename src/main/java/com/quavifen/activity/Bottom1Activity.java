/*
 * Shows a BottomPage1 fragment inside the bottom layout and checks the server for a newer app
 * version. A background thread sends the local version to the version URL and parses the reply
 * into an UpdateBean. When that reply reports a higher version, it posts a task through the
 * main-thread handler to show an UpdateDialog. Any parsed reply also stores its version in App.
 */
package com.quavifen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quavifen.bean.UpdateBean;
import com.quavifen.fragment.BottomPage1;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.UpdateDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class Bottom1Activity extends FragmentActivity {
	/**
	 * Created while the activity is being built on the main thread, so posted tasks run there and
	 * may touch the UI.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragmentcontent, new BottomPage1());
		ft.commit();
		
		(new updateThread()).start();
	}
	
	/**
	 * Written by updateThread and read later by UpdateDialogTask; the post happens after the
	 * write.
	 */
	private UpdateBean bean;
	private class updateThread extends Thread {
		public void run() {
			String result = null;
			result = HttpTookit.doGet(UrlAddr.version(App.getInstance().getLocalVersion()), true);
			bean = Parse.pUpdate(result);
			// Example: local 5 and server 6 shows the dialog; server 5 only records the version.
			if(null!=bean && bean.version>App.getInstance().getLocalVersion())
				handler.post(new UpdateDialogTask(3));
			if(null!=bean)
				App.getInstance().setServerVersion(bean.version);
		}
	}
	private class UpdateDialogTask implements Runnable {
		private int what;
		private UpdateDialog updateDialog;
		/**
		 * The code 3 means a new version was found; any other value makes run do nothing.
		 */
		private UpdateDialogTask(int w) {
			what = w;
		}
		public void run() {
			switch(what) {
			case 3://检测到新版本
				updateDialog = new UpdateDialog(Bottom1Activity.this, true, bean.bewrite, bean.url);
				updateDialog.show();
				break;
			}
		}
	};
	//按返回键清除碎片
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Without back-stack entries this returns false and skips super, so this activity does not
		// run its own default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (getSupportFragmentManager().getBackStackEntryCount() > 0))
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
