// Stand-in for the WeChat SDK's WXMediaMessage: a message to share (title, description, thumbnail bytes)
// wrapping one media object such as a web page.
package com.tencent.mm.sdk.openapi;

/**
 * The real IMediaObject declares methods and the real WXMediaMessage also has a no-argument
 * constructor; this stub has neither.
 */
public class WXMediaMessage {

	/** 消息里可以放的媒体对象 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
