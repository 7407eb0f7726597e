package com.quavifen.bean;

/**
 * Pairs a numeric uid with a string ordersid.
 */
public class TwoBean {

	public int uid;
	public String ordersid;
}
