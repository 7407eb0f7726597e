// Stand-in for the WeChat SDK's WXAPIFactory: makes IWXAPI handles. There is no WeChat app here, so a
// handle keeps every request it is asked to send in SENT (in order, for a test to read) and reports a
// request as sent when it carries a message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** 已发出的请求（供测试读取） */
	public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	/**
	 * checkSignature and context are ignored, and sendReq returns true without any installed
	 * WeChat app.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, final boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null && id.equals(appId);
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (req == null || req.message == null) return false;
				SENT.add(req);
				return true;
			}
		};
	}
}
