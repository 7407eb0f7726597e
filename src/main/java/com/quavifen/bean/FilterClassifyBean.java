/*
 * Category node for filters, with an id, a name, a count, an icon and a child list that starts
 * empty.
 */
package com.quavifen.bean;

import java.util.ArrayList;

public class FilterClassifyBean {

	public int id;
	public String name;
	public int num;
	public ArrayList<FilterClassifyBean> filterClassifyBeans = new ArrayList<FilterClassifyBean>();
	public String icon;
	
	/**
	 * Copies id, name, num and icon, but the copy keeps its own fresh empty child list, so the
	 * source's children are not carried over.
	 */
	public static FilterClassifyBean copy(FilterClassifyBean oldBean){
		FilterClassifyBean newBean = new FilterClassifyBean();
		newBean.id = oldBean.id;
		newBean.name = oldBean.name;
		newBean.num = oldBean.num;
		newBean.icon = oldBean.icon;
		return newBean;
	}
}
