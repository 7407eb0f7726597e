/*
 * Drives buyer and seller order flows end to end through a simulated phone against an in-process
 * backend. Each test seeds orders by calling the order endpoints directly and logs in through the
 * login screen. It then opens the order detail screen with the extras the order lists pass, taps
 * its buttons, and checks both the on-screen state label and the matching row in the backend's
 * orders, reviews or aftersales table. The backend restarts before every test, so no order state
 * carries over between tests.
 */
package com.quavifen.contentPages;

import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.SendModeDialog;
import com.quavifen.ytsl.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 买家订单、商家订单 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Rebuilt in start() for each test; every helper below acts on whatever screen is on top of
	 * it.
	 */
	private Phone phone;

	/**
	 * Starts the backend before launching anything, so the first screens load against fresh data,
	 * then leaves the launcher's row 1 open for tests that don't launch their own screen.
	 */
	@Before
	public void start() throws Exception {
		Backend.start();
		phone = new Phone();
		phone.launch(Phone.launcher());
		phone.tap("text03");
		phone.pick("list", 1);
	}

	/** 像结算那样下单：种子用户 1 买商家 1 的一件商品（先计价再下单），返回订单号 */
	private static String order(String sendType, String payType) throws Exception {
		// The priced result is discarded; the call stays ahead of newOrder so the order is placed
		// the same way checkout does it.
		HttpTookit.doGet(UrlAddr.totalPrice(1, sendType, "2:1", payType), true);
		// Element 0 of the parsed strings is the new order number; every other helper finds the
		// backend row by it.
		return Parse.parseOrderMsg(HttpTookit.doGet(UrlAddr.newOrder(1, sendType, "", payType, "", "", "", "", "", "", "", "", ""), true)).strings[0];
	}

	/** 付了款（支付替身由测试来记），店主 uid 2 用快递发了货 */
	private static String shipped() throws Exception {
		String id = order("3", "0");
		// Payment is written straight into the backend; without it the seller view would not offer
		// shipping, as the unpaid case in the seller test shows.
		Backend.markPaid(id);
		// Ships as shop owner uid 2; the courier name sent here is what the buyer test later
		// expects to find in deliverTimes.
		HttpTookit.doGet(UrlAddr.mshopdelivery(id, "2", "0", "", "小王", "2025-01-01", "顺丰", "SF1"), true);
		return id;
	}

	/**
	 * Always relaunches LoginActivity, so a test can switch between buyer and seller accounts
	 * midway; the seeded accounts share one password.
	 */
	private void login(String username) throws Exception {
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		phone.type("username", username);
		phone.type("psw", "123456");
		phone.tap("login");
	}

	/** 会员标签页 */
	private void memberTab() throws Exception {
		((MainActivity) phone.top()).getTabHost().setCurrentTab(4);
		// Lets the tab's fragment finish laying out before any view lookup.
		phone.settle();
	}

	/** 像订单列表那样打开订单详情 */
	private void detail(String id, boolean business) throws Exception {
		// The eid extra is read from the order's backend row, so the order must already exist;
		// otherwise order(id) returns null and getString throws. The business flag picks the
		// seller view over the buyer view.
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class).putExtra("title", "订单详情")
				.putExtra("business", business).putExtra("eid", order(id).getString("eid")).putExtra("replace", 7).putExtra("ordersid", id));
	}

	/**
	 * Linear scan of the orders table; returns null when no row matches, and no caller checks for
	 * that.
	 */
	private static JSONObject order(String id) throws Exception {
		for (JSONObject o : Backend.table("orders")) {
			if (o.getString("ordersid").equals(id)) return o;
		}
		return null;
	}

	/**
	 * Reads the first view carrying that id name on the current screen.
	 */
	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	/**
	 * Treats the IllegalArgumentException from find as the view being absent; any other failure
	 * still propagates.
	 */
	private boolean shown(String id) throws Exception {
		try {
			phone.find(id, 0);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Test
	public void buyerHubListsOrderDetailPaysUnpaidAndCancels() throws Exception {
		String id = order("3", "0");
		login("13800000001");
		memberTab();
		phone.tap("list01");
		int all = 0;
		// Expected badge value counts every backend order of uid 1, not only the one seeded here.
		for (JSONObject o : Backend.table("orders")) all += o.getInt("uid") == 1 ? 1 : 0;
		assertEquals("" + all, text("orderList1"));
		// The second tap on the same entry opens the unpaid-orders list, checked through its
		// title.
		phone.tap("list01");
		assertEquals("待付款订单", text("title"));
		// Row 0 is the order seeded above, because the backend was restarted with no other unpaid
		// order for this buyer.
		phone.pick("list", 0);
		assertEquals(SubmitOrderActivity.class, phone.top().getClass());
		assertEquals("订单号：" + id, text("orderNum"));
		assertEquals("待付款", text("orderState"));
		assertFalse(shown("shipments") || shown("confirmTake"));
		// Tapping pay does not complete payment; the toast says so, and status stays at 1, the
		// unpaid value.
		phone.tap("pay");
		assertEquals("支付未完成，订单仍在等待付款", ShadowToast.getTextOfLatestToast());
		assertEquals(1, order(id).getInt("status"));

		phone.tap("cancel");
		assertEquals("取消订单", text("title"));
		// An empty reason is refused with a toast before anything reaches the backend.
		phone.tap("submit");
		assertEquals("请填写取消订单的原因", ShadowToast.getTextOfLatestToast());
		phone.type("message", "不想要了");
		phone.tap("submit");
		assertEquals("已关闭", text("orderState"));
		assertFalse(shown("pay") || shown("cancel"));
		// After cancelling, the state label reads closed and the backend status is 6; the pay and
		// cancel buttons are removed.
		assertEquals(6, order(id).getInt("status"));
	}

	@Test
	public void buyerConfirmsReceiptCommentsAndPostsReviewWithPhoto() throws Exception {
		String id = shipped();
		login("13800000001");
		detail(id, false);
		// The courier name comes from the shipping call in shipped().
		assertTrue(text("deliverTimes").contains("物流公司：顺丰"));
		phone.tap("confirmTake");
		assertEquals("已收货", text("orderState"));
		phone.tap("comment");
		phone.type("message", "很好吃");
		phone.tap("submit");
		assertEquals("已完成", text("orderState"));
		// Once the comment is saved, the order is completed and the comment button is gone, so a
		// second comment can't be posted.
		assertFalse(shown("comment"));

		// Opens the share form and takes a photo, which writes the file this test inspects next.
		phone.tap("show");
		phone.tap("picture");
		// 相机没存下照片（空文件）：上传失败，重拍后再提交
		new java.io.FileOutputStream(ShowGoodsActivity.mCurrentPhotoFile).close();
		phone.type("title", "周末涮肉");
		phone.type("message", "推荐");
		phone.tap("submit");
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		phone.tap("picture");
		phone.tap("submit");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Keeps the last share review for this order; if none exists, share stays null and the
		// next line fails with a NullPointerException.
		JSONObject share = null;
		for (JSONObject v : Backend.table("reviews")) {
			if (id.equals(v.optString("ordersid")) && v.getString("kind").equals("share")) share = v;
		}
		assertEquals("周末涮肉", share.getString("title"));
		assertTrue(share.getString("imgurl"), share.getString("imgurl").endsWith(".jpg"));
	}

	@Test
	public void sellerShipsFromShopListWithExpressFormAndPickedTime() throws Exception {
		// 店铺配送的货到付款订单：详情按货到付款读物流公司，发货单也用快递的
		String unpaid = order("3", "0"), id = order("2", "1");
		login("13800000002");
		memberTab();
		phone.tap("order_manager");
		phone.tap("list01");
		assertEquals("店铺全部订单", text("title"));
		phone.pick("list", 0);
		assertEquals("订单号：" + id, text("orderNum"));
		// The seller view hides buyer-only actions such as paying and applying for a return.
		assertFalse(shown("pay") || shown("applyReturn"));

		phone.tap("shipments");
		assertEquals(SendModeDialog.class, phone.top().getClass());
		phone.type("expressMan", "小王");
		phone.type("expressName", "顺丰");
		phone.type("expressNumber", "SF123");
		// Opens the time picker; 9 and 30 set here must come back as the time part of the label,
		// after the date the form fills in.
		phone.tap("sendTime");
		((TimePicker) phone.find("timer", 0)).setHour(9);
		((TimePicker) phone.find("timer", 0)).setMinute(30);
		phone.tap("submit");
		assertTrue(text("sendTime"), text("sendTime").matches("\\d{4}-\\d\\d-\\d\\d 09:30"));
		phone.tap("send");
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已发货", text("orderState"));
		assertTrue(text("deliverTimes").contains("物流公司：顺丰"));
		JSONObject o = order(id);
		// Status 3 matches the shipped label; the courier fields typed in the form are stored in
		// the order row.
		assertEquals(3, o.getInt("status"));
		assertEquals("小王", o.getString("sendname"));
		assertEquals("SF123", o.getString("cardnumber"));
		assertTrue(o.getString("delivertimes").endsWith("09:30"));

		// 没付款的订单商家不能发货
		detail(unpaid, true);
		// Seller mode on an unpaid order must not offer shipping.
		assertFalse(shown("shipments"));
	}

	@Test
	public void returnIsAgreedBySellerWhoEntersItsShipping() throws Exception {
		String id = shipped();
		// Receipt is confirmed through the endpoint as buyer uid 1, so the order is already
		// received when the return is applied for.
		HttpTookit.doGet(UrlAddr.ConfirmReceive(1, id), true);
		login("13800000001");
		detail(id, false);
		phone.tap("applyReturn");
		assertEquals("申请退货", text("title"));
		phone.type("message", "尺码不对");
		phone.tap("submit");
		assertEquals("退货申请中", text("orderState"));
		assertFalse(shown("applyReturn"));

		login("13800000002");
		detail(id, true);
		// Courier entry and replacement agreement stay hidden until the seller has agreed to the
		// return.
		assertFalse(shown("wuliu") || shown("agreeReplace"));
		phone.tap("agreeReturn");
		assertEquals("已同意退货", ShadowToast.getTextOfLatestToast());
		phone.tap("wuliu");
		// The form shows only the return-number label; on submit the order number is appended
		// after it, as the expressinfo check below expects.
		assertEquals("退货单号：", text("orderid"));
		phone.type("wuliu", "顺丰");
		phone.type("dizhi", "王府井大街1号");
		phone.type("shuoming", "请寄回");
		phone.tap("submit");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject as = null;
		for (JSONObject a : Backend.table("aftersales")) {
			if (a.getString("ordersid").equals(id)) as = a;
		}
		// consent 1 records the seller's agreement; expressinfo joins the courier and the numbered
		// label with a br tag.
		assertEquals(1, as.getInt("consent"));
		assertTrue(as.getString("expressinfo"), as.getString("expressinfo").contains("顺丰<br>退货单号：" + id));
	}

	@Test
	public void sellerRefusesReturnThenConfirmsReturnedGoods() throws Exception {
		String id = shipped();
		HttpTookit.doGet(UrlAddr.ConfirmReceive(1, id), true);
		login("13800000001");
		detail(id, false);
		phone.tap("applyReturn");
		phone.type("message", "尺码不对");
		phone.tap("submit");
		login("13800000002");
		detail(id, true);
		phone.tap("unableReturn");
		assertEquals("已拒绝该申请", ShadowToast.getTextOfLatestToast());
		// Refusing returns the order to its received state and removes both the refuse and confirm
		// buttons.
		assertEquals("已收货", text("orderState"));
		assertFalse(shown("unableReturn") || shown("confirmTake"));

		// After a refusal the buyer may apply again, and this time the seller agrees.
		login("13800000001");
		detail(id, false);
		phone.tap("applyReturn");
		phone.type("message", "还是不合适");
		phone.tap("submit");
		login("13800000002");
		detail(id, true);
		phone.tap("agreeReturn");
		phone.tap("confirmTake");
		assertEquals("已确认收到退货，订单已关闭", ShadowToast.getTextOfLatestToast());
		// Confirming the returned goods closes the order with status 6, the same value a
		// cancellation leaves.
		assertEquals(6, order(id).getInt("status"));
		assertFalse(shown("confirmTake") || shown("wuliu"));
	}

	@Test
	public void cashOnDeliveryOrderCanBeCancelledButNotPaidOrReturned() throws Exception {
		// Pay type 1 is cash on delivery, as the state label below shows.
		String id = order("3", "1");
		login("13800000001");
		detail(id, false);
		assertEquals("待发货（货到付款）", text("orderState"));
		assertTrue(shown("cancel"));
		// Cash on delivery can still be cancelled before shipping, but it offers no payment,
		// return or replacement.
		assertFalse(shown("pay") || shown("applyReturn") || shown("applyReplace"));
	}
}
