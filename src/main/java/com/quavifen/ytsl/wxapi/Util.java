/*
 * Helpers for WeChat sharing. bmpToByteArray encodes a Bitmap as PNG bytes for use as a thumbnail.
 */
package com.quavifen.ytsl.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具方法。
 */
public class Util {

	/**
	 * 把图片压成 PNG 字节数组作为分享缩略图；图片为 null（文件读不出）时返回 null，即不带缩略图。
	 * @param needRecycle 压缩后是否回收图片
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value 100.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled only after compress has read its pixels; when needRecycle is
			// true the caller must not draw it again.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
