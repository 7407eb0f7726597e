// Stand-in for the WeChat SDK's WXWebpageObject: a web page link to put in a WXMediaMessage.
package com.tencent.mm.sdk.openapi;

/**
 * The real class also has a constructor that takes the URL.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
