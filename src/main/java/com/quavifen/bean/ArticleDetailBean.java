/*
 * Holds one article's id, name, content, picture and add time.
 */
package com.quavifen.bean;

public class ArticleDetailBean {
	public int id;
	public String name;
	public String content;
	public String pic;
	public String addtime;
}
