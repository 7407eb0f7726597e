/*
 * Holds a single url string and no other data.
 */
package com.quavifen.bean;

public class InviterBean {

	public String url;
	
}
