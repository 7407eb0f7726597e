/*
 * One favorited shop row with ids, name, phone, address, picture and a follow flag.
 */
package com.quavifen.bean;

public class CollectShopListBean {
	
	public String sid;
	public String id;
	public String name;
	public String tel;
	public String address;
	public String pic;
	public boolean issubscription;
	
}
