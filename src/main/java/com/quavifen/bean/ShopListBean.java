/*
 * Shop list row with the same fields as NearbyListBean except goodsCount, and with discountrate as
 * an int here instead of a double.
 */
package com.quavifen.bean;

public class ShopListBean {

	public int id;
	public String name;
	public int sid;
	public String classname;
	public int classid;
	public String classname2;
	public String subname;
	public int starlevel;
	public String address;
	public String tel;
	public int discountrate;
	public int areaid1;
	public String areaid1name;
	public int areaid2;
	public String areaid2name;
	public String pics;
	public String picdomain;
	public int renqi;
	public int allowcontract;
	public double lng;
	public double lat;
	public String endtime;
	public int taxis;
	public int distance;
}
