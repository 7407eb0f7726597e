// 后台替身（代替服务端的订单查询接口）：订单列表（按买家或商家、按状态分组）与订单详情。
// 订单状态：1 待付款，2 待发货，3 已发货，4 已收货，5 已完成（已评价），6 已关闭，7 退换货中。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Orders {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.user.orderslist", Orders::list);
		m.put("get.user.orderdetails", Orders::detail);
	}

	static String statusName(Store db, JSONObject o) throws Exception {
		int st = o.getInt("status");
		JSONObject as = Store.find(db.aftersales, "eid", o.optString("eid"));
		String what = as == null ? "" : as.getString("kind").equals("return") ? "退货" : "换货";
		switch (st) {
		case 1:
			return "待付款";
		case 2:
			return o.optInt("ispayment") == 1 ? "已付款，待发货" : "待发货（货到付款）";
		case 3:
			return "已发货";
		case 4:
			return "已收货";
		case 5:
			return "已完成";
		case 6:
			return as != null && as.optInt("consent") == 1 ? "已" + what : "已关闭";
		case 7:
			int c = as == null ? 0 : as.optInt("consent");
			return what + (c == 0 ? "申请中" : c == 1 ? "中，商家已同意" : "申请被拒绝");
		}
		return "";
	}

	/** 列表 type 对应的状态（买家 1 待付款 / 2 已付款 / 3 已完成 / 4 已收货 / 5 退换货 / 6 已关闭；卖家 7 全部） */
	private static final int[][] TYPES = { {}, { 1 }, { 2, 3 }, { 5 }, { 4 }, { 7 }, { 6 } };

	static Object list(Store db, Req r) throws Exception {
		int uid = r.i("uid"), shopid = r.i("mshopid"), type = r.i("type");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : db.orders) {
			if (shopid > 0 ? o.getInt("shopid") != shopid : o.getInt("uid") != uid) continue;
			if (type >= 1 && type < TYPES.length) {
				boolean in = false;
				for (int st : TYPES[type]) in |= o.getInt("status") == st;
				if (!in) continue;
			}
			JSONArray items = o.getJSONArray("items");
			String title = items.length() == 0 ? "线下订单" : items.getJSONObject(0).getString("title")
					+ (items.length() > 1 ? " 等" + items.length() + "件商品" : "");
			out.add(0, Wire.o("ordersid", o.getString("ordersid"), "paycode", o.getString("paycode"), "title", title,
					"orderstime", o.getString("created"), "eid", o.optString("eid"), "statusname", statusName(db, o)));
		}
		return Wire.list(out);
	}

	static Object detail(Store db, Req r) throws Exception {
		JSONObject o = db.order(r.s("orderid"));
		if (o == null) return Wire.one(null);
		JSONObject shop = db.shop(o.getInt("shopid"));
		JSONArray goods = new JSONArray(), items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			goods.put(Wire.o("imgurl", it.getString("imgurl"), "cid", it.getString("cid"),
					"title", it.getString("title") + (it.optString("sku").isEmpty() ? "" : "（" + it.getString("sku") + "）"),
					"actualprice", Store.money(it.getDouble("price")), "goodsNum", it.getString("num"), "eFunds", Store.money(it.getDouble("efunds"))));
		}
		JSONObject d = Wire.o("ordersid", o.getString("ordersid"), "ispayment", o.getInt("ispayment"),
				"pics", items.length() == 0 ? db.url(shop.optString("pics").split(",")[0]) : items.getJSONObject(0).getString("imgurl"),
				"price", Store.money(o.getDouble("price")), "number", o.getString("number"), "moneyYi", Store.money(o.getDouble("moneyyi")),
				"mshopid", shop.getString("id"), "invoiceType", o.optString("invoicetype"), "invoicehead", o.optString("invoicehead"),
				"originPrice", Store.money(o.getDouble("originprice")), "receiveName", o.optString("receivename"),
				"freightPrice", Store.money(o.getDouble("freight")), "deductionprice", Store.money(o.getDouble("deduction")),
				"invoiceContent", o.optString("invoicecontent"), "receiveMobilePhone", o.optString("receivemobile"),
				"address", o.optString("address"), "shippiing", o.getString("shipping"), "isinvoice", o.optInt("isinvoice"),
				"paycode", o.getString("paycode"), "payname", o.getString("payname"), "paymoney", Store.money(o.getDouble("paymoney")),
				"shopName", shop.getString("name"), "statusname", statusName(db, o), "statusid", o.getInt("status"),
				"uid", o.getInt("uid"), "eid", o.optString("eid"), "comment", o.optString("comment"), "goods", goods,
				"remark", o.optString("remark"), "deliverTimes", o.optString("delivertimes"),
				"logisticsCompany", o.optString("logisticscompany"), "sendName", o.optString("sendname"),
				"cardNumber", o.optString("cardnumber"));
		JSONObject as = Store.find(db.aftersales, "eid", r.has("eid") ? r.s("eid") : o.optString("eid"));
		if (as != null) {
			d.put("aftersale", Wire.o("eid", as.getString("eid"), "kind", as.getString("kind"), "reason", as.getString("reason"),
					"consent", as.getInt("consent"), "expressInfo", as.optString("expressinfo"), "newordersid", as.optString("newordersid")));
		}
		return Wire.one(d);
	}
}
