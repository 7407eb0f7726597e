// 后台替身：代替应用的服务端（index.aspx 接口、百度 IP 定位、图片与更新包下载），
// 用 JDK 的 com.sun.net.httpserver 只在 127.0.0.1 上服务，数据来自 stubs/data/seed.json，状态只在内存里。
// 测试和手机控制台在 UrlAddr 类加载前调用 Backend.start()；单独运行：main。
package com.quavifen.server;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public final class Backend {
	interface Call {
		Object run(Store db, Req r) throws Exception;
	}

	private static final Map<String, Call> CALLS = new HashMap<String, Call>();
	static {
		Areas.add(CALLS);
		Shops.add(CALLS);
		Goods.add(CALLS);
		Users.add(CALLS);
		Member.add(CALLS);
		Collects.add(CALLS);
		Checkout.add(CALLS);
		Orders.add(CALLS);
		AfterSale.add(CALLS);
		Offline.add(CALLS);
		Content.add(CALLS);
	}

	private static HttpServer server;
	private static Store db;
	private static String url;

	/**
	 * 每个 JVM 只启动一次：端口取系统属性 quavifen.port，否则找一个空闲端口；
	 * 设好 quavifen.server / quavifen.location 两个系统属性，返回接口地址。
	 * 数据目录取系统属性 quavifen.data，默认 stubs/data（相对于工程目录）。
	 */
	public static synchronized String start() {
		if (url != null) return url;
		try {
			final int port = Integer.getInteger("quavifen.port", 0);
			// 在守护线程里建服务器，它的派发线程随之是守护线程，不会拖住 JVM 退出
			final Exception[] err = new Exception[1];
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
						server.createContext("/", Backend::serve);
						server.start();
					} catch (Exception e) {
						err[0] = e;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			t.join();
			if (err[0] != null) throw err[0];
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			db = new Store(new File(System.getProperty("quavifen.data", "stubs/data")), base);
			url = base + "index.aspx";
			System.setProperty("quavifen.server", url);
			System.setProperty("quavifen.location", base + "location/ip");
			return url;
		} catch (Exception e) {
			if (server != null) server.stop(0);
			throw new IllegalStateException("后台替身启动失败", e);
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println("后台替身已启动：" + start());
		Thread.sleep(Long.MAX_VALUE);
	}

	/** 支付替身：set.mobile.gotopay 永远答“未支付”，只有测试自己调用这里才把待付款订单记为已付款 */
	public static boolean markPaid(String ordersid) {
		start();
		synchronized (db) {
			try {
				return Checkout.markPaid(db, ordersid);
			} catch (Exception e) {
				return false;
			}
		}
	}

	/** 短信替身：发给这个号码、还没用掉的验证码（测试像用户看短信一样读它），没有则为 null */
	public static String sms(String phone) {
		start();
		synchronized (db) {
			return db.codes.get(phone);
		}
	}

	/** 测试看后台状态用：Store 里某张表（如 devices、orders）的一份拷贝 */
	@SuppressWarnings("unchecked")
	public static java.util.List<JSONObject> table(String name) throws Exception {
		start();
		synchronized (db) {
			return new java.util.ArrayList<JSONObject>((java.util.List<JSONObject>) Store.class.getDeclaredField(name).get(db));
		}
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "text/plain; charset=UTF-8";
			int code = 200;
			if (path.endsWith("/index.aspx")) {
				body = api(ex).getBytes("UTF-8");
			} else if (path.equals("/location/ip")) {
				body = Areas.location(db).toString().getBytes("UTF-8");
				type = "application/json; charset=UTF-8";
			} else {
				body = StaticFiles.get(db, path);
				type = StaticFiles.type(path);
				if (body == null) {
					code = 404;
					body = "not found".getBytes("UTF-8");
					type = "text/plain; charset=UTF-8";
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	/** index.aspx：解请求、找方法、加密回复；出错也回加密的 {total:0,error}（否则客户端当网络错误） */
	private static String api(HttpExchange ex) throws Exception {
		String key = Wire.REPLY_KEY;
		Object reply;
		synchronized (db) {
			try {
				Req r = Wire.request(Wire.query(ex.getRequestURI().getRawQuery()));
				// 照片上传：晒单（uid 0）用 "YOUR_DES_KEY" 解密回复，申请开店（申请人 uid）用 "DES_KEY_PLACEHOLDER"
				if (r.method.equals("set.user.photo")) key = r.i("uid") == 0 ? Wire.UPLOAD_KEY : Wire.QR_KEY;
				if (ex.getRequestMethod().equals("POST")) {
					StaticFiles.Part p = StaticFiles.part(ex, "userfile");
					if (p != null) {
						r.file = p.data;
						r.fileName = p.name;
					}
				}
				Call c = CALLS.get(r.method);
				reply = c == null ? Wire.r(0, "未知的接口：" + r.method) : c.run(db, r);
				if (Boolean.getBoolean("quavifen.log")) System.out.println("[backend] " + r.method + " " + r.p + " -> " + reply);
			} catch (Exception e) {
				if (Boolean.getBoolean("quavifen.log")) e.printStackTrace();
				reply = Wire.r(0, "请求出错：" + e.getMessage());
			}
		}
		return Wire.seal(reply.toString(), key);
	}
}
