/*
 * One contact name with its phone numbers; the phones list starts as null, not empty.
 */
package com.quavifen.bean;

import java.util.ArrayList;

public class ContactBean {
	
	public String name;
	public ArrayList<String> phones;
}
