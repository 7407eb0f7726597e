/*
 * Turns JSON response text into bean objects and lists, with one static method per response shape.
 * The class keeps no state of its own; it only writes into App, where ParseLocation sets App.msg
 * and sundrynum updates the user object held by App. Most methods read a top-level object whose
 * "data" key holds an array, and take either every element or only the first. parseOrderMsg reads
 * a bare array, and pRegist and pTwo read top-level keys. Nearly every method catches any
 * exception and returns null, so callers must check for null; pOrderDetails and sundrynum handle
 * failure differently.
 */
package com.quavifen.util;

import android.text.TextUtils;
import android.util.Log;

import com.quavifen.bean.AddressBean;
import com.quavifen.bean.AdviceListBean;
import com.quavifen.bean.AreaBean;
import com.quavifen.bean.ArticleDetailBean;
import com.quavifen.bean.ArticleListBean;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.CoinBean;
import com.quavifen.bean.CollectGoodsListBean;
import com.quavifen.bean.CollectShopListBean;
import com.quavifen.bean.FilterClassifyBean;
import com.quavifen.bean.GoodsCommentBean;
import com.quavifen.bean.GoodsDetailsBean;
import com.quavifen.bean.GoodsShareBean;
import com.quavifen.bean.InviterBean;
import com.quavifen.bean.NearbyListBean;
import com.quavifen.bean.OfflineOrderBean;
import com.quavifen.bean.OrderDetailsBean;
import com.quavifen.bean.OrderListBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.bean.ScoreBean;
import com.quavifen.bean.SendModeBean;
import com.quavifen.bean.SendOrderResponseBean;
import com.quavifen.bean.ShopDetailcBean;
import com.quavifen.bean.ShopDetailsListBean;
import com.quavifen.bean.ShopListBean;
import com.quavifen.bean.ShowGoodsBean;
import com.quavifen.bean.SigninBean;
import com.quavifen.bean.TotalPriceBean;
import com.quavifen.bean.TwoBean;
import com.quavifen.bean.UpdateBean;
import com.quavifen.bean.UserBean;
import com.quavifen.bean.UserInfoBean;
import com.quavifen.bean.WishingBean;
import com.quavifen.ytsl.App;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method is static and builds new beans from its string argument, and no method reads
 * another's result, so they can be called in any order.
 */
public class Parse {
    private static final String Tag="Parse";
	/**
	 * 定位信息解析
	 * @param result :json数据
	 * @return 成功则返回城市，失败则返回空
	 */
    public static  String ParseLocation(String result){
   	    // Stays null if either parse fails, so callers get null both for malformed text and for a
   	    // missing content, address_detail or city key.
   	    String city = null;
		try {
			// App.msg is written before the city lookup, so a response that has content but no
			// address_detail still updates App.msg while the method returns null. The text is
			// parsed once for each statement.
			App.msg=new JSONObject(result).getJSONObject("content").toString();
		   city = new JSONObject(result).getJSONObject("content").getJSONObject("address_detail").getString("city");
		} catch (Exception e) {
            // The failure is logged with its stack trace and the method returns null, as it would
            // for a missing city.
            Log.e("Parse", "定位信息解析失败", e);
		}		
    	return city;    
    }
    
    /**
	 * 城市列表解析
	 * @param result :json数据
	 * @return 成功则返回城市列表，失败则返回空
	 */
    public static ArrayList<CityBean> parseCityList(String result){
    	// Created before parsing so that an empty data array gives an empty list rather than null.
    	ArrayList<CityBean> list = new ArrayList<CityBean>();
    	try {
        	// Expects {"data":[...]}. A missing data key or a non-array value throws, and the
        	// method returns null.
        	JSONArray array = new JSONObject(result).getJSONArray("data");
        	for (int i = 0; i < array.length(); i++) {
        		JSONObject object = array.getJSONObject(i);
        		CityBean bean = new CityBean();
        		// getInt accepts a JSON number or numeric text. A non-numeric id or num throws,
        		// and one bad element discards the whole list.
        		bean.cityid = object.getInt("id");
        		bean.num = object.getInt("num");
        		bean.name = object.getString("name");
        		bean.abc = object.getString("abc");
        		list.add(bean);
        	}
    	} catch (Exception e) {
    		// All-or-nothing: elements already added are dropped, so callers get null, never a
    		// partial list.
    		list = null;
            Log.e("Parse", "城市列表解析失败", e);
		}
    	return list;
    }
	
	/**
	 * 商家列表解析
	 * @param result : json 数据
	 */
	public static ArrayList<ShopListBean> pShopList(String result){
		ArrayList<ShopListBean> list = new ArrayList<ShopListBean>();
		try {
        	// Same {"data":[...]} shape as parseCityList. Each element needs name, id and pics,
        	// and id must be integral.
        	JSONArray array = new JSONObject(result).getJSONArray("data");
        	for (int i = 0; i < array.length(); i++) {
        		JSONObject object = array.getJSONObject(i);
        		ShopListBean bean = new ShopListBean();
        		bean.name = object.getString("name");
        		bean.id = object.getInt("id");
        		bean.pics = object.getString("pics");
        		list.add(bean);
        	}
    	} catch (Exception e) {
    		// This failure is not logged, unlike in parseCityList, so a null from here leaves no
    		// trace in logcat.
    		list = null;
    	}
		return list;
	}
	
	
	
