/*
 * Robolectric tests that drive the app's screens through a Phone and then check the results in
 * toasts, view text and Backend tables. They cover adding, editing and selecting delivery
 * addresses, inviting contacts, and applying to open a shop. Before each test, start() calls
 * Backend.start() and builds a new Phone. Most tests then call login(), which registers a new
 * email account over HTTP and signs in through the member tab. The helpers read view text, turn
 * wheels and settle the Phone, and spinAndSureBeforeReply holds Backend's db monitor so that a
 * confirm click lands before the reply.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.bean.AddressBean;
import com.quavifen.bean.CityBean;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.UrlAddr;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zxing.view.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收货地址、邀请和分享、申请开店 */
@RunWith(RobolectricTestRunner.class)
public class AddressInviteApplyTest {
	/**
	 * A new Phone is built for every test, so no test sees screens opened by another.
	 */
	private Phone phone;

	@Before
	public void start() {
		// Backend is started before the Phone exists, and the tests later read what the screens
		// sent through Backend.table.
		Backend.start();
		phone = new Phone();
	}

	/** 新用户（邮箱注册）带着存好的城市进主界面，在会员标签登录 */
	private void login() throws Exception {
		// nanoTime makes the address different on every call, so each login() registers a new
		// account instead of hitting one that already exists.
		String mail = "addr" + System.nanoTime() + "@example.com";
		HttpTookit.doGet(UrlAddr.registEmail(mail, "123456", "", "", "", "", "", "", "", "1"), true);
		// The app is launched once before the city is stored and once after, so the second launch
		// opens the main screen with the city already set.
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = 2001;
		city.abc = "B";
		city.name = "北京";
		App.getInstance().setCity(city);
		phone.launch(Phone.launcher());
		// Index 4 picks the fifth view with id btn_tv, the member tab named in the comment above,
		// where the login button lives.
		phone.tap("btn_tv", 4);
		phone.tap("loginBtn");
		phone.type("username", mail);
		phone.type("psw", "123456");
		phone.tap("login");
	}

	/**
	 * Only the latest toast is returned, so each assertion checks the message from the most recent
	 * tap.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The first view with this id is cast to TextView, so a wrong id fails with a
	 * ClassCastException instead of a wrong value.
	 */
	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	private void spin(String wheel, int item) throws Exception {
		((WheelView) phone.find(wheel, 0)).setCurrentItem(item);
		// Settling after each turn lets the work a wheel change starts finish before the next
		// wheel is turned.
		phone.settle();
	}

	/** 转轮后就点确定，后台替身（每次回答都锁住它的 db）在点完之后才回答 */
	private void spinAndSureBeforeReply(String wheel, int item, String sure) throws Exception {
		// Both views are looked up before the lock is taken, so nothing in the lookup has to wait
		// on Backend.
		WheelView w = (WheelView) phone.find(wheel, 0);
		View button = phone.find(sure, 0);
		// db is a private static field read by reflection, so get(null) returns the shared object
		// whose monitor Backend holds while it answers.
		Field db = Backend.class.getDeclaredField("db");
		db.setAccessible(true);
		// While this monitor is held, Backend cannot answer the request that the wheel change
		// starts, so the click on confirm always comes first.
		synchronized (db.get(null)) {
			w.setCurrentItem(item);
			button.performClick();
		}
		// settle() is called only after the lock is released, so the late reply can arrive and the
		// test can check that it changed nothing.
		phone.settle();
	}

