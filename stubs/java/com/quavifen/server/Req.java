// 后台替身（代替 index.aspx 服务端）：一次请求解密后的参数。
// 客户端同一个键有时发字符串、有时发数字，键也可能缺失（null 字符串被 JSONObject 丢掉），这里统一换算。
package com.quavifen.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class Req {
	final String method;
	final JSONObject p;
	byte[] file;	// 上传的文件（multipart 的 userfile 部分），没有则为 null
	String fileName;

	Req(String method, JSONObject p) {
		this.method = method;
		this.p = p;
	}

	/** 文本值；缺失为 ""，数字 3.0 写成 "3" */
	String s(String k) {
		Object v = p.opt(k);
		if (v == null || v == JSONObject.NULL) return "";
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) return Long.toString((long) d);
		}
		return v.toString();
	}

	/** 数值；缺失或不是数字时为 def */
	double d(String k, double def) {
		try {
			String t = s(k).trim();
			return t.isEmpty() ? def : Double.parseDouble(t);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	int i(String k, int def) {
		return (int) d(k, def);
	}

	int i(String k) {
		return i(k, 0);
	}

	boolean has(String k) {
		return !s(k).trim().isEmpty();
	}

	/** 逗号分隔的编号表，如 "3,5" */
	List<String> list(String k) {
		List<String> out = new ArrayList<String>();
		for (String x : s(k).split(",")) {
			if (!x.trim().isEmpty()) out.add(x.trim());
		}
		return out;
	}
}
