/*
 * Holds static values that other classes read and write directly: a points amount, a flag, two
 * activity references and string codes defaulting to "0" or "2".
 */
package com.quavifen.us;

import android.app.Activity;

public class PUBLIC {
	public static double coinuse = 0;// 使用的积分金额

	public static boolean isMoreSendShop = false;// 是否多赠送店家
	public static Activity activity = null;
	public static Activity mainActivity = null;
	public static String mshopid = "0";
	public static String payType = "0";
	public static String shippingPrice = "0";
	public static String supportPayType = "2";

}
