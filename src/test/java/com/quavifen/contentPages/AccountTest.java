/*
 * Robolectric tests that drive the account screens through a Phone helper, which launches
 * activities, taps and types into views by id name, and settles pending work. The app talks to a
 * Backend whose tables the tests read and edit directly. Each test reaches the member tab through
 * member(), usually logs in with logIn(), then acts and checks toasts, the top activity, view text
 * and backend rows. freshNumber and newUser create users no other test has used, so tests do not
 * depend on each other's registrations.
 */
package com.quavifen.contentPages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavifen.bean.CityBean;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.PullDownListView;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录/退出、注册、找回和修改密码、个人资料、会员中心、我的反馈、易币和积分 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Phone phone;

	@Before
	public void start() {
		// Backend.start() runs before every test, and each test gets a fresh Phone and its
		// activity stack.
		Backend.start();
		phone = new Phone();
	}

	/**
	 * After log-in the member page shows the account name, and App holds uid 1 and the saved
	 * credentials. Logging out clears the user and brings the log-in button back.
	 */
	@Test
	public void logInFromMemberTabShowsTheUserAndLogOutClearsIt() throws Exception {
		member();
		logIn("13800000001", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// 登录页退回会员页时用户已存好，会员页显示这个用户
		assertEquals("13800000001", text("name"));
		assertEquals(1, App.getInstance().getUser_2().uid);
		assertArrayEquals(new String[] { "13800000001", "123456" }, App.getInstance().getUserInfo());
		phone.tap("logout");
		assertNull(App.getInstance().getUser_2());
		assertTrue(phone.find("loginBtn", 0).isShown());
	}

	/**
	 * pause().resume() on the top activity makes the member page ask again, and phone.replies()
	 * delivers the answers. The test checks that after settle these late replies leave App with no
	 * user and the log-in button visible.
	 */
	@Test
	public void logOutWhileTheCountsComeBackLeavesTheLoggedOutPage() throws Exception {
		member();
		logIn("13800000001", "123456");
		// 关屏又亮屏，会员页重新取收藏和心愿数；回复到了、还没显示时点了退出
		phone.stack.get(phone.stack.size() - 1).pause().resume();
		phone.replies();
		phone.find("logout", 0).performClick();
		phone.settle();
		assertNull(App.getInstance().getUser_2());
		assertTrue(phone.find("loginBtn", 0).isShown());
	}

	/**
	 * A row that needs a user shows the prompt; the positive button opens LoginActivity, and a
	 * successful log-in returns to MainActivity showing the name. The tap on remember leaves the
	 * box unchecked.
	 */
	@Test
	public void logInPromptOpensLoginScreenAndReturnsToTheMemberPage() throws Exception {
		member();
		phone.tap("list04");
		assertEquals(string(R.string.loginfirt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.tap("remember");
		phone.type("username", "13800000001");
		phone.type("psw", "123456");
		phone.tap("login");
		assertEquals(MainActivity.class, phone.top().getClass());
		assertEquals("13800000001", text("name"));
		// 没勾“记住”：不留用户名和密码
		assertArrayEquals(new String[] { "", "" }, App.getInstance().getUserInfo());
	}

	/**
	 * Three failures in order: a 7-digit number fails the local check, then an empty password
	 * does, then a wrong password reaches the server. The server's message appears as the toast,
	 * the password field is emptied and no user is stored.
	 */
	@Test
	public void logInRefusesShortNumberAndEmptyPasswordAndShowsServerMessage() throws Exception {
		member();
		phone.tap("loginBtn");
		phone.type("username", "1380000");
		phone.type("psw", "123456");
		phone.tap("login");
		assertEquals(string(R.string.login_error1), ShadowToast.getTextOfLatestToast());
		phone.type("username", "13800000001");
		phone.type("psw", "");
		phone.tap("login");
		assertEquals(string(R.string.login_error2), ShadowToast.getTextOfLatestToast());
		phone.type("psw", "654321");
		phone.tap("login");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", text("psw"));
		assertNull(App.getInstance().getUser_2());
	}

	/**
	 * Typing an unused number brings an availability toast, and getcode shows the countdown view.
	 * The code read from Backend.sms completes registration, which returns to MainActivity, and
	 * the new account can then log in.
	 */
	@Test
	public void registerByPhoneWithSmsCodeThenLogIn() throws Exception {
		member();
		phone.tap("regist");
		String p = freshNumber();
		phone.type("username", p);
		assertEquals(p + string(R.string.phone_can_regist), ShadowToast.getTextOfLatestToast());
		phone.tap("getcode");
		assertTrue(phone.find("clock", 0).isShown());
		phone.type("psw", "abc123");
		phone.type("psw2", "abc123");
		phone.type("phone", Backend.sms(p));
		phone.tap("submit");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, phone.top().getClass());
		logIn(p, "abc123");
		assertEquals(p, text("name"));
	}

	/**
	 * In turn: a short number cannot request a code, a taken number disables getcode, and a new
	 * number enables it again. A wrong code empties the code field. The long form opened by more
	 * refuses to submit until its extra fields are filled, and the stored user then carries them,
	 * with female saved as sex "2".
	 */
	@Test
	public void registerRefusesTakenNumberAndWrongCodeAndLongFormAsksItsFields() throws Exception {
		member();
		phone.tap("regist");
		phone.type("username", "1380000");
		phone.tap("getcode");
		assertEquals(string(R.string.phoneformat_mistake), ShadowToast.getTextOfLatestToast());
		phone.type("username", "13800000001");
		assertEquals("13800000001" + string(R.string.phone_had_regist), ShadowToast.getTextOfLatestToast());
		assertFalse(phone.find("getcode", 0).isClickable());
		String p = freshNumber();
		phone.type("username", p);
		assertTrue(phone.find("getcode", 0).isClickable());
		phone.tap("getcode");
		phone.type("psw", "abc123");
		phone.type("psw2", "abc123");
		phone.type("phone", Backend.sms(p) + "9");
		phone.tap("submit");
		assertEquals(string(R.string.regist18), ShadowToast.getTextOfLatestToast());
		assertEquals("", text("phone"));
		// 长表单：身份证、电话、QQ、生日、地址、行业都要填
		phone.type("phone", Backend.sms(p));
		phone.tap("more");
		assertEquals(p, text("username2"));
		phone.tap("submit");
		assertEquals(string(R.string.regist20), ShadowToast.getTextOfLatestToast());
		phone.type("identity", "110101199001011234");
		phone.type("mobile", "01088886666");
		phone.type("qq", "888");
		phone.type("brithday", "1990-1-1");
		phone.type("address", "北京市东城区");
		phone.type("business", "教育");
		phone.tap("female");
		phone.tap("submit");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = user(p);
		assertEquals("888", u.getString("qq"));
		assertEquals("110101199001011234", u.getString("idcard"));
		assertEquals("2", u.getString("sex"));
	}

	/**
	 * On the email tab a malformed address is refused locally; an unused address built from
	 * freshNumber registers, and the stored password matches what was typed.
	 */
	@Test
	public void registerByEmail() throws Exception {
		member();
		phone.tap("regist");
		phone.tap("tw");
		phone.type("tw_email", "no-at-sign");
		phone.type("psw", "abc123");
		phone.type("psw2", "abc123");
		phone.tap("submit");
		assertEquals(string(R.string.regist25), ShadowToast.getTextOfLatestToast());
		String mail = "m" + freshNumber() + "@example.com";
		phone.type("tw_email", mail);
		phone.tap("submit");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", user(mail).getString("pwd"));
	}

	/**
	 * The server refuses a wrong code. The right code resets the password and returns to
	 * MainActivity, and logging in with the new password then shows the account.
	 */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String p = newUser();
		member();
		phone.tap("loginBtn");
		phone.tap("forget");
		phone.type("username", p);
		phone.tap("forget_getcode");
		phone.type("email", Backend.sms(p) + "9");
		phone.type("pwd", "newpw1");
		phone.tap("submit");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		phone.type("email", Backend.sms(p));
		phone.tap("submit");
		assertEquals(string(R.string.succee_to_commit), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, phone.top().getClass());
		phone.type("username", p);
		phone.type("psw", "newpw1");
		phone.tap("login");
		assertEquals(p, text("name"));
	}

	/**
	 * Tapping the header view with id login while logged in opens the profile. Edits, a picked
	 * area and the female button are saved to the backend user and shown again when the profile is
	 * reopened. Spaces are dropped from the reopened area text before it is compared with the
	 * first.
	 */
	@Test
	public void profileFromMemberHeaderShowsAndSavesTheUsersDetails() throws Exception {
		String p = newUser();
		member();
		logIn(p, "123456");
		phone.tap("login");
		assertEquals(UserInfoActivity.class, phone.top().getClass());
		assertEquals(p, text("username"));
		assertEquals(p, text("mobile"));
		phone.type("realname", "赵六");
		phone.type("qq", "12345");
		phone.tap("female");
		phone.tap("area");
		phone.tap("city_sure");
		String area = text("areaEdit");
		assertFalse(area.isEmpty());
		phone.tap("submit");
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, phone.top().getClass());
		JSONObject u = user(p);
		assertEquals("赵六", u.getString("realname"));
		assertEquals("2", u.getString("sex"));
		assertTrue(u.getInt("areaid1") > 0);
		phone.tap("login");
		assertEquals("赵六", text("realname"));
		assertEquals("12345", text("qq"));
		assertEquals(area, text("areaEdit").replace(" ", ""));
		assertTrue(((RadioButton) phone.find("female", 0)).isChecked());
	}

	/**
	 * Mismatched new passwords are refused locally before the server checks the old one. Success
	 * returns to the profile and updates both the backend record and the password App remembers.
	 */
	@Test
	public void passwordIsChangedFromTheProfile() throws Exception {
		String p = newUser();
		member();
		logIn(p, "123456");
		phone.tap("login");
		phone.tap("editpsw");
		assertEquals(EditPswActivity.class, phone.top().getClass());
		phone.type("psw", "000000");
		phone.type("psw2", "newpw2");
		phone.type("psw3", "newpw3");
		phone.tap("submit");
		assertEquals(string(R.string.first_different_second), ShadowToast.getTextOfLatestToast());
		phone.type("psw3", "newpw2");
		phone.tap("submit");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		phone.type("psw", "123456");
		phone.tap("submit");
		assertEquals(string(R.string.succee_change_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals(UserInfoActivity.class, phone.top().getClass());
		assertEquals("newpw2", user(p).getString("pwd"));
		assertEquals("newpw2", App.getInstance().getUserInfo()[1]);
	}

	/**
	 * Expected strings are built from the same format resources the page uses, with the seeded
	 * user's points, its coins to two decimals, and counts of collects and wishes rows owned by
	 * uid 1.
	 */
	@Test
	public void memberCentreShowsPointsCoinsAndCountsFromTheServer() throws Exception {
		member();
		logIn("13800000001", "123456");
		JSONObject u = user("13800000001");
		int collects = 0, wishes = 0;
		// The counts are recomputed from the backend rows, so the test follows whatever the seed
		// data holds.
		for (JSONObject c : Backend.table("collects")) {
			collects += c.getInt("uid") == 1 ? 1 : 0;
		}
		for (JSONObject w : Backend.table("wishes")) {
			wishes += w.getInt("uid") == 1 ? 1 : 0;
		}
		assertEquals(phone.top().getString(R.string.user04, u.getInt("integral")), text("count"));
		assertEquals(phone.top().getString(R.string.user05, String.format("%.2f", u.getDouble("funds"))), text("yibi"));
		assertEquals(phone.top().getString(R.string.user_collect, collects + ""), text("collectNum"));
		assertEquals(phone.top().getString(R.string.user_wish, wishes + ""), text("wishNum"));
	}

	/**
	 * After the backend row is edited directly, switching to tab 0 and back to tab 4 makes the
	 * member page fetch again, and 12.5 shows as 12.50.
	 */
	@Test
	public void coinsChangedOnTheServerShowWhenTheMemberPageComesBack() throws Exception {
		String p = newUser();
		member();
		logIn(p, "123456");
		assertEquals(phone.top().getString(R.string.user05, "0.00"), text("yibi"));
		user(p).put("funds", 12.5);	// 比如付款时得了返利
		((MainActivity) phone.top()).getTabHost().setCurrentTab(0);
		((MainActivity) phone.top()).getTabHost().setCurrentTab(4);
		phone.settle();
		assertEquals(phone.top().getString(R.string.user05, "12.50"), text("yibi"));
	}

	/**
	 * Logged out, rows list03, list04 and list06 show the prompt, which is closed with the
	 * negative button each time. The other rows are disabled and list07 is hidden. Logged in, each
	 * row's click is matched to the short class name its intent names, while list02 instead shows
	 * a fragment tagged list02. After logging in as the second seeded account, list03 is hidden
	 * and order_manager opens shop order management.
	 */
	@Test
	public void menuRowsOpenTheirScreensOrTheLogInPrompt() throws Exception {
		member();
		for (String row : new String[] { "list03", "list04", "list06" }) {
			phone.tap(row);
			assertEquals(row, string(R.string.loginfirt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			dialogButton(AlertDialog.BUTTON_NEGATIVE);
		}
		for (String row : new String[] { "list01", "list02", "collect", "wish" }) {
			assertFalse(row, phone.find(row, 0).isEnabled());
		}
		assertFalse(phone.current().findViewById(R.id.list07).isShown());
		logIn("13800000001", "123456");
		String[][] rows = { { "login", "UserInfoActivity" }, { "list01", "OrderManagerActvitiy" },
				{ "list03", "ApplyShopsActivity" }, { "list04", "CoinCheckActivity" }, { "list06", "AdviceListActivity" },
				{ "list07", "AddressManagerActivity" }, { "collect", "CollectActivity" }, { "wish", "WishListActivity" } };
		for (String[] row : rows) {
			// replaceAll keeps only what follows the last dot, e.g.
			// ".contentPages.CoinCheckActivity" becomes "CoinCheckActivity".
			assertEquals(row[0], row[1], opened(row[0]).getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		assertEquals("tel:4000000000", opened("list05").getData().toString());
		phone.tap("list02");
		assertTrue(phone.current().getClass().getSimpleName(), ((android.support.v4.app.FragmentActivity) phone.current())
				.getSupportFragmentManager().findFragmentByTag("list02") instanceof FriendManagerFragment);
		phone.back();
		// 商家看到商家订单管理，没有申请开店
		phone.tap("logout");
		logIn("13800000002", "123456");
		assertFalse(phone.current().findViewById(R.id.list03).isShown());
		assertEquals("ShopOrderManagerActvitiy", opened("order_manager").getComponent().getShortClassName().replaceAll(".*\\.", ""));
	}

	/**
	 * Eleven items are posted with the app's own request, and the newest gets a reply. The list
	 * shows the newest first, ten per page, with the reply prefixed. Position 11 is the footer
	 * after the header and ten rows, so picking it loads the eleventh item and hides more.
	 * Scrolling to the top and pulling down reloads just the first ten.
	 */
	@Test
	public void feedbackListShowsRepliesAndPagesByTen() throws Exception {
		String p = newUser();
		int uid = user(p).getInt("uid");
		for (int i = 1; i <= 11; i++) {
			HttpTookit.doGet(UrlAddr.advice(uid, "", p, "意见" + i), true);
		}
		for (JSONObject a : Backend.table("advice")) {
			if (a.getInt("uid") == uid && a.getString("message").equals("意见11")) {
				a.put("adminremark", "已收到");	// 客服回复
			}
		}
		member();
		logIn(p, "123456");
		phone.tap("list06");
		assertEquals(AdviceListActivity.class, phone.top().getClass());
		ListAdapter rows = rows("list");
		assertEquals(10, rows.getCount());
		View first = rows.getView(0, null, null);
		assertEquals("1.意见11", ((TextView) first.findViewById(R.id.advice)).getText().toString());
		assertEquals(string(R.string.huifu) + "已收到", ((TextView) first.findViewById(R.id.reply)).getText().toString());
		phone.pick("list", 11);	// 列表尾的“查看更多”
		assertEquals(11, rows.getCount());
		assertFalse(phone.top().findViewById(R.id.ref).isShown());
		scroll("list", 0);
		pullDown("list");
		assertEquals(10, rows.getCount());
	}

	/**
	 * The balance headers use the seeded user's funds and integral, and each log is searched for
	 * its account-opening record by that record's note.
	 */
	@Test
	public void coinAndPointLogsShowBalancesAndRecords() throws Exception {
		member();
		logIn("13800000001", "123456");
		phone.tap("list04");
		assertEquals(CoinCheckActivity.class, phone.top().getClass());
		JSONObject u = user("13800000001");
		assertEquals(string(R.string.total_funds) + String.format("%.2f", u.getDouble("funds")), text("tips"));
		// 种子用户开户时的记录
		assertEquals("+100.00", record("coinList", "开户赠送易币"));
		phone.tap("score");
		assertEquals(string(R.string.total_integral) + u.getInt("integral"), text("tips"));
		assertEquals("+50", record("scoreList", "开户赠送积分"));
	}

	// ---------- 帮手 ----------

	/** 存好城市启动，到主界面的会员标签 */
	private void member() throws Exception {
		// The first launch runs before any city is stored; with the city in App, the second launch
		// reaches MainActivity, where tab 4 is the member tab.
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = 2001;
		city.abc = "B";
		city.name = "北京";
		App.getInstance().setCity(city);
		phone.launch(Phone.launcher());
		((MainActivity) phone.top()).getTabHost().setCurrentTab(4);
		phone.settle();
	}

	/**
	 * This needs the member page's loginBtn to be showing, that is, nobody logged in.
	 */
	private void logIn(String name, String pwd) throws Exception {
		phone.tap("loginBtn");
		phone.type("username", name);
		phone.type("psw", pwd);
		phone.tap("login");
	}

	/** 点一行，取它要打开的界面（不真的打开别的功能的界面） */
	private Intent opened(String id) throws Exception {
		// getNextStartedActivity takes the oldest recorded intent off Robolectric's queue, so this
		// returns the click's intent only when no earlier one is pending.
		phone.find(id, 0).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		phone.settle();
		return i;
	}

	/** 点最近的提示框上的按钮（应用自己也有叫 button1 的 id，按名字找不到对话框的按钮） */
	private void dialogButton(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		phone.settle();
	}

	/** 明细列表里备注为 note 的那条记录的变动 */
	private String record(String list, String note) throws Exception {
		ListAdapter rows = rows(list);
		// Each row view is built fresh from the adapter. The first row whose content text equals
		// note decides, and null means none matched.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			if (((TextView) row.findViewById(R.id.content)).getText().toString().equals(note)) {
				return ((TextView) row.findViewById(R.id.money)).getText().toString();
			}
		}
		return null;
	}

	/** 手指把列表滑到第 n 行 */
	private void scroll(String id, int n) throws Exception {
		ListView lv = ((PullDownListView) phone.find(id, 0)).mListView;
		// setSelection takes effect on the next layout, so the root is measured and laid out at
		// screen size right away; this also updates the child positions isTop() reads.
		lv.setSelection(n);
		View root = lv.getRootView();
		android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
	}

	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** 下拉列表的适配器（去掉头和尾） */
	private ListAdapter rows(String id) throws Exception {
		ListView lv = ((PullDownListView) phone.find(id, 0)).mListView;
		// getAdapter returns the HeaderViewListAdapter created by adding the header and footer, so
		// the wrapped adapter counts data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** 手指在列表上往下拉（先拉到顶，再拉出头部）再松开 */
	private void pullDown(String id) throws Exception {
		View v = phone.find(id, 0);
		long t = SystemClock.uptimeMillis();
		// With the list at its top, DOWN at y 10 sets startY and the MOVEs end at y 900, giving a
		// distance of (900 − 10) / 2 = 445. Any shorter header is passed, so UP finds RELEASE and
		// calls onRefresh.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 100; y <= 900; y += 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
		phone.settle();
	}

	private static String freshNumber() throws Exception {
		String p;
		do {
			// This gives 139 followed by eight digits from 10000000 to 99999999, retried until no
			// backend user has that name.
			p = "139" + (10000000 + new Random().nextInt(90000000));
		} while (user(p) != null);
		return p;
	}

	/** 用应用自己的请求注册一个新号码（密码 123456，验证码从短信替身读） */
	private static String newUser() throws Exception {
		String p = freshNumber();
		// A code is requested first so that Backend.sms(p) has one to return for the register
		// call, which sets password 123456.
		HttpTookit.doGet(UrlAddr.getCode(p), true);
		HttpTookit.doGet(UrlAddr.register(p, "123456", Backend.sms(p), "", p, "", "", "", "", "", 1), true);
		return p;
	}

	private static JSONObject user(String name) throws Exception {
		// This returns the backend's own row object, so put() on it changes the data the app later
		// reads, as the coin test relies on.
		for (JSONObject u : Backend.table("users")) {
			if (name.equals(u.getString("username"))) {
				return u;
			}
		}
		return null;
	}
}
