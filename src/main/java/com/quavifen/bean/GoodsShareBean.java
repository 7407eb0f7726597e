/*
 * One shared goods post, a GoodsBean with title, author, time and share id.
 */
package com.quavifen.bean;

public class GoodsShareBean extends GoodsBean {

	public String title;
	public String realname;
	public String shareTime;
	public String shareid;
}
