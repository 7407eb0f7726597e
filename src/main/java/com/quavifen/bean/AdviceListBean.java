/*
 * Public-field holder for one advice record, with message, sender name and phone, state, admin
 * remark and times.
 */
package com.quavifen.bean;

public class AdviceListBean {
	public int aid;
	public String message;
	public String realname;
	public String telphone;
	public int state;
	public String adminremark;
	public String hour;
	public String admintime;
}
