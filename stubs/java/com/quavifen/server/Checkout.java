// 后台替身（代替服务端的下单接口）：支付方式、配送方式与运费、购物车计价、下单，
// 以及付款（支付替身：永远答未支付，只有测试调用 Backend.markPaid 才算付了）。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Checkout {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.user.orderpaytype", Checkout::payType);
		m.put("get.user.ordersendtype", Checkout::sendTypes);
		m.put("get.user.ordertotalprice", Checkout::totalPrice);
		m.put("get.user.neworder", Checkout::newOrder);
		m.put("set.mobile.gotopay", Checkout::goToPay);
	}

	/** 商家的支付方式："0" 只能在线付，"1" 只能货到付款，"2" 都可以 */
	static Object payType(Store db, Req r) throws Exception {
		JSONObject s = db.shop(r.s("mshopid"));
		return Wire.one(Wire.o("paytype", s == null ? "2" : s.optString("paytype", "2")));
	}

	/** 商家开通的配送方式（种子 sendmodes，按商家 sendtypes 取，缺省全部），按 SendType 排序 */
	static List<JSONObject> modes(Store db, JSONObject shop) throws Exception {
		JSONArray allowed = shop == null ? null : shop.optJSONArray("sendtypes");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : db.sendmodes) {
			boolean ok = allowed == null;
			for (int i = 0; !ok && i < allowed.length(); i++) ok = allowed.getInt(i) == m.getInt("sendtype");
			if (ok) out.add(m);
		}
		out.sort((a, b) -> Integer.compare(a.optInt("sendtype"), b.optInt("sendtype")));
		return out;
	}

	/** 运费：满 freeover 免运费，否则 fee，快递另按重量加 perkg（首重 1 千克含在 fee 里） */
	static double fee(JSONObject mode, double price, double weight) {
		double free = mode.optDouble("freeover", 0);
		if (free > 0 && price >= free) return 0;
		return Store.round2(mode.optDouble("fee", 0) + mode.optDouble("perkg", 0) * Math.max(0, Math.ceil(weight) - 1));
	}

	static Object sendTypes(Store db, Req r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		double price = r.d("totalPrice", 0), weight = r.d("totalWeight", 0);
		for (JSONObject m : modes(db, db.shop(r.s("mshopid")))) {
			out.add(Wire.o("SendType", m.getString("sendtype"), "SendName", m.getString("name"), "Remark", m.optString("remark"),
					"fee", Store.money(fee(m, price, weight))));
		}
		return Wire.list(out);
	}

	/**
	 * 购物车 cartInfo 的格式（两种都收）：
	 * 文本 "商品编号:数量:属性ciaid,属性ciaid;商品编号:数量"（属性也可用 | 分隔），
	 * 或 JSON 数组 [{"pid":1,"num":2,"ciaid":"11,21"}]。
	 */
	static List<JSONObject> parseCart(String info) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		info = info.trim();
		if (info.startsWith("[")) {
			JSONArray a = new JSONArray(info);
			for (int i = 0; i < a.length(); i++) {
				JSONObject x = a.getJSONObject(i);
				items.add(Wire.o("pid", x.getInt("pid"), "num", x.getInt("num"), "ciaid", x.optString("ciaid")));
			}
			return items;
		}
		for (String part : info.split(";")) {
			if (part.trim().isEmpty()) continue;
			String[] f = part.trim().split(":");
			items.add(Wire.o("pid", Integer.parseInt(f[0].trim()), "num", Integer.parseInt(f[1].trim()),
					"ciaid", f.length > 2 ? f[2].replace('|', ',') : ""));
		}
		return items;
	}

	/**
	 * 给购物车计价：每件 = (原价 + 所选属性价) × 折扣/10，易币 = 每件价 × ranglirate/100 × magnification；
	 * 各商家的运费按 sendType 算。返回 {items, shops:{商家:{fee,price,weight}}, totals…}；出错时 {error}。
	 */
	static JSONObject price(Store db, List<JSONObject> cart, String sendType, String payType) throws Exception {
		if (cart.isEmpty()) return Wire.o("error", "购物车是空的");
		JSONArray items = new JSONArray();
		Map<Integer, double[]> shops = new LinkedHashMap<Integer, double[]>();	// 商家 → {金额, 重量}
		double coins = 0;
		for (JSONObject c : cart) {
			JSONObject g = db.goods(c.getInt("pid"));
			int num = c.getInt("num");
			if (g == null) return Wire.o("error", "商品不存在：" + c.getInt("pid"));
			if (num <= 0) return Wire.o("error", "商品数量不对：" + g.getString("name"));
			if (g.optInt("stock") < num) return Wire.o("error", g.getString("name") + " 库存不足");
			double unit = g.getDouble("price");
			StringBuilder sku = new StringBuilder();
			for (String ciaid : c.getString("ciaid").split(",")) {
				if (ciaid.trim().isEmpty()) continue;
				JSONObject opt = option(g, ciaid.trim());
				if (opt == null) return Wire.o("error", g.getString("name") + " 没有这个属性：" + ciaid);
				unit += opt.optDouble("price", 0);
				sku.append(sku.length() > 0 ? " " : "").append(opt.getString("value"));
			}
			double each = Store.round2(unit * db.discount(g) / 10), eachCoins = Store.coins(g, each);
			double[] t = shops.computeIfAbsent(g.getInt("shopid"), k -> new double[2]);
			t[0] += each * num;
			t[1] += g.optDouble("weight", 0) * num;
			coins += eachCoins * num;
			items.put(Wire.o("pid", g.getInt("id"), "shopid", g.getInt("shopid"), "title", g.getString("name"),
					"imgurl", db.url(g.optString("pics").split(",")[0]), "origin", Store.round2(unit), "price", each,
					"num", num, "efunds", eachCoins, "sku", sku.toString(), "ciaid", c.getString("ciaid")));
		}
		JSONObject shopTotals = new JSONObject();
		double goods = 0, fees = 0, weight = 0;
		for (Map.Entry<Integer, double[]> e : shops.entrySet()) {
			JSONObject shop = db.shop(e.getKey());
			String pt = shop.optString("paytype", "2");
			if (payType.equals("1") && pt.equals("0")) return Wire.o("error", shop.getString("name") + " 不支持货到付款");
			if (payType.equals("0") && pt.equals("1")) return Wire.o("error", shop.getString("name") + " 只支持货到付款");
			List<JSONObject> ms = modes(db, shop);
			JSONObject mode = sendType.isEmpty() ? ms.get(0) : null;
			for (JSONObject m : ms) {
				if (m.getString("sendtype").equals(sendType)) mode = m;
			}
			if (mode == null) return Wire.o("error", shop.getString("name") + " 不支持这种配送方式");
			double f = fee(mode, e.getValue()[0], e.getValue()[1]);
			shopTotals.put(e.getKey().toString(), Wire.o("fee", f, "price", Store.round2(e.getValue()[0]), "weight", e.getValue()[1],
					"sendtype", mode.getString("sendtype"), "shipping", mode.getString("name")));
			goods += e.getValue()[0];
			fees += f;
			weight += e.getValue()[1];
		}
		return Wire.o("items", items, "shops", shopTotals, "goods", Store.round2(goods), "fee", Store.round2(fees),
				"coins", Store.round2(coins), "weight", Store.round2(weight), "sendtype", sendType, "paytype", payType);
	}

	static JSONObject option(JSONObject g, String ciaid) throws Exception {
		JSONArray props = g.optJSONArray("props");
		for (int i = 0; props != null && i < props.length(); i++) {
			JSONArray opts = props.getJSONObject(i).getJSONArray("options");
			for (int j = 0; j < opts.length(); j++) {
				if (opts.getJSONObject(j).getString("ciaid").equals(ciaid)) return opts.getJSONObject(j);
			}
		}
		return null;
	}

	/** 计价并记下该用户这次结算的购物车（下单时用）；totalPrice = 商品金额 + 运费 */
	static Object totalPrice(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		JSONObject p;
		if (db.user(uid) == null) p = Wire.o("error", "请先登录");
		else {
			try {
				p = price(db, parseCart(r.s("cartInfo")), r.s("sendType"), r.s("payType"));
			} catch (Exception e) {
				p = Wire.o("error", "购物车数据格式不对");
			}
		}
		if (p.has("error")) {
			return Wire.one(Wire.o("totalPrice", 0, "totaleFunds", 0, "totalFee", 0, "totalWeight", 0, "status", 0, "msg", p.getString("error")));
		}
		db.carts.put(uid, Wire.o("cart", r.s("cartInfo"), "sendtype", r.s("sendType"), "paytype", r.s("payType")));
		return Wire.one(Wire.o("totalPrice", Store.round2(p.getDouble("goods") + p.getDouble("fee")), "totaleFunds", p.getDouble("coins"),
				"totalFee", p.getDouble("fee"), "totalWeight", p.getDouble("weight"), "status", 1, "msg", "计价成功"));
	}

	private static JSONArray fail(String msg) throws Exception {
		return new JSONArray().put(Wire.o("status", 0, "msg", msg));
	}

	/**
	 * 下单：用该用户最近一次计价的购物车（shipType/payType 有传则以它为准重新计价），每个商家一张订单，
	 * 收货人和地址取请求里选的 receivename/address，没传则取默认地址（自提时为商家地址）；isuserpay 为 1 时先用易币 payefunds 抵扣。
	 * 回复是顶层数组 [{status, msg}]，成功时 msg 为逗号分隔的订单号。
	 */
	static Object newOrder(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		JSONObject u = db.user(uid), cart = db.carts.get(uid);
		if (u == null) return fail("请先登录");
		if (cart == null) return fail("请先结算购物车");
		String sendType = r.p.has("shipType") ? r.s("shipType") : cart.getString("sendtype");
		String payType = r.p.has("payType") ? r.s("payType") : cart.getString("paytype");
		JSONObject p = price(db, parseCart(cart.getString("cart")), sendType, payType);
		if (p.has("error")) return fail(p.getString("error"));
		JSONObject addr = null;
		for (JSONObject a : db.addresses) {
			if (a.getInt("uid") == uid && (addr == null || a.optBoolean("isdefault"))) addr = a;
		}
		boolean pickup = sendType.equals("1"), chosen = r.has("address");
		if (addr == null && !pickup && !chosen) return fail("请先添加收货地址");
		double useCoins = 0;
		if (Arrays.asList("1", "true").contains(r.s("isuserpay")) && r.d("payefunds", 0) > 0) {
			useCoins = r.d("payefunds", 0);
			if (useCoins > u.optDouble("funds", 0)) return fail("易币余额不足");
		}
		List<String> ids = new ArrayList<String>();
		JSONObject shops = p.getJSONObject("shops");
		JSONArray items = p.getJSONArray("items");
		for (java.util.Iterator<String> it = shops.keys(); it.hasNext();) {
			String sid = it.next();
			JSONObject t = shops.getJSONObject(sid), shop = db.shop(sid);
			String id = db.newOrderId();
			JSONArray mine = new JSONArray();
			double origin = 0, coins = 0;
			int number = 0;
			for (int i = 0; i < items.length(); i++) {
				JSONObject it2 = items.getJSONObject(i);
				if (it2.getInt("shopid") != shop.getInt("id")) continue;
				it2.put("cid", i + 1);
				mine.put(it2);
				origin += it2.getDouble("origin") * it2.getInt("num");
				coins += it2.getDouble("efunds") * it2.getInt("num");
				number += it2.getInt("num");
				JSONObject g = db.goods(it2.getInt("pid"));
				g.put("stock", g.getInt("stock") - it2.getInt("num"));
			}
			double total = Store.round2(t.getDouble("price") + t.getDouble("fee"));
			double deduction = Store.round2(Math.min(useCoins, total));
			useCoins -= deduction;
			double pay = Store.round2(total - deduction);
			boolean cod = payType.equals("1");
			JSONObject o = Wire.o("ordersid", id, "uid", uid, "shopid", shop.getInt("id"), "kind", "online",
					"status", cod || pay == 0 ? 2 : 1, "ispayment", !cod && pay == 0 ? 1 : 0, "paytype", payType,
					"paycode", cod ? "cod" : "alipay", "payname", cod ? "货到付款" : "支付宝",
					"sendtype", t.getString("sendtype"), "shipping", t.getString("shipping") + (cod ? "（货到付款）" : ""),
					"items", mine, "number", number, "originprice", Store.round2(origin), "price", t.getDouble("price"),
					"freight", t.getDouble("fee"), "moneyyi", Store.round2(coins), "deduction", deduction, "paymoney", pay,
					"isinvoice", r.i("isinvoice"), "invoicetype", r.i("isinvoice") == 1 ? "普通发票" : "", "invoicehead", r.s("invoicehead"),
					"invoicecontent", r.s("invoiceContent"), "comment", r.s("comment"), "shiptime", r.s("shiptime"),
					"receivename", pickup ? Goods.name(db, uid) : chosen ? r.s("receivename") : addr.getString("receivename"),
					"receivemobile", r.has("mobile") ? r.s("mobile") : pickup ? u.optString("mobile") : addr.optString("mobilephone"),
					"address", pickup ? "到店自提：" + shop.optString("address") : chosen ? r.s("address") : db.regionName(addr.get("provinceid"))
							+ db.regionName(addr.get("cityid")) + db.regionName(addr.get("countyid")) + addr.getString("address"),
					"remark", "", "sendname", "", "delivertimes", "", "logisticscompany", "", "cardnumber", "",
					"eid", "0", "cityid", r.i("cityid"), "created", Store.now());
			db.orders.add(o);
			if (deduction > 0) db.addLedger(u, "coin", -deduction, "订单" + id + "易币抵扣", 1, "购物", id);
			ids.add(id);
		}
		db.carts.remove(uid);
		return new JSONArray().put(Wire.o("status", 1, "msg", String.join(",", ids)));
	}

	/** 支付替身：核对订单后一律答“未支付”（total 0），订单保持待付款 */
	static Object goToPay(Store db, Req r) throws Exception {
		int uid = r.i("userid"), n = 0;
		double money = 0;
		for (String id : r.list("orderids")) {
			JSONObject o = db.order(id);
			if (o == null || o.getInt("uid") != uid || o.getInt("status") != 1) return Wire.r(0, "订单 " + id + " 不是您待付款的订单");
			money += o.getDouble("paymoney");
			n++;
		}
		if (n == 0) return Wire.r(0, "没有要付款的订单");
		return Wire.r(0, "支付未完成，订单仍在等待付款").put("paystatus", 0).put("paymoney", Store.round2(money)).put("orderids", r.s("orderids"));
	}

	/** 只供测试：把待付款订单记为已付款（线上订单变待发货，线下订单变已完成） */
	static boolean markPaid(Store db, String ordersid) throws Exception {
		JSONObject o = db.order(ordersid);
		if (o == null || o.getInt("status") != 1) return false;
		o.put("status", o.getString("kind").equals("offline") ? 5 : 2).put("ispayment", 1).put("paytime", Store.now());
		return true;
	}
}
