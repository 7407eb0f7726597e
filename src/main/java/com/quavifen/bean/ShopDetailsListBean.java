/*
 * One goods row in a shop listing, with names, begin and end times, rebate, price and pictures,
 * all as strings.
 */
package com.quavifen.bean;

public class ShopDetailsListBean {
	
	public String id;              //商品id
	public String msid;            //店铺id
	public String endtime;
	public String name;
	public String eFunds;
	public String begintime;
	public String mshopname;
	public String rebate;
	public String salePirce;
	public String pics;
	public String taxis;
	
}
