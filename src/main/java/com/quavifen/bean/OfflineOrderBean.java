/*
 * One offline order: an id, an integer status, a price string and a twopic string.
 */
package com.quavifen.bean;

public class OfflineOrderBean {

	public String orderid;
	public int status;
	public String oprice;
	public String twopic;
}
