/*
 * Parameters for submitting an order: prices, receiver, address, invoice, payment, shipping and
 * goods fields. The text and price fields are strings, while the receiver city and area ids,
 * count, pid, province id, uid and city id are ints.
 */
package com.quavifen.bean;

public class SendOrderParam {

	public String shippingPrice;
	public String prcode;
	public String isUserPay;
	public String goodtype;
	public String grouppids;
	public String isinvoice;
	public String invoiceContent;
	public String comment;
	public String totalPrice;
	public String mobile;
	public String province;
	public String city;
	public String county;
	public String invoicehead;
	public String payType;
	public String addresss;
	public String devliverInfo;
	public String shipType;
	public String mobilephome;
	public String postAlcode;
	public String phone;
	public String ids;
	public String attr;
	public String payeFunds;
	public String price;
	public String buyPrice;
	public String receviceName;
	
	/**
	 * These ints default to 0 until they are set, while the strings above default to null.
	 */
	public int receCityID;
	public int recviceAreaID;
	public int count;
	public int pid;
	public int provinceId;
	public int uid;
	public int cityID;
	
}
