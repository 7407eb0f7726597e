/*
 * Area tree node holding an id, a name and a parentID link.
 */
package com.quavifen.bean;

import java.util.ArrayList;

public class AreaBean {

	public int areaID;
	public String areaName;
	public int parentID;
	public String abc;
	/**
	 * Starts as an empty list rather than null, so code can add child areas without a null check.
	 */
	public ArrayList<AreaBean> areaBeans = new ArrayList<>();
}
