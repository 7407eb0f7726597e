/*
 * One shop's group in the cart: shop name, discount, id and info, with lists of ids and goods ids
 * and a list of GoodsDetailsBean items, which are Serializable too.
 */
package com.quavifen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopcarBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<Integer> id;
	public ArrayList<String> goods_id;
	public String shop_name;
	public String shop_discount;
	public String shop_id; // 店铺ID
	public String shop_info;

	public ArrayList<GoodsDetailsBean> goods;
}