	/**
	 * Tests use this to read the newest row of a table; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void addressAddedWithTheThreeWheelsAndEditedStaysDefault() throws Exception {
		login();
		phone.tap("list07");
		phone.tap("add");
		phone.type("user", "李雷");
		phone.tap("areaEdit");
		// Wheel items 2, 1 and 1 give province, city and district, which the assertion below
		// expects as 广东省深圳市南山区.
		spin("country", 2);
		spin("city", 1);
		spin("city_area", 1);
		phone.tap("city_sure");
		assertEquals("广东省深圳市南山区", text("areaEdit"));
		phone.type("address", "科技园1号");
		phone.type("postal", "518000");
		phone.type("phone", "13911112222");
		// Ticking box marks the new address as default, and the edit step later checks that this
		// is carried over.
		phone.tap("box");
		phone.tap("submit");
		assertEquals("收货地址已保存", toast());
		assertEquals("地址：广东省深圳市南山区科技园1号", text("address"));
		// 改电话：编辑时带出原来的“默认”，保存后仍是默认地址
		phone.pick("list", 0);
		assertTrue(((CheckBox) phone.find("box", 0)).isChecked());
		phone.type("phone", "13933334444");
		phone.tap("submit");
		assertEquals("电话：13933334444", text("phone"));
		// The newest addresses row is the edited record, so its city and county ids must still
		// match the wheel choices and isdefault must still be true.
		JSONObject a = last(Backend.table("addresses"));
		assertEquals(302, a.getInt("cityid"));
		assertEquals(3022, a.getInt("countyid"));
		assertTrue(a.getBoolean("isdefault"));
	}

	@Test
	public void addressFormRefusesEachEmptyRequiredFieldInFormOrder() throws Exception {
		login();
		phone.tap("list07");
		phone.tap("add");
		// A name of only spaces is refused with the first message, so the form must trim the input
		// before checking it.
		phone.type("user", "  ");
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.AddressAddActivity_1), toast());
		phone.type("user", "李雷");
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.AddressAddActivity_2), toast());
		phone.tap("areaEdit");
		// Confirming without turning any wheel keeps the first item of each, which gives 北京北京市东城区.
		phone.tap("city_sure");
		assertEquals("北京北京市东城区", text("areaEdit"));
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.AddressAddActivity_3), toast());
		phone.type("address", "王府井1号");
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.AddressAddActivity_4), toast());
		phone.type("postal", "100006");
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.AddressAddActivity_5), toast());
		// Phone is the only field never filled, so the form must refuse the last submit and stay
		// open.
		assertEquals(AddressAddActivity.class, phone.top().getClass());
	}

	@Test
	public void selectModeReturnsTheTappedAddress() throws Exception {
		login();
		int uid = App.getInstance().getUser_2().uid;
		// The address is created straight through HTTP for this user's uid, so the select list has
		// exactly one row to tap.
		HttpTookit.doGet(UrlAddr.setAddress(0, 1, 101, 1002, "西单1号", uid, "韩梅梅", "100032", "", "13955556666", 0), true);
		// In TYPE_SELECT mode, tapping a row must finish the screen and return the AddressBean as
		// the "address" extra instead of opening an editor.
		phone.launch(new Intent(phone.top(), AddressManagerActivity.class).putExtra("type", AddressManagerActivity.TYPE_SELECT));
		Activity select = phone.top();
		phone.pick("list", 0);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		AddressBean b = (AddressBean) shadowOf(select).getResultIntent().getSerializableExtra("address");
		assertEquals("韩梅梅", b.receivename);
		assertEquals("西城区", b.county);
	}

	@Test
	public void areaWheelKeepsTheDistrictOfTheCityChosenLast() throws Exception {
		login();
		phone.tap("list07");
		phone.tap("add");
		phone.tap("areaEdit");
		spin("country", 2);
		WheelView city = (WheelView) phone.find("city", 0);
		// 深圳市的区县还在路上时又回到已载入的广州市
		city.setCurrentItem(1);
		// Between the two moves the pending replies are delivered, then the wheel goes back to
		// item 0; the result must keep 天河区 and not take districts meant for item 1.
		phone.replies();
		city.setCurrentItem(0);
		phone.tap("city_sure");
		assertEquals("广东省广州市天河区", text("areaEdit"));
		// 宁波市的区县还没到就点了确定：不带上杭州市的区县
		phone.tap("areaEdit");
		spin("country", 3);
		spinAndSureBeforeReply("city", 1, "city_sure");
		// No district follows the city because confirm was clicked before the district reply came.
		assertEquals("浙江省宁波市", text("areaEdit"));
	}

	@Test
	public void shopTypeKeepsTheChildOfTheParentChosenLast() throws Exception {
		// 刚启动的应用还没有店铺分类
		App.shopType1 = null;
		login();
		phone.tap("list03");
		phone.tap("shop_type");
		spin("shoptype1", 2);
		WheelView parent = (WheelView) phone.find("shoptype1", 0);
		// 购物的子类还在路上时又回到已载入的休闲娱乐
		parent.setCurrentItem(1);
		phone.replies();
		parent.setCurrentItem(2);
		phone.tap("shop_type_sure");
		// Parent item 1 with its first child gives 休闲娱乐——KTV.
		assertEquals("店铺类型：休闲娱乐——KTV", text("shop_type_text"));
		// 丽人的子类还没到就点了确定：不带上美食的子类
		phone.tap("shop_type");
		spinAndSureBeforeReply("shoptype1", 3, "shop_type_sure");
		// Nothing follows the dash because the child list for item 3 had not arrived when confirm
		// was clicked.
		assertEquals("店铺类型：丽人——", text("shop_type_text"));
	}

	@Test
	public void inviteAContactBySmsWeChatAndWeibo() throws Exception {
		login();
		phone.tap("list02");
		// 李娜没有电话，不列出
		assertEquals(3, ((ListView) phone.find("list", 0)).getAdapter().getCount());
		phone.tap("search");
		// Typing 王 narrows the three listed contacts to the one whose name contains it.
		phone.type("searchEt", "王");
		assertEquals(1, ((ListView) phone.find("list", 0)).getAdapter().getCount());
		phone.tap("btn");
		// Each channel below must carry this invite path with the user's uid.
		String url = "invite?uid=" + App.getInstance().getUser_2().uid;
		phone.tap("list04");
		phone.type("message", "一起来");
		phone.tap("btn");
		// phone.outside holds intents sent out of the app, and the newest one must be the SMS to
		// the chosen contact.
		Intent sms = last(phone.outside);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13987654321", sms.getDataString());
		// The body is passed as the failure message; the link must come right before a newline and
		// the typed words.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(url + "\n一起来"));
		phone.tap("list03");
		phone.tap("btn");
		// The newest WeChat request must carry a web page whose URL ends with the invite path.
		SendMessageToWX.Req wx = last(WXAPIFactory.SENT);
		assertTrue(((WXWebpageObject) wx.message.mediaObject).webpageUrl.endsWith(url));
		phone.tap("list01");
		phone.tap("btn");
		assertTrue(last(Platform.SHARED).text.endsWith(url));
		assertEquals(phone.top().getString(R.string.shareok), toast());
	}

	@Test
	public void contactSearchNeedsANameAndTellsWhenNobodyMatches() throws Exception {
		login();
		phone.tap("list02");
		phone.tap("search");
		// Searching with an empty box shows input_friends_name, and nothing is searched.
		phone.tap("btn_search");
		assertEquals(phone.top().getString(R.string.input_friends_name), toast());
		phone.type("searchEt", "赵");
		// A name with no match shows none_this_contact and empties the list; clearing the box
		// below brings all three back.
		assertEquals(phone.top().getString(R.string.none_this_contact), toast());
		assertEquals(0, ((ListView) phone.find("list", 0)).getAdapter().getCount());
		phone.type("searchEt", "");
		assertEquals(3, ((ListView) phone.find("list", 0)).getAdapter().getCount());
	}

	@Test
	public void applyIsRefusedWithoutConsentNameOrPhotos() throws Exception {
		login();
		// The row count is saved first so that the last assertion can prove no refused attempt was
		// stored.
		int applies = Backend.table("applies").size();
		phone.tap("list03");
		phone.tap("apply");
		// The checks come in a fixed order: consent is checked first (asa_7), then the text fields
		// (asa_1), then the photos (select_pic).
		assertEquals(phone.top().getString(R.string.asa_7), toast());
		phone.tap("agree");
		phone.tap("apply");
		assertEquals(phone.top().getString(R.string.asa_1), toast());
		// All six text fields get the value "1", so only the missing photos can cause the third
		// refusal.
		for (String id : new String[] { "name", "identity", "phone", "qq", "shop", "addr" }) {
			phone.type(id, "1");
		}
		phone.tap("apply");
		assertEquals(phone.top().getString(R.string.select_pic), toast());
		assertEquals(applies, Backend.table("applies").size());
	}

	@Test
	public void applyForShopWithTypeAreaAndTwoPhotos() throws Exception {
		login();
		phone.tap("list03");
		assertEquals(ApplyShopsActivity.class, phone.top().getClass());
		phone.tap("rule");
		// The rule screen loads its HTML with loadDataWithBaseURL, and that HTML must contain the
		// merchant terms title.
		assertTrue(shadowOf((WebView) phone.find("web", 0)).getLastLoadDataWithBaseURL().data.contains("商家入驻条款"));
		phone.back();
		phone.type("name", "赵六");
		phone.type("identity", "110101199001011234");
		phone.type("phone", "13900001234");
		phone.type("qq", "12345");
		phone.type("shop", "赵六数码");
		phone.type("addr", "中关村大街1号");
		phone.tap("shop_type");
		// Parent 1 and child 2 give 购物——数码家电, as the assertion below shows.
		spin("shoptype1", 1);
		spin("shoptype2", 2);
		phone.tap("shop_type_sure");
		assertEquals("店铺类型：购物——数码家电", text("shop_type_text"));
		phone.tap("area");
		// Confirming the area without turning a wheel keeps the default first items.
		phone.tap("city_sure");
		phone.tap("showuploadfile1");
		// Each upload slot opens a chooser dialog; choosing item 1 for the second slot opens
		// ShowUploadFile, and back returns to the form.
		phone.pick("select_dialog_listview", 0);
		phone.tap("showuploadfile2");
		phone.pick("select_dialog_listview", 1);
		assertEquals(ShowUploadFile.class, phone.top().getClass());
		phone.back();
		phone.tap("agree");
		phone.tap("apply");
		assertEquals("申请已提交，请等待审核", toast());
		List<JSONObject> applies = Backend.table("applies");
		JSONObject a = last(applies);
		// The stored application must keep the chosen type as the ccid string and hold both chosen
		// photos.
		assertEquals("23", a.getString("ccid"));
		assertEquals(2, a.getJSONArray("photos").length());
		phone.tap("list03");
		// Once an application is stored, the same entry shows bp5_1 instead of opening the form
		// again.
		assertEquals(phone.top().getString(R.string.bp5_1), toast());
	}
}
