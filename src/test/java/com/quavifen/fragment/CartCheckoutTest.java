/*
 * Exercises the shopping cart tab and the order-writing screen. Tests add goods from shop pages
 * into the cart kept in the phone's local database. They switch main-screen tabs to make the cart
 * reload, use the cart's bottom bar, and check totals, toasts and the rows the backend recorded.
 * Each test starts with a restarted backend, an emptied local cart and Beijing as the city.
 */
package com.quavifen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavifen.bean.AddressBean;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.contentPages.ShopDetailsActivity;
import com.quavifen.contentPages.WriteOrderActivity;
import com.quavifen.db.QuavifenDataBase;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.UrlAddr;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 购物车、结算下单（高一点的屏幕，购物车各行都看得见） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CartCheckoutTest {
	/**
	 * Recreated in start(); tests reach the main screen's tabs through it.
	 */
	private Phone phone;

	@Before
	public void start() throws Exception {
		Backend.start();
		// 购物车存在手机上：每个测试从空购物车开始
		QuavifenDataBase db = QuavifenDataBase.getInstance(RuntimeEnvironment.getApplication());
		// ListGoods groups the stored goods by shop, and each group carries an array of goods ids;
		// every one of them is deleted.
		for (ShopcarBean shop : db.ListGoods()) {
			for (int id : shop.id) {
				db.deleteGoods(id);
			}
		}
		phone = new Phone();
		// The launcher runs once before the city is set and again after, so the main screen used
		// by tests is built with the city already in place.
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = 2001;
		city.abc = "B";
		city.name = "北京";
		App.getInstance().setCity(city);
		phone.launch(Phone.launcher());
	}

	@Test
	public void cartListsGoodsByShopChangesAmountAndDeletesTheSelected() throws Exception {
		addToCart("8", 1, 1);
		addToCart("1", 1, 2);
		String cart = phone.show();
		// The first shop added must be listed before the second, each group showing its shop
		// title, a select box, then its goods.
		int first = cart.indexOf("[title] 天安门快餐\n[select] \n[title] 三鲜水饺");
		assertTrue(cart, first >= 0 && first < cart.indexOf("[title] 老北京涮肉\n[select] \n[title] 铜锅涮肉双人套餐"));
		// Enters edit mode, raises the first row's quantity by one and saves it to the database.
		phone.tap("btnEdit");
		phone.tap("plus", 0);
		phone.tap("submit");
		// 离开再回来，从数据库重新读出数量
		tabs().setCurrentTab(0);
		tabs().setCurrentTab(3);
		phone.settle();
		assertEquals("X2", text("num_text"));
		// select is a CheckBox, which is a Button subclass, so bar() clicks it and selects
		// everything.
		bar(R.id.select);
		assertEquals("合计：360.80元", ((TextView) bar(R.id.count)).getText().toString());
		// The count is pieces, not rows: the first row now has 2 and the other shop's row also has
		// 2, giving 4.
		assertEquals("结算(4)", text("account"));
		// After this selection change, delete removes the first shop's goods and keeps the second
		// shop's.
		phone.pick("list", 3);
		phone.tap("btnEdit");
		bar(R.id.delete);
		// The confirm dialog must be showing its delete question before it is accepted.
		assertTrue(phone.show().contains(phone.top().getString(R.string.bp4_5)));
		ok();
		cart = phone.show();
		assertFalse(cart, cart.contains("天安门快餐"));
		assertTrue(cart, cart.contains("铜锅涮肉双人套餐"));
		phone.pick("list", 0);
		bar(R.id.delete);
		ok();
		tabs().setCurrentTab(0);
		tabs().setCurrentTab(3);
		phone.settle();
		// Once the last group is deleted, the reloaded cart shows its empty view.
		assertEquals(View.VISIBLE, phone.find("none", 0).getVisibility());
	}

	@Test
	public void checkoutNeedsLoginAndOneShopAndKeepsTheUnselectedGoodsShown() throws Exception {
		addToCart("1", 1, 1);
		addToCart("1", 2, 1);
		addToCart("8", 1, 1);
		phone.pick("list", 2);
		// Checking out without a user switches to the member tab and shows the login-first toast.
		bar(R.id.account);
		assertEquals(4, tabs().getCurrentTab());
		assertEquals(phone.top().getString(R.string.loginfirt), ShadowToast.getTextOfLatestToast());
		login();
		tabs().setCurrentTab(3);
		phone.settle();
		phone.pick("list", 2);
		// Rows 2 and 5 belong to different shops, so checkout is refused with a toast.
		phone.pick("list", 5);
		bar(R.id.account);
		assertEquals(phone.top().getString(R.string.bp4_4), ShadowToast.getTextOfLatestToast());
		phone.pick("list", 5);
		// 按过结算，没选的商品仍在购物车里
		assertTrue(phone.show().contains("[title] 铜锅涮肉双人套餐"));
		bar(R.id.account);
		assertEquals(WriteOrderActivity.class, phone.top().getClass());
		String order = phone.show();
		// The order screen lists only the selected item; the other shop's goods and the unselected
		// goods of the same shop are left out.
		assertTrue(order, order.contains("秘制麻酱  X1") && !order.contains("铜锅") && !order.contains("水饺"));
	}

	@Test
	public void goodsOfOneShopStayOneGroupAfterTheShopIsRenamed() throws Exception {
		// The goods go in under shop id 1 with a changed shop name; the cart must still group by
		// shop id, giving one group and one line for the goods.
		addToCart("1", 1, 1);
		// 商家改名后再加入它的商品（GoodsDetailsActivity 加入购物车的调用）
		QuavifenDataBase.getInstance(phone.top()).AddGoods("1", "老北京涮肉（新店）", "9", "满50元免配送费", "3", "", 1,
				HttpTookit.doGet(UrlAddr.goodsDetails("3"), true));
		tabs().setCurrentTab(0);
		tabs().setCurrentTab(3);
		phone.settle();
		String cart = phone.show();
		// Splitting on a title and subtracting one counts how many times that title occurs.
		assertEquals(cart, 1, cart.split("\\[title\\] 老北京涮肉").length - 1);
		assertEquals(cart, 1, cart.split("\\[title\\] 秘制麻酱").length - 1);
	}

	@Test
	public void checkoutPlacesTheOrderWhichStaysUnpaidAndLeavesTheCart() throws Exception {
		login();
		// Adds a second address; the order screen still starts with the user's existing default
		// address.
		HttpTookit.doGet(UrlAddr.setAddress(0, 2, 201, 2011, "南京路100号", 1, "李雷", "200001", "", "13800000009", 0), true);
		addToCart("8", 1, 2);
		bar(R.id.select);
		bar(R.id.account);
		assertEquals("张三", text("name"));
		assertEquals("44.00", text("total"));
		phone.tap("addr");
		AdapterView<?> list = (AdapterView<?>) phone.find("list", 0);
		int row = 0;
		// Scans the address list for the new street; if it is absent, getItem runs past the end
		// and throws.
		while (!((AddressBean) list.getAdapter().getItem(row)).address.equals("南京路100号")) {
			row++;
		}
		phone.pick("list", row);
		assertEquals("李雷", text("name"));
		phone.tap("sendMode");
		phone.tap("mode4");
		phone.tap("submit");
		assertEquals("店铺配送", text("sendmode_t"));
		assertEquals("5.00", text("freight"));
		phone.type("coinuse", "5");
		assertEquals("5.00", text("coinpay"));
		// 44.00 plus 5.00 freight minus 5.00 in coins leaves the total at 44.00, which is also the
		// stored paymoney.
		assertEquals("44.00", text("total"));
		phone.tap("submit");
		assertEquals("支付未完成，订单仍在等待付款", ShadowToast.getTextOfLatestToast());
		// The ordered goods left the cart, so its empty view shows.
		assertEquals(View.VISIBLE, phone.find("none", 0).getVisibility());
		JSONObject o = last(Backend.table("orders"));
		assertEquals("李雷", o.getString("receivename"));
		assertEquals("上海上海市黄浦区南京路100号", o.getString("address"));
		assertEquals(1, o.getInt("status"));
		assertEquals(5, o.getDouble("freight"), 0.001);
		assertEquals(5, o.getDouble("deduction"), 0.001);
		assertEquals(44, o.getDouble("paymoney"), 0.001);
		// markPaid returns true for an existing order and moves it from status 1 to 2.
		assertTrue(Backend.markPaid(o.getString("ordersid")));
		assertEquals(2, last(Backend.table("orders")).getInt("status"));
	}

	@Test
	public void cashOnDeliveryBuyNowPlacesTheOrderWithoutPaymentOrCoins() throws Exception {
		login();
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("id", "1"));
		phone.pick("list", 2);
		phone.tap("bugNow");
		assertEquals("12.00", text("total"));
		// Coins typed before switching to cash on delivery are dropped: total stays 12.00 and the
		// coin deduction shows 0.00.
		phone.type("coinuse", "2");
		phone.tap("payMode");
		phone.tap("cod");
		phone.tap("close");
		assertEquals("12.00", text("total"));
		assertEquals(phone.top().getString(R.string.WriteOderActivity1), text("paymode_t"));
		assertEquals(View.GONE, phone.top().findViewById(R.id.layout_paytype).getVisibility());
		assertEquals("0.00", text("coinpay"));
		phone.tap("submit");
		JSONObject o = last(Backend.table("orders"));
		// The toast ends with the new order number. A cash-on-delivery order starts at status 2
		// with no payment recorded.
		assertEquals(phone.top().getString(R.string.WriteOderActivity3) + o.getString("ordersid"), ShadowToast.getTextOfLatestToast());
		assertEquals("1", o.getString("paytype"));
		assertEquals(2, o.getInt("status"));
		assertEquals(0, o.getInt("ispayment"));
		assertEquals(0, o.getDouble("deduction"), 0.001);
	}

	@Test
	@Config(qualifiers = "+de-rDE")
	public void cartAndCashOnDeliveryWorkWhereTheDecimalSeparatorIsAComma() throws Exception {
		addToCart("8", 1, 2);
		assertTrue(phone.show().contains("[title] 三鲜水饺"));
		login();
		assertTrue(phone.show().contains("[yibi]"));
		tabs().setCurrentTab(3);
		phone.settle();
		bar(R.id.select);
		bar(R.id.account);
		phone.tap("payMode");
		phone.tap("cod");
		assertEquals("44.00", text("total"));
	}

	/**
	 * Throws if the table is empty.
	 */
	private static JSONObject last(List<JSONObject> rows) {
		return rows.get(rows.size() - 1);
	}

	/**
	 * Logs in from the member tab's login button, so it also works when no login screen is open.
	 */
	private void login() throws Exception {
		tabs().setCurrentTab(4);
		phone.settle();
		phone.tap("loginBtn");
		phone.type("username", "13800000001");
		phone.type("psw", "123456");
		phone.tap("login");
	}

	/** 在商家页点第 row 个商品，加 n 件到购物车，去购物车 */
	private void addToCart(String shop, int row, int n) throws Exception {
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("id", shop));
		phone.pick("list", row);
		phone.type("num", "" + n);
		phone.tap("addShopCar");
		phone.tap("button2");
	}

	/** 对话框的“确定”（应用自己也有 id 叫 button1，按名字点不到对话框的） */
	private void ok() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	private TabHost tabs() {
		return ((MainActivity) phone.top()).getTabHost();
	}

	/** 购物车底栏的视图（点按钮） */
	private View bar(int id) throws Exception {
		// The bottom bar is found as the parent of the account button. Only Button views,
		// CheckBoxes included, are clicked and settled; plain text views are only returned for
		// reading.
		View v = ((View) phone.current().findViewById(R.id.account).getParent()).findViewById(id);
		if (v instanceof android.widget.Button) {
			v.performClick();
			phone.settle();
		}
		return v;
	}

	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}
}
