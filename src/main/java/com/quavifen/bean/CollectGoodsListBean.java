/*
 * One favorited goods row: record and goods ids, name, image, a follow flag and two price strings.
 */
package com.quavifen.bean;

public class CollectGoodsListBean {
	
	public String cid;				//收藏记录id
	public String id;               //商品id
	public String name;
	public String imgurl;
	public boolean issubscription;  //是否关注
	public String eFunds;
	public String salePirce;
	
}
