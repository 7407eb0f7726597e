// 后台替身（代替服务端的会员账号接口）：登录、短信验证码、手机/邮箱注册、改密码、找回密码、
// 会员资料、个人中心计数、邀请链接。
package com.quavifen.server;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

final class Users {
	private static final Random RANDOM = new Random();

	static void add(Map<String, Backend.Call> m) {
		m.put("get.user.login", Users::login);
		m.put("get.mobile.verificationcode", Users::code);
		m.put("get.user.register", Users::registered);
		m.put("set.user.register", Users::register);
		m.put("set.user.regmail", Users::registerMail);
		m.put("set.user.modfiypwd", Users::changePassword);
		m.put("set.user.resetpwd", Users::resetPassword);
		m.put("get.user.info", Users::info);
		m.put("set.user.info", Users::setInfo);
		m.put("get.user.sundrynum", Users::counts);
		m.put("get.user.invitation", Users::invite);
	}

	static boolean phone(String s) {
		return s.matches("1\\d{10}");
	}

	/** 用户名、邮箱或手机号都能找到账号 */
	static JSONObject byName(Store db, String name) {
		if (name.isEmpty()) return null;
		for (JSONObject u : db.users) {
			if (name.equals(u.optString("username")) || name.equals(u.optString("email")) || name.equals(u.optString("mobile"))) return u;
		}
		return null;
	}

	/** status 1 成功；0 用户不存在；-1 密码错误；-2 账号冻结；-3 没填用户名或密码 */
	static Object login(Store db, Req r) throws Exception {
		if (!r.has("username") || !r.has("pwd")) return Wire.one(Wire.o("status", -3, "msg", "请输入用户名和密码"));
		JSONObject u = byName(db, r.s("username").trim());
		if (u == null) return Wire.one(Wire.o("status", 0, "msg", "用户名不存在"));
		if (!u.getString("pwd").equals(r.s("pwd"))) return Wire.one(Wire.o("status", -1, "msg", "密码错误"));
		if (u.optBoolean("locked")) return Wire.one(Wire.o("status", -2, "msg", "账号已被冻结"));
		return Wire.one(Wire.o("status", 1, "msg", "登录成功", "paypwd", u.optString("paypwd"), "uid", u.getInt("uid"),
				"Integral", u.optInt("integral"), "username", u.getString("username"), "realname", u.optString("realname"),
				"icon", db.url(u.optString("icon")), "funds", u.optDouble("funds", 0), "mshopid", u.optInt("mshopid"),
				"shopapply", u.optInt("shopapply", -1)));
	}

	/** 发短信验证码（替身：验证码直接在回复里，也打印在控制台上），号码不对时回复里带“不正确” */
	static Object code(Store db, Req r) throws Exception {
		String p = r.s("phonenumber").trim();
		if (!phone(p)) return Wire.one(Wire.o("status", "0", "code", "", "msg", "手机号码不正确"));
		String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
		db.codes.put(p, code);
		System.out.println("[短信] 发给 " + p + " 的验证码：" + code);	// 控制台上看短信
		return Wire.one(Wire.o("status", "1", "code", code));
	}

	/** 手机号是否已注册：status "0" 已注册，"1" 可用 */
	static Object registered(Store db, Req r) throws Exception {
		return Wire.one(Wire.o("status", byName(db, r.s("user").trim()) == null ? "1" : "0"));
	}

	static JSONObject newUser(Store db, String username, String pwd) throws Exception {
		JSONObject u = Wire.o("uid", Store.nextId(db.users, "uid"), "username", username, "pwd", pwd, "email", "",
				"realname", "", "mobile", "", "qq", "", "idcard", "", "birthtime", "", "linkaddress", "", "industry", "",
				"sex", "1", "icon", "", "funds", 0, "frostfunds", 0, "integral", 0, "paypwd", "", "mshopid", 0,
				"shopapply", -1, "areaid1", 0, "areaid2", 0, "areaid3", 0, "regtime", Store.now());
		db.users.add(u);
		return u;
	}

	/** 手机注册：email 字段里是短信验证码 */
	static Object register(Store db, Req r) throws Exception {
		String name = r.s("username").trim();
		if (!phone(name)) return Wire.r(0, "请输入正确的手机号码");
		if (byName(db, name) != null) return Wire.r(0, "该手机号已经注册");
		if (!r.s("email").equals(db.codes.get(name))) return Wire.r(0, "验证码错误");
		if (!r.has("pwd")) return Wire.r(0, "请输入密码");
		JSONObject u = newUser(db, name, r.s("pwd"));
		for (String k : new String[] { "realname", "qq", "idcard", "birthtime", "linkaddress", "industry", "sex" }) {
			u.put(k, r.s(k));
		}
		u.put("mobile", r.has("mobile") ? r.s("mobile") : name);
		db.codes.remove(name);
		return Wire.r(1, "注册成功");
	}

