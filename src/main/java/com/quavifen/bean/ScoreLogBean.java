/*
 * Has the same fields as CoinBean, except that flag is a string here, plus an extra integral
 * field.
 */
package com.quavifen.bean;

public class ScoreLogBean {
	public String orderid;
	public String money;
	public String note;
	public String source;
	public String time;
	public String flag;		//0体现 1购物  2返利
	public String funds;
	public String integral;
}
