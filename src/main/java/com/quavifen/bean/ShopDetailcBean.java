/*
 * Detailed shop record that lists the same kinds of shop fields as ShopListBean, but here ids,
 * star level, discount, area ids and counts are strings. Distance stays an int and lng and lat
 * stay doubles, and the class is Serializable with a fixed version id.
 */
package com.quavifen.bean;

import java.io.Serializable;

public class ShopDetailcBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int distance;

	public String id;
	public String bewrite;
	public String name;
	public String sid;
	public String classname;
	public String classid;
	public String classname2;
	public String starlevel;
	public String address;
	public String tel;
	public String pics;
	public String picdomain;
	public String discountrate;
	public String shopurl;
	public String areaid1;
	public String areaid2;
	public String areaid1name;
	public String areaid2name;
	public String renqi;
	public String allowcontract;
	public double lng;
	public double lat;
	public String endtime;
	public String taxis;
	public String info;

}
