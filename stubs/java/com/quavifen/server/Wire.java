// 后台替身（代替服务端的传输层）：解开请求、核对签名、加密回复，以及几种回复外形。
// 请求 Params = DES(json, "YOUR_API_KEY")，Sign = md5(KeyStr+"Method"+m+"Params"+P+KeyStr)；
// 回复正文 = DES(URLEncoder.encode(json), key)，key 一般为 "YOUR_KEY"（HttpTookit 用它解密）。
package com.quavifen.server;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quavifen.util.Algorithm;

import org.json.JSONArray;
import org.json.JSONObject;

final class Wire {
	static final String REQUEST_KEY = "YOUR_API_KEY";	// UrlAddr.KeyStr
	static final String REPLY_KEY = "YOUR_KEY";	// HttpTookit.doGet/doPost
	static final String UPLOAD_KEY = "YOUR_DES_KEY";	// ShowGoodsActivity.post（set.user.photo）
	static final String QR_KEY = "DES_KEY_PLACEHOLDER";	// QRResultFragment 的 result、ApplyShopsActivity 的上传

	/** 原样切开查询串（不做 URL 解码：Params 是十六进制，'+' 不能变空格） */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
		}
		return m;
	}

	/** 解出请求；签名不对或解不开时抛异常 */
	static Req request(Map<String, String> q) throws Exception {
		String method = q.get("Method"), params = q.get("Params"), sign = q.get("Sign");
		if (method == null || params == null) throw new IllegalArgumentException("缺少参数");
		String want = Algorithm.Md5Encrypt(REQUEST_KEY + "Method" + method + "Params" + params + REQUEST_KEY);
		if (!want.equalsIgnoreCase(sign)) throw new IllegalArgumentException("签名错误");
		return new Req(method, new JSONObject(Algorithm.DesDecrypt(params, REQUEST_KEY)));
	}

	static String seal(String json, String key) throws Exception {
		return Algorithm.DesEncrypt(URLEncoder.encode(json, "UTF-8"), key);
	}

	// ---------- 回复外形 ----------

	/** Parse.pRegist：顶层 {total, error} */
	static JSONObject r(int total, String error) throws Exception {
		return new JSONObject().put("total", total).put("error", error);
	}

	/** 列表：{"data":[…]}，没有行时为空数组 */
	static JSONObject list(List<JSONObject> rows) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows) a.put(o);
		return new JSONObject().put("data", a);
	}

	/** 单个对象：{"data":[row]}；row 为 null 时 {"data":[]}（客户端当作出错） */
	static JSONObject one(JSONObject row) throws Exception {
		JSONArray a = new JSONArray();
		if (row != null) a.put(row);
		return new JSONObject().put("data", a);
	}

	/** 分页；pageindex 从 1 起 */
	static JSONObject page(List<JSONObject> rows, int pagesize, int pageindex) throws Exception {
		if (pagesize <= 0) pagesize = 10;
		if (pageindex < 1) pageindex = 1;
		int from = Math.min(rows.size(), (pageindex - 1) * pagesize);
		return list(rows.subList(from, Math.min(rows.size(), from + pagesize)));
	}

	/** 由键值对建对象；null 值写成 ""（Android 的 put(k,null) 会删键） */
	static JSONObject o(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}
}