	/** 邮箱注册：用户名就是邮箱 */
	static Object registerMail(Store db, Req r) throws Exception {
		String mail = r.s("email").trim();
		if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Wire.r(0, "邮箱格式不正确");
		if (byName(db, mail) != null) return Wire.r(0, "该邮箱已经注册");
		if (!r.has("pwd")) return Wire.r(0, "请输入密码");
		newUser(db, mail, r.s("pwd")).put("email", mail);
		return Wire.r(1, "注册成功");
	}

	static Object changePassword(Store db, Req r) throws Exception {
		JSONObject u = db.user(r.s("uid"));
		if (u == null) return Wire.r(0, "用户不存在");
		if (!u.getString("pwd").equals(r.s("oldpwd"))) return Wire.r(0, "原密码错误");
		if (!r.has("newpwd")) return Wire.r(0, "请输入新密码");
		u.put("pwd", r.s("newpwd"));
		return Wire.r(1, "密码修改成功");
	}

	/** 找回密码：手机号 + 短信验证码（在 email 字段）+ 新密码；用户名是邮箱时假装发了重置邮件 */
	static Object resetPassword(Store db, Req r) throws Exception {
		String name = r.s("username").trim();
		JSONObject u = byName(db, name);
		if (name.contains("@")) {
			return u == null ? Wire.r(0, "该邮箱尚未注册") : Wire.r(1, "重置密码的邮件已发送到您的邮箱");
		}
		if (u == null) return Wire.r(0, "该手机号尚未注册");
		if (!r.s("email").equals(db.codes.get(name))) return Wire.r(0, "验证码错误");
		if (!r.has("newpwd")) return Wire.r(0, "请输入新密码");
		u.put("pwd", r.s("newpwd"));
		db.codes.remove(name);
		return Wire.r(1, "密码重置成功");
	}

	static Object info(Store db, Req r) throws Exception {
		JSONObject u = db.user(r.s("uid"));
		if (u == null) return Wire.one(null);
		String area = (db.regionName(u.optInt("areaid1")) + " " + db.regionName(u.optInt("areaid2")) + " "
				+ db.regionName(u.optInt("areaid3"))).trim().replaceAll("\\s+", " ");
		JSONObject o = Wire.o("funds", u.optDouble("funds", 0), "frostfunds", Store.money(u.optDouble("frostfunds", 0)),
				"integral", u.optInt("integral"), "icon", db.url(u.optString("icon")), "mshopid", u.optString("mshopid"),
				"area", area, "shopapply", u.optInt("shopapply", -1));
		for (String k : new String[] { "username", "realname", "sex", "email", "mobile", "qq", "idcard", "birthtime", "linkaddress", "industry", "paypwd" }) {
			o.put(k, u.optString(k));
		}
		return Wire.one(o);
	}

	/** 改会员资料：只改请求里带来的键 */
	static Object setInfo(Store db, Req r) throws Exception {
		JSONObject u = db.user(r.s("suid"));
		if (u == null) return Wire.r(0, "用户不存在");
		for (String k : new String[] { "email", "sex", "realname", "mobile", "qq", "idcard", "birthtime", "linkaddress", "industry" }) {
			if (r.p.has(k)) u.put(k, r.s(k));
		}
		// 地区没重选时客户端发空，原来的地区不变
		for (String k : new String[] { "areaid1", "areaid2", "areaid3" }) {
			if (r.has(k)) u.put(k, r.i(k));
		}
		return Wire.r(1, "资料修改成功");
	}

	/** 个人中心计数：许愿、收藏、订单（全部 / 已收货 / 退换货 / 已关闭） */
	static Object counts(Store db, Req r) throws Exception {
		int uid = r.i("uid");
		if (db.user(uid) == null) return Wire.one(null);
		int wishes = 0, collects = 0, all = 0, arrived = 0, returned = 0, closed = 0;
		Set<Integer> wishShops = new HashSet<Integer>();
		for (JSONObject w : db.wishes) {
			if (w.getInt("uid") == uid) {
				wishes++;
				wishShops.add(w.getInt("shopid"));
			}
		}
		for (JSONObject c : db.collects) {
			if (c.getInt("uid") == uid) collects++;
		}
		for (JSONObject o : db.orders) {
			if (o.getInt("uid") != uid) continue;
			all++;
			int st = o.getInt("status");
			if (st == 4) arrived++;
			if (st == 7) returned++;
			if (st == 6) closed++;
		}
		return Wire.one(Wire.o("wishinNum", wishShops.size(), "wishin", wishes, "collectionNum", collects, "ordernum", all,
				"arrivalodernum", arrived, "returnordernum", returned, "tradeordernum", closed));
	}

	static Object invite(Store db, Req r) throws Exception {
		return Wire.one(Wire.o("url", db.base + "invite?uid=" + r.i("uid")));
	}
}
