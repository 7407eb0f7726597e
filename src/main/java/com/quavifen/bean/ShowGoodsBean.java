/*
 * One shown goods post with title, content, image urls, author and share time.
 */
package com.quavifen.bean;

public class ShowGoodsBean {

	public String title;
	public String content;
	public String[] imgurl;
	public String realname;
	public String shareTime;
}
