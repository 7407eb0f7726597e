// 后台替身（代替服务端的收藏接口）：收藏商家 / 商品、收藏列表、删除收藏、订阅与退订。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Collects {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.collection.shoplist", (db, r) -> shopList(db, r.i("uid")));
		m.put("get.collection.goodslist", (db, r) -> goodsList(db, r.i("uid")));
		m.put("set.collection.shop", (db, r) -> collect(db, r.i("uid"), "shop", db.shop(r.s("mshopid"))));
		m.put("set.collection.goods", (db, r) -> collect(db, r.i("uid"), "goods", db.goods(r.s("pid"))));
		m.put("update.collection.shop", (db, r) -> remove(db, r.i("duid"), "shop", r.list("sid")));
		m.put("update.collection.goods", (db, r) -> remove(db, r.i("duid"), "goods", r.list("cid")));
		m.put("set.shop.subscription", (db, r) -> subscribe(db, r.i("uid"), "shop", r.list("mshopid"), r.i("subtype")));
		m.put("set.goods.subscription", (db, r) -> subscribe(db, r.i("uid"), "goods", r.list("pid"), r.i("subtype")));
	}

	private static List<JSONObject> mine(Store db, int uid, String kind) throws Exception {
		return Store.where(db.collects, c -> c.getInt("uid") == uid && c.getString("kind").equals(kind));
	}

	static Object shopList(Store db, int uid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : mine(db, uid, "shop")) {
			JSONObject s = db.shop(c.getInt("target"));
			if (s == null) continue;
			out.add(Wire.o("sid", c.getString("id"), "id", s.getString("id"), "pic", db.url(s.optString("pics").split(",")[0]),
					"name", s.getString("name"), "address", s.optString("address"), "tel", s.optString("tel"),
					"issubscription", String.valueOf(c.getBoolean("subscribed"))));
		}
		return Wire.list(out);
	}

	static Object goodsList(Store db, int uid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : mine(db, uid, "goods")) {
			JSONObject g = db.goods(c.getInt("target"));
			if (g == null) continue;
			double price = g.getDouble("price") * db.discount(g) / 10;
			out.add(Wire.o("cid", c.getString("id"), "id", g.getString("id"), "imgurl", db.url(g.optString("pics").split(",")[0]),
					"name", g.getString("name"), "salePirce", Store.money(price), "eFunds", Store.money(Store.coins(g, price)),
					"issubscription", String.valueOf(c.getBoolean("subscribed"))));
		}
		return Wire.list(out);
	}

	static Object collect(Store db, int uid, String kind, JSONObject target) throws Exception {
		if (db.user(uid) == null) return Wire.r(0, "请先登录");
		String what = kind.equals("shop") ? "商家" : "商品";
		if (target == null) return Wire.r(0, what + "不存在");
		for (JSONObject c : mine(db, uid, kind)) {
			if (c.getInt("target") == target.getInt("id")) return Wire.r(0, "您已经收藏过该" + what);
		}
		db.collects.add(Wire.o("id", Store.nextId(db.collects, "id"), "uid", uid, "kind", kind, "target", target.getInt("id"),
				"subscribed", false, "time", Store.now()));
		return Wire.r(1, "收藏" + what + "成功");
	}

	/** 删除用户自己的收藏行（ids 是收藏行编号）；total = 删掉的行数 */
	static Object remove(Store db, int uid, String kind, List<String> ids) throws Exception {
		int n = 0;
		for (Iterator<JSONObject> it = db.collects.iterator(); it.hasNext();) {
			JSONObject c = it.next();
			if (c.getInt("uid") == uid && c.getString("kind").equals(kind) && ids.contains(c.getString("id"))) {
				it.remove();
				n++;
			}
		}
		return Wire.r(n, n > 0 ? "已删除" + n + "条收藏" : "没有可删除的收藏");
	}

	/** subtype 1 订阅、2 退订；targets 是商家或商品编号；total = 改动的收藏行数 */
	static Object subscribe(Store db, int uid, String kind, List<String> targets, int subtype) throws Exception {
		if (subtype != 1 && subtype != 2) return Wire.r(0, "订阅类型不对");
		int n = 0;
		for (JSONObject c : mine(db, uid, kind)) {
			if (targets.contains(c.getString("target"))) {
				c.put("subscribed", subtype == 1);
				n++;
			}
		}
		return Wire.r(n, n == 0 ? "请先收藏再订阅" : subtype == 1 ? "订阅成功" : "已退订");
	}
}
