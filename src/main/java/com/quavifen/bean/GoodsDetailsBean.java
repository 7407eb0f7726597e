/*
 * Full goods record with images, description, stock, count, prices, rebate and rate values, and a
 * json string. Its property list has two levels: each GoodsPropertyBean names a property group and
 * holds a list of PropertyBean options. All three classes are Serializable with fixed
 * serialVersionUIDs, so an object of this class serializes together with its nested property
 * objects.
 */
package com.quavifen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String goodsurl;

	public double rebate;
	public String[] ImgUrl;
	public double magnification;
	public double ranglirate;
	public String Description;
	public int num;
	public int Stock;
	public String Name;
	public String eFunds;
	public String GroupPrice;
	public ArrayList<GoodsPropertyBean> goodsproperty;
	public String json;

	/**
	 * Static nested class, so it can be created without an outer GoodsDetailsBean; holds a group
	 * name, an int sku_position and its option list.
	 */
	public static class GoodsPropertyBean implements Serializable {

		private static final long serialVersionUID = 1L;

		public int sku_position;
		public ArrayList<PropertyBean> goodsproperty;
		public String shoppropertyname;
	}

	/**
	 * One option under a property group, with value, price, sku and ciaid strings.
	 */
	public static class PropertyBean implements Serializable {

		private static final long serialVersionUID = 1L;

		public String value;
		public String price;
		public String sku;
		public String ciaid;
	}

}