	 /**
	  * Uses the same all-or-nothing list pattern: each data element must carry name, id, num and
	  * icon, and id and num must be integral, or the result is null.
	  */
	 public static ArrayList<FilterClassifyBean> pShopClassifyList(String result){
	    	ArrayList<FilterClassifyBean> list = new ArrayList<FilterClassifyBean>();
	    	try {
	        	JSONArray array = new JSONObject(result).getJSONArray("data");
	        	for (int i = 0; i < array.length(); i++) {
	        		JSONObject object = array.getJSONObject(i);
	        		FilterClassifyBean bean = new FilterClassifyBean();
	        		bean.name = object.getString("name");
	        		bean.id = object.getInt("id");
	        		bean.num = object.getInt("num");
	        		bean.icon = object.getString("icon");
	        		list.add(bean);
	        	}
	    	} catch (Exception e) {
	    		list = null;
			}
	    	return list;
	    }
	
	/**
	 *成功资讯列表
	 * @param result json数据
	 * @return 成功返回数据，失败返回null
	 */
	public static ArrayList<ArticleListBean> pArticleList(String result){
		ArrayList<ArticleListBean> list = new ArrayList<ArticleListBean>();
	    try {
	    	// An empty data array gives an empty list. A missing name, id or pic in any element
	    	// gives null.
	    	JSONArray array = new JSONObject(result).getJSONArray("data");
	    	for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ArticleListBean listBean = new ArticleListBean();
				listBean.name = object.getString("name");
				listBean.id = object.getInt("id");
				listBean.pic = object.getString("pic");
				list.add(listBean);
			}
	    } catch (Exception e) {
			list = null;
		}
	    return list;
	}
	
	/**
	 * 解析资讯详情
	 * @param result :json数据
	 * @return 成功返回ArticleDetailBean,否则返回null
	 */
	public static ArticleDetailBean pArticleDetail(String result){
	    ArticleDetailBean bean = new ArticleDetailBean();
	    try {
	    	JSONArray array = new JSONObject(result).getJSONArray("data");
	    	// Only the first element is read, and any extra elements are ignored. An empty data
	    	// array throws here, so the method returns null.
	    	JSONObject object = array.getJSONObject(0);
            bean.content = object.getString("content");
            bean.name = object.getString("name");
            bean.addtime = object.getString("addtime");
            bean.pic = object.getString("pic");
            // An empty reshopid becomes -1 instead of reaching getInt, which throws on empty text
            // and would null the whole bean. For example, "" gives -1 and "42" gives 42.
            bean.id = TextUtils.isEmpty(object.getString("reshopid"))? -1:object.getInt("reshopid");
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 解析注册信息
	 * @param result :json数据
	 * @return 成功返回RegistBean,否则返回null
	 */
	public static RegistBean pRegist(String result){
		RegistBean bean = new RegistBean();
		try {
			// Reads total and error from the top level of the response, not from a data array.
			JSONObject object = new JSONObject(result);
			bean.total = object.getInt("total");
			bean.error = object.getString("error");
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
	/**
	 * 解析登陆信息
	 * @param result:json数据
	 * @return 成功返回UserBean,失败返回null
	 */
	public static UserBean pLogin(String result){
		UserBean bean = new UserBean();
		try {
			// Login data comes as the first element of the data array. An empty array throws, and
			// the method returns null.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
	        // status and msg are read for every response. The other fields are read only when
	        // status is 1, so any other status returns a bean with just these two set, not null.
	        bean.status = object.getInt("status");
	        bean.msg =object.getString("msg");
	        if (bean.status == 1) {
	        	bean.paypwd = object.getString("paypwd");
	        	// uid, Integral and mshopid all use the same guard: empty text gives -1 rather
	        	// than an exception.
	        	bean.uid = TextUtils.isEmpty(object.getString("uid"))? -1:object.getInt("uid");
	        	bean.Integral = TextUtils.isEmpty(object.getString("Integral"))? -1: object.getInt("Integral");
	        	bean.username=object.getString("username");
	        	bean.realname = object.getString("realname");
	        	bean.icon= object.getString("icon");
	        	// Formats to two decimals, so 12.5 becomes "12.50", always with a decimal point:
	        	// the member page reads it back as a number.
	        	bean.funds=String.format(Locale.CHINA, "%.2f", object.getDouble("funds"));
	        	bean.mshopid = TextUtils.isEmpty(object.getString("mshopid"))? -1: object.getInt("mshopid");
	        	// shopapply has no empty-text guard, so an empty value here throws and the whole
	        	// bean becomes null.
	        	bean.shopapply = object.getInt("shopapply");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 解析我的主页信息
	 * @param result:json数据
	 * @return 成功返回true,否则返回false
	 */
	public static boolean sundrynum(String result){
		// Stays true unless a step below throws.
		boolean flag = true; 
		try {
			JSONArray data = new JSONObject(result).getJSONArray("data");
			JSONObject object = data.getJSONObject(0);
			// No new bean is made: the counts are written into the user object held by App, and
			// the caller gets only the success flag. A null user, a missing key or a non-integer
			// value makes the method return false. Counts written before the failing key stay
			// written.
			UserBean bean=App.getInstance().getUser_2();
			bean.wishinNum = object.getInt("wishinNum");
			bean.wishin=object.getInt("wishin");
			bean.collectionNum = object.getInt("collectionNum");
			bean.ordernum = object.getInt("ordernum");
			bean.arrivalodernum = object.getInt("arrivalodernum");
			bean.returnordernum = object.getInt("returnordernum");
			bean.tradeordernum=object.getInt("tradeordernum");
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 我的服务列表解析
	 * @param result:json数据
	 * @return 成功返回List对象,失败返回null
	 */
	public static ArrayList<AdviceListBean> pAdviveList(String result){
		ArrayList<AdviceListBean> list = new ArrayList<AdviceListBean>();
		try {
			JSONObject object = new JSONObject(result);
			// Each element must carry all eight keys, and aid and state must be integral, or the
			// whole list becomes null.
			JSONArray array = object.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				AdviceListBean bean=new AdviceListBean();
				JSONObject obj = array.getJSONObject(i);
				bean.aid = obj.getInt("aid");
				bean.realname = obj.getString("realname");
				bean.telphone = obj.getString("telphone");
				bean.state = obj.getInt("state");
				bean.message = obj.getString("message");
				bean.hour = obj.getString("hour");
				bean.adminremark = obj.getString("adminremark");
				bean.admintime = obj.getString("admintime");
				list.add(bean);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * 解析附近商家列表
	 * @param result :json数据
	 * @return 成功返回NearbyListBean列表,失败返回null
	 */
	public static ArrayList<NearbyListBean> pNearbyList(String result){
		ArrayList<NearbyListBean> beans = new ArrayList<NearbyListBean>();
		try {
			JSONObject object = new JSONObject(result);
			// Every one of the twenty-five keys below is required in every element. One missing
			// key or non-numeric value in any element nulls the whole list.
			JSONArray array = object.getJSONArray("data");
			
			for (int i = 0; i < array.length(); i++) {
				NearbyListBean bean = new NearbyListBean();
				JSONObject obj = array.getJSONObject(i);
				bean.id = obj.getInt("id");
				bean.name = obj.getString("name");
				bean.subname = obj.getString("subname");
				bean.classid = obj.getInt("classid");
				bean.classname = obj.getString("classname");
				bean.sid = obj.getInt("sid");
				bean.classname2 = obj.getString("classname2");
				bean.areaid1 = obj.getInt("areaid1");
				bean.areaid1name = obj.getString("areaid1name");
				bean.areaid2 = obj.getInt("areaid2");
				bean.areaid2name = obj.getString("areaid2name");
				bean.address = obj.getString("address");
				bean.allowcontract = obj.getInt("allowcontract");
				// discountrate, lng and lat are read as doubles. distance goes through getInt,
				// which truncates a fractional number, so 12.7 becomes 12.
				bean.discountrate = obj.getDouble("discountrate");
				bean.starlevel = obj.getInt("starlevel");
				bean.renqi = obj.getInt("renqi");
				bean.tel = obj.getString("tel");
				bean.pics = obj.getString("pics");
				bean.picdomain = obj.getString("picdomain");
				bean.endtime = obj.getString("endtime");
				// goodsCount is kept as text while the other counts go through getInt.
				bean.goodsCount = obj.getString("goodsCount");
				bean.taxis = obj.getInt("taxis");
				bean.lng = obj.getDouble("lng");
				bean.lat = obj.getDouble("lat");
				bean.distance = obj.getInt("distance");
				beans.add(bean);
			}
		} catch (Exception e) {
			beans = null;
		}
		return beans;
	}
	
	/**
	 * 解析我的心愿列表
	 * @param result:json数据
	 * @return 成功返回List对象,失败返回null
	 */
	public static ArrayList<WishingBean> pWishing(String result){
		ArrayList<WishingBean> list = new ArrayList<WishingBean>();
		try {
			// Each element needs shop and content; an empty data array gives an empty list.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				WishingBean bean = new WishingBean();
				bean.shop = object.getString("shop");
				bean.content = object.getString("content");
				list.add(bean);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * 商家详情
	 * @param result:json数据
	 * @return 成功返回ShopDetailcBean对象,失败返回null
	 */
	public static ShopDetailcBean pShopDetails(String result){
		ShopDetailcBean bean = new ShopDetailcBean();
		try {
			JSONArray array = new JSONObject(result).getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			// Every field except lng, lat and distance is kept as text. getString turns a JSON
			// number into its string form, so numeric ids still parse here.
			bean.id = object.getString("id");
			bean.name = object.getString("name");
			bean.classid = object.getString("classid");
			bean.classname = object.getString("classname");
			bean.sid = object.getString("sid");
			bean.classname2 = object.getString("classname2");
			bean.areaid1 = object.getString("areaid1");
			bean.areaid1name = object.getString("areaid1name");
			bean.areaid2 = object.getString("areaid2");
			bean.areaid2name = object.getString("areaid2name");
			bean.address = object.getString("address");
			bean.allowcontract = object.getString("allowcontract");
			bean.discountrate = object.getString("discountrate");
			bean.starlevel = object.getString("starlevel");
			bean.renqi = object.getString("renqi");
			bean.tel = object.getString("tel");
			bean.pics = object.getString("pics");
			bean.picdomain = object.getString("picdomain");
			bean.endtime = object.getString("endtime");
			bean.bewrite = object.getString("bewrite");
			bean.info = object.getString("info");
			bean.lng = object.getDouble("lng");
			bean.lat = object.getDouble("lat");
			bean.taxis = object.getString("taxis");
			// distance is the only field read with getInt, so it must be numeric.
			bean.distance = object.getInt("distance");
			bean.shopurl = object.getString("shopurl");
		} catch (Exception e) {
			  // The failure goes to standard output, not the Android log, before the bean is
			  // discarded.
			  System.out.println("bean is null..........................");
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 商家详情列表
	 * @param result:json数据
	 * @return 成功返回List对象,失败返回null
	 */
	public static ArrayList<ShopDetailsListBean> pShopDetailsList(String result){
		ArrayList<ShopDetailsListBean> list = new ArrayList<ShopDetailsListBean>();
		try {
			// Each element's eleven fields are all kept as text, so only a missing key, not a
			// value's type, can null the list.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ShopDetailsListBean bean=new ShopDetailsListBean();
				JSONObject object = array.getJSONObject(i);
				bean.id = object.getString("id");
				bean.name = object.getString("name");
				bean.msid = object.getString("msid");
				bean.mshopname = object.getString("mshopname");
				bean.begintime = object.getString("begintime");
				bean.endtime = object.getString("endtime");
				bean.pics = object.getString("pics");
				bean.taxis = object.getString("taxis");
				bean.salePirce = object.getString("salePirce");
				bean.eFunds = object.getString("eFunds");
				bean.rebate = object.getString("rebate");
				list.add(bean);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	
	/**
	 * 商品详情
	 * @param result:json数据
	 * @return 成功返回GoodDetailsBean对象,失败返回null
	 */
	public static GoodsDetailsBean pGoodsDetails(String result){
		GoodsDetailsBean bean = new GoodsDetailsBean();
		try {
			// Only the first element of data describes the goods; an empty array nulls the bean.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			bean.Name = object.getString("Name");
			bean.Description = object.getString("Description");
			bean.GroupPrice = object.getString("GroupPrice");
			// An empty Stock becomes 0 rather than reaching getInt and discarding the whole bean.
			// The fallback here is 0, not the -1 used in pLogin.
			bean.Stock =TextUtils.isEmpty(object.getString("Stock")) ? 0 : object.getInt("Stock");
			bean.eFunds = object.getString("eFunds");
			bean.goodsurl = object.getString("goodsurl");
			// Keeps the full response text alongside the parsed fields.
			bean.json = result;
			//json中图片字符串 以逗号相隔
			String imgUrlStr=object.getString("ImgUrl").trim();
			// The empty check matters because "".split(",") returns one empty string, not an empty
			// array. For example, "a.jpg,b.jpg" gives two URLs and "" gives none. Spaces around
			// commas are not trimmed.
			bean.ImgUrl = imgUrlStr.equals("")? new String[0]:imgUrlStr.split(",");
	    	//商品属性列表
			JSONArray goodsproperty = object.getJSONArray("goodsproperty");
	    	// Builds a two-level list: each group in goodsproperty has a name and its own nested
	    	// goodsproperty array of option values.
	    	bean.goodsproperty = new ArrayList<GoodsDetailsBean.GoodsPropertyBean>();
	    	
	    	for (int i = 0; i < goodsproperty.length(); i++) {
	    		JSONObject objectgoodsproperty =goodsproperty.getJSONObject(i);
	    		GoodsDetailsBean.GoodsPropertyBean goodsPropertyBean = new GoodsDetailsBean.GoodsPropertyBean();
	    		// Every group starts with sku_position -1; this parser never sets any other value.
	    		goodsPropertyBean.sku_position = -1;
	    		goodsPropertyBean.shoppropertyname = objectgoodsproperty.getString("shoppropertyname");
				// The inner array reuses the key name goodsproperty inside each group object. A
				// group without it nulls the whole bean.
				JSONArray propertyArray=objectgoodsproperty.getJSONArray("goodsproperty");
				  
				goodsPropertyBean.goodsproperty = new ArrayList<GoodsDetailsBean.PropertyBean>();
				
				for (int j = 0; j < propertyArray.length(); j++) {
					JSONObject objectsproperty = propertyArray.getJSONObject(j);
					GoodsDetailsBean.PropertyBean propertyBean = new GoodsDetailsBean.PropertyBean();
					propertyBean.ciaid = objectsproperty.getString("ciaid");
					propertyBean.value = objectsproperty.getString("value");
					propertyBean.sku = objectsproperty.getString("sku");
					
					propertyBean.price = objectsproperty.getString("price");
					
					goodsPropertyBean.goodsproperty.add(propertyBean);
				}
				bean.goodsproperty.add(goodsPropertyBean);
			}
	    	// These three are read after the property loops, so a missing rebate, ranglirate or
	    	// magnification still discards the whole bean even when the properties parsed.
	    	bean.rebate = object.getDouble("rebate");
	    	// Turns an integer percentage into a fraction: 15 becomes 0.15. Dividing by 100.0
	    	// keeps the result floating point, where 100 would give 0.
	    	bean.ranglirate = object.getInt("ranglirate")/100.0;
	    	bean.magnification=object.getDouble("magnification");
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 解析商品评论信息
	 * @param result:json数据
	 * @return 成功返回引List对象,失败返回null
	 */
	public static ArrayList<GoodsCommentBean> pGoodsComment(String result){
		ArrayList<GoodsCommentBean> list = new ArrayList<GoodsCommentBean>();
			try {
				// Each comment element needs content, realname and releasedtime. An empty array
				// gives an empty list.
				JSONArray array = new JSONObject(result).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					GoodsCommentBean bean = new GoodsCommentBean();
					JSONObject object = array.getJSONObject(i);
					bean.content = object.getString("content");
					bean.realname = object.getString("realname");
					bean.releasedtime = object.getString("releasedtime");
					list.add(bean);
				}
			} catch (Exception e) {
				list = null;
			}
		return list;
	}
	
	/**
	 * 解析商品晒单列表
	 * @param result:json数据
	 * @return 成功返回List对象,失败返回null
	 */
	public static ArrayList<GoodsShareBean> pGoodsShare(String result){
		ArrayList<GoodsShareBean> arrayList = new ArrayList<GoodsShareBean>();
		try {
			// Each element needs realname, shareid, shareTime and title, all kept as text.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				GoodsShareBean bean = new GoodsShareBean();
				JSONObject object = array.getJSONObject(i);
				bean.realname = object.getString("realname");
				bean.shareid = object.getString("shareid");
				bean.shareTime = object.getString("shareTime");
				bean.title = object.getString("title");
				arrayList.add(bean);
			}
		} catch (Exception e) {
			arrayList = null;
		}
		return arrayList;
	}
	
	/**
	 * 晒单详情
	 * @param result:json数据
	 * @return 成功返回ShowGoodsBean对象,失败返回null
	 */
	public static ShowGoodsBean pshowGoods(String result){
		ShowGoodsBean bean = new ShowGoodsBean();
		try {
			JSONArray array = new JSONObject(result).getJSONArray("data");
			// Only the first element is read; an empty data array nulls the bean.
			JSONObject object = array.getJSONObject(0);
			bean.title = object.getString("title");
			bean.realname = object.getString("realname");
			bean.shareTime = object.getString("shareTime");
			bean.content = object.getString("content");
			//json中图片字符串 以逗号相隔
			String imgUrlStr=object.getString("imgurl").trim();
			// Same empty-string guard as pGoodsDetails, here reading the lower-case key imgurl.
			// For example, " x.jpg " trims to one URL.
			bean.imgurl = imgUrlStr.equals("")? new String[0]:imgUrlStr.split(",");
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
	
	
	/**
	 * 解析订单列表
	 @param result:json数据
	   @return 成功返回List对象,失败返回null
	 */
	public static ArrayList<OrderListBean> pOrderList(String result){
		ArrayList<OrderListBean> beans = new ArrayList<OrderListBean>();
		try {
			// Prints the raw response to standard output on every call, before parsing.
			System.out.println("Parse->result582:"+result);
			JSONArray array = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				OrderListBean bean = new OrderListBean();
				bean.ordersid = object.getString("ordersid");
				bean.paycode = object.getString("paycode");
				// optString lets an order without a title still parse, with title set to an empty
				// string. Every other key is required.
				bean.title = object.optString("title");
				bean.orderstime = object.getString("orderstime");
				bean.eid = object.getString("eid");
				bean.statusname = object.getString("statusname");
				beans.add(bean);
			}
			
		} catch (Exception e) {
			beans = null;
		}
		return beans;
	}
	
	
	/**
	 * 解析金币记录信息
	 * @param result : json数据
	 * @return 成功返回List对象,否则返回null
	 */
	public static ArrayList<CoinBean> pCoin(String result){
		ArrayList<CoinBean> beans = new ArrayList<CoinBean>();
		try {
			// An empty data array gives an empty list. A missing key or a non-numeric flag or
			// funds nulls the whole list.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				CoinBean bean = new CoinBean();
				bean.time = object.getString("time");
				bean.orderid = object.getString("orderid");
				bean.money = object.getString("money");
				bean.note = object.getString("note");
				// flag is parsed as an integer while the record's other fields stay text.
				bean.flag = object.getInt("flag");
				bean.source =object.getString("source");
				// Each record's balance is formatted to two decimals, so 3 becomes "3.00", with
				// the default locale's decimal mark (login and user info use Locale.CHINA).
				bean.funds=String.format("%.2f", object.getDouble("funds"));
				beans.add(bean);
			}
		} catch (Exception e) {
			beans=null;
		}
		return beans;
	}
	
	/**
	 * 解析版本更新信息
	 * @param result:json
	 * @return UpdateBean对象
	 */
    public static UpdateBean pUpdate(String result){
    	UpdateBean bean = new UpdateBean();
    	try {
			// Only the first element is read, and every failure is printed as a stack trace before
			// null is returned.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			JSONObject object =array.getJSONObject(0);
			bean.url = object.getString("url");
			// version must be numeric: getInt truncates a fractional number, and non-numeric text
			// nulls the bean.
			bean.version =object.getInt("version");
			bean.bewrite = object.getString("bewrite");
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
    	return bean;
    }
    
    /**
	 * 解析收藏商家列表
	 * @param result :json 数据
	 */
	public static ArrayList<CollectShopListBean> pCollectShopList(String result){
		ArrayList<CollectShopListBean> list=new ArrayList<CollectShopListBean>();
		try {
			// Each element needs all seven keys, including issubscription, even though its value
			// may be empty.
			JSONArray array=new JSONObject(result).getJSONArray("data");
			for (int i = 0;i < array.length();i++) {
				CollectShopListBean bean=new CollectShopListBean();
				JSONObject object =array.getJSONObject(i);
				bean.sid=object.getString("sid");
				bean.id=object.getString("id");
				bean.pic=object.getString("pic");
				bean.name=object.getString("name");
				bean.address=object.getString("address");
				bean.tel=object.getString("tel");
				
				String is=object.getString("issubscription");
				// Empty text gives false. Otherwise only "true", in any letter case, gives true,
				// so "1" or "yes" give false.
				bean.issubscription=(TextUtils.isEmpty(is)?false:Boolean.parseBoolean(is));
				list.add(bean);
			}
		} catch (Exception e) {
		 e.printStackTrace();
		 list=null;
		}
	
		return list;
	}
	
	
	
	/**
	 * 解析收藏商品列表
	 * @param result :json 数据
	 */
	public static ArrayList<CollectGoodsListBean> pCollectGoodsList(String result){
		ArrayList<CollectGoodsListBean> list=new ArrayList<CollectGoodsListBean>();
		try {
			// Same shape as pCollectShopList, with goods fields cid, imgurl, salePirce and eFunds
			// in place of the shop ones.
			JSONArray array=new JSONObject(result).getJSONArray("data");
			for (int i = 0;i < array.length();i++) {
				CollectGoodsListBean bean=new CollectGoodsListBean();
				JSONObject object =array.getJSONObject(i);
				bean.cid=object.getString("cid");
				bean.id=object.getString("id");
				bean.imgurl=object.getString("imgurl");
				bean.name=object.getString("name");
				
				bean.salePirce=object.getString("salePirce");
				bean.eFunds=object.getString("eFunds");
				
				String is=object.getString("issubscription");
				// Same rule as in pCollectShopList: only "true", ignoring case, becomes true.
				bean.issubscription=(TextUtils.isEmpty(is)?false:Boolean.parseBoolean(is));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		
		return list;
	}
	
	/**
	 * 积分明细解析
	 * @param result : json 数据
	 */
	public static ArrayList<ScoreBean> pScore(String result){
		ArrayList<ScoreBean> list=new ArrayList<ScoreBean>();
		try {
			// All six fields are kept as text, flag included, unlike pCoin where flag is an
			// integer.
			JSONArray array=new JSONObject(result).getJSONArray("data");
			for (int i=0;i<array.length();i++){
				ScoreBean bean=new ScoreBean();
				JSONObject object =array.getJSONObject(i);
				bean.time=object.getString("time");
				bean.note=object.getString("note");
				bean.score=object.getString("score");
				bean.source=object.getString("source");
				bean.flag=object.getString("flag");
				bean.integral=object.getString("integral");
				list.add(bean);
			}
		} catch (Exception e) {
		 list=null;
		}
		
		return list;
	}
	/**
	 * 解析手机号码是否注册
	 * @param result : json数据
	 */
	public static String parseRegisterStatus(String result){
		String status = null;
		try {
			// Returns the first element's status as text, so a numeric 1 comes back as "1". Any
			// failure gives null.
			JSONArray array = new JSONObject(result).getJSONArray("data");
			status = array.getJSONObject(0).getString("status");
		} catch (Exception e) {
			status = null;
		}
		return status;
	}
	
	/**
	 * 在设置支付密码和忘记支付密码时解析验证码
	 * @param result : json 数据
	 */
	public static ArrayList<String> parseCode(String result){
		ArrayList<String> list = new ArrayList<String>();
		try {
			// A response containing 不正确 returns before any JSON parsing, as a one-element list
			// holding a fixed message. The null check only guards the contains call.
			if (result!=null&&result.contains("不正确")) {
				list.add("手机号码不正确");
				return list;
			}
			JSONArray array = new JSONObject(result).getJSONArray("data");
			// Each element adds two entries, status then code, so one element gives [status,
			// code]. Callers read by position: even indexes hold statuses and odd ones hold codes.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String status = object.getString("status");
				String code = object.getString("code");
				list.add(status);
				list.add(code);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * 订单详情->data
	 * */
	public static OrderDetailsBean pOrderDetails(String reslut){
		// The bean and its item list are created before parsing, so neither is null even when
		// parsing fails.
		OrderDetailsBean detailsBean=new OrderDetailsBean();
		detailsBean.arrayList=new ArrayList<OrderDetailsBean.Orderitem>();
		try {
			// Unlike the other parsers, a failure does not return null: the catch falls through to
			// the bean with whatever fields were set before the failing key.
			JSONObject object= new JSONObject(reslut).getJSONArray("data").getJSONObject(0);
		    detailsBean.ispayment=object.getInt("ispayment");
		    detailsBean.pics=object.getString("pics");
		    detailsBean.price=object.getString("price");
		    detailsBean.number=object.getString("number");
		    detailsBean.moneyYi=object.getString("moneyYi");
		    detailsBean.mshopid=object.getString("mshopid");
		    detailsBean.invoiceType=object.getString("invoiceType");
		    detailsBean.invoicehead=object.getString("invoicehead");
		    detailsBean.originPrice=object.getString("originPrice");
		    detailsBean.receiveName=object.getString("receiveName");
		    detailsBean.freightPrice=object.getString("freightPrice");
		    detailsBean.deductionprice=object.getString("deductionprice");
		    detailsBean.invoiceContent=object.getString("invoiceContent");
		    detailsBean.receiveMobilePhone=object.getString("receiveMobilePhone");
		    detailsBean.address=object.getString("address");
		    detailsBean.shippiing=object.getString("shippiing");
		    detailsBean.isinvoice=object.getInt("isinvoice");
		    detailsBean.paycode=object.getString("paycode");
		    detailsBean.payname=object.getString("payname");
		    detailsBean.paymoney=object.getString("paymoney");
		    detailsBean.shopName=object.getString("shopName");
		    detailsBean.statusname=object.getString("statusname");
		    detailsBean.statusid=object.getInt("statusid");
		    
		    
		  // Each entry of goods becomes one Orderitem. All six item fields are required and kept
		  // as text.
		  JSONArray orderItem= object.getJSONArray("goods");
		  for (int i = 0; i < orderItem.length(); i++) {
			  JSONObject objectItem=orderItem.getJSONObject(i);
			  // Orderitem is an inner class, so each item is created through detailsBean.
			  OrderDetailsBean.Orderitem item=detailsBean.new Orderitem();
			  item.imgurl=objectItem.getString("imgurl");
			  item.cid=objectItem.getString("cid");
			  item.title=objectItem.getString("title");
			  item.actualprice=objectItem.getString("actualprice");
			  item.goodsNum=objectItem.getString("goodsNum");
			  item.eFunds=objectItem.getString("eFunds");
			  detailsBean.arrayList.add(item);
		}
		  
		  /*货到付款，快递*/
		  if(detailsBean.shippiing.contains("货到付款")|| detailsBean.shippiing.contains("快递")){
			  detailsBean.remark=object.getString("remark");
			  detailsBean.deliverTimes=object.getString("deliverTimes");
			  detailsBean.logisticsCompany=object.getString("logisticsCompany");
			  
		  }else
		  /*店铺配送*/
		  if(detailsBean.shippiing.contains("店铺配送")){
			  detailsBean.remark=object.getString("remark");
			  detailsBean.sendName=object.getString("sendName");
			  detailsBean.deliverTimes=object.getString("deliverTimes");
		  }else
		  /*自提*/
		  if(detailsBean.shippiing.contains("自提")){
			  detailsBean.remark=object.getString("remark");
		  }
		    // This return and the one after the catch give the same object. The only difference is
		    // whether every field was filled.
		    return detailsBean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailsBean;
	}
	/**
	 * 用户信息->data
	 * */
    public static UserInfoBean pUserinfo(String result){
    	UserInfoBean bean=new UserInfoBean();
    	try {
    		// Reads the first element of data directly; integral and shopapply must be integers,
    		// and the rest is text.
    		JSONObject object =new JSONObject(result).getJSONArray("data").getJSONObject(0);
    		bean.username=object.getString("username");
    		bean.realname=object.getString("realname");
    		bean.sex=object.getString("sex");
    		bean.icon=object.getString("icon");
    		bean.email=object.getString("email");
    		bean.mobile=object.getString("mobile");
    		bean.qq=object.getString("qq");
    		// Uses the same two-decimal Locale.CHINA formatting as funds in pLogin, so 7.3 becomes
    		// "7.30". frostfunds below is kept as raw text.
    		bean.funds=String.format(Locale.CHINA, "%.2f",object.getDouble("funds"));
    		bean.frostfunds=object.getString("frostfunds");
    		bean.integral=object.getInt("integral");
    		bean.idcard=object.getString("idcard");
    		bean.birthtime=object.getString("birthtime");
    		bean.linkaddress=object.getString("linkaddress");
    		bean.industry=object.getString("industry");
    		bean.mshopid=object.getString("mshopid");
    		bean.paypwd=object.getString("paypwd");
    		bean.area=object.getString("area");
    		bean.shopapply = object.getInt("shopapply");
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		bean=null;
    	}
    	
    	return bean;
    	
    }
    
    /**
     * 解析区县列表
     * @param json
     */
    public static ArrayList<AreaBean> parseArea(String json){
    	ArrayList<AreaBean> list = new ArrayList<AreaBean>();
    	try {
    		JSONObject jsonObject = new JSONObject(json);
    		// data is fetched as text and parsed again. A JSON array value comes back as its array
    		// text, and a string that holds array text works too.
    		String data = jsonObject.getString("data");
    		JSONArray array = new JSONArray(data);
    		for (int i = 0; i < array.length(); i++) {
    			JSONObject object = array.getJSONObject(i);
    			AreaBean areaBean = new AreaBean();
    			// The id is parsed from its text with Integer.valueOf, so "12" works but "12.0"
    			// throws and nulls the list, where getInt would accept both.
    			areaBean.areaID = Integer.valueOf(object.getString("id"));
    			areaBean.areaName = object.getString("name");
    			areaBean.parentID = object.getInt("parentid");
    			areaBean.abc = object.getString("abc");
    			list.add(areaBean);
    		}
    			
    	} catch (Exception e) {
    		list = null;
    	}
    	return list;
    }
    
    /**
     * 解析线下支付信息
     * @param json
     */
    public static OfflineOrderBean pOffline(String json){
    	OfflineOrderBean bean = new OfflineOrderBean();
    	try {
			// Only the first element of data is read; an empty array nulls the bean.
			JSONArray array = new JSONObject(json).getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			bean.oprice = object.getString("oprice");
			bean.orderid = object.getString("orderid");
			// status must be an integer; oprice, orderid and twopic stay text.
			bean.status = object.getInt("status");
			bean.twopic = object.getString("twopic");
		} catch (Exception e) {
			bean = null;
		}
    	return bean;
    }
    /**
     *  解析支付方式
     * @param json
     */
    public static String parsePayType(String json){
    	String string = null;
    	try {
			JSONObject jsonObject = new JSONObject(json);
			// Same text-then-reparse step as parseArea. Only the first element's paytype is
			// returned, and a failure returns null after printing the stack trace.
			String data = jsonObject.getString("data");
			JSONArray array = new JSONArray(data);
			JSONObject object = array.getJSONObject(0);
			string = object.getString("paytype");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return string;
    }
    
    /**
     * 解析配送方式
     * @param json
     */
    public static ArrayList<SendModeBean> parseSendMode(String json){
    	ArrayList<SendModeBean> beans = new ArrayList<SendModeBean>();
    	try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			// Accepts data either as an array or as text holding an array, as in parseArea.
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SendModeBean bean = new SendModeBean();
				bean.SendType = object.getString("SendType");
				bean.SendName = object.getString("SendName");
				bean.Remark = object.getString("Remark");
				// fee is read only when SendType is not "1", so those entries may leave fee out,
				// and it stays unset. Any other type must carry fee, or the whole list becomes
				// null.
				if (!bean.SendType.equals("1")) {
					bean.fee = object.getString("fee");
				}
				beans.add(bean);
			}
		} catch (Exception e) {
			beans = null;
			e.printStackTrace();
		}
    	return beans;
    }
    
    public static SendOrderResponseBean parseOrderMsg(String data){
    	SendOrderResponseBean bean = new SendOrderResponseBean();
    	try {
			// Takes bare array text, not the {"data":[...]} wrapper the other parsers expect.
			JSONArray array = new JSONArray(data);
			JSONObject jsonObject = array.getJSONObject(0);
			bean.status = jsonObject.getInt("status");
			// Status 0 stores msg whole. Any other status splits msg at commas, so "a,b" gives two
			// strings and text without a comma gives one.
			if(bean.status == 0){
				bean.msg = jsonObject.getString("msg");
			}else {
				bean.strings = jsonObject.getString("msg").split(",");
			}
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
    	return bean;
    }
    
    
    /**
     * 签到
     * @param json
     */
    public static SigninBean pSignin(String json){
    	SigninBean bean = new SigninBean();
    	try {
			JSONObject jsonobject = new JSONObject(json);
			JSONArray jsonArray = jsonobject.getJSONArray("data");
			// Only the first element is read; both fields below stay text, so issignin comes back
			// as the string form of whatever value was sent.
			JSONObject object = jsonArray.getJSONObject(0);
			bean.signnum = object.getString("signnum");
			bean.issignin = object.getString("issignin");
		} catch (Exception e) {
			bean = null;
		}
    	return bean;
    }
    
    public static ArrayList<AddressBean> pAddress(String json){
		ArrayList<AddressBean> list = new ArrayList<AddressBean>();
		try {
	    	JSONObject jsonObject = new JSONObject(json);
	    	JSONArray array = jsonObject.getJSONArray("data");
	    	for (int i = 0; i < array.length(); i++) {
	    		JSONObject object = array.getJSONObject(i);
	    		AddressBean bean = new AddressBean();
	    		// uaid and uid must be integers; the address fields are kept as text.
	    		bean.uaid = object.getInt("uaid");
	    		bean.uid = object.getInt("uid");
	    		bean.receivename = object.getString("receivename");
	    		bean.provinceid = object.getString("provinceid");
	    		bean.province = object.getString("province");
	    		bean.cityid = object.getString("cityid");
	    		bean.city = object.getString("city");
	    		bean.countyid = object.getString("countyid");
	    		bean.county = object.getString("county");
	    		bean.address = object.getString("address");
	    		bean.postalcode = object.getString("postalcode");
	    		bean.phone = object.getString("phone");
	    		bean.mobilephone = object.getString("mobilephone");
	    		// default must be a JSON boolean or text that the library reads as one; anything
	    		// else nulls the whole list.
	    		bean.iddefault = object.getBoolean("default");
	    		list.add(bean);
			}
    	} catch (Exception e) {
    		list = null;
    		e.printStackTrace();
		}
    	return list;
    }
    /**
     * 解析邀请好友URL
     * @param json
     */
    public static InviterBean pInviter(String json){
    	InviterBean bean = new InviterBean();
    	try {
			
			JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
			// Only url from the first element is read; an empty data array or a missing url gives
			// null.
			bean.url = jsonArray.getJSONObject(0).getString("url");
		} catch (Exception e) {
			bean = null;
		}
    	return bean;
    }
    
    /**
     * 点击线支付之后解析
     * @param json
     */
    public static TwoBean pTwo(String json){
    	TwoBean bean = new TwoBean();
    	try {
			JSONObject jsonObject = new JSONObject(json);
			// Reads top-level keys with no data array. uid and key must be integers, and result is
			// optional through optString, which gives an empty string when the key is absent.
			bean.ordersid = jsonObject.getString("ordersid");
			bean.uid = jsonObject.getInt("uid");
			bean.key = jsonObject.getInt("key");
			bean.result = jsonObject.optString("result");
		} catch (Exception e) {
			bean = null;
		}
    	return bean;
    }
    
    public static TotalPriceBean pPrice(String json){
    	TotalPriceBean bean;
    	try {
			// bean is assigned inside the try and reset to null in the catch, so a partly filled
			// bean never reaches the caller.
			bean = new TotalPriceBean();
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			// The four totals are read as doubles, so integers such as 10 arrive as 10.0.
			bean.totalPrice = object.getDouble("totalPrice");
			bean.totaleFunds = object.getDouble("totaleFunds");
			bean.totalFee = object.getDouble("totalFee");
			bean.totalWeight = object.getDouble("totalWeight");
			bean.status = object.getInt("status");
			// msg is required whatever the status value; a response without it gives null.
			bean.msg = object.getString("msg");
		} catch (Exception e) {
			bean = null;
		}
    	return bean;
    }
}
