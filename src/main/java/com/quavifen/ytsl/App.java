/*
 * Application object that starts process-wide services and acts as a global store. onCreate
 * records the instance returned by getInstance, then in order installs the crash handler,
 * configures the image loader, starts the map manager, starts a location client whose listener
 * keeps lng and lat current, and registers the push and WeChat clients. Static fields such as
 * shopType1, areaBeans and api, and instance fields such as user and location, are shared by
 * screens without locking. The chosen city and the saved login are kept in two SharedPreferences
 * files. getUniqueID turns device identifiers into a dashed hex string that becomes the push
 * alias.
 */
package com.quavifen.ytsl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.quavifen.bean.AreaBean;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.FilterClassifyBean;
import com.quavifen.bean.UserBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pullcrash.CrashHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import taobe.tec.jcc.JChineseConvertor;

public class App extends Application {
	
    // 在平台申请的appkey
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	/**
	 * Query suffix; logMsg converts text to traditional characters whenever this value contains
	 * "tw".
	 */
	public static String language = "&lang=zh-cn";
	//当前时光劵余额
	public static String yimoney;	
	public static String msg = "";
	private UserBean user;
	private int newVersion;
	/**
	 * Assigned first in onCreate; getInstance returns null before that.
	 */
	private static App instance;
	/**
	 * Optional label that logMsg writes location text into; when it is null, the text is only kept
	 * in mData.
	 */
	public  TextView  location;
	public static ArrayList<AreaBean> areaBeans=new ArrayList<AreaBean>();
	// Baidu Map
	public BMapManager mBMapManager = null;
	/**
	 * Cleared by MyGeneralListener when the permission check reports 300, and never set back here.
	 */
	public boolean m_bKeyRight = true;
	private LocationClient mLocClient;
	public LocationClient mLocationClient = null;
	public GeofenceClient mGeofenceClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Never assigned in this class. ShopTypeDialog reads it and caches each entry's children in
	 * its filterClassifyBeans.
	 */
	public static ArrayList<FilterClassifyBean> shopType1; 
	public Vibrator mVibrator01;
	/**
	 * Last coordinates from either listener callback; both are 0 until the first result arrives.
	 */
	public double lng, lat;
	public static boolean sendgoodsback=false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		CrashHandler handler = new CrashHandler();
		handler.initCH(getApplicationContext());
		// Lower thread priority, one cached size per image in memory, a disc cache of up to 60
		// files named by MD5, and the newest requests served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();

		ImageLoader.getInstance().init(config);
		initEngineManager(this);
		mLocationClient = new LocationClient(this);

