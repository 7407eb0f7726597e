/*
 * Robolectric tests of how the app starts and of its main screen, each run on a fresh Backend and
 * a new Phone. A first launch with no city stored shows the guide, and paging past its end opens
 * the city picker. Once App holds a city, a launch goes straight to MainActivity. The picker test
 * reads the city list through cityRows() to check its order and filtering, and checks that
 * choosing a city stores it and adds a devices row. The tab test reuses the stored-city test as
 * its setup, then drives the tabs and the back key up to the app's exit.
 */
package com.quavifen.ytsl;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavifen.bean.CityBean;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** 启动、选城市、主界面 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Phone phone;

	@Before
	public void start() {
		Backend.start();
		phone = new Phone();
	}

	@Test
	public void firstStartShowsGuideAndPagingPastItsEndOpensCityPicker() throws Exception {
		phone.launch(Phone.launcher());
		// No city is stored yet, so the launcher opens the guide.
		assertEquals(GuideActivity.class, phone.top().getClass());
		View pager = phone.find("pager", 0);
		((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
		swipeLeft(pager);
		// settle runs pending work, so the started CityActivity is on top before the check.
		phone.settle();
		assertEquals(CityActivity.class, phone.top().getClass());
	}

	@Test
	public void laterStartWithStoredCityGoesStraightToMain() throws Exception {
		// This first launch runs with no city stored. Only the second launch, after setCity, is
		// checked.
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = 2001;
		city.abc = "B";
		city.name = "北京";
		App.getInstance().setCity(city);
		phone.launch(Phone.launcher());
		assertEquals(MainActivity.class, phone.top().getClass());
	}

	@Test
	public void cityPickerListsCitiesByLetterAndStoresTheChoice() throws Exception {
		phone.launch(Phone.launcher());
		// Tapping text03 on the guide opens the city picker whose list cityRows reads.
		phone.tap("text03");
		String rows = cityRows();
		// 定位到的城市在最上面，其余按拼音字母排
		assertTrue(rows, rows.startsWith("北京,北京,"));
		// Guangzhou, Hangzhou and Shanghai appear in pinyin order: G before H before S.
		assertTrue(rows, rows.indexOf("广州") < rows.indexOf("杭州") && rows.indexOf("杭州") < rows.indexOf("上海"));
		// 搜索框按城市名或拼音筛选，定位行一直留着
		phone.type("keyword", "ch");
		// "ch" matches the pinyin of 成都 and 重庆, and 北京 is present only as the located row.
		assertEquals("北京,成都,重庆,", cityRows());
		phone.type("keyword", "拉萨");
		// No city matches 拉萨, so only the located row is left.
		assertEquals("北京,", cityRows());
		phone.type("keyword", "");
		// Clearing the keyword gives back the full list in its first order.
		assertEquals(rows, cityRows());
		phone.type("keyword", "杭");
		assertEquals("北京,杭州,", cityRows());
		// Row 1 is 杭州, the only match after the located row. Choosing it stores the city, opens
		// MainActivity and adds one devices row in Backend.
		phone.pick("list", 1);
		assertEquals(MainActivity.class, phone.top().getClass());
		assertEquals("杭州", App.getInstance().getCity().name);
		assertEquals(1, Backend.table("devices").size());
	}

	/**
	 * Joins every adapter row's name with a trailing comma. An empty list gives "", and equal
	 * strings mean the same cities in the same order.
	 */
	private String cityRows() throws Exception {
		ListView list = (ListView) phone.find("list", 0);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += ((CityBean) list.getAdapter().getItem(i)).name + ",";
		}
		return rows;
	}

	@Test
	public void mainScreenHasSixTabsBackReturnsHomeAndTwiceExits() throws Exception {
		// Reused as setup: it leaves MainActivity on top with a city stored.
		laterStartWithStoredCityGoesStraightToMain();
		TabHost tabs = ((MainActivity) phone.top()).getTabHost();
		// The expected labels are in tab order. Tab i must also host
		// com.quavifen.activity.Bottom(i+1)Activity with something inside fragmentcontent.
		int[] labels = { R.string.shouye, R.string.fujing, R.string.erwei, R.string.gouwuche, R.string.huiyuan, R.string.genduo };
		assertEquals(6, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 6; i++) {
			phone.tap("btn_tv", i);
			assertEquals(phone.top().getString(labels[i]), ((TextView) phone.find("btn_tv", i)).getText().toString());
			assertEquals("com.quavifen.activity.Bottom" + (i + 1) + "Activity", phone.current().getClass().getName());
			assertTrue(((ViewGroup) phone.current().findViewById(R.id.fragmentcontent)).getChildCount() > 0);
		}
		tabs.setCurrentTab(4);
		phone.settle();
		// From tab 4, back returns to the home tab 0 instead of leaving the app.
		phone.back();
		assertEquals(0, tabs.getCurrentTab());
		// On the home tab, the first back only shows a warning toast.
		phone.back();
		assertEquals(phone.top().getString(R.string.doublepresstoexit), ShadowToast.getTextOfLatestToast());
		// The exit on the second back goes through System.exit. This manager allows every
		// permission, so it can be installed and later removed, and it turns the exit into a
		// SecurityException that the test catches.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			phone.back();
			fail("第二次返回应退出");
		} catch (SecurityException e) {
			// The activity was already finishing when the exit was attempted.
			assertTrue(phone.top().isFinishing());
		} finally {
			// The manager is removed in finally, so a failing assert does not leave later code
			// unable to exit the JVM.
			System.setSecurityManager(null);
		}
	}

	private static void swipeLeft(View v) {
		// All three events share the down time t and move left at mid-height, from 90% to 10% of
		// the width over 100 ms. For a 1000-pixel pager that is x 900, then 500, then 100.
		long t = SystemClock.uptimeMillis();
		int w = v.getWidth(), y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}
}
