/*
 * Holds fixed string constants for payment setup: a partner id, a seller account, a merchant
 * private key and a public key, read directly as static fields of this final class.
 */
package com.quavifen.alipay;

public final class Keys {

	/**
	 * Pid合作伙伴身份
	 */
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	/**
	 * 收款支付宝账号 正式的.
	 */
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";

	/**
	 * 商户私钥，自助生成
	 */
	public static final String PRIVATE = "YOUR_PRIVATE_KEY";

	/**
	 * 支付宝公钥
	 */
	public static final String PUBLIC = 
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC75H8veXlW558boowU6hPkSh8vyyhncx5kXr9S0aOgSHOUN7YV1wcYJUdvtHcYtg/NqHE/hezlIXAxMwypQOzM"
			+ "5DartKgSPk05qs9BgnddLBHnrNNL5rladDC3Qk2NMbyFlImsxZviuTiDsp2KB3sti80+/qe8QVwKZHlqQ/pc4wIDAQAB";

}
