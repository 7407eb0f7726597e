// 后台替身（代替服务端的线下扫码订单接口）：商家开线下订单并得到付款二维码（zxing 生成的真 PNG），
// 顾客扫码确认（update.mobile.twoorder）。二维码内容就是订单的付款口令 para。
package com.quavifen.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

final class Offline {
	private static final Random RANDOM = new Random();

	static void add(Map<String, Backend.Call> m) {
		m.put("get.mobile.twoorder", Offline::create);
		m.put("update.mobile.twoorder", Offline::scan);
	}

	/** width×width 像素的二维码 PNG */
	static byte[] qr(String text, int width) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 商家开单：顾客 username，总额 oprice = 易币 funds + 在线付 paymoney；出错时 {"data":[],error} */
	static Object create(Store db, Req r) throws Exception {
		JSONObject shop = db.shop(r.s("mshopid")), u = Users.byName(db, r.s("username").trim());
		double price = r.d("oprice", 0), funds = r.d("funds", 0), pay = r.d("paymoney", 0);
		String error = shop == null ? "只有商家才能开线下订单" : u == null ? "顾客账号不存在"
				: price <= 0 || funds < 0 || pay < 0 ? "金额不对" : Math.abs(funds + pay - price) > 0.005 ? "易币与在线支付之和须等于订单金额" : null;
		if (error != null) return Wire.one(null).put("error", error);
		String id = db.newOrderId(), token = String.format(Locale.ROOT, "%016x", RANDOM.nextLong());
		db.orders.add(Wire.o("ordersid", id, "uid", u.getInt("uid"), "shopid", shop.getInt("id"), "kind", "offline",
				"status", 1, "ispayment", 0, "paytype", "0", "paycode", "offline", "payname", "到店扫码支付", "sendtype", "0",
				"shipping", "到店消费", "items", new JSONArray(), "number", 0, "originprice", price, "price", price, "freight", 0,
				"moneyyi", 0, "deduction", Store.round2(funds), "paymoney", Store.round2(pay), "isinvoice", 0,
				"comment", r.s("remark"), "receivename", Goods.name(db, u.getInt("uid")), "receivemobile", u.optString("mobile"),
				"address", shop.optString("address"), "remark", r.s("remark"), "eid", "0", "cityid", r.i("cityid"),
				"token", token, "confirmed", false, "created", Store.now()));
		int width = Math.max(100, Math.min(1000, r.i("width", 300)));
		String pic = StaticFiles.put(db, "qr", id + ".png", qr(token, width));
		return Wire.one(Wire.o("oprice", Store.money(price), "orderid", id, "status", 1, "twopic", pic));
	}

	/**
	 * 顾客扫码付款：para 为二维码内容，omshopid 为顾客自己的店铺（0 为不是商家）。key（对应 QR_1..QR_6）：
	 * 1 成功；0 没有参数；-1 订单不存在；-2 已支付（已处理）；-3 不是开给你的订单；-4 易币不足；
	 * -5 不能付自己店铺的订单；-6 订单已失效（已关闭）。成功时扣掉易币部分；在线部分为 0 时订单完成，
	 * 否则等待付款（支付替身不收钱）。result = DES(URL 编码的 {ordersid,totalmoney,efunds}, "DES_KEY_PLACEHOLDER")，
	 * 供 QRResultFragment。
	 */
	static Object scan(Store db, Req r) throws Exception {
		int uid = r.i("uid"), key;
		JSONObject o = r.has("para") ? Store.find(db.orders, "token", r.s("para").trim()) : null;
		JSONObject u = db.user(uid);
		if (!r.has("para")) key = 0;
		else if (o == null) key = -1;
		else if (o.getInt("status") == 6) key = -6;
		else if (o.optBoolean("confirmed") || o.getInt("status") != 1) key = -2;
		else if (u == null || o.getInt("uid") != uid) key = -3;
		else if (u.optDouble("funds", 0) < o.getDouble("deduction")) key = -4;
		else if (r.i("omshopid") > 0 && r.i("omshopid") == o.getInt("shopid")) key = -5;
		else key = 1;
		String[] msgs = { "订单不存在", "该订单已支付", "该订单不属于您", "易币余额不足", "不能支付自己店铺的订单", "订单已失效" };
		String msg = key == 0 ? "缺少二维码内容" : key < 0 ? msgs[-key - 1] : "";
		if (key == 1) {
			o.put("confirmed", true);
			if (o.getDouble("deduction") > 0) {
				db.addLedger(u, "coin", -o.getDouble("deduction"), "线下订单" + o.getString("ordersid") + "易币支付", 1, "线下消费", o.getString("ordersid"));
			}
			if (o.getDouble("paymoney") == 0) o.put("status", 5).put("ispayment", 1);
			msg = o.getDouble("paymoney") == 0 ? "支付成功" : "易币已支付，还需在线支付" + Store.money(o.getDouble("paymoney")) + "元";
		}
		JSONObject reply = Wire.r(key, msg).put("key", key).put("ordersid", o == null ? "" : o.getString("ordersid")).put("uid", uid);
		if (o != null) {
			reply.put("result", Wire.seal(Wire.o("ordersid", o.getString("ordersid"), "totalmoney", o.getDouble("price"),
					"efunds", o.getDouble("deduction")).toString(), Wire.QR_KEY));
		}
		return reply;
	}
}
