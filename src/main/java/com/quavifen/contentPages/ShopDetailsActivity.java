/*
 * Shows one shop's details, looked up by the "id" extra, together with its list of items and an
 * HTML description. onCreate reads the id, wires the views and starts a background thread. That
 * thread fetches the shop and then the list, stores the results in the bean and arrayList fields,
 * and signals MyHandler by message number. The handler then fills the views on the main thread.
 * Clicks open the route, share, call, favourite (collect) and item-detail screens, and the ones
 * that need shop data do nothing until bean is set.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.ShopDetailsListAdapter;
import com.quavifen.bean.RegistBean;
import com.quavifen.bean.ShopDetailcBean;
import com.quavifen.bean.ShopDetailsListBean;
import com.quavifen.us.PUBLIC;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.ExitActivity;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 商铺详情
 *
 */
public class ShopDetailsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Parsed shop details, written by the loader thread and read by the handler and the click
	 * listeners; stays null until the first request returns data.
	 */
	private ShopDetailcBean bean;
	/**
	 * Shop id from the launching Intent; both worker threads build their request URLs from it.
	 */
	private String id;
	/**
	 * Created with the instance so that worker threads can post their results back to the main
	 * thread.
	 */
	private MyHandler handler = new MyHandler(this);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private ImageView imageView;
	private TextView tel;
	
	private ListView list;
	/**
	 * Items shown in the list; the loader thread fills it before message 5 binds it, and item
	 * clicks index into it by position.
	 */
	private ArrayList<ShopDetailsListBean> arrayList;
	private WebView mWebView;
	private RadioGroup radioGroup;
	
	public static String debug;
	private RegistBean collectBean;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView and before the thread starts, because the thread builds its URLs
		// from it.
		id = getIntent().getStringExtra("id");
		
		setContentView(R.layout.shop_details);
		activity = this;
		initView();
		
		new thread().start();
		ExitActivity.getInstance().addActivity(this);
	}

	private void initView() {
		this.findViewById(R.id.go).setOnClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.collect).setOnClickListener(this);
		this.findViewById(R.id.share).setOnClickListener(this);
		
		imageView = (ImageView)this.findViewById(R.id.pic);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		tel = (TextView)this.findViewById(R.id.tel);
		tel.setOnClickListener(this);
		
		list = (ListView)this.findViewById(R.id.list);
		
		// Missing, empty or failed images all fall back to no_pic. RGB_565 stores 2 bytes per
		// pixel instead of 4, and a corner radius of 0 keeps the corners square.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_pic)          
		.showImageForEmptyUri(R.drawable.no_pic) 
		.showImageOnFail(R.drawable.no_pic)    
		.cacheInMemory(true)   
		.cacheOnDisc(true)  
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)                      
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		mWebView = (WebView)findViewById(R.id.web);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = mWebView.getSettings();
	    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    
		radioGroup = (RadioGroup)this.findViewById(R.id.radiogroup);
		// Tabs switch between the item list (rb1) and the HTML description (rb2), showing exactly
		// one of them.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					list.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
					break;
				case R.id.rb2:
					list.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// bean is non-null here because the list only gets an adapter in message 5, which
				// is sent after the shop was parsed.
				Intent intent = new Intent(ShopDetailsActivity.this,GoodsDetailsActivity.class);
				intent.putExtra("shop", bean);
				intent.putExtra("id", arrayList.get(position).id);
				// Also records the shop id in the shared PUBLIC state before the goods screen
				// opens.
				PUBLIC.mshopid = bean.id;
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go://路线接口
			// 商家详情还没取到（或没取到）时路线和分享什么也不做
			if(bean == null) break;
			Intent intent = new Intent(ShopDetailsActivity.this,DrivingMapActivity.class);
			intent.putExtra("lng", bean.lng);
			intent.putExtra("lat", bean.lat);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.collect:
			// Favouriting needs a signed-in user; without one, a login dialog is shown and no
			// request is sent.
			if(App.getInstance().getUser_2() == null){
				WidgetClass.LoginDialog(this);
			} else {
				new collectThread().start();
			}
			break;
		case R.id.tel:
			if(bean != null && !TextUtils.isEmpty(bean.tel)){
				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number filled in.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.tel)));
			}
			break;
		case R.id.share:
			if(bean == null) break;
			Intent intentShare = new Intent(this,InviterActivity.class);
			// Sharing needs a non-empty shop URL; the shop picture, name and address go along as
			// share content.
			if(bean.shopurl != null && !bean.shopurl.equals("")){
				intentShare.putExtra("type", InviterActivity.TYPE_SHOP);
				intentShare.putExtra("url", bean.shopurl);
				intentShare.putExtra("img", bean.pics);
				intentShare.putExtra("name", bean.name);
				intentShare.putExtra("more", bean.address);
				startActivity(intentShare);
			}else{
				Toast.makeText(this, "url is null or \"" + bean.shopurl, Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}
	
	/**
	 * Turns numbered messages from the worker threads into UI updates on the main thread, holding
	 * the activity only through a WeakReference so queued messages don't keep it strongly
	 * reachable.
	 */
	private static class MyHandler extends Handler{
		
		/**
		 * Created by message 0 and cancelled by every later result message except 2, so it stays
		 * up while the item list is still loading after the header is shown.
		 */
		private LoadingDialog dialog;
		private ShopDetailsActivity detailsActivity;
		public WeakReference<ShopDetailsActivity> reference;

		public MyHandler(ShopDetailsActivity activity) {
			reference = new WeakReference<ShopDetailsActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			detailsActivity = reference.get();
			
			// Codes: 0 start, 1 shop failed, 2 shop loaded, 3 list failed, 4 list empty, 5 list
			// loaded, 6 favourite reply unreadable, 7 favourite reply.
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(detailsActivity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(detailsActivity, App.getInstance().getResources().getString(R.string.ShopDetailsActivity1), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				detailsActivity.imageLoader.displayImage(detailsActivity.bean.pics, detailsActivity.imageView,detailsActivity.options, new SimpleImageLoadingListener());
				((TextView)detailsActivity.findViewById(R.id.name)).setText(detailsActivity.bean.name);
				detailsActivity.tel.setText("电话：" + detailsActivity.bean.tel);
				((TextView)detailsActivity.findViewById(R.id.address)).setText("地址：" + detailsActivity.bean.address);
				((TextView)detailsActivity.findViewById(R.id.distance)).setText(String.format("%.2f", detailsActivity.bean.distance / 1000.0) + "KM");
				// bewrite is rendered as HTML with no base URL.
				detailsActivity.mWebView.loadDataWithBaseURL(null, detailsActivity.bean.bewrite, "text/html", "utf-8", null);
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(detailsActivity, App.getInstance().getResources().getString(R.string.ShopDetailsActivity1), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(detailsActivity,App.getInstance().getResources().getString(R.string.ShopDetailsActivity2), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				dialog.cancel();
				// The adapter also gets the shop's discountrate, parsed from text to a double.
				detailsActivity.list.setAdapter(new ShopDetailsListAdapter(detailsActivity, detailsActivity.arrayList,Double.parseDouble(detailsActivity.bean.discountrate)));
				break;
			case 6:
				dialog.cancel();
				Toast.makeText(detailsActivity, detailsActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				dialog.cancel();
				// Sent whenever the favourite reply parsed, so its error field is shown as the
				// result text.
				Toast.makeText(detailsActivity, detailsActivity.collectBean.error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	}
	
	/**
	 * Loads the shop first and fetches the item list only if that succeeded; each outcome maps to
	 * one final result message.
	 */
	private class thread extends Thread{
		public void run() {
			handler.sendEmptyMessage(0);
			// Sends the shop id together with the app's stored coordinates.
			String url = UrlAddr.shopdetial(id, App.getInstance().lng, App.getInstance().lat);
			String content = HttpTookit.doGet(url,true);
			bean = Parse.pShopDetails(content);
			
			if(bean == null){
				handler.sendEmptyMessage(1); 
			}else{
				// The header is shown before the second request starts, so the shop appears while
				// its list is still loading.
				handler.sendEmptyMessage(2); 
				String url2 = UrlAddr.activitieslist(id);
				String content2 = HttpTookit.doGet(url2,true);
				arrayList = Parse.pShopDetailsList(content2);
				
				// null means the list could not be fetched or parsed, while an empty list is
				// reported separately as message 4.
				if(arrayList == null){
					handler.sendEmptyMessage(3);
				}else{
					if(arrayList.size() == 0){
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			}
		};
	}
	
	/**
	 * Sends the favourite request for this shop and user, then posts message 6 when the reply
	 * can't be parsed and 7 otherwise.
	 */
	private class collectThread extends Thread{
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			
			// Reads the user again on this thread; onClick only starts the thread after checking
			// that a user is signed in.
			String url = UrlAddr.collectShop(id,App.getInstance().getUser_2().uid);
			String content = HttpTookit.doGet(url,true);
			collectBean = Parse.pRegist(content);
			
			if(collectBean == null){
				handler.sendEmptyMessage(6);
			}else{
				handler.sendEmptyMessage(7);
			}
		}
	}
}
