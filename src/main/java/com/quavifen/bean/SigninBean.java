/*
 * Sign-in data: signnum and issignin, both kept as strings.
 */
package com.quavifen.bean;

public class SigninBean {

	public String signnum;
	public String issignin;
	
}