		mLocationClient.setAK(strKey);
		mLocationClient.registerLocationListener(myListener);
		mGeofenceClient = new GeofenceClient(this);
		// Both fields name the same client. setLocationOption configures it through mLocClient, so
		// it must run before start().
		mLocClient = mLocationClient;
		setLocationOption();
		mLocClient.start();
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);		
		// The alias comes from getDeviceId_2, and no tags are set.
		JPushInterface.setAliasAndTags(this, getDeviceId_2(),null);
				api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
				api.registerApp("YOUR_WECHAT_APP_ID");

	}
	
	public static IWXAPI api;
	public static class MyGeneralListener implements MKGeneralListener {

		/**
		 * Codes 2 and 3 each show a long toast; all other codes are ignored.
		 */
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				Toast.makeText(App.getInstance().getApplicationContext(),
						App.getInstance().getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(App.getInstance().getApplicationContext(),
						App.getInstance().getResources().getString(R.string.correct_condition), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: key 授权失败
			if (iError == 300) {
				App.getInstance().m_bKeyRight = false;
			}
		}
	}
	/**
	 * 手机各种唯一id
	 * @return
	 */
	public String getDeviceId_2() {		    
		String unid = null;				

		// Falls back to the raw ANDROID_ID only when getUniqueID returns null. Both of its hash
		// inputs have non-null defaults, so that happens only if building the string throws.
		unid = getUniqueID();	
				
		if (unid == null) {
				
			unid = android.provider.Settings.Secure.getString(App.getInstance().getContentResolver(),  
			          android.provider.Settings.Secure.ANDROID_ID);

		}		
		return unid;
	}
	/**
	 * 获取手机的唯一标识deviceID+ANDROID_ID  
	 * @return
	 */
	private String getUniqueID(){
    	// Kept when a lookup throws or returns null, so both hashCode calls below get a non-null
    	// string.
    	String deviceID = "NoTelephonyId";
        String androidID = "NoAndroidId";
        String id = null;

        try {

            TelephonyManager tm = (TelephonyManager) this.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any exception here, such as a missing phone permission, leaves the default in place.
            deviceID = tm.getDeviceId();
             if (deviceID == null) deviceID = "NoTelephonyId"; }
        catch (Exception e) {
             ;
        }
        try {
            androidID = android.provider.Settings.Secure.getString(this.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            if (androidID == null) androidID = "NoAndroidId"; }
        catch (Exception e) {
             ;
        }

        try {
			// Only the hash codes are used, giving four groups of four hex digits; for example,
			// hashes 255 and -1 give "0000-00ff-ffff-ffff".
			id = getStringIntegerHexBlocks(androidID.hashCode()) + "-" +  getStringIntegerHexBlocks(deviceID.hashCode());
		} catch (Exception e) {
			 ;
		}		
		
        return id;    	
    }
	/**
	 * Formats an int as 8 zero-padded hex digits in two groups of four. Negative values already
	 * give 8 digits from toHexString, so the pad is then empty.
	 */
	public String getStringIntegerHexBlocks(int i)
	{
		String sBack = "", sAll = "";
		String sHexString = Integer.toHexString(i);
		char[] zero = new char[8-sHexString.length()];
		Arrays.fill(zero, '0');// 用0来填充
		sAll = new String(zero) + sHexString;
		// 每4位插入一个"-"
		for (int c = 0, t = sAll.length() - 1; t >= 0; t--) {
			c++;
			sBack = sAll.substring(t, t + 1) + sBack;
			if (c == 4) {
				sBack = "-" + sBack;
				c = 0;
			}
		}
		if (sBack.startsWith("-"))
			sBack = sBack.substring(1, sBack.length());
		return (sBack);
	}

	/**
	 * An existing manager is reused. A failed init only shows a toast, and start-up continues.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(
					App.getInstance().getApplicationContext(),
					getResources().getString(R.string.init_baidumapmanger_error),
					Toast.LENGTH_LONG).show();
		}
	}

	public static App getInstance() {
		return instance;
	}

	public class MyLocationListenner implements BDLocationListener {

		/**
		 * 显示地图信息
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {			
			// Null results are ignored; otherwise the address is shown through logMsg and lng and
			// lat are replaced.
			if (location != null) {
			StringBuffer sb = new StringBuffer(256);
			sb.append(getResources().getString(R.string.mylocation));
			sb.append(location.getAddrStr());
			logMsg(sb.toString());
			lng = location.getLongitude();
			lat = location.getLatitude();
			}
		}

		/**
		 * 显示POI信息
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
				// Adds a marker line when the result carries no POI.
				if (!poiLocation.hasPoi()) {
					sb.append("noPoi information");
				}
				logMsg(sb.toString());
				lng = poiLocation.getLongitude();
				lat = poiLocation.getLatitude();
			}
		}
	}
	/**
	 * Replaces the content of R.id.fragmentcontent in the current fragment's activity with
	 * replaceFrag, attaching args when given. The step goes on the back stack, so Back restores
	 * the previous fragment. currentFragment must be attached to an activity.
	 */
	public void replaceFragement(Fragment currentFragment, Fragment
			 replaceFrag, String tag, Bundle args) {
			 FragmentTransaction ft = currentFragment.getActivity()
			 .getSupportFragmentManager().beginTransaction();
			 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			 if (ft != null) {
			 if (args != null)
			 replaceFrag.setArguments(args);
			 ft.replace(R.id.fragmentcontent, replaceFrag, tag);
			 ft.addToBackStack(null);
			 ft.commit();
			 }

	 }
	private  String mData;
	/**
	 * When language contains "tw", the text is converted to traditional characters. The result is
	 * stored in mData and shown in location if that view is set; any exception is only printed.
	 */
	public void logMsg(String mtext) {
		try {
			if(language.contains("tw")){
					mData=change(mtext);
					}else{
				mData=mtext;
			}
		if (location != null) location.setText(mData);
		
		} catch (Exception e) {
		e.printStackTrace();
		}
		}
	/**
	 * Installed versionCode, or 0 if it cannot be read; getLocalVersion returns the same value.
	 */
	public int getVersion() {
		int oldVersion = 0;
		try {
			oldVersion = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.d("debug", "获取应用版本失败", e);
		}
		
		return oldVersion;
	}
	 /**
	  * Writes the city to three keys with three separate commits; getCity accepts it only when all
	  * three are present.
	  */
	 public  void setCity(CityBean cityBean){
	   SharedPreferences preferences=getSharedPreferences("selected_city", Context.MODE_PRIVATE); 
	   preferences.edit().putInt("cityid", cityBean.cityid).commit();
	   preferences.edit().putString("abc", cityBean.abc).commit();
	   preferences.edit().putString("cityname", cityBean.name).commit();
	}
	
	public  CityBean getCity(){
		SharedPreferences preferences=getSharedPreferences("selected_city", Context.MODE_PRIVATE); 
		CityBean city=null;
		// Returns null unless all three keys exist, the id is not -1 and both strings are
		// non-blank. For example, a city saved with the name " " reads back as null.
		if(preferences.contains("cityid") && preferences.contains("abc") && preferences.contains("cityname")){
			city=new CityBean();
			city.cityid=preferences.getInt("cityid", -1);
			city.abc=preferences.getString("abc", null);
			city.name=preferences.getString("cityname", null);
		    if(city.cityid==-1||city.abc==null||city.name==null||city.abc.trim().equals("")||city.name.trim().equals("")) city=null;
		}
		
		return city;
	}
	
	
	public UserBean getUser_2() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public int getLocalVersion() {
		int oldVersion = 0;
		try {
			oldVersion = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode; 
		} catch (Exception e) {
			Log.d("debug", "获取应用版本失败", e);
		}
		return oldVersion;
	}

	public int getServerVersion() {
		return newVersion;
	}

	/**
	 * Holds whatever the caller sets; nothing in this class compares it with getLocalVersion.
	 */
	public void setServerVersion(int newVersion) {
		this.newVersion = newVersion;
	}

	//获取应用版本
	public String getVersionName() {
		String oldVersionName = "";
		try {
			oldVersionName = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName; 
		} catch (Exception e) {
			Log.d("获取版本：：：", "获取应用版本失败", e);
		}
		return oldVersionName;
	}

    /**
     * Returns the image folder inside the app cache directory, creating it when missing.
     */
    public   File ImageCache(){
    	File file=new File(getCacheDir()+"/image");
    	if(!file.exists()) file.mkdirs();
		return file;
    } 
    
    /**
     * Writes both values to user_info with separate commits; getUserInfo reads them back.
     */
    public void saveUser(String username,String password){
    	SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
    	preferences.edit().putString("username", username).commit();
    	preferences.edit().putString("password", password).commit();
    }
    
    public void saveUserPassword(String password){
    	SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
    	preferences.edit().putString("password", password).commit();
    }
    
    /**
     * Always two elements, username then password, with an empty string for a missing key.
     */
    public String[] getUserInfo(){
       SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
       String [] info={preferences.getString("username", ""),preferences.getString("password", "")};
    	return info;
    }
    
    //设置相关参数
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setProdName("com.quavifen.ytsl");
		option.setOpenGps(true);//打开GPS		
		option.setCoorType("bd09ll");	//返回的定位结果是百度经纬度
		option.setServiceName("com.quavifen.ytsl.location.service_v2.9");
		option.setPoiExtraInfo(true);	//需要POI信息
		// Asks for a location result every 3000 ms, so the listener refreshes lng and lat about
		// every three seconds.
		option.setScanSpan(3000); 
		option.setPoiNumber(10);		//最多返回POI个数	
		option.setAddrType("all");
		option.disableCache(true);		//禁止启用缓存定位
		mLocClient.setLocOption(option);
	}
	
	//去转换
	public static  String change(String changeText){
		try {
			JChineseConvertor jChineseConvertor = JChineseConvertor
					.getInstance();
					changeText = jChineseConvertor.s2t(changeText);
		} catch (IOException e) {
			e.printStackTrace();
		}	return changeText;
	}
}
