// Stand-in for the WeChat SDK's IWXAPI: the app's handle for sending messages to WeChat. Made by
// WXAPIFactory; see there for what the stand-in does with a request.
package com.tencent.mm.sdk.openapi;

/**
 * Declares only registerApp and sendReq; the real IWXAPI has more, such as isWXAppInstalled and
 * handleIntent.
 */
public interface IWXAPI {

	/** 向微信登记应用的AppID */
	boolean registerApp(String appId);

	/** 发送请求，发出返回true */
	boolean sendReq(SendMessageToWX.Req req);
}
