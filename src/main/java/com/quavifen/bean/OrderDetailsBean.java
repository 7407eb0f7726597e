/*
 * Full order view holding shop and receiver details, shipping, delivery and payment status,
 * amounts and prices kept as strings, invoice fields and flags, and a list of Orderitem lines.
 * Numeric ids such as statusid, ispayment and isinvoice are ints, while the money values stay
 * strings.
 */
package com.quavifen.bean;

import java.util.ArrayList;

public class OrderDetailsBean {
	public String shopName;

	public String receiveName;
	public String receiveMobilePhone;

	public String shippiing;
	public String deliverTimes;
	public String paytype;
	public int statusid;
	public String statusname;
	public int ispayment;
	public String paycode;
	public String paymoney;

	public String freightPrice;
	public String sendName;
	public String logisticsCompany;

	public String address;

	public String price;
	public String moneyYi;

	public ArrayList<Orderitem> arrayList;
	public String number;
	public String remark;
	public String payname;
	public String invoiceType;
	public String invoicehead;
	public String invoiceContent;
	public String deductionprice;
	public String originPrice;
	public int isinvoice;
	public String mshopid;
	public String pics;

	/**
	 * Inner non-static class, so creating one needs an enclosing order, as in details.new
	 * Orderitem().
	 */
	public class Orderitem {
		public String title;
		public String actualprice;
		public String cid;
		public String goodsNum;
		public String imgurl;
		public String eFunds;
	}

}
