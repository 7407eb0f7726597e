/*
 * Register reply holding an error string and an integer total.
 */
package com.quavifen.bean;

public class RegistBean {

	public String error;
	public int total;
}
