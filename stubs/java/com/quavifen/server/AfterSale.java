// 后台替身（代替服务端的订单状态接口）：取消订单、发货、确认收货、退货 / 换货申请与商家处理。
// 状态见 Orders：1 待付款，2 待发货，3 已发货，4 已收货，5 已完成，6 已关闭，7 退换货中。
package com.quavifen.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AfterSale {
	static void add(Map<String, Backend.Call> m) {
		m.put("set.user.orderslist", AfterSale::cancel);
		m.put("set.user.orderfinish", (db, r) -> apply(db, "return", r.s("ordersid"), r.i("uid"), r.s("mshopid"), r.s("reason")));
		m.put("update.user.orderfinish", (db, r) -> apply(db, "exchange", r.s("ordersidh"), r.i("uidh"), r.s("mshopidh"), r.s("reasonh")));
		m.put("set.goods.isconsent", AfterSale::consent);
		m.put("update.goods.isconsent", AfterSale::express);
		m.put("set.mobile.mshopdelivery", AfterSale::delivery);
		m.put("update.user.ordersreturn", AfterSale::received);
		m.put("set.user.orderconfirm", AfterSale::returnReceived);
	}

	/** 退回订单用掉的易币、放回库存 */
	private static void undo(Store db, JSONObject o) throws Exception {
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject g = db.goods(items.getJSONObject(i).getInt("pid"));
			if (g != null) g.put("stock", g.getInt("stock") + items.getJSONObject(i).getInt("num"));
		}
		JSONObject u = db.user(o.getInt("uid"));
		if (o.getDouble("deduction") > 0 && u != null) {
			db.addLedger(u, "coin", o.getDouble("deduction"), "订单" + o.getString("ordersid") + "退回易币", 1, "退款", o.getString("ordersid"));
		}
		if (o.optBoolean("rebated") && u != null) {
			db.addLedger(u, "coin", -o.getDouble("moneyyi"), "订单" + o.getString("ordersid") + "退货扣回返利", 2, "退款", o.getString("ordersid"));
			o.put("rebated", false);
		}
	}

	/** 买家取消：待付款或未付款的货到付款订单 → 已关闭 */
	static Object cancel(Store db, Req r) throws Exception {
		JSONObject o = db.order(r.s("ordersid"));
		if (o == null || o.getInt("uid") != r.i("userid")) return Wire.r(0, "订单不存在");
		boolean open = o.getInt("status") == 1 || (o.getInt("status") == 2 && o.getInt("ispayment") == 0);
		if (!open) return Wire.r(0, "该订单不能取消");
		if (!r.has("cause")) return Wire.r(0, "请填写取消原因");
		o.put("status", 6).put("cause", r.s("cause"));
		undo(db, o);
		return Wire.r(1, "订单已取消");
	}

	/** 买家申请退货 / 换货：已付款或已发货、已收货、已完成的订单 → 退换货中 */
	static Object apply(Store db, String kind, String ordersid, int uid, String mshopid, String reason) throws Exception {
		JSONObject o = db.order(ordersid);
		if (o == null || o.getInt("uid") != uid) return Wire.r(0, "订单不存在");
		if (!mshopid.isEmpty() && !mshopid.equals("0") && !mshopid.equals(o.getString("shopid"))) return Wire.r(0, "订单不属于该商家");
		int st = o.getInt("status");
		if (!(st == 3 || st == 4 || st == 5 || (st == 2 && o.getInt("ispayment") == 1))) return Wire.r(0, "该订单不能申请" + (kind.equals("return") ? "退货" : "换货"));
		if (reason.trim().isEmpty()) return Wire.r(0, "请填写原因");
		String eid = String.valueOf(Store.nextId(db.aftersales, "eid"));
		db.aftersales.add(Wire.o("eid", Integer.parseInt(eid), "ordersid", ordersid, "kind", kind, "reason", reason, "consent", 0,
				"prevstatus", st, "expressinfo", "", "newordersid", "", "received", false, "created", Store.now()));
		o.put("status", 7).put("eid", eid);
		return Wire.r(1, kind.equals("return") ? "退货申请已提交，等待商家处理" : "换货申请已提交，等待商家处理");
	}

	/** 本店这张订单正在处理中的退换货记录 */
	private static JSONObject pending(Store db, JSONObject o, int mshopid) throws Exception {
		if (o == null || o.getInt("shopid") != mshopid || o.getInt("status") != 7) return null;
		return Store.find(db.aftersales, "eid", o.getString("eid"));
	}

	/** 商家同意（yesorno 1）或拒绝退换货；拒绝时订单回到原来的状态 */
	static Object consent(Store db, Req r) throws Exception {
		JSONObject o = db.order(r.s("orderid")), as = pending(db, o, r.i("mshopid"));
		if (as == null) return Wire.r(0, "没有待处理的退换货申请");
		if (r.i("orderuid") > 0 && r.i("orderuid") != o.getInt("uid")) return Wire.r(0, "订单的买家不对");
		if (as.getInt("consent") != 0) return Wire.r(0, "该申请已经处理过了");
		if (r.i("yesorno") == 1) {
			as.put("consent", 1);
			return Wire.r(1, "已同意" + (as.getString("kind").equals("return") ? "退货" : "换货"));
		}
		as.put("consent", -1);
		o.put("status", as.getInt("prevstatus"));
		return Wire.r(1, "已拒绝该申请");
	}

	/** 填写退换货物流信息；换货时生成待发货的换货订单（不再收钱） */
	static Object express(Store db, Req r) throws Exception {
		JSONObject as = Store.find(db.aftersales, "eid", r.s("beid"));
		JSONObject o = as == null ? null : db.order(as.getString("ordersid"));
		if (o == null || (r.i("mshopid") > 0 && o.getInt("shopid") != r.i("mshopid"))) return Wire.r(0, "退换货记录不存在");
		if (as.getInt("consent") != 1) return Wire.r(0, "商家同意后才能填写物流信息");
		if (!r.has("expressInfo")) return Wire.r(0, "请填写物流信息");
		as.put("expressinfo", r.s("expressInfo")).put("etype", r.i("etype"));
		if (as.getString("kind").equals("exchange") && as.optString("newordersid").isEmpty()) exchangeOrder(db, o, as);
		return Wire.r(1, "物流信息已提交");
	}

	/** 按原订单生成换货订单：同样的商品，金额为 0，已付款待发货 */
	private static JSONObject exchangeOrder(Store db, JSONObject o, JSONObject as) throws Exception {
		JSONObject n = new JSONObject(o.toString());
		String id = db.newOrderId();
		n.put("ordersid", id).put("kind", "exchange").put("status", 2).put("ispayment", 1).put("payname", "换货（免费）").put("price", 0).put("freight", 0)
				.put("moneyyi", 0).put("deduction", 0).put("paymoney", 0).put("eid", "0").put("created", Store.now())
				.put("remark", "换货订单，原订单 " + o.getString("ordersid")).put("delivertimes", "").put("sendname", "")
				.put("logisticscompany", "").put("cardnumber", "");
		db.orders.add(n);
		as.put("newordersid", id);
		return n;
	}

	/** 发货单（自提 / 店铺配送 / 快递）：userId 须是该订单商家的店主；待发货 → 已发货 */
	static Object delivery(Store db, Req r) throws Exception {
		JSONObject u = db.user(r.s("userId")), o = db.order(r.s("orderId"));
		if (u == null || u.optInt("mshopid") <= 0) return Wire.r(0, "只有商家才能发货");
		if (o == null || o.getInt("shopid") != u.getInt("mshopid")) return Wire.r(0, "订单不存在");
		if (o.getInt("status") != 2) return Wire.r(0, "该订单不是待发货状态");
		o.put("status", 3).put("delivertimes", r.has("consignmentTime") ? r.s("consignmentTime") : Store.now());
		o.put("remark", r.s("remark")).put("sendname", r.s("sendName")).put("logisticscompany", r.s("logisticsCompany"))
				.put("cardnumber", r.s("cardNumber"));
		return Wire.r(1, "发货成功");
	}

	/** 买家确认收货：已发货 → 已收货，货到付款的算已付款，返利易币到账 */
	static Object received(Store db, Req r) throws Exception {
		JSONObject o = db.order(r.s("ordersidu"));
		if (o == null || o.getInt("uid") != r.i("uidu")) return Wire.r(0, "订单不存在");
		if (o.getInt("status") != 3) return Wire.r(0, "订单还没有发货");
		o.put("status", 4).put("ispayment", 1);
		JSONObject u = db.user(o.getInt("uid"));
		if (o.getDouble("moneyyi") > 0) {
			db.addLedger(u, "coin", o.getDouble("moneyyi"), "订单" + o.getString("ordersid") + "购物返利", 2, "返利", o.getString("ordersid"));
			o.put("rebated", true);
		}
		return Wire.r(1, "已确认收货");
	}

	/** 商家确认收到退回的商品：退货的订单关闭并退回易币；换货只记下已收到 */
	static Object returnReceived(Store db, Req r) throws Exception {
		JSONObject as = Store.find(db.aftersales, "eid", r.s("eid"));
		JSONObject o = db.order(r.s("ordersid"));
		if (as == null || o == null || !as.getString("ordersid").equals(o.getString("ordersid"))) return Wire.r(0, "退换货记录不存在");
		if (as.getInt("consent") != 1) return Wire.r(0, "该申请尚未同意");
		if (as.optBoolean("received")) return Wire.r(0, "已经确认过了");
		as.put("received", true);
		if (as.getString("kind").equals("return")) {
			o.put("status", 6);
			undo(db, o);
			return Wire.r(1, "已确认收到退货，订单已关闭");
		}
		return Wire.r(1, "已确认收到换货的商品");
	}
}
