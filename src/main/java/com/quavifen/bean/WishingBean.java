/*
 * One wish entry made of a shop string and its content.
 */
package com.quavifen.bean;

public class WishingBean {

	public String shop;
	public String content;
}
