/*
 * Robolectric tests of the app's QR tab, driven through Phone against the in-process Backend,
 * whose tables the asserts read. start() brings up a fresh Backend, hooks ShadowMediaPlayer so
 * that every player the app creates lands in beeps, stores a city, and switches to tab 2. In a
 * payment test the merchant first opens an offline order with order(), which saves a screenshot of
 * the QR screen to a temp file. That path is put in phone.camera, and the customer's tap on QRcode
 * then works from it. Results are checked through screen text, toasts and the orders and users
 * rows.
 */
package com.quavifen.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavifen.bean.CityBean;
import com.quavifen.contentPages.LoginActivity;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 二维码标签页：商家开线下订单出二维码，顾客扫码付款看结果 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {
	/**
	 * login() signs in with the password 123456 and asserts that the login screen is left, so
	 * these tests need Backend to hold both users.
	 */
	private static final String MERCHANT = "13800000002", CUSTOMER = "13800000001";
	private Phone phone;
	/** 应用放的提示音 */
	private final List<ShadowMediaPlayer> beeps = new ArrayList<>();

	@Before
	public void start() throws Exception {
		Backend.start();
		// Every media source reports a 100 ms length and no preparation delay, so a played sound
		// such as R.raw.beep can reach PLAYBACK_COMPLETED within the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Each setup replaces the static listener with one that adds to this instance's beeps, so
		// a test counts only the players made after its own setup.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
		phone = new Phone();
		// The first launch runs with no city stored, and StartTest shows that it opens
		// GuideActivity. Only the second launch, after setCity, reaches MainActivity, which the
		// cast below relies on.
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = 2001;
		city.abc = "B";
		city.name = "北京";
		App.getInstance().setCity(city);
		phone.launch(Phone.launcher());
		((MainActivity) phone.top()).getTabHost().setCurrentTab(2);
		// In StartTest, tab 2 is the one labelled R.string.erwei. settle lets its content be built
		// before a test taps on it.
		phone.settle();
	}

	@Test
	public void customerScansMerchantsCodeAndPaysWithCoins() throws Exception {
		// The order is for 12.5, all of it paid as coins (funds) and 0 online. The returned path
		// is the screenshot that holds the QR code.
		String code = order(CUSTOMER, "12.5", "12.5", "0");
		// The last orders row is the order just opened, and its ordersid is expected on the result
		// screen.
		String ordersid = last("orders").getString("ordersid");
		// order() left the merchant signed in, so the customer has to sign in again before
		// scanning.
		login(CUSTOMER);
		// This is the balance before paying. After the scan it must be 12.5 lower, compared with a
		// 0.001 tolerance because the values are doubles.
		double funds = user(CUSTOMER).getDouble("funds");
		// commit writes the voice switch synchronously, so it is on before the scan below. This
		// switch is what makes the single beep expected at the end.
		phone.current().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("voice", true).commit();
		phone.camera = code;
		phone.tap("QRcode");
		assertEquals(phone.current().getString(R.string.QR_7), text("reason"));
		phone.tap("btn");
		assertEquals(phone.current().getString(R.string.order_num) + ordersid, text("ordersid"));
		assertEquals(phone.current().getString(R.string.pay_money) + "12.5", text("totalmoney"));
		assertEquals(phone.current().getString(R.string.used_yibi_count) + "12.5", text("efunds"));
		// In these tests, status 5 follows a successful payment, while the scan refused in the
		// third test leaves status 1.
		assertEquals(5, last("orders").getInt("status"));
		assertEquals(funds - 12.5, user(CUSTOMER).getDouble("funds"), 0.001);
		// 更多里开着声音：识别出来时响一声
		assertEquals(1, beeps.size());
		assertEquals(R.raw.beep, beeps.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, beeps.get(0).getState());
	}

	@Test
	public void offlineOrderFormRefusesEachEmptyFieldAndCoinsPlusOnlineUnequalToAmount() throws Exception {
		login(MERCHANT);
		phone.tap("pay");
		// Traced through the steps: the empty form is refused for the user name, and once the name
		// is in, for the amount. The amount "0" passes that check, so funds and then online are
		// asked for. With everything filled, "0" and then "." are refused as prices. With an
		// amount of 0.3, coins 0.1 plus online 0.3 makes 0.4 and is refused, so online 0.2 is
		// typed last.
		String[][] steps = { { "userName", CUSTOMER, "order_username" }, { "money", "0", "income_money" },
				{ "funds", "0.1", "zhekouyibi_count" }, { "online", "0.3", "paymoney_online" }, { "money", ".", "correct_orderprice" },
				{ "money", "0.3", "correct_orderprice" }, { "online", "0.2", "correct_yibi_and_money" } };
		// Each step taps next and expects the toast named by s[2], then types s[1] into field
		// s[0]. Each refusal is therefore checked before the field that clears it is filled.
		for (String[] s : steps) {
			phone.tap("next");
			// The message is looked up by its resource name. A name with no string gives 0, and
			// getString(0) then throws Resources.NotFoundException, which fails the test.
			int message = phone.current().getResources().getIdentifier(s[2], "string", phone.current().getPackageName());
			assertEquals(phone.current().getString(message), ShadowToast.getTextOfLatestToast());
			phone.type(s[0], s[1]);
		}
		// 0.1 + 0.2 和 0.3 在小数上差一点点，也算相等
		int orders = Backend.table("orders").size();
		phone.tap("next");
		assertEquals(orders + 1, Backend.table("orders").size());
		assertEquals(View.VISIBLE, phone.find("QrImg", 0).getVisibility());
	}

	@Test
	public void scanAsksToLogInRefusesAPictureWithoutCodeAndTellsACodeOfAnotherCustomer() throws Exception {
		// No one has signed in since start(), so this tap yields a dialog asking the user to log
		// in.
		phone.tap("QRcode");
		assertEquals(phone.current().getString(R.string.loginfirt),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// This order is for a user other than CUSTOMER, paid 5 online with no coins. CUSTOMER then
		// scans its code.
		String code = order("wangwu@example.com", "5", "0", "5");
		login(CUSTOMER);
		// 相机拍到的不是二维码；声音关着也不响
		phone.camera = null;
		phone.tap("QRcode");
		assertEquals(phone.current().getString(R.string.deconingformat_error), ShadowToast.getTextOfLatestToast());
		phone.camera = code;
		phone.tap("QRcode");
		// A code made out for someone else gives R.string.QR_3. Tapping btn then shows the fail
		// view, and the order keeps status 1.
		assertEquals(phone.current().getString(R.string.QR_3), text("reason"));
		phone.tap("btn");
		assertEquals(View.VISIBLE, phone.find("fail", 0).getVisibility());
		assertEquals(1, last("orders").getInt("status"));
		// voice is never switched on in this test, so neither scan plays a sound.
		assertTrue(beeps.isEmpty());
	}

	/** 商家登录，在二维码页开线下订单，给屏幕（上面是二维码）拍张照 */
	private String order(String customer, String money, String funds, String online) throws Exception {
		// Signing in as MERCHANT replaces any session, so callers sign the customer in again
		// afterwards.
		login(MERCHANT);
		phone.tap("pay");
		phone.type("userName", customer);
		phone.type("money", money);
		phone.type("funds", funds);
		phone.type("online", online);
		phone.tap("next");
		// createTempFile gives a new, unique path on every call, so codes from separate orders
		// never overwrite each other.
		String file = File.createTempFile("code", ".png").getPath();
		phone.shot(file);
		phone.back();
		return file;
	}

	private void login(String username) throws Exception {
		// LoginActivity is started directly over whatever is showing, so login works from any
		// screen.
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		phone.type("username", username);
		phone.type("psw", "123456");
		phone.tap("login");
		// A refused password would leave LoginActivity on top, so a bad login fails the test here
		// rather than at some later step.
		assertFalse(phone.top() instanceof LoginActivity);
	}

	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	private static JSONObject last(String table) throws Exception {
		List<JSONObject> rows = Backend.table(table);
		// The last row is taken to be the newest. An empty table makes rows.get(-1) throw
		// IndexOutOfBoundsException.
		return rows.get(rows.size() - 1);
	}

	private static JSONObject user(String username) throws Exception {
		for (JSONObject u : Backend.table("users")) {
			if (u.getString("username").equals(username)) {
				return u;
			}
		}
		// An unknown user gives null, so a caller's getDouble would then throw
		// NullPointerException.
		return null;
	}
}
