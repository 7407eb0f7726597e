/*
 * Reply to an order submission, holding an int status, a message and a string array.
 */
package com.quavifen.bean;

import java.io.Serializable;

public class SendOrderResponseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public int status;
	public String msg;
	public String[] strings;
}
