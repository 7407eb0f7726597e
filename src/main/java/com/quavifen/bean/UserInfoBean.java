/*
 * User profile holding contact, name, address, integral, frozen and free funds and personal
 * details; mshopid is a string here but an int in UserBean.
 */
package com.quavifen.bean;

public class UserInfoBean {

	public int shopapply;
	public String mobile;
	public String icon;
	public String realname;
	public String username;
	public String linkaddress;
	public String paypwd;
	public int integral;
	public String frostfunds;
	public String funds;
	public String mshopid;
	
	public String email;
	public String qq;
	public String sex;
	public String birthtime;
	public String industry;
	public String area;
	public String idcard;
	
}
