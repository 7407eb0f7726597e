/*
 * One money record: order id, amount, note, source, time and funds as strings, with an integer
 * flag.
 */
package com.quavifen.bean;

public class CoinBean {
	
	public String orderid;
	public String money;
	public String note;
	public String source;
	public String time;
	public int flag;					//0体现 1购物  2返利
	public String funds;
}
