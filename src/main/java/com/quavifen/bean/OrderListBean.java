/*
 * One order summary row: ids, pay code, order time, title and status name.
 */
package com.quavifen.bean;

public class OrderListBean {
	
	public String ordersid;
	public String paycode;
	public String orderstime;
	public String title;   //商品名称
	public String statusname;
	public String eid;
}
