/*
 * Builds signed request URLs for the shop service API; no network I/O happens here. Each public
 * method names a remote method string and passes alternating key/value pairs to GetParams.
 * GetParams packs them into a JSONObject and encrypts the JSON text with KeyStr. GetUrl then adds
 * an MD5 sign, the ServerAdd base and App.language to form the query string. Every public method
 * catches any exception from that chain, logs it under Tag and returns null, so callers must check
 * for null before requesting the URL. Shared state is limited to the static constants and
 * App.language, which GetUrl reads on every call.
 */
package com.quavifen.util;

import android.util.Log;

import com.quavifen.bean.SendOrderParam;
import com.quavifen.ytsl.App;

import org.json.JSONObject;

public class UrlAddr {

	/**
	 * Read once when the class is initialised, so a quavifen.server system property set afterwards
	 * is never seen. GetUrl appends "?Method=" directly to this value, so it must not already
	 * carry a query string of its own.
	 */
	public static final String ServerAdd = System.getProperty("quavifen.server", "http://api.shop-service.example/index.aspx");
	private static final String Tag = "UrlAddr";
	/**
	 * Used twice: as the encryption key in GetParams and as the prefix and suffix of the signed
	 * text in GetUrl. Changing it therefore changes both the payload bytes and every sign.
	 */
	public static final String KeyStr = "YOUR_API_KEY";

	// params are alternating key/value pairs, packed into JSON and DES-encrypted
	private static String GetParams(Object... params) throws Exception {
		JSONObject obj = new JSONObject();
		// Steps i by two, so params[i] is always a key and params[i + 1] its value. An odd count
		// makes the last read run past the end and throw ArrayIndexOutOfBoundsException, which
		// each caller catches, yielding a null URL. With no arguments, as in rule(), the loop
		// never runs and the text encrypted is {}.
		for (int i = 0; i < params.length; i++, i++) {
			// Keys go through toString, so a null key throws NullPointerException. accumulate
			// turns a repeated key into a JSON array instead of overwriting it. Values keep their
			// Java type: an int becomes a JSON number, while callers that write cid+"" send a
			// string, so "cid":5 and "cid":"5" reach the server differently.
			obj.accumulate(params[i].toString(), params[i + 1]);
		}
		// Only the JSON text is encrypted; the method name travels in the clear and is protected
		// only by the sign computed in GetUrl.
		return Algorithm.DesEncrypt(obj.toString(), KeyStr);
	}

	// the sign is an MD5 over the method and encrypted params, wrapped in the key
	private static String GetUrl(String Method, String Params) throws Exception {
		// Example: for Method get.article.details and encrypted text P, the hashed string is
		// KeyStr + "Methodget.article.detailsParams" + P + KeyStr. App.language is not part of the
		// signed text.
		String Sign = Algorithm.Md5Encrypt(KeyStr + "Method" + Method + "Params" + Params + KeyStr);
		// The pieces are joined as they are, with no URL encoding applied here. App.language
		// follows the Sign value with no separator added, so unless it begins with its own
		// separator its text becomes part of the Sign parameter.
		return ServerAdd + "?Method=" + Method + "&Params=" + Params + "&Sign=" + Sign+App.language;
	}

	/**
	 * Unlike ServerAdd, this reads the quavifen.location property on every call. It returns the
	 * value without going through GetParams or GetUrl, so the result is neither encrypted nor
	 * signed.
	 */
	public static String GetLocation() {
		return System.getProperty("quavifen.location", "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK");
	}
	
