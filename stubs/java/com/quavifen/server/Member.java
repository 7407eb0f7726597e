// 后台替身（代替服务端的会员中心接口）：收货地址、每日签到、易币/积分明细、意见反馈、许愿。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class Member {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.user.address", Member::addresses);
		m.put("set.user.address", Member::saveAddress);
		m.put("set.user.signin", Member::signIn);
		m.put("get.user.signin", Member::signInDays);
		m.put("get.user.scorelog", Member::ledger);
		m.put("set.service.advice", Member::sendAdvice);
		m.put("get.service.advice", Member::adviceList);
		m.put("get.user.wishing", Member::wishes);
		m.put("set.user.wishing", Member::wish);
	}

	/** 某用户的地址行（客户端要的键名），isdefault 1 只要默认地址 */
	static Object addresses(Store db, Req r) throws Exception {
		int uid = r.i("suid");
		boolean onlyDefault = r.i("isdefault") == 1;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : db.addresses) {
			if (a.getInt("uid") != uid || (onlyDefault && !a.optBoolean("isdefault"))) continue;
			out.add(Wire.o("uaid", a.getInt("uaid"), "uid", uid, "receivename", a.getString("receivename"),
					"provinceid", a.getString("provinceid"), "province", db.regionName(a.get("provinceid")),
					"cityid", a.getString("cityid"), "city", db.regionName(a.get("cityid")),
					"countyid", a.getString("countyid"), "county", db.regionName(a.get("countyid")),
					"address", a.getString("address"), "postalcode", a.optString("postalcode"), "phone", a.optString("phone"),
					"mobilephone", a.optString("mobilephone"), "default", a.optBoolean("isdefault")));
		}
		return Wire.list(out);
	}

	/** 新增（uaid 0）或修改地址；iddefault 1 时其他地址不再默认 */
	static Object saveAddress(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		if (db.user(uid) == null) return Wire.r(0, "请先登录");
		if (!r.has("realname") || !r.has("address") || (!r.has("mobilephone") && !r.has("phone"))) {
			return Wire.r(0, "请填写收货人、详细地址和电话");
		}
		if (r.i("provinceid") <= 0 || r.i("cityid") <= 0) return Wire.r(0, "请选择省市区");
		JSONObject a;
		if (r.i("uaid") == 0) {
			a = Wire.o("uaid", Store.nextId(db.addresses, "uaid"), "uid", uid);
			db.addresses.add(a);
		} else {
			a = Store.find(db.addresses, "uaid", r.i("uaid"));
			if (a == null || a.getInt("uid") != uid) return Wire.r(0, "地址不存在");
		}
		boolean isDefault = r.i("iddefault") == 1;
		if (isDefault) {
			for (JSONObject x : db.addresses) {
				if (x.getInt("uid") == uid) x.put("isdefault", false);
			}
		}
		a.put("provinceid", r.i("provinceid")).put("cityid", r.i("cityid")).put("countyid", r.i("countyid"))
				.put("address", r.s("address")).put("receivename", r.s("realname")).put("postalcode", r.s("zipcode"))
				.put("phone", r.s("phone")).put("mobilephone", r.s("mobilephone")).put("isdefault", isDefault);
		return Wire.r(1, "收货地址已保存");
	}

	/** 每天签到一次，得 settings.signin_score 积分；已签过时 error 里有“今天” */
	static Object signIn(Store db, Req r) throws Exception {
		JSONObject u = db.user(r.s("userid"));
		if (u == null) return Wire.r(0, "请先登录");
		if (signed(db, u.getInt("uid"), Store.today())) return Wire.r(0, "今天已经签到过了，明天再来吧");
		int score = db.settings.optInt("signin_score", 5);
		db.signins.add(Wire.o("uid", u.getInt("uid"), "date", Store.today()));
		db.addLedger(u, "score", score, "每日签到", 1, "签到", "");
		return Wire.r(1, "签到成功，获得" + score + "积分");
	}

	private static boolean signed(Store db, int uid, String date) throws Exception {
		for (JSONObject s : db.signins) {
			if (s.getInt("uid") == uid && s.getString("date").equals(date)) return true;
		}
		return false;
	}

	/** 连续签到天数（到今天，今天没签则到昨天为止）与今天是否已签 */
	static Object signInDays(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		Set<String> days = new HashSet<String>();
		for (JSONObject s : db.signins) {
			if (s.getInt("uid") == uid) days.add(s.getString("date"));
		}
		java.time.LocalDate d = java.time.LocalDate.parse(Store.today());
		boolean today = days.contains(d.toString());
		if (!today) d = d.minusDays(1);
		int n = 0;
		while (days.contains(d.toString())) {
			n++;
			d = d.minusDays(1);
		}
		return Wire.one(Wire.o("signnum", String.valueOf(n), "issignin", today ? "1" : "0"));
	}

	/** type "1" 易币明细，"0" 积分明细；新的在前，分页从 1 起 */
	static Object ledger(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		boolean coin = r.i("type") == 1;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject l : db.ledger) {
			if (l.getInt("uid") != uid || !l.getString("kind").equals(coin ? "coin" : "score")) continue;
			double amount = l.getDouble("amount");
			if (coin) {
				out.add(0, Wire.o("time", l.getString("time"), "orderid", l.optString("orderid"),
						"money", (amount > 0 ? "+" : "") + Store.money(amount), "note", l.getString("note"),
						"flag", l.getInt("flag"), "source", l.getString("source"), "funds", l.getDouble("balance")));
			} else {
				out.add(0, Wire.o("time", l.getString("time"), "note", l.getString("note"),
						"score", (amount > 0 ? "+" : "") + Store.num(amount), "source", l.getString("source"),
						"flag", String.valueOf(l.getInt("flag")), "integral", Store.num(l.getDouble("balance"))));
			}
		}
		return Wire.page(out, r.i("pagesize", 10), r.i("pageindex", 1));
	}

	static Object sendAdvice(Store db, Req r) throws Exception {
		if (!r.has("message")) return Wire.r(0, "请填写反馈内容");
		if (!r.has("telphone")) return Wire.r(0, "请填写联系电话");
		db.advice.add(Wire.o("aid", Store.nextId(db.advice, "aid"), "uid", r.i("suid"), "realname", r.s("realname"),
				"telphone", r.s("telphone"), "message", r.s("message"), "hour", Store.now(), "state", 0,
				"adminremark", "", "admintime", ""));
		return Wire.r(1, "提交成功，我们会尽快答复您");
	}

	static Object adviceList(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : db.advice) {
			if (a.getInt("uid") != uid) continue;
			out.add(0, Wire.o("aid", a.getInt("aid"), "realname", a.optString("realname"), "telphone", a.optString("telphone"),
					"state", a.optInt("state"), "message", a.getString("message"), "hour", a.getString("hour"),
					"adminremark", a.optString("adminremark"), "admintime", a.optString("admintime")));
		}
		return Wire.page(out, r.i("pagesize", 10), r.i("pageindex", 1));
	}

	static Object wishes(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject w : db.wishes) {
			if (w.getInt("uid") != uid) continue;
			JSONObject s = db.shop(w.getInt("shopid"));
			out.add(0, Wire.o("shop", s == null ? "" : s.getString("name"), "content", w.getString("content")));
		}
		return Wire.list(out);
	}

	static Object wish(Store db, Req r) throws Exception {
		if (db.user(r.s("userid")) == null) return Wire.r(0, "请先登录");
		if (db.shop(r.s("mshopid")) == null) return Wire.r(0, "请选择商家");
		if (!r.has("content")) return Wire.r(0, "请填写心愿内容");
		db.wishes.add(Wire.o("id", Store.nextId(db.wishes, "id"), "uid", r.i("userid"), "shopid", r.i("mshopid"),
				"content", r.s("content"), "time", Store.now()));
		return Wire.r(1, "许愿成功");
	}
}
