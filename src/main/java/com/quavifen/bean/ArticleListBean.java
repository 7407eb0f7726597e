/*
 * Lighter article holder with just the id, name and picture.
 */
package com.quavifen.bean;

public class ArticleListBean {
	public int id;
	public String name;
	public String pic;
}