	/**
	 * parentid is packed as an int and so arrives as a JSON number, while title stays a string.
	 * Like every builder below, this returns null after logging if packing or signing throws.
	 */
	public static String getCity(int parentid, String title) {
		String Method = "get.mobile.city";
		String Params;
		String Url = null;
		try {
			Params = GetParams("parentid", parentid,"title",title);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			// Swallowing the exception here is what leaves Url null; the partially built Params is
			// discarded.
			Log.e(Tag, "城市列表获取失败", e);
		}
		return Url;
	}
	/**
	 * All four values are sent as JSON strings, including the numeric page size and page index.
	 */
	public static String articleList(int cid,String title,int pagesize,int pageindex) {
		String Method = "get.article.list";
		String Params;
		String Url = null;
		try {
			Params = GetParams("cid",cid+"","title",title,"pagesize",pagesize+"","pageindex",pageindex+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "文章列表获取失败", e);
		}
		return Url;
	}
	/**
	 * id is converted to a string before packing, so it is never a JSON number.
	 */
	public static String articleDetail(int id) {
		String Method = "get.article.details";
		String Params;
		String Url = null;
		try {
			Params = GetParams("id",id+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "文章内容获取失败", e);
		}
		return Url;
	}
	/**
	 * Mixes types: parentid is a JSON number, while issys and cityid are JSON strings.
	 */
	public static String shopClass(int parentid, int issys,int cityId) {
		String Method = "get.mobile.mshopclass";
		String Params;
		String Url = null;
		try {
			Params = GetParams("parentid", parentid,"issys",issys+"","cityid",cityId+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商户分类列表获取失败", e);
		}
		return Url;
	}
	/**
	 * Coordinates are turned into strings with Java's double formatting, so 116.4 is sent as
	 * "116.4". A NaN is sent as the string "NaN" instead of making the JSONObject throw.
	 */
	public static String shopList(int classid, int cityid, String title,String order, double lng,
			double lat, int distance, int pagesize,int pageindex) {
		String Method = "get.mobile.mshoplist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("classid", classid+"","cityid",cityid+"","title",title,"order",order,"lng",lng+"","lat",lat+"","distance",distance+"","pagesize",pagesize+"","pageindex",pageindex+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商户列表获取失败", e);
		}
		return Url;
	}
	/**
	 * Targets the same remote method as shopList, but adds a type key, takes order as an int and
	 * packs every number unconverted, so the values arrive as JSON numbers. A NaN or infinite lng
	 * or lat makes JSONObject throw, and this method then returns null.
	 */
	public static String shopList2(int classid, int cityid, int order, int type,String title,int distance, double lng,
			double lat, int pagesize, int pageindex) {
		String Method = "get.mobile.mshoplist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("classid", classid,"cityid",cityid,"order",order,"type",type,"title",title,"distance",distance,"lng",lng,"lat",lat,"pagesize",pagesize,"pageindex",pageindex);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商户列表获取失败", e);
		}
		return Url;
	}
	/**
	 * msid is already a String and is packed unchanged.
	 */
	public static String activitieslist(String msid) {
		String Method = "get.mobile.activitieslist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("msid", msid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商户折扣信息列表获取失败", e);
		}
		return Url;
	}
	/**
	 * Sends a single pid under get.mobile.goodslist; the same payload shape is reused by the next
	 * three builders.
	 */
	public static String goodsDetails(String pid) {
		String Method = "get.mobile.goodslist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("pid",pid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商品详情获取失败", e);
		}
		return Url;
	}
	/**
	 * Same pid-only payload as goodsDetails, differing only in the remote method. The
	 * five-argument goodsComment overload further down is an unrelated call.
	 */
	public static String goodsComment(String pid) {
		String Method = "get.goods.comment";
		String Params;
		String Url = null;
		try {
			Params = GetParams("pid",pid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商品评论列表获取失败", e);
		}
		return Url;
	}
	public static String goodsShare(String pid) {
		String Method = "get.goods.share";
		String Params;
		String Url = null;
		try {
			Params = GetParams("pid",pid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商品晒单列表获取失败", e);
		}
		return Url;
	}
	/**
	 * shareid is the only key in the payload.
	 */
	public static String shareDetails(String shareid) {
		String Method = "get.goods.sharedetails";
		String Params;
		String Url = null;
		try {
			Params = GetParams("shareid",shareid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商品晒单详情获取失败", e);
		}
		return Url;
	}
	/**
	 * General form, in which the caller picks sendType and supplies every delivery field. The
	 * three overloads below fix sendType themselves and send only a subset of these keys.
	 */
	public static String mshopdelivery(String orderId, String userId,String sendType
			,String isNotice, String logisticsCompany,String cardNumber, String sendName,String consignmentTime, String remark) {
		String Method = "set.mobile.mshopdelivery";
		String Params;
		String Url = null;
		try {
			Params = GetParams("orderId", orderId,"userId",userId,"sendType",sendType,"isNotice",isNotice,"logisticsCompany",logisticsCompany
					,"cardNumber",cardNumber,"sendName",sendName,"consignmentTime",consignmentTime,"remark",remark);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户注册获取失败", e);
		}
		return Url;
	}
	/**
	 * Fixes sendType to "1" and leaves the sendName, consignmentTime, logisticsCompany and
	 * cardNumber keys out of the payload entirely.
	 */
	public static String mshopdelivery(String orderId, String userId,String isNotice, String remark) {
		String Method = "set.mobile.mshopdelivery";
		String Params;
		String Url = null;
		try {
			Params = GetParams("orderId", orderId,"userId",userId,"sendType","1","isNotice",isNotice,"remark",remark);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户注册获取失败", e);
		}
		return Url;
	}
	/**
	 * Fixes sendType to "2" and maps eMan to sendName and eTime to consignmentTime.
	 */
	public static String mshopdelivery(String orderId, String userId,String isNotice, String remark,String eMan,String eTime) {
		String Method = "set.mobile.mshopdelivery";
		String Params;
		String Url = null;
		try {
			Params = GetParams("orderId", orderId,"userId",userId,"sendType","2","isNotice",isNotice,"remark",remark,"sendName",eMan,"consignmentTime",eTime);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户注册获取失败", e);
		}
		return Url;
	}
	/**
	 * Fixes sendType to "3"; in addition to the sendType "2" fields it maps eName to
	 * logisticsCompany and eNumber to cardNumber.
	 */
	public static String mshopdelivery(String orderId, String userId,String isNotice, String remark,
			String eMan,String eTime, String eName, String eNumber) {
		String Method = "set.mobile.mshopdelivery";
		String Params;
		String Url = null;
		try {
			Params = GetParams("orderId", orderId,"userId",userId,"sendType","3","isNotice",isNotice,"remark",remark,"sendName",eMan,
					"consignmentTime",eTime,"logisticsCompany",eName,"cardNumber",eNumber);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户注册获取失败", e);
		}
		return Url;
	}
	/**
	 * Only sex needs converting; every other value is sent as the string it was given.
	 */
	public static String register(String username, String pwd, String email,
			String realname, String mobile, String qq,
			String idcard, String birthtime, String linkaddress, String industry,
			int sex) {
		String Method = "set.user.register";
		String Params;
		String Url = null;
		try {
			Params = GetParams("username", username, "pwd", pwd, "email",
					email, "realname", realname, "mobile", mobile, "qq", qq,
					"idcard", idcard, "birthtime", birthtime, "linkaddress",
					linkaddress, "industry", industry, "sex", sex+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户注册获取失败", e);
		}
		return Url;
	}
	/**
	 * The payload holds just email, pwd and from, with from fixed at "1".
	 */
	public static String registEmail(String email,String pwd,String realname, String mobile, String qq, String idcard,
			String birthtime, String linkaddress,String industry, String Sex) {
		String Method = "set.user.regmail";
		String Params;
		String Url = null;
		int from = 1;
		try {
			Params = GetParams("email",email,"pwd",pwd,"from",from+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户注册获取失败", e);
		}
		return Url;
	}
	/**
	 * The phone number is sent under the key user.
	 */
	public static String getRegisterStatus(String userphone) {
		String Method = "get.user.register";
		String Params;
		String Url = null;
		try {
			Params = GetParams("user", userphone);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户获取验证码失败", e);
		}
		return Url;
	}
	/**
	 * Same single-value shape as getRegisterStatus, but the number is sent under the key
	 * phonenumber.
	 */
	public static String getCode(String userphone) {
		String Method = "get.mobile.verificationcode";
		String Params;
		String Url = null;
		try {
			Params = GetParams("phonenumber", userphone);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户获取验证码失败", e);
		}
		return Url;
	}
	/**
	 * newpsd is sent under the key newpwd, and uid becomes a JSON string.
	 */
	public static String modifPsw(int uid, String oldpwd,String newpsd) {
		String Method = "set.user.modfiypwd";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"","oldpwd",oldpwd,"newpwd",newpsd);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户修改密码获取失败", e);
		}
		return Url;
	}
	/**
	 * Username and password go only into the encrypted payload, never into the clear part of the
	 * query.
	 */
	public static String login(String username, String pwd) {
		String Method = "get.user.login";
		String Params;
		String Url = null;
		try {
			Params = GetParams("username", username, "pwd", pwd);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户登陆获取失败", e);
		}
		return Url;
	}
	/**
	 * suid becomes a string; the other three values are passed through.
	 */
	public static String advice(int suid, String realname,String telphone,String message) {
		String Method = "set.service.advice";
		String Params;
		String Url = null;
		try {
			Params = GetParams("suid", suid+"","realname",realname,"telphone",telphone,"message",message);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "建议与反馈获取失败", e);
		}
		return Url;
	}
	/**
	 * The username, email and new password form the whole payload.
	 */
	public static String resetPwd(String username, String email,String newpwd) {
		String Method = "set.user.resetpwd";
		String Params;
		String Url = null;
		try {
			Params = GetParams("username", username,"email",email,"newpwd",newpwd);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户找回密码失败", e);
		}
		return Url;
	}
	/**
	 * All three numbers are converted to strings.
	 */
	public static String adviceList(int uid, int pagesize,int pageindex) {
		String Method = "get.service.advice";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"","pagesize",pagesize+"","pageindex",pageindex+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取建议与反馈内容列表失败", e);
		}
		return Url;
	}
	/**
	 * uid is sent as a string here, whereas getInfo sends the same key as a number.
	 */
	public static String wishing(int uid) {
		String Method = "get.user.wishing";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取许愿内容列表失败", e);
		}
		return Url;
	}
	/**
	 * uid is packed as an unconverted int, so it arrives as a JSON number.
	 */
	public static String getInfo(int uid) {
		String Method = "get.user.info";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取用户信息列表失败", e);
		}
		return Url;
	}
	/**
	 * suid is converted to a string but sex stays a number. The three area ids already arrive as
	 * strings.
	 */
	public static String userInfo(int suid,String email,int sex,String realname,String mobile,String qq,String idcard,String birthtime,String linkaddress,
			String industry,String areaid1,String areaid2,String areaid3) {
		String Method = "set.user.info";
		String Params;
		String Url = null;
		try {
			Params = GetParams("suid", suid+"","email",email,"sex",sex,"realname",realname,"mobile",mobile,"qq",qq,
					"idcard",idcard,"birthtime",birthtime,"linkaddress",linkaddress,"industry",industry,"areaid1",areaid1,"areaid2",areaid2,"areaid3",areaid3);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "修改会员信息提交失败", e);
		}
		return Url;
	}
	/**
	 * uid is sent as a string, while areaid and cityid are sent as JSON numbers.
	 */
	public static String apply(int uid,String realname,String idcard,String mobile,String qq,String name, String ccid,
			int areaid,String address,int cityid) {
		String Method = "set.user.appjoin";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"","realname",realname,"idcard",idcard,"mobile",mobile,"qq",qq,"name",name,"ccid",ccid,"areaid",areaid,"address",address,
					"cityid",cityid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "申请成为商家信息提交失败", e);
		}
		return Url;
	}
	/**
	 * Calls GetParams with no pairs, so the encrypted payload is an empty JSON object and the
	 * remote method name alone identifies the request.
	 */
	public static String rule() {
		String Method = "get.user.appjoin";
		String Params;
		String Url = null;
		try {
			Params = GetParams();
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "申请成为商家信息提交失败", e);
		}
		return Url;
	}
	/**
	 * Only the uid and name are sent; no image data passes through this builder.
	 */
	public static String uploadPhoto(int uid,String name) {
		String Method = "set.user.photo";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"","name",name);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "上传头像失败", e);
		}
		return Url;
	}
	/**
	 * Price and funds values arrive as strings and are packed unchanged, while cityid, mshopid and
	 * width are JSON numbers.
	 */
	public static String offlineOrder(String oprice,String username,int cityid,int mshopid,String funds,String remark,int width,String paymoney) {
		String Method = "get.mobile.twoorder";
		String Params;
		String Url = null;
		try {
			Params = GetParams("oprice", oprice,"username",username,"cityid",cityid,"mshopid",mshopid,"funds",funds,"remark",remark,"width",width,"paymoney",paymoney);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "线下订单失败", e);
		}
		return Url;
	}
	/**
	 * para is packed as a single string, whatever structure it holds.
	 */
	public static String twoorder(String para,int uid,int omshopid) {
		String Method = "update.mobile.twoorder";
		String Params;
		String Url = null;
		try {
			Params = GetParams("para", para,"uid",uid,"omshopid",omshopid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "线下订单付款失败", e);
		}
		return Url;
	}
	/**
	 * cityid is a String here, unlike shopList, where it is an int converted to a string.
	 */
	public static String shopcmList(String cityid,int top,double lng,double lat,int distance) {
		String Method = "get.mobile.mshopcmdlist";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("cityid", cityid,"top",top+"","lng", lng+"","lat",lat+"","distance",distance+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "推荐商户列表获取失败", e);
		}
		return Url;
	}
	/**
	 * type is fixed at the string "0"; version is converted to a string.
	 */
	public static String version(int version) {
		String Method = "get.mobile.version";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("type", "0","version",version+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "当前最新版本获取失败", e);
		}
		return Url;
	}
	/**
	 * lng and lat are packed as raw doubles, so a NaN or infinite value makes JSONObject throw and
	 * the method returns null.
	 */
	public static String shopdetial(String id,double lng,double lat) {
		String Method = "get.mobile.mshopdetial";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("id", id,"lng",lng,"lat",lat);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商家详情获取失败", e);
		}
		return Url;
	}
	/**
	 * All three ints arrive as JSON numbers.
	 */
	public static String ordersList(int uid,int mshopid,int type) {
		String Method = "get.user.orderslist";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("uid", uid,"mshopid",mshopid,"type",type);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, " 订单列表获取失败", e);
		}
		return Url;
	}
	/**
	 * Both ids are strings, sent unchanged.
	 */
	public static String orderdetails(String orderid,String eid) {
		String Method = "get.user.orderdetails";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("orderid", orderid,"eid",eid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, " 订单详情获取失败", e);
		}
		return Url;
	}
	/**
	 * mshopid is a JSON number and ordersid a string.
	 */
	public static String ordersreturn(int mshopid,String ordersid) {
		String Method = "set.user.ordersreturn";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("mshopid", mshopid,"ordersid",ordersid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商家确认发货获取失败", e);
		}
		return Url;
	}
	/**
	 * The keys carry a trailing u: uidu and ordersidu.
	 */
	public static String ConfirmReceive(int uidu,String ordersidu) {
		String Method = "update.user.ordersreturn";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("uidu", uidu,"ordersidu",ordersidu);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户确认收货获取失败", e);
		}
		return Url;
	}
	/**
	 * Same keys as ordersreturn; only the method prefix, send instead of set, differs.
	 */
	public static String swapordersreturn(int mshopid,String ordersid) {
		String Method = "send.user.ordersreturn";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("mshopid", mshopid,"ordersid",ordersid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商家确认发货获取失败", e);
		}
		return Url;
	}
	/**
	 * Builds exactly the same URL as ConfirmReceive for the same arguments.
	 */
	public static String swapConfirmReceive(int uidu,String ordersidu) {
		String Method = "update.user.ordersreturn";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("uidu", uidu,"ordersidu",ordersidu);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户确认收货获取失败", e);
		}
		return Url;
	}
	/**
	 * Both values are strings, sent under eid and ordersid.
	 */
	public static String ConfirmReceiveBs(String eid,String ordersid) {
		String Method = "set.user.orderconfirm";
		String Params = null;
		String Url = null;
		try {
			Params = GetParams("eid", eid,"ordersid",ordersid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商家确认收货获取失败", e);
		}
		return Url;
	}
	/**
	 * uid is a JSON number; mshopid is already a string.
	 */
	public static String orderFinish(String ordersid, int uid,String mshopid,String reason) {
		String Method = "set.user.orderfinish";
		String Params;
		String Url = null;
		try {
			Params = GetParams("ordersid", ordersid,"uid",uid,"mshopid",mshopid,"reason",reason);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户申请退货获取失败", e);
		}
		return Url;
	}
	/**
	 * Mirrors orderFinish against update.user.orderfinish, with every key carrying a trailing h.
	 */
	public static String orderhFinish(String ordersidh, int uidh,String mshopidh,String reasonh) {
		String Method = "update.user.orderfinish";
		String Params;
		String Url = null;
		try {
			Params = GetParams("ordersidh", ordersidh,"uidh",uidh,"mshopidh",mshopidh,"reasonh",reasonh);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户申请换货获取失败", e);
		}
		return Url;
	}
	/**
	 * Every value except orderid is an int and arrives as a JSON number.
	 */
	public static String isconsent(int type, int  mshopid, int orderuid,int yesorno,String orderid) {
		String Method = "set.goods.isconsent";
		String Params;
		String Url = null;
		try {
			Params = GetParams("type", type,"mshopid",mshopid,"orderuid",orderuid,"yesorno",yesorno,"orderid",orderid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商家是否同意退/换货获取失败", e);
		}
		return Url;
	}
	/**
	 * Sends the order id under the key sorderid. goodscomment below hits the same remote method
	 * but uses sordersid, so the two builders are not interchangeable.
	 */
	public static String goodsComment(int suid, String sorderid,String  scontent,String ssharetitle, String simgurls) {
		String Method = "update.shop.goodscomment";
		String Params;
		String Url = null;
		try {
			Params = GetParams("suid", suid,"sorderid",sorderid,"scontent",scontent,"ssharetitle",ssharetitle,"simgurls",simgurls);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, " 晒单获取失败", e);
		}
		return Url;
	}
	/**
	 * orderid is sent under the key ordersid, using the set.user.orderslist method.
	 */
	public static String cancleOrder(String orderid,int userid,String cause) {
		String Method = "set.user.orderslist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("ordersid", orderid,"userid",userid,"cause",cause);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "用户取消订单获取失败", e);
		}
		return Url;
	}
	/**
	 * The user id is sent under userid here, but under uid in getSignin.
	 */
	public static String signin(int userid) {
		String Method = "set.user.signin";
		String Params;
		String Url = null;
		try {
			Params = GetParams("userid", userid+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, " 签到获取失败", e);
		}
		return Url;
	}
	public static String getSignin(int userid) {
		String Method = "get.user.signin";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", userid+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, " 连续签到获取失败", e);
		}
		return Url;
	}
	/**
	 * uid arrives as a JSON number here but as a string in collectGoodslist.
	 */
	public static String collectShopslist(int uid) {
		String Method = "get.collection.shoplist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商家收藏列表获取失败", e);
		}
		return Url;
	}
	/**
	 * mshopid is a string and uid a JSON number.
	 */
	public static String collectShop(String mshopid,int uid) {
		String Method = "set.collection.shop";
		String Params;
		String Url = null;
		try {
			Params = GetParams("mshopid", mshopid,"uid",uid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "收藏商家获取失败", e);
		}
		return Url;
	}
	public static String collectGoodslist(int uid) {
		String Method = "get.collection.goodslist";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "商品收藏列表获取失败", e);
		}
		return Url;
	}
	/**
	 * pid is passed through; uid is converted to a string.
	 */
	public static String collectGoods(String pid,int uid) {
		String Method = "set.collection.goods";
		String Params;
		String Url = null;
		try {
			Params = GetParams("pid", pid,"uid",uid+"");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "收藏商品获取失败", e);
		}
		return Url;
	}
	/**
	 * Both ids are converted to strings; content is passed through.
	 */
	public static String wish(int userid,int mshopid,String content) {
		String Method = "set.user.wishing";
		String Params;
		String Url = null;
		try {
			Params = GetParams("userid", userid+"","mshopid",mshopid+"","content",content);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "许愿获取失败", e);
		}
		return Url;
	}
	/**
	 * type is the int 0, so it arrives as a JSON number, unlike the string "0" that version and
	 * pushUser send.
	 */
	public static String invite(int uid) {
		String Method = "get.user.invitation";
		String Params;
		String Url = null;
		try {
			Params = GetParams("type",0, "uid", uid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "邀请发送链接获取失败", e);
		}
		return Url;
	}
	/**
	 * Sends only uid, with no type key, under a different remote method from invite.
	 */
	public static String wxinvite(int uid) {
		String Method = "get.user.invite";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "邀请发送链接获取失败", e);
		}
		return Url;
	}
	/**
	 * type and uid are sent as strings, while the paging values stay JSON numbers.
	 */
	public static String scorelog(int type, int uid, int pagesize,int pageindex) {
		String Method = "get.user.scorelog";
		String Params;
		String Url = null;
		try {
			Params = GetParams("type", type+"", "uid", uid+"","pagesize",pagesize,"pageindex",pageindex);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "易币查询获取失败", e);
		}
		return Url;
	}
	/**
	 * Shares get.user.neworder with sendOrder. This builder sends shiptime, while sendOrder omits
	 * it and instead adds isinvoice, invoiceContent, shippingPrice, receivename and address.
	 */
	public static String newOrder(int uid, String shipType, String shiptime,String payType, String comment,
			String prcode, String totalPrice,String invoicehead, String mobile,
			String goodtype, String isuserpay,String payefunds, String cityid) {
		String Method = "get.user.neworder";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid+"", "shipType", shipType,"shiptime",shiptime,"payType",payType,"comment",comment,"prcode",prcode,
					"totalPrice",totalPrice,"invoicehead",invoicehead,"mobile",mobile,"goodtype",goodtype,"isuserpay",isuserpay,"payefunds",payefunds,"cityid",cityid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "易币查询获取失败", e);
		}
		return Url;
	}
	/**
	 * Sends the user id under uid as a JSON number.
	 */
	public static String getCollectWish(int userID) {
		String Method = "get.user.sundrynum";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", userID);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取收藏和许愿单失败", e);
		}
		return Url;
	}
	/**
	 * orderid is sent under the key ordersid, and uid as a JSON number.
	 */
	public static String comment(int uid,String orderid,String content) {
		String Method = "set.shop.goodscomment";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid, "ordersid", orderid, "content", content);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取评论商品失败", e);
		}
		return Url;
	}
	/**
	 * Same remote method and argument list as the int goodsComment overload, but the order id is
	 * sent under sordersid.
	 */
	public static String goodscomment(int suid, String sorderid,String scontent,String ssharetitle, String simgurls) {
		String Method = "update.shop.goodscomment";
		String Params;
		String Url = null;
		try {
			Params = GetParams("suid", suid, "sordersid", sorderid,"scontent",scontent,"ssharetitle",ssharetitle,"simgurls",simgurls);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取晒单商品失败", e);
		}
		return Url;
	}
	/**
	 * Both ints arrive as JSON numbers.
	 */
	public static String getAddress(int suid,int isdefault) {
		String Method = "get.user.address";
		String Params;
		String Url = null;
		try {
			Params = GetParams("suid", suid, "isdefault", isdefault);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "收货地址列表失败", e);
		}
		return Url;
	}
	/**
	 * Every id is packed as an int and arrives as a JSON number; the default flag is sent under
	 * the key iddefault.
	 */
	public static String setAddress(int uaid,int provinceid,int cityid,int countyid,String address,int uid,
			String realname, String zipcode, String phone, String mobilephone,int iddefault) {
		String Method = "set.user.address";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uaid",uaid, "provinceid", provinceid,"cityid",cityid,"countyid",countyid,
					"address",address,"uid",uid,"realname",realname,"zipcode", zipcode,
					"phone", phone,"mobilephone", mobilephone,"iddefault",iddefault);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "新增收货地址失败", e);
		}
		return Url;
	}
	/**
	 * paycode is always fixed to "alipay"; orderids is passed through as one string.
	 */
	public static String gotopay(String orderids,int userid) {
		String Method = "set.mobile.gotopay";
		String Params;
		String Url = null;
		try {
			Params = GetParams("orderids", orderids, "userid", userid,"paycode","alipay");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "支付订单商品失败", e);
		}
		return Url;
	}
	/**
	 * Sends only parentid, as a JSON number.
	 */
	public static String getArea(int parentid) {
		String Method = "get.mobile.area";
		String Params;
		String Url = null;
		try {
			Params = GetParams("parentid",parentid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "地区列表获取失败 ", e);
		}
		return Url;
	}
	/**
	 * Sends only mshopid, as a string.
	 */
	public static String payType(String mshopid) {
		String Method = "get.user.orderpaytype";
		String Params;
		String Url = null;
		try {
			Params = GetParams("mshopid",mshopid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取配送方式失败", e);
		}
		return Url;
	}
	/**
	 * The keys totalPrice and totalWeight are filled from the same-named arguments, even though
	 * the argument order differs from the key order.
	 */
	public static String sendMode(String mshopid,String oPayType,String totalWeight,String totalPrice) {
		String Method = "get.user.ordersendtype";
		String Params;
		String Url = null;
		try {
			Params = GetParams("mshopid",mshopid,"oPayType",oPayType,"totalPrice",totalPrice,"totalWeight",totalWeight);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "获取配送方式失败", e);
		}
		return Url;
	}
	/**
	 * A null sendOrderParam throws NullPointerException on the first field read, which the catch
	 * turns into a null URL. Each field is packed with whatever Java type SendOrderParam declares
	 * for it.
	 */
	public static String sendOrder(SendOrderParam sendOrderParam) {
		String Method = "get.user.neworder";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid",sendOrderParam.uid,"shipType",sendOrderParam.shipType,"payType",
					sendOrderParam.payType,"comment",sendOrderParam.comment,"prcode",sendOrderParam.prcode,"totalPrice",sendOrderParam.totalPrice,"isinvoice",sendOrderParam.isinvoice,
					"invoicehead",sendOrderParam.invoicehead,"invoiceContent",sendOrderParam.invoiceContent,"mobile",sendOrderParam.mobile,"goodtype",sendOrderParam.goodtype,
					"isuserpay",sendOrderParam.isUserPay,"payefunds",sendOrderParam.payeFunds,"cityid",sendOrderParam.cityID,"shippingPrice",sendOrderParam.shippingPrice,
					"receivename",sendOrderParam.receviceName,"address",sendOrderParam.addresss);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "下订单失败 ", e);
		}
		return Url;
	}
	/**
	 * duid is a JSON number and sid a string.
	 */
	public static String deleteShopsCollection(int duid,String sid) {
		String Method = "update.collection.shop";
		String Params;
		String Url = null;
		try {
			Params = GetParams("duid",duid,"sid",sid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "删除商家收藏地址获取失败 ", e);
		}
		return Url;
	}
	/**
	 * Same shape as deleteShopsCollection, with cid in place of sid.
	 */
	public static String deleteGoodsCollection(int duid,String cid) {
		String Method = "update.collection.goods";
		String Params;
		String Url = null;
		try {
			Params = GetParams("duid",duid,"cid",cid);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "删除商品收藏地址获取失败 ", e);
		}
		return Url;
	}
	/**
	 * subtype is sent as a JSON number alongside the shop id.
	 */
	public static String bookShops(int uid,String mshopid,int subtype) {
		String Method = "set.shop.subscription";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid",uid,"mshopid",mshopid,"subtype",subtype);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "订阅/退订商家信息地址获取失败 ", e);
		}
		return Url;
	}
	/**
	 * Same shape as bookShops, with pid in place of mshopid.
	 */
	public static String bookGoods(int uid,String pid,int subtype) {
		String Method = "set.goods.subscription";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid",uid,"pid",pid,"subtype",subtype);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "订阅/退订商品信息地址获取失败 ", e);
		}
		return Url;
	}
	/**
	 * etype is the only numeric value; expressInfo is packed as one string.
	 */
	public static String setisconsent(String beid,String mshopid,String oldordersid,String expressInfo,int etype) {
		String Method = "update.goods.isconsent";
		String Params;
		String Url = null;
		try {
			Params = GetParams("beid", beid, "mshopid", mshopid, "oldordersid", oldordersid, "expressInfo",
					expressInfo, "etype", etype);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "卖家填写换货物流信息并生产换货订单 ", e);
		}
		return Url;
	}
	/**
	 * cartInfo is packed as a single string, whatever format the caller encoded it in.
	 */
	public static String totalPrice(int uid,String sendType,String cartInfo,String payType) {
		String Method = "get.user.ordertotalprice";
		String Params;
		String Url = null;
		try {
			Params = GetParams("uid", uid,"sendType",sendType,"cartInfo",cartInfo
					,"payType",payType);
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "购物车商品总价地址获取失败 ", e);
		}
		return Url;
	}
	/**
	 * type is fixed at the string "0", while areaid arrives as a JSON number.
	 */
	public static String pushUser(String sn,int areaid,String model) {
		String Method = "set.mobile.pushuser";
		String Params;
		String Url = null;
		try {
			Params = GetParams("sn",sn,"areaid",areaid,"model",model,"type","0");
			Url = GetUrl(Method, Params);
		} catch (Exception e) {
			Log.e(Tag, "添加PUSH推送用户地址获取失败 ", e);
		}
		return Url;
	}
	
}
