package com.quavifen.bean;

/**
 * Pairs a numeric uid with a string ordersid; key and result go on to QRResultFragment.
 */
public class TwoBean {

	public int uid;
	public String ordersid;
	public int key;// 付款结果：1 成功，0、-1…-6 失败
	public String result;// 加密的 {ordersid,totalmoney,efunds}
}
