// 后台替身（代替服务端数据库）：内存里的全部状态，启动时从 stubs/data/seed.json 读入种子数据。
// 每行数据就是一个 JSONObject，键名与种子文件一致；用户、订单等随调用变化，不写回文件。
package com.quavifen.server;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
	interface Test {
		boolean ok(JSONObject row) throws Exception;
	}

	final String base;	// http://127.0.0.1:PORT/
	final File dataDir;
	final JSONObject settings;
	// 种子表
	final List<JSONObject> cities = new ArrayList<JSONObject>();	// 服务城市 → 区 → 商圈（get.mobile.city）
	final List<JSONObject> regions = new ArrayList<JSONObject>();	// 省 → 市 → 区县（get.mobile.area，根 392）
	final List<JSONObject> classes = new ArrayList<JSONObject>();	// 商家分类 → 子分类
	final List<JSONObject> shops = new ArrayList<JSONObject>();
	final List<JSONObject> goods = new ArrayList<JSONObject>();
	final List<JSONObject> sendmodes = new ArrayList<JSONObject>();
	final List<JSONObject> articles = new ArrayList<JSONObject>();
	final List<JSONObject> users = new ArrayList<JSONObject>();
	final List<JSONObject> addresses = new ArrayList<JSONObject>();
	final List<JSONObject> advice = new ArrayList<JSONObject>();
	final List<JSONObject> reviews = new ArrayList<JSONObject>();	// kind comment（评论）/ share（晒单）
	// 运行中产生的表
	final List<JSONObject> collects = new ArrayList<JSONObject>();	// kind shop / goods
	final List<JSONObject> wishes = new ArrayList<JSONObject>();
	final List<JSONObject> ledger = new ArrayList<JSONObject>();	// kind coin（易币）/ score（积分）
	final List<JSONObject> signins = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<JSONObject> aftersales = new ArrayList<JSONObject>();	// 退货 / 换货
	final List<JSONObject> applies = new ArrayList<JSONObject>();	// 申请开店
	final List<JSONObject> devices = new ArrayList<JSONObject>();	// 推送设备
	final Map<String, String> codes = new HashMap<String, String>();	// 手机号 → 短信验证码
	final Map<Integer, JSONObject> carts = new HashMap<Integer, JSONObject>();	// 用户 → 最近一次结算的购物车
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();	// 上传的文件、二维码
	int orderSeq;

	Store(File dataDir, String base) throws Exception {
		this.dataDir = dataDir;
		this.base = base;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), "UTF-8"));
		settings = seed.getJSONObject("settings");
		tree(seed.getJSONArray("cities"), 0, cities);
		tree(seed.getJSONArray("regions"), 392, regions);
		tree(seed.getJSONArray("classes"), 0, classes);
		rows(seed, "shops", shops);
		rows(seed, "goods", goods);
		rows(seed, "sendmodes", sendmodes);
		rows(seed, "articles", articles);
		rows(seed, "users", users);
		rows(seed, "addresses", addresses);
		rows(seed, "advice", advice);
		rows(seed, "reviews", reviews);
		// 种子里用户已有的易币、积分记一笔开户记录，明细与余额对得上
		for (JSONObject u : users) {
			double funds = u.optDouble("funds", 0), integral = u.optInt("integral", 0);
			u.put("funds", 0).put("integral", 0);
			if (funds != 0) addLedger(u, "coin", funds, "开户赠送易币", 2, "系统", "");
			if (integral != 0) addLedger(u, "score", integral, "开户赠送积分", 1, "系统", "");
		}
	}

	private static void tree(JSONArray nodes, int parentid, List<JSONObject> out) throws Exception {
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			JSONArray children = (JSONArray) n.remove("children");
			n.put("parentid", parentid);
			out.add(n);
			if (children != null) tree(children, n.getInt("id"), out);
		}
	}

	private static void rows(JSONObject seed, String name, List<JSONObject> out) throws Exception {
		JSONArray a = seed.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
	}

	// ---------- 查找 ----------

	static JSONObject find(List<JSONObject> rows, String key, Object value) {
		String v = String.valueOf(value);
		for (JSONObject r : rows) {
			if (v.equals(r.optString(key))) return r;
		}
		return null;
	}

	static List<JSONObject> where(List<JSONObject> rows, Test t) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (t.ok(r)) out.add(r);
		}
		return out;
	}

	static int nextId(List<JSONObject> rows, String key) {
		int max = 0;
		for (JSONObject r : rows) max = Math.max(max, r.optInt(key));
		return max + 1;
	}

	JSONObject user(Object uid) {
		return find(users, "uid", uid);
	}

	JSONObject shop(Object id) {
		return find(shops, "id", id);
	}

	JSONObject goods(Object id) {
		return find(goods, "id", id);
	}

	JSONObject order(Object ordersid) {
		return find(orders, "ordersid", ordersid);
	}

	String cityName(int id) {
		JSONObject c = find(cities, "id", id);
		return c == null ? "" : c.optString("name");
	}

	String regionName(Object id) {
		JSONObject c = find(regions, "id", id);
		return c == null ? "" : c.optString("name");
	}

	String className(int id) {
		JSONObject c = find(classes, "id", id);
		return c == null ? "" : c.optString("name");
	}

	/** 商家在城市、区或商圈 c 里（c 为 0 不限） */
	static boolean inArea(JSONObject shop, int c) {
		return c == 0 || shop.optInt("cityid") == c || shop.optInt("areaid1") == c || shop.optInt("areaid2") == c;
	}

	// ---------- 地址与文本 ----------

	/** 种子里的相对路径（files/x.png）变成完整地址；逗号分隔的多张图逐个换 */
	String url(String paths) {
		StringBuilder sb = new StringBuilder();
		for (String p : paths.split(",")) {
			if (p.trim().isEmpty()) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(p.startsWith("http") ? p.trim() : base + p.trim());
		}
		return sb.toString();
	}

	/** HTML 里的 {base} 换成服务地址（客户端用 loadDataWithBaseURL(null,…) 显示，图片须是绝对地址） */
	String html(String s) {
		return s.replace("{base}", base);
	}

	// ---------- 价格 ----------

	/** 折扣（十分制，同客户端）：商品 rebate ≤0 不打折，在 0~10 之间用它，否则用商家 discountrate，否则 10（不打折） */
	double discount(JSONObject g) {
		double r = g.optDouble("rebate", 10);
		if (r <= 0) return 10;
		if (r < 10) return r;
		JSONObject s = shop(g.optInt("shopid"));
		double d = s == null ? 10 : s.optDouble("discountrate", 10);
		return d > 0 && d < 10 ? d : 10;
	}

	/** 一件商品按原价 base 打折后可得的易币 */
	static double coins(JSONObject g, double price) {
		return round2(price * g.optInt("ranglirate") / 100.0 * g.optDouble("magnification", 1));
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 数字写成文本：整数不带小数点（10、8.5） */
	static String num(double v) {
		return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** 两点间的距离（米）；任一点为 0,0（位置未知）时为 -1 */
	static int distance(double lng1, double lat1, double lng2, double lat2) {
		if ((lng1 == 0 && lat1 == 0) || (lng2 == 0 && lat2 == 0)) return -1;
		double r = 6371000, f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2);
		double df = f2 - f1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
	}

	// ---------- 易币 / 积分流水 ----------

	/** 记一笔并改余额：kind coin 改 funds，score 改 integral */
	void addLedger(JSONObject u, String kind, double amount, String note, int flag, String source, String orderid) throws Exception {
		boolean coin = kind.equals("coin");
		double balance = coin ? round2(u.optDouble("funds", 0) + amount) : u.optInt("integral") + (int) amount;
		if (coin) u.put("funds", balance);
		else u.put("integral", (int) balance);
		ledger.add(new JSONObject().put("id", ledger.size() + 1).put("uid", u.getInt("uid")).put("kind", kind)
				.put("time", now()).put("orderid", orderid).put("amount", amount).put("note", note)
				.put("flag", flag).put("source", source).put("balance", balance));
	}

	// ---------- 时间 ----------

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	/** 订单号：日期 + 六位序号 */
	String newOrderId() {
		return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", ++orderSeq);
	}
}
