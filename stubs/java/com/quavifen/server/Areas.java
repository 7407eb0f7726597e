// 后台替身（代替服务端的城市、地区接口和百度 IP 定位）：get.mobile.city、get.mobile.area、
// set.mobile.pushuser，以及 /location/ip（明文 JSON，城市取种子 settings.city，系统属性 quavifen.city 可改）。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Areas {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.mobile.city", Areas::city);
		m.put("get.mobile.area", Areas::area);
		m.put("set.mobile.pushuser", Areas::pushUser);
	}

	/** 服务城市树里 parentid 的下级（0 = 全部城市），title 为名称关键字；num = 该地区的商家数 */
	static Object city(Store db, Req r) throws Exception {
		int parentid = r.i("parentid");
		String title = r.s("title").trim();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : db.cities) {
			if (c.getInt("parentid") != parentid || !c.getString("name").contains(title)) continue;
			int num = 0;
			for (JSONObject s : db.shops) {
				if (Store.inArea(s, c.getInt("id"))) num++;
			}
			out.add(Wire.o("id", c.getInt("id"), "num", num, "name", c.getString("name"), "abc", c.optString("abc")));
		}
		return Wire.list(out);
	}

	/** 行政区划树里 parentid 的下级（392 = 省份），id 以文本给出 */
	static Object area(Store db, Req r) throws Exception {
		int parentid = r.i("parentid");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : db.regions) {
			if (c.getInt("parentid") == parentid) {
				out.add(Wire.o("id", c.getString("id"), "name", c.getString("name"), "parentid", parentid, "abc", c.optString("abc")));
			}
		}
		return Wire.list(out);
	}

	/** 推送设备登记：同一 sn 覆盖 */
	static Object pushUser(Store db, Req r) throws Exception {
		if (!r.has("sn")) return Wire.r(0, "缺少设备号");
		JSONObject d = Store.find(db.devices, "sn", r.s("sn"));
		if (d == null) db.devices.add(d = new JSONObject().put("sn", r.s("sn")));
		d.put("areaid", r.i("areaid")).put("model", r.s("model")).put("type", r.s("type")).put("time", Store.now());
		return Wire.r(1, "设备登记成功");
	}

	/** 百度 IP 定位的替身：{"content":{"address_detail":{"city":"北京市"}}} */
	static JSONObject location(Store db) throws Exception {
		// The city comes from the quavifen.city property or the seed's settings.city, not from the
		// caller's IP, unlike Baidu's IP location, which finds the city from the requesting
		// address.
		String city = System.getProperty("quavifen.city", db.settings.getString("city"));
		if (!city.endsWith("市")) city += "市";
		// Only these fields are filled; Baidu's real reply carries more, such as content.point
		// coordinates.
		return Wire.o("address", "CN|" + city, "content", Wire.o("address", city, "address_detail", Wire.o("city", city)), "status", 0);
	}
}
