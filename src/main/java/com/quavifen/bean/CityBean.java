/*
 * City entry holding an id, a name, an abc string and an integer count.
 */
package com.quavifen.bean;

public class CityBean {

	public int cityid;
	public String name;
	public String abc;
	public int num;

	/**
	 * Builds a new bean and copies all four fields into it; passing null throws a
	 * NullPointerException on the first field read.
	 */
	public static CityBean copy(CityBean oldBean) {
		CityBean newBean = new CityBean();
		newBean.cityid = oldBean.cityid;
		newBean.num = oldBean.num;
		newBean.name = oldBean.name;
		newBean.abc = oldBean.abc;
		return newBean;
	}
}
