/*
 * Carries one saved delivery address: receiver name, mobile and phone numbers, province, city and
 * county names with their ids, postal code, street text and a default flag, and it is Serializable
 * with a fixed serialVersionUID.
 */
package com.quavifen.bean;

import java.io.Serializable;

public class AddressBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int uaid;
	public int uid;
	public String receivename;
	public String province;
	public String provinceid;
	public String city;
	public String cityid;
	public String county;
	public String countyid;
	public String postalcode;
	public String address;
	public String mobilephone;
	public String phone;
	public boolean iddefault;
}
