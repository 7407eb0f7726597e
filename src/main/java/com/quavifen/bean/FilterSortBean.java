/*
 * One sort option with an integer id and a display name.
 */
package com.quavifen.bean;

public class FilterSortBean {

	public int id;
	public String name;

}
