/*
 * User summary with uid, names, icon, status and message, collection, order, trade, arrival and
 * return counts, integral and wish states with a wish count, pay password, funds, and int shop id
 * and apply fields.
 */
package com.quavifen.bean;

public class UserBean {

	public int uid;
	public String username;
	public String realname;
	public String icon;
	public String msg;
	public int status;
	public int collectionNum;
	public int ordernum;
	public int tradeordernum;
	public int arrivalodernum;
	public int returnordernum;
	public int Integral;			//兑换会员之心用的积分   状态
	public int wishin;				//心愿 状态
	public String paypwd;
	public String funds;
	public int wishinNum;   //心愿中数量 
	
	public int mshopid;
	public int shopapply;
}
