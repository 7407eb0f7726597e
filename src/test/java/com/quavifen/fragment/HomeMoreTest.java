/*
 * Covers the home tab, its shop grid and category strip, keyword search, daily sign-in with
 * automatic login, the startup version check and the pages under the More tab. Each test restarts
 * the backend. main() prepares the preferences and city so the launcher opens straight onto the
 * home tab. Results are checked through views, toasts, dialogs, intents sent outside the app,
 * preferences and backend tables.
 */
package com.quavifen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quavifen.activity.Bottom2Activity;
import com.quavifen.bean.ArticleListBean;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.ShopListBean;
import com.quavifen.contentPages.ArticleDetailActivity;
import com.quavifen.contentPages.ShopDetailsActivity;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.UpdateDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.CityActivity;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 推荐商家、分类条和搜索、签到和自动登录、版本检查、更多 */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreTest {
	private Phone phone;
	/**
	 * The application singleton, used for preferences, strings, city and saved login.
	 */
	private App app;

	@Before
	public void start() {
		Backend.start();
		phone = new Phone();
		app = App.getInstance();
	}

	@After
	public void clear() {
		// Removes the version override one test sets, so later tests see the server's normal
		// version again.
		System.clearProperty("quavifen.version");
	}

	/** 选过北京、看过引导后启动，到主界面的首页 */
	private MainActivity main() throws Exception {
		// A false flag under the key for the current version is what makes the launcher skip the
		// guide.
		app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putBoolean("version" + app.getVersion(), false).commit();
		CityBean city = new CityBean();
		city.cityid = 2001;
		city.abc = "B";
		city.name = "北京";
		app.setCity(city);
		phone.launch(Phone.launcher());
		return (MainActivity) phone.top();
	}

	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	private String string(int id) {
		return app.getString(id);
	}

	private void more() throws Exception {
		main();
		// Bottom button 5 opens the More tab.
		phone.tap("btn_tv", 5);
	}

	@Test
	public void homeGridListsTheCitysRecommendedShopsNearestFirstAndOpensOne() throws Exception {
		main();
		GridView grid = (GridView) phone.find("gridviw", 0);
		String names = "";
		// Joins shop names in grid order, each followed by a comma, so the check covers both which
		// shops appear and their order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names += ((ShopListBean) grid.getAdapter().getItem(i)).name + ",";
		}
		// 手机在天安门：推荐商家里天安门快餐最近，上海的不在
		assertEquals("天安门快餐,老北京涮肉,鲜果甜品屋,西单数码广场,三里屯潮流服饰,中关村欢唱KTV,", names);
		// Grid position 1 opens the shop whose id extra is "1".
		phone.pick("gridviw", 1);
		assertEquals(ShopDetailsActivity.class, phone.top().getClass());
		assertEquals("1", phone.top().getIntent().getStringExtra("id"));
	}

	@Test
	public void keywordSearchAndCategoryTileOpenNearbyFiltered() throws Exception {
		MainActivity main = main();
		TabHost tabs = main.getTabHost();
		// 商家列表没取到时点错误页重试：分类条不重复
		ViewGroup strip = (ViewGroup) phone.find("adLayout", 0);
		int tiles = strip.getChildCount();
		// Forces the error view visible and taps it to retry; the strip must keep its tile count
		// rather than add the same tiles again.
		phone.current().findViewById(R.id.error).setVisibility(View.VISIBLE);
		phone.tap("error");
		assertEquals(tiles, strip.getChildCount());
		phone.tap("search");
		phone.tap("searchBtn");
		// An empty keyword is refused with a toast and the home tab stays selected.
		assertEquals(string(R.string.input_search_context), ShadowToast.getTextOfLatestToast());
		assertEquals(0, tabs.getCurrentTab());
		phone.type("searchEt", "涮肉");
		phone.tap("searchBtn");
		assertEquals(1, tabs.getCurrentTab());
		String nearby = phone.show();
		// A keyword search switches to the nearby tab with matching shops only.
		assertTrue(nearby, nearby.contains("老北京涮肉") && !nearby.contains("西单数码广场"));

		phone.tap("btn_tv", 0);
		// Tile 1 of the category strip also opens the nearby tab, with its category name shown.
		phone.tap("title", 1);
		assertEquals(1, tabs.getCurrentTab());
		assertEquals("购物", text("classify"));
	}

	@Test
	public void signInAsksToLogInWithoutAUserAndCountsOnceADayAfterAutoLogin() throws Exception {
		main();
		phone.tap("qiandao");
		// Without a logged-in user, sign-in shows a dialog asking to log in first.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(string(R.string.loginfirt), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
		prompt.cancel();

		// 新注册的用户名和密码存在手机上：再启动就自己登录
		String mail = "signin" + System.nanoTime() + "@example.com";
		HttpTookit.doGet(UrlAddr.registEmail(mail, "654321", "", "", "", "", "", "", "", "1"), true);
		// Saving the credentials and relaunching is what makes the app log in by itself.
		app.saveUser(mail, "654321");
		phone.launch(Phone.launcher());
		assertEquals(mail, app.getUser_2().username);
		assertEquals("0" + string(R.string.day), text("days"));
		assertTrue(phone.find("qiandao", 0).isEnabled());

		phone.tap("qiandao");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("签到成功"));
		assertEquals("1" + string(R.string.day), text("days"));
		assertFalse(phone.find("qiandao", 0).isEnabled());
		assertEquals(string(R.string.yiqiandao), text("qiandao"));
		// The new user's integral is 5 after one sign-in; findFirst().get() throws if the user row
		// is missing.
		assertEquals(5, Backend.table("users").stream().filter(u -> u.optString("username").equals(mail)).findFirst().get().getInt("integral"));

		// 当天再打开：已签到，不能再签
		phone.launch(Phone.launcher());
		assertEquals("1" + string(R.string.day), text("days"));
		assertFalse(phone.find("qiandao", 0).isEnabled());
	}

	@Test
	public void newerServerVersionOffersUpdateAtStartAndDownloadsTheServersFile() throws Exception {
		// Set before launch, so the startup check shows the update dialog with its notes; clear()
		// removes it afterwards.
		System.setProperty("quavifen.version", "2");
		main();
		assertTrue(text("content").contains("新增扫码付款"));
		phone.tap("btn");
		// 下好的包交给安装程序；它是服务端给的地址（download/ytsl.apk）上的那个文件
		assertEquals(Intent.ACTION_VIEW, phone.outside.get(0).getAction());
		// Opening the file as a zip also fails the test if the download was cut short or is not an
		// archive.
		try (ZipFile apk = new ZipFile(phone.outside.get(0).getData().getPath())) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("README.txt")).readAllBytes(), "UTF-8").contains("ytsl.apk"));
		}
	}

	@Test
	public void moreSaysUpToDateWhenTheServerHasNoNewerVersion() throws Exception {
		more();
		phone.tap("more07");
		// With no newer version, the same update dialog says the app is current and offers only an
		// OK button, which closes it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertEquals(string(R.string.bp6_2), text("content"));
		assertEquals(string(R.string.ok), text("btn"));
		phone.tap("btn");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void moreArticlesPageFromZeroAndAnArticleOpensItsShop() throws Exception {
		more();
		phone.tap("more01");
		ListView list = (ListView) phone.find("list", 0);
		// 点底部的“加载中”行不打开什么
		phone.pick("list", 10);
		assertEquals(MainActivity.class, phone.top().getClass());
		// 从第 0 页起，滚到底加载下一页：12 篇全到，没有重复
		list.setSelection(9);
		phone.settle();
		java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((ArticleListBean) list.getAdapter().getItem(i)).id);
		}
		assertEquals(12, ids.size());
		assertEquals(12, list.getAdapter().getCount());

		int row = -1;
		// Finds which row holds article id 1, since list order is not fixed by this test.
		for (int i = 0; i < 12; i++) {
			if (((ArticleListBean) list.getAdapter().getItem(i)).id == 1) row = i;
		}
		phone.pick("list", row);
		assertEquals(ArticleDetailActivity.class, phone.top().getClass());
		phone.tap("shop");
		assertEquals(ShopDetailsActivity.class, phone.top().getClass());
		assertEquals("1", phone.top().getIntent().getStringExtra("id"));
	}

	@Test
	public void moreFeedbackRefusesEmptyTextAndSendsOne() throws Exception {
		more();
		phone.tap("more04");
		// An empty message is refused before anything is stored.
		phone.tap("submit");
		assertEquals(string(R.string.AdviceFragment_2), ShadowToast.getTextOfLatestToast());
		int before = Backend.table("advice").size();
		phone.type("message", "希望多一些杭州的商家");
		phone.type("mobile", "13911112222");
		phone.tap("submit");
		assertEquals(string(R.string.succee_to_commit), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Backend.table("advice").size());
		// The new advice row is appended, so it sits at the old table size.
		assertEquals("希望多一些杭州的商家", Backend.table("advice").get(before).getString("message"));
		phone.find("more01", 0); // 提交后回到更多页
	}

	@Test
	public void moreShowsAboutKeepsVoiceShowsAndClearsCacheAndChangesCity() throws Exception {
		// 4096 bytes in the image loader's cache directory give the cache label a non-empty size
		// to show.
		File junk = new File(StorageUtils.getCacheDirectory(app), "junk.bin");
		try (FileOutputStream o = new FileOutputStream(junk)) {
			o.write(new byte[4096]);
		}
		more();
		String size = text("textcache");
		assertTrue(size, size.startsWith(string(R.string.qingchule)) && size.endsWith(string(R.string.huancun)));
		phone.tap("more06");
		// Clearing toasts the size label as it read before, then shows the no-cache text and
		// deletes the file.
		assertEquals(size, ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.danqianmeiyouhuancun), text("textcache"));
		assertFalse(junk.exists());

		boolean voice = ((CheckBox) phone.find("voice", 0)).isChecked();
		phone.tap("more05");
		// The toggle is stored in the setting preferences; the current value is passed as the
		// default, so the check fails if nothing was written.
		assertEquals(!voice, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("voice", voice));

		phone.tap("more03");
		assertEquals(string(R.string.version) + "1.0", text("version"));
		phone.tap("back");

		// The city chooser receives the current city's name and id, 2001, as extras.
		phone.tap("more02");
		Activity city = phone.top();
		assertEquals(CityActivity.class, city.getClass());
		assertEquals("北京", city.getIntent().getStringExtra("city"));
		assertEquals(2001, city.getIntent().getIntExtra("id", 0));
	}
}
