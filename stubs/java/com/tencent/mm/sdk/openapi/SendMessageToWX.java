// Stand-in for the WeChat SDK's SendMessageToWX: holds the Req type the app fills to share a message.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/**
	 * Lacks the real Req's scene field, which chooses whether to share to a chat or to the
	 * timeline.
	 */
	public static class Req {
		/** 请求的唯一标识 */
		public String transaction;
		public WXMediaMessage message;
	}
}
