/*
 * Row for a nearby shop: ids and class names, subname, star level, address and phone, a double
 * discount rate, two area levels with names, picture fields, a popularity count, a contract flag,
 * lng and lat coordinates, end time, sort value, integer distance and a goods count string.
 */
package com.quavifen.bean;

public class NearbyListBean {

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
	public double discountrate;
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
	public String goodsCount;
}
