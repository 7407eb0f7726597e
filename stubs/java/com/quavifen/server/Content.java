// 后台替身（代替服务端的资讯与版本接口）：资讯列表（pageindex 从 0 起）与详情、版本检查。
// 版本号取种子 settings.version，系统属性 quavifen.version 可改（测试用来造出“有新版本”）。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Content {
	static void add(Map<String, Backend.Call> m) {
		m.put("get.article.list", Content::articles);
		m.put("get.article.details", Content::article);
		m.put("get.mobile.version", Content::version);
	}

	/** cid 0 为全部栏目，title 为标题关键字；新的在前；pageindex 从 0 起（客户端就是这样发的） */
	static Object articles(Store db, Req r) throws Exception {
		int cid = r.i("cid");
		String title = r.s("title").trim();
		List<JSONObject> rows = Store.where(db.articles, a -> (cid == 0 || a.getInt("cid") == cid) && a.getString("name").contains(title));
		rows.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : rows) out.add(Wire.o("name", a.getString("name"), "id", a.getInt("id"), "pic", db.url(a.optString("pic"))));
		return Wire.page(out, r.i("pagesize", 10), r.i("pageindex", 0) + 1);
	}

	/** reshopid：关联商家编号，没有则 "" */
	static Object article(Store db, Req r) throws Exception {
		JSONObject a = Store.find(db.articles, "id", r.s("id"));
		if (a == null) return Wire.one(null);
		Object shop = a.optInt("reshopid") > 0 && db.shop(a.getInt("reshopid")) != null ? (Object) a.getInt("reshopid") : "";
		return Wire.one(Wire.o("content", db.html(a.optString("content")), "name", a.getString("name"), "addtime", a.getString("addtime"),
				"pic", db.url(a.optString("pic")), "reshopid", shop));
	}

	static Object version(Store db, Req r) throws Exception {
		int v = Integer.getInteger("quavifen.version", db.settings.getInt("version"));
		return Wire.one(Wire.o("url", db.base + "download/" + db.settings.getString("update_file"), "version", v,
				"bewrite", db.settings.optString("update_text")));
	}
}
