/*
 * Price totals reply: status and msg, then fee, weight, eFunds and price totals as doubles.
 */
package com.quavifen.bean;

public class TotalPriceBean {
	
	public int status;
	public String msg;
	public double totalFee;
	public double totalWeight;
	public double totaleFunds;
	public double totalPrice;
	
}
