// 后台替身（代替服务端的商品接口）：商品详情（属性、库存、折扣与易币）、评论、晒单。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Goods {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.mobile.goodslist", Goods::detail);
		m.put("get.goods.comment", Goods::comments);
		m.put("get.goods.share", Goods::shares);
		m.put("get.goods.sharedetails", Goods::share);
		m.put("set.shop.goodscomment", Goods::comment);
		m.put("update.shop.goodscomment", Goods::post);
		m.put("set.user.photo", Shops::photo);
	}

	/** 商品详情：GroupPrice 为原价，客户端自己加属性价、打折；eFunds 为打折后原价可得的易币 */
	static Object detail(Store db, Req r) throws Exception {
		JSONObject g = db.goods(r.s("pid"));
		if (g == null) return Wire.one(null);
		JSONArray groups = new JSONArray();
		JSONArray props = g.optJSONArray("props");
		for (int i = 0; props != null && i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			JSONArray opts = new JSONArray();
			JSONArray src = p.getJSONArray("options");
			for (int j = 0; j < src.length(); j++) {
				JSONObject o = src.getJSONObject(j);
				opts.put(Wire.o("ciaid", o.getString("ciaid"), "value", o.getString("value"), "sku", o.optString("sku"),
						"price", Store.money(o.optDouble("price", 0))));
			}
			groups.put(Wire.o("shoppropertyname", p.getString("name"), "goodsproperty", opts));
		}
		double price = g.getDouble("price");
		return Wire.one(Wire.o("Name", g.getString("name"), "Description", db.html(g.optString("description")),
				"GroupPrice", Store.money(price), "Stock", g.optInt("stock"),
				"eFunds", Store.money(Store.coins(g, price * db.discount(g) / 10)),
				"goodsurl", db.base + "goods?id=" + g.getInt("id"), "ImgUrl", db.url(g.optString("pics")),
				"goodsproperty", groups, "rebate", g.optDouble("rebate", 10), "ranglirate", g.optInt("ranglirate"),
				"magnification", g.optDouble("magnification", 1)));
	}

	/** 评论或晒单里带有该商品的（新的在前） */
	private static List<JSONObject> reviews(Store db, String kind, String pid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : db.reviews) {
			JSONArray pids = v.getJSONArray("pids");
			for (int i = 0; i < pids.length(); i++) {
				if (v.getString("kind").equals(kind) && pids.optString(i).equals(pid)) {
					out.add(0, v);
					break;
				}
			}
		}
		return out;
	}

	/** 评论人显示名：真实姓名，没有则遮住中间的用户名 */
	static String name(Store db, int uid) {
		JSONObject u = db.user(uid);
		if (u == null) return "匿名";
		if (!u.optString("realname").isEmpty()) return u.optString("realname");
		String n = u.optString("username");
		return n.length() >= 7 ? n.substring(0, 3) + "****" + n.substring(n.length() - 4) : n;
	}

	static Object comments(Store db, Req r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : reviews(db, "comment", r.s("pid"))) {
			out.add(Wire.o("content", v.getString("content"), "realname", name(db, v.getInt("uid")), "releasedtime", v.getString("time")));
		}
		return Wire.list(out);
	}

	static Object shares(Store db, Req r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : reviews(db, "share", r.s("pid"))) {
			out.add(Wire.o("realname", name(db, v.getInt("uid")), "shareid", v.getString("id"), "shareTime", v.getString("time"),
					"title", v.getString("title")));
		}
		return Wire.list(out);
	}

	static Object share(Store db, Req r) throws Exception {
		JSONObject v = Store.find(db.reviews, "id", r.s("shareid"));
		if (v == null || !v.getString("kind").equals("share")) return Wire.one(null);
		return Wire.one(Wire.o("title", v.getString("title"), "realname", name(db, v.getInt("uid")), "shareTime", v.getString("time"),
				"content", v.getString("content"), "imgurl", db.url(v.optString("imgurl"))));
	}

	/** 订单里的商品编号 */
	private static JSONArray pids(JSONObject order) throws Exception {
		JSONArray pids = new JSONArray();
		JSONArray items = order.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) pids.put(items.getJSONObject(i).getInt("pid"));
		return pids;
	}

	/** 评价订单：本人的已收货订单，评一次，之后订单为已完成 */
	static Object comment(Store db, Req r) throws Exception {
		JSONObject o = db.order(r.s("ordersid"));
		if (o == null || o.getInt("uid") != r.i("uid")) return Wire.r(0, "订单不存在");
		if (o.getInt("status") != 4) return Wire.r(0, "只有已收货的订单才能评价");
		if (!r.has("content")) return Wire.r(0, "请填写评价内容");
		db.reviews.add(Wire.o("id", Store.nextId(db.reviews, "id"), "kind", "comment", "uid", r.i("uid"),
				"ordersid", o.getString("ordersid"), "pids", pids(o), "title", "", "content", r.s("content"), "imgurl", "", "time", Store.now()));
		o.put("status", 5);
		return Wire.r(1, "评价成功");
	}

	/** 晒单：本人的已收货或已完成订单，每单一次；订单号的键是晒单界面（UrlAddr.goodscomment）发的 sordersid */
	static Object post(Store db, Req r) throws Exception {
		String id = r.s("sordersid");
		JSONObject o = db.order(id);
		if (o == null || o.getInt("uid") != r.i("suid")) return Wire.r(0, "订单不存在");
		if (o.getInt("status") != 4 && o.getInt("status") != 5) return Wire.r(0, "收到商品后才能晒单");
		if (!r.has("ssharetitle") || !r.has("scontent")) return Wire.r(0, "请填写晒单标题和内容");
		for (JSONObject v : db.reviews) {
			if (v.getString("kind").equals("share") && id.equals(v.optString("ordersid"))) return Wire.r(0, "该订单已经晒过单了");
		}
		db.reviews.add(Wire.o("id", Store.nextId(db.reviews, "id"), "kind", "share", "uid", r.i("suid"), "ordersid", id,
				"pids", pids(o), "title", r.s("ssharetitle"), "content", r.s("scontent"), "imgurl", r.s("simgurls"), "time", Store.now()));
		return Wire.r(1, "晒单成功");
	}
}
