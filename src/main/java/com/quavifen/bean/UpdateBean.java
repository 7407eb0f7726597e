/*
 * Update info: description text, a download url and an int version.
 */
package com.quavifen.bean;

public class UpdateBean {
	
	public String bewrite;
	public String url;
	public int version;
}
