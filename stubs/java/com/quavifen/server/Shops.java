// 后台替身（代替服务端的商家接口）：分类、附近商家列表（筛选、距离、排序、分页）、推荐商家、
// 商家详情与商品列表、申请开店及其条款和证件照片。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Shops {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.mobile.mshopclass", Shops::classes);
		m.put("get.mobile.mshoplist", Shops::list);
		m.put("get.mobile.mshopcmdlist", Shops::recommended);
		m.put("get.mobile.mshopdetial", Shops::detail);
		m.put("get.mobile.activitieslist", Shops::goodsOfShop);
		m.put("set.user.appjoin", Shops::apply);
		m.put("get.user.appjoin", Shops::clause);
	}

	/** parentid 的下级分类；issys=1 只要首页推荐分类；num = cityid 里属于该分类的商家数 */
	static Object classes(Store db, Req r) throws Exception {
		int parentid = r.i("parentid"), cityid = r.i("cityid");
		boolean sys = r.i("issys") == 1;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : db.classes) {
			if (c.getInt("parentid") != parentid || (sys && c.optInt("issys") != 1)) continue;
			int num = 0;
			for (JSONObject s : db.shops) {
				if (Store.inArea(s, cityid) && (s.getInt("classid") == c.getInt("id") || s.getInt("sid") == c.getInt("id"))) num++;
			}
			out.add(Wire.o("name", c.getString("name"), "id", c.getInt("id"), "num", num, "icon", db.url(c.optString("icon"))));
		}
		return Wire.list(out);
	}

	/**
	 * 附近商家。classid 0 = 全部（否则大类或小类）；cityid 可为城市、区或商圈（0 不限）；
	 * type 1 按店名搜 title，2 按商品名搜（goodsCount = 匹配的商品数）；缺 type（字符串版本）时不按距离筛；
	 * distance 为距离档 0..4（半径见 settings.distances）或 -1 不限；
	 * order 0 默认排序（taxis），1 距离，2 人气，3 星级。
	 */
	static Object list(Store db, Req r) throws Exception {
		final int classid = r.i("classid"), cityid = r.i("cityid"), order = r.i("order");
		int type = r.i("type") == 2 ? 2 : 1;
		int band = r.p.has("type") ? r.i("distance", -1) : -1;
		JSONArray radii = db.settings.getJSONArray("distances");
		int radius = band < 0 ? -1 : radii.getInt(Math.min(band, radii.length() - 1));
		String title = r.s("title").trim();
		double lng = r.d("lng", 0), lat = r.d("lat", 0);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : db.shops) {
			if (classid != 0 && s.getInt("classid") != classid && s.getInt("sid") != classid) continue;
			if (!Store.inArea(s, cityid)) continue;
			int count = 0;
			for (JSONObject g : db.goods) {
				if (g.getInt("shopid") == s.getInt("id") && g.getString("name").contains(title)) count++;
			}
			if (type == 2 && count == 0) continue;
			if (type == 1 && !s.getString("name").contains(title) && !s.optString("subname").contains(title)) continue;
			int dist = Store.distance(lng, lat, s.getDouble("lng"), s.getDouble("lat"));
			if (radius >= 0 && dist > radius) continue;
			out.add(row(db, s, dist, count));
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c;
				if (order == 1) c = Integer.compare(a.optInt("distance"), b.optInt("distance"));
				else if (order == 2) c = Integer.compare(b.optInt("renqi"), a.optInt("renqi"));
				else if (order == 3) c = Integer.compare(b.optInt("starlevel"), a.optInt("starlevel"));
				else c = Integer.compare(a.optInt("taxis"), b.optInt("taxis"));
				return c != 0 ? c : Integer.compare(a.optInt("id"), b.optInt("id"));
			}
		});
		return Wire.page(out, r.i("pagesize", 10), r.i("pageindex", 1));
	}

	/** 列表里的一行（Parse.pNearbyList 要的全部键）；位置未知时 distance 为 0 */
	static JSONObject row(Store db, JSONObject s, int dist, int goodsCount) throws Exception {
		return Wire.o("id", s.getInt("id"), "name", s.getString("name"), "subname", s.optString("subname"),
				"classid", s.getInt("classid"), "classname", db.className(s.getInt("classid")),
				"sid", s.getInt("sid"), "classname2", db.className(s.getInt("sid")),
				"areaid1", s.getInt("areaid1"), "areaid1name", db.cityName(s.getInt("areaid1")),
				"areaid2", s.getInt("areaid2"), "areaid2name", db.cityName(s.getInt("areaid2")),
				"address", s.getString("address"), "allowcontract", s.optInt("allowcontract"),
				"discountrate", s.optDouble("discountrate", 10), "starlevel", s.optInt("starlevel"),
				"renqi", s.optInt("renqi"), "tel", s.optString("tel"), "pics", db.url(s.optString("pics")),
				"picdomain", db.base, "endtime", s.optString("endtime"), "goodsCount", String.valueOf(goodsCount),
				"taxis", s.optInt("taxis"), "lng", s.getDouble("lng"), "lat", s.getDouble("lat"), "distance", Math.max(0, dist));
	}

	/** 首页推荐：城市里 recommended 的商家，给了手机位置（lng/lat）时近的在前，再按 taxis；取前 top 个 */
	static Object recommended(Store db, Req r) throws Exception {
		int cityid = r.i("cityid"), top = r.i("top", 10);
		final double lng = r.d("lng", 0), lat = r.d("lat", 0);
		List<JSONObject> picked = new ArrayList<JSONObject>();
		for (JSONObject s : db.shops) {
			if (s.optBoolean("recommended") && Store.inArea(s, cityid)) picked.add(s);
		}
		Collections.sort(picked, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Integer.compare(Store.distance(lng, lat, a.optDouble("lng"), a.optDouble("lat")),
						Store.distance(lng, lat, b.optDouble("lng"), b.optDouble("lat")));
				return c != 0 ? c : Integer.compare(a.optInt("taxis"), b.optInt("taxis"));
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : picked.subList(0, Math.min(top, picked.size()))) {
			out.add(Wire.o("name", s.getString("name"), "id", s.getInt("id"), "pics", db.url(s.optString("pics").split(",")[0])));
		}
		return Wire.list(out);
	}

	/** 商家详情；没有 id（或找不到）时 {"data":[]} */
	static Object detail(Store db, Req r) throws Exception {
		JSONObject s = r.has("id") ? db.shop(r.s("id")) : null;
		if (s == null) return Wire.one(null);
		JSONObject o = row(db, s, Store.distance(r.d("lng", 0), r.d("lat", 0), s.getDouble("lng"), s.getDouble("lat")), 0);
		for (String k : new String[] { "id", "classid", "sid", "areaid1", "areaid2", "allowcontract", "starlevel", "renqi", "taxis" }) {
			o.put(k, o.get(k).toString());
		}
		o.put("discountrate", Store.num(s.optDouble("discountrate", 10)));
		o.remove("subname");
		o.remove("goodsCount");
		o.put("bewrite", db.html(s.optString("bewrite"))).put("info", s.optString("info"));
		o.put("shopurl", db.base + "shop?id=" + s.getInt("id"));
		return Wire.one(o);
	}

	/** 商家的商品（按 taxis） */
	static Object goodsOfShop(Store db, Req r) throws Exception {
		JSONObject s = db.shop(r.s("msid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (s == null) return Wire.list(out);
		List<JSONObject> gs = Store.where(db.goods, g -> g.getInt("shopid") == s.getInt("id"));
		Collections.sort(gs, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(a.optInt("taxis"), b.optInt("taxis"));
			}
		});
		for (JSONObject g : gs) {
			double price = g.getDouble("price");
			out.add(Wire.o("id", g.getString("id"), "name", g.getString("name"), "msid", s.getString("id"),
					"mshopname", s.getString("name"), "begintime", g.optString("begintime"), "endtime", g.optString("endtime"),
					"pics", db.url(g.optString("pics").split(",")[0]), "taxis", g.optString("taxis"),
					"salePirce", Store.money(price), "eFunds", Store.money(Store.coins(g, price * db.discount(g) / 10)),
					"rebate", Store.num(g.optDouble("rebate", 10))));
		}
		return Wire.list(out);
	}

	/** 申请开店：记下申请，用户 shopapply 变 0（审核中）；-1 以外的状态不能再申请 */
	static Object apply(Store db, Req r) throws Exception {
		JSONObject u = db.user(r.s("uid"));
		if (u == null) return Wire.r(0, "请先登录");
		if (u.optInt("shopapply", -1) == 0) return Wire.r(0, "您的开店申请正在审核中");
		if (u.optInt("shopapply", -1) == 1) return Wire.r(0, "您已经是商家了");
		if (!r.has("name") || !r.has("realname") || !r.has("mobile")) return Wire.r(0, "请填写店铺名称、姓名和手机号");
		JSONObject a = new JSONObject(r.p.toString());
		a.put("id", Store.nextId(db.applies, "id")).put("time", Store.now()).put("status", 0);
		db.applies.add(a);
		u.put("shopapply", 0);
		return Wire.r(1, "申请已提交，请等待审核");
	}

	/** 照片上传（晒单 uid 0）；uid 是开店申请人时，照片记到他最近的申请上 */
	static Object photo(Store db, Req r) throws Exception {
		JSONObject reply = StaticFiles.upload(db, r.file, r.fileName), a = null;
		for (JSONObject x : db.applies) {
			if (x.optInt("uid") == r.i("uid")) a = x;
		}
		if (a != null && reply.getInt("total") == 1) a.append("photos", reply.getString("error"));
		return reply;
	}

	static Object clause(Store db, Req r) throws Exception {
		return Wire.one(Wire.o("shopclause", db.html(db.settings.getString("shopclause"))));
	}
}
