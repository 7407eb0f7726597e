/*
 * Hosts six tabs whose contents are the Bottom activities, in a horizontally scrolling tab bar
 * sized from the screen width. onCreate builds the tabs, starts a download of the area list and
 * starts a location check. The area runnable and the per-area MyThread workers fill App.areaBeans,
 * while MyHandler on the main thread reacts to their arg1 codes by retrying, fanning out or
 * showing toasts. Other screens switch tabs through the static setSelect or send searches to tab 1
 * through searchGoods and searchClassify. Back returns to tab 0 first and exits only on a second
 * press within one second.
 */
package com.quavifen.ytsl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.quavifen.activity.Bottom1Activity;
import com.quavifen.activity.Bottom2Activity;
import com.quavifen.activity.Bottom3Activity;
import com.quavifen.activity.Bottom4Activity;
import com.quavifen.activity.Bottom5Activity;
import com.quavifen.activity.Bottom6Activity;
import com.quavifen.us.PUBLIC;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.TabButton;

@SuppressLint("HandlerLeak")
public class MainActivity extends TabActivity implements OnClickListener
{
	/**
	 * Static so setSelect can switch tabs without an instance; it holds the tab host set by the
	 * latest initView.
	 */
	private static TabHost tabHost;
	private TabSpec[] specs;
	private TabButton[] tabs;

	private int menuWidth;
	private Button left;
	private Button right;

	private HorizontalScrollView scrollView;
	private String locate = null;
	private Runnable runnable;

	private String newcity = "";
	private String[] tabText = new String[6];
	private int[] tabImg =
	{ R.drawable.bottom_01, R.drawable.bottom_02, R.drawable.bottom_03,
			R.drawable.bottom_04, R.drawable.bottom_05, R.drawable.bottom_06 };

	private Class<?>[] tabClass =
	{ Bottom1Activity.class, Bottom2Activity.class,
			Bottom3Activity.class, Bottom4Activity.class,
			Bottom5Activity.class,Bottom6Activity.class };

