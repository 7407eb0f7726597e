/*
 * One goods comment, a GoodsBean with author name, text and release time.
 */
package com.quavifen.bean;

public class GoodsCommentBean extends GoodsBean {

	public String realname;
	public String content;
	public String releasedtime;
}
