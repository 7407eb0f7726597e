/*
 * Static helpers that convert between display units using the current Resources' DisplayMetrics.
 */
package com.quavifen.widget;

import android.content.Context;

/**
 * 尺寸单位换算，按屏幕的 density / scaledDensity 计算。
 */
public class DisplayUtil {

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, which
		// becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp 转 dp：先按字体缩放换成 px，再按密度换回 dp
	 */
	public static int sp2dp(Context context, int spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		float scale = context.getResources().getDisplayMetrics().density;
		// When the font scale equals the density, the result is spValue itself.
		return (int) (spValue * fontScale / scale + 0.5f);
	}
}