	private Exit exit = new Exit();
	/**
	 * Created on the main thread along with the activity, so its messages are handled on the main
	 * looper.
	 */
	private MyHandler handler = new MyHandler();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initView();
		// runnable is assigned by initRunnable inside initView, so this start has to come after
		// initView.
		Thread t = new Thread(runnable);
		t.start();
		PUBLIC.mainActivity = this;
		new getcity().start();
	}

	private void getMenuWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		int buttonsWidth = getWidth(left) + getWidth(right);
		// The space between the two arrow buttons is split into five tab widths. Example: a 720 px
		// screen with two 60 px buttons gives (720 - 120) / 5 = 120 px per tab, and the six-tab
		// widget becomes 720 px wide. That is one tab wider than the space, so the last tab is
		// reached by scrolling.
		menuWidth = (screenWidth - buttonsWidth) / 5;
	}

	/**
	 * Measures the view with no size limits and returns the width it asks for, which works before
	 * layout; calling measure replaces the view's measured size.
	 */
	public static int getWidth(View view)
	{
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return (view.getMeasuredWidth());
	}

	private void initView()
	{
		tabText[0] = getResources().getString(R.string.shouye);
		tabText[1] = getResources().getString(R.string.fujing);
		tabText[2] = getResources().getString(R.string.erwei);
		tabText[3] = getResources().getString(R.string.gouwuche);
		tabText[4] = getResources().getString(R.string.huiyuan);
		tabText[5] = getResources().getString(R.string.genduo);

		// Runs before the loop below, since each TabButton and the widget width use menuWidth.
		getMenuWidth();

		initRunnable();
		tabHost = getTabHost();
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		ViewGroup.LayoutParams layoutParams = tabWidget
				.getLayoutParams();
		layoutParams.width = menuWidth * 6;
		tabWidget.setLayoutParams(layoutParams);

		tabs = new TabButton[tabText.length];
		specs = new TabSpec[tabText.length];

		for (int i = 0; i < tabText.length; i++)
		{
			Intent intent = new Intent(this, tabClass[i]);
			tabs[i] = new TabButton(this, tabImg[i], tabText[i], menuWidth);
			// Tags are "tab" plus the index, so "tab1" in searchGoods and searchClassify is the
			// second tab, Bottom2Activity.
			specs[i] = tabHost.newTabSpec("tab" + i).setIndicator(tabs[i])
					.setContent(intent);
			tabHost.addTab(specs[i]);
		}

		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_MOVE:
					int scrollX = scrollView.getScrollX();
					int scrollWidth = scrollView.getWidth();
					int scrollViewMeasuredWidth = scrollView.getChildAt(0)
							.getMeasuredWidth();
					// The left arrow is disabled at the start of the scroll and the right arrow at
					// its end; positions between keep the previous state. Returning false lets the
					// scroll view still handle the touch.
					if (scrollX == 0)
					{
						right.setEnabled(true);
						left.setEnabled(false);
					}

					if (scrollX + scrollWidth == scrollViewMeasuredWidth)
					{
						right.setEnabled(false);
						left.setEnabled(true);
					}
					break;
				}

				return false;
			}

		});

	}

	private void initRunnable()
	{
		runnable = new Runnable()
		{
			public void run()
			{
				// Fetches the top-level area list for area 392 into App.areaBeans; when the
				// request returns null no message is sent.
				String content = HttpTookit.doGet(UrlAddr.getArea(392), true);
				if (content != null)
				{
					// Success sets arg1 to 1. On failure arg1 stays 0, which MyHandler handles by
					// running this runnable again; that message waits five seconds.
					Message msg = new Message();
					if (Parse
							.parseArea(content) != null)
					{
						App.areaBeans = Parse.parseArea(content);
						msg.arg1 = 1;
					}
					else
					{
						msg.arg2 = 0;
					}
					handler.sendMessageDelayed(msg, msg.arg1 == 1 ? 0 : 5000);
				}

			}
		};
	}

	public static void setSelect(int checkid)
	{

		Log.i("debug", MainActivity.tabHost + ">>>tabHost");
		Log.i("debug", checkid + ">>>num");
		MainActivity.tabHost.setCurrentTab(checkid);
	}

	public void searchGoods(String keyword)
	{
		Activity oldActivity = this.getLocalActivityManager().getActivity(
				"tab1");
		// If tab 1's activity does not exist yet, the search extras go into its tab spec so the
		// activity starts with them. A live Bottom2Activity instead gets the new intent and
		// ChangeKey to apply it.
		if (oldActivity == null)
		{
			Intent intent = new Intent(MainActivity.this,
					Bottom2Activity.class);
			intent.putExtra("action", 1);
			intent.putExtra("keywords", keyword);
			specs[1].setContent(intent);
			getTabHost().setCurrentTabByTag("tab1");

		}
		else if (oldActivity != null
				&& oldActivity instanceof Bottom2Activity)
		{
			Intent intent = new Intent(MainActivity.this,
					Bottom2Activity.class);
			intent.putExtra("action", 1);
			intent.putExtra("keywords", keyword);
			oldActivity.setIntent(intent);
			getTabHost().setCurrentTabByTag("tab1");
			((Bottom2Activity) oldActivity).ChangeKey();
		}
	}

	public void searchClassify(int classifyid, String classifyname)
	{
		Activity oldActivity = this.getLocalActivityManager().getActivity(
				"tab1");
		// Same two paths as searchGoods, but with action 2, the classify id and name, and
		// ChangeClassify.
		if (oldActivity == null)
		{
			Intent intent = new Intent(MainActivity.this,
					Bottom2Activity.class);
			intent.putExtra("action", 2);
			intent.putExtra("id", classifyid);
			intent.putExtra("name", classifyname);
			specs[1].setContent(intent);
			getTabHost().setCurrentTabByTag("tab1");

		}
		else if (oldActivity != null
				&& oldActivity instanceof Bottom2Activity)
		{
			Intent intent = new Intent(MainActivity.this,
					Bottom2Activity.class);
			intent.putExtra("action", 2);
			intent.putExtra("id", classifyid);
			intent.putExtra("name", classifyname);
			oldActivity.setIntent(intent);
			getTabHost().setCurrentTabByTag("tab1");

			((Bottom2Activity) oldActivity).ChangeClassify();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (tabHost.getCurrentTab() != 0)
			{
				tabHost.setCurrentTab(0);
			}
			else
			{
				pressAgainExit();
			}

		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void pressAgainExit()
	{
		// The first press shows a toast and sets the flag for one second; a press while it is set
		// finishes the activity and ends the process with System.exit.
		if (exit.isExit())
		{
			finish();
			System.exit(0);
		}
		else
		{
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.doublepresstoexit),
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	class Exit
	{
		private boolean isExit = false;
		private Runnable task = new Runnable()
		{
			public void run()
			{
				isExit = false;
				Looper.myLooper().quit();
			}

		};

		/**
		 * Each call starts a new HandlerThread. After 1000 ms its task clears the flag and quits
		 * that thread's own looper, since Looper.myLooper() is called on it, which ends the
		 * thread.
		 */
		public void doExitInOneSecond()
		{
			isExit = true;
			HandlerThread thread = new HandlerThread("doTask");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			handler.postDelayed(task, 1000);
		}

		public boolean isExit()
		{
			return isExit;
		}

		public void setExit(boolean isExit)
		{
			this.isExit = isExit;
		}
	}

	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// arg1 codes: 0 reruns the area download, 1 starts one MyThread per loaded area, 3
			// shows the changed-city toast with newcity, and 4 shows the error toast.
			switch (msg.arg1)
			{
			case 0:
				Thread t = new Thread(runnable);
				t.start();
				break;
			case 1:
				for (int i = 0; i < App.areaBeans.size(); i++)
				{
					MyThread mythread = new MyThread(i);
					mythread.start();
				}
				break;
			case 3:
				Toast.makeText(
						MainActivity.this,
						getResources()
								.getString(R.string.localcityhaschanged)
								+ newcity, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(MainActivity.this, R.string.error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	class MyThread extends Thread
	{
		int num;

		public MyThread(int num)
		{
			this.num = num;
		}

		@Override
		public void run()
		{
			// Loads the sub-areas of area num and stores them on that entry; after a failed
			// request or parse the entry keeps its previous list. The threads run in parallel,
			// each writing only its own index.
			String content = HttpTookit.doGet(UrlAddr.getArea(App.areaBeans.get(num).areaID), true);
			if (content != null && Parse.parseArea(content) != null)
			{
				App.areaBeans.get(num).areaBeans = Parse.parseArea(content);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		}

	}

	/**
	 * Compares the located city with the saved one. A null location or any exception sends code 4.
	 * A name that still differs from the saved city's name after the R.string.shi text is removed
	 * sends code 3.
	 */
	private class getcity extends Thread
	{
		@Override
		public void run()
		{
			Message msg = new Message();
			try
			{
				locate = Parse.ParseLocation(HttpTookit.doGet(
						UrlAddr.GetLocation(), false));
				if (locate == null)
				{
					msg.arg1 = 4;
					handler.sendMessage(msg);
				}
				else
				{
					// For a "tw" language newcity is converted with App.change for the toast,
					// while the comparison below still uses locate as returned.
					if (App.language.contains("tw"))
					{
						newcity = App.change(locate);
					}
					else
					{
						newcity = locate;
					}
					if (!locate.replace(getString(R.string.shi), "").equals(App.getInstance().getCity().name))
					{
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}
			}
			catch (Exception e)
			{
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
