/*
 * Shows a three-level picker of province, city and district on three wheels, backed by the shared
 * App.areaBeans tree. Lists that are missing from the tree are fetched over HTTP on background
 * threads, written into the tree, and then posted to a handler that refills the wheels on the
 * dialog's thread. The wheel listeners record the current positions in countryIndex and cityIndex,
 * and both handlers use these to decide what to show. The chosen names and ids live only in the
 * public fields, and both buttons just cancel the dialog.
 */
package com.quavifen.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quavifen.adapter.ArrayWheelAdapter;
import com.quavifen.bean.AreaBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.zxing.view.OnWheelChangedListener;
import com.zxing.view.WheelView;

import java.util.ArrayList;

public class CityDialog extends Dialog {
	private MyHandler myhandler = new MyHandler();
	/**
	 * This handler is bound to the looper of the thread that builds the dialog, so the area loader
	 * posts here instead of touching the wheels itself. Only arg1 == 1 refills the city wheel with
	 * the cities of the province chosen by then.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			// Only the arg1 of the last province whose request returned reaches here: 2 if that
			// response did not parse, or 0 if no request returned, and neither changes the wheels.
			switch (msg.arg1) {
			case 1:
				city.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(countryIndex).areaBeans));
				city.setCurrentItem(0); 
				cityName = App.areaBeans.get(countryIndex).areaBeans.get(0).areaName;
				cityNameID = App.areaBeans.get(countryIndex).areaBeans.get(0).areaID;
				// Starts the district load for the first city; handler shows it only if the wheels
				// still point at this province and city 0.
				new MyThread3(countryIndex, 0).start();
				break;
			}
		}
	}
	public CityDialog(Activity context, android.view.View.OnClickListener itemsOnClick) {
		super(context,R.style.popupDialog);
	}
	/**
	 * Fetches the cities of every province in list order, one blocking GET each, and posts a
	 * single message once the loop ends. j is the area id requested and rises by one per province,
	 * apart from the jumps: i=12 requests 13, then at i=13 j goes from 14 to 15 and 15 is
	 * requested, and i=34 requests 508.
	 */
	Runnable runnableArea=new Runnable(){
		int j=1;
		public void run(){
			// One Message is reused across the loop, so only its final arg1 is sent.
			Message msg=new Message();
			for (int i = 0; i < App.areaBeans.size(); i++) {
				// area ids jump at fixed positions in the list
				if (i==13)
					j=j+1;
				if (i==34)
					j=508;
				String json = HttpTookit.doGet(UrlAddr.getArea(j++), true);
				if(json != null){
					if(Parse.parseArea(json)!=null){
						// parseArea runs a second time here, and the list from that second call is
						// what gets stored.
						App.areaBeans.get(i).areaBeans = Parse.parseArea(json);
						msg.arg1 = 1;
					}else {
						msg.arg1 = 2;
					}
				}
			}
			// The message is sent even when no request succeeded; MyHandler then does nothing with
			// it.
			myhandler.sendMessage(msg);
		}
	};
	private Button back;
	private WheelView city,cityArea;
	private Button button;
	public String province="";
	public int provinceId;
	public int cityAreaID,cityNameID;
	public String cityName="",cityAreaName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_dialog);
		// Clears the selection before the wheels fill it again, so no value from an earlier choice
		// is left behind.
		provinceId=0;
		province="";
		cityName="";
		cityNameID=0;
		cityAreaID=0;
		cityAreaName="";
		// With no provinces loaded, the buttons, wheels and listeners are all left unset, and only
		// the width step below runs.
		if (App.areaBeans.size()!=0) {
		button=(Button)this.findViewById(R.id.city_sure);
		back = (Button) this.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CityDialog.this.cancel();	
				}
			});
		button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				CityDialog.this.cancel();	
				
			}
		});
		
		WheelView country=(WheelView)this.findViewById(R.id.country);
		country.setVisibleItems(7);
		ArrayWheelAdapter adapter=new ArrayWheelAdapter(App.areaBeans);
		country.setAdapter(adapter);
		country.addChangingListener(countryListener);
	
		city=(WheelView)this.findViewById(R.id.city);
		// Cities of the first province that are already cached are shown at once; otherwise all
		// provinces' cities are loaded, and MyHandler fills the wheel later.
		if (App.areaBeans.get(0).areaBeans.size()!=0) {
			city.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(0).areaBeans));
			city.setCurrentItem(0); 
			cityName = App.areaBeans.get(0).areaBeans.get(0).areaName;
			cityNameID = App.areaBeans.get(0).areaBeans.get(0).areaID;
		} else {
			new Thread(runnableArea).start();
		}
		city.setVisibleItems(7);
		city.addChangingListener(cityListener);

		cityArea=(WheelView)this.findViewById(R.id.city_area);
		cityArea.setVisibleItems(7);
		// The first city's districts come from the cache or from MyThread3(0, 0); handler shows
		// that result because both indexes start at 0.
		if (App.areaBeans.get(0).areaBeans.size()!=0) {
			if (App.areaBeans.get(0).areaBeans.get(0).areaBeans.size()!=0) {
				cityArea.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(0).areaBeans.get(0).areaBeans));
				cityArea.setCurrentItem(0); 
				cityAreaName = App.areaBeans.get(0).areaBeans.get(0).areaBeans.get(0).areaName;
				cityAreaID = App.areaBeans.get(0).areaBeans.get(0).areaBeans.get(0).areaID;
			} else {
				new MyThread3(0, 0).start();
			}
		} 
		cityArea.addChangingListener(cityAreaListener);
		province = App.areaBeans.get(0).areaName;
		provinceId = App.areaBeans.get(0).areaID;
		}
		// Stretches the dialog to the full display width and leaves the height as it was.
		Window window=this.getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = dm.widthPixels;
	    window.setAttributes(params);
	}
	/**
	 * Position of the province wheel, starting at 0 and read by the other listeners and by both
	 * handlers.
	 */
	private int countryIndex;

	OnWheelChangedListener countryListener=new OnWheelChangedListener() {
		@SuppressLint("NewApi")
		@Override
		public void onChanged(final WheelView wheel, int oldValue, int newValue) {
			
		try {
			countryIndex = newValue;
			province = App.areaBeans.get(newValue).areaName;
			provinceId = App.areaBeans.get(newValue).areaID;
			cityName = "";
			cityNameID = 0;
			cityAreaName = "";
			cityAreaID = 0;
			// Districts are fetched for the first city only when the province already has cities.
			if (App.areaBeans.get(newValue).areaBeans.size() != 0 && App.areaBeans.get(newValue).areaBeans.get(0).areaBeans.size() == 0) {
				MyThread3 myThread3 = new MyThread3(newValue, 0);
				myThread3.start();
			}
			if (App.areaBeans.get(newValue).areaBeans.size() != 0) {
				city.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(newValue).areaBeans));
				city.setCurrentItem(0);
				cityName = App.areaBeans.get(newValue).areaBeans.get(0).areaName;
				cityNameID = App.areaBeans.get(newValue).areaBeans.get(0).areaID;
				cityAreaName = "";
				cityAreaID = 0;
			} else {
				// Its cities are not loaded (yet): both wheels are emptied, and MyHandler fills them
				// if the load is running.
				city.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(newValue).areaBeans));
				cityArea.setAdapter(new ArrayWheelAdapter(new ArrayList<AreaBean>()));
				cityName = "";
				cityNameID = 0;
				cityAreaName = "";
				cityAreaID = 0;
			}

			if (App.areaBeans.get(newValue).areaBeans.size() != 0 && App.areaBeans.get(newValue).areaBeans.get(0).areaBeans.size() != 0) {
				cityArea.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(newValue).areaBeans.get(0).areaBeans));
				cityArea.setCurrentItem(0);
				cityAreaName = App.areaBeans.get(newValue).areaBeans.get(0).areaBeans.get(0).areaName;
				cityAreaID = App.areaBeans.get(newValue).areaBeans.get(0).areaBeans.get(0).areaID;
			} else {
				cityAreaName = "";
				cityAreaID = 0;
			}
		} catch (Exception e) {
			for (int i = 0; i < 10; i++) {
				System.out.println("CityDialog129:"+App.areaBeans.size()+","+e.toString());
			}
		}	
		}
	};
	
	/**
	 * Position of the city wheel. Only cityListener sets it, so a change of province does not
	 * reset it.
	 */
	private int cityIndex;
	OnWheelChangedListener cityListener=new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			cityIndex = newValue;
			// If the districts are missing, a fetch starts; if they are cached, the block below
			// shows them straight away.
			if (App.areaBeans.get(countryIndex).areaBeans.get(newValue).areaBeans.size() == 0) {
				// No district is chosen until this city's districts arrive.
				cityAreaName = "";
				cityAreaID = 0;
				MyThread3 myThread3 = new MyThread3(countryIndex, newValue);
				myThread3.start();
			}			
			if (App.areaBeans.get(countryIndex).areaBeans.get(newValue).areaBeans.size()!=0) {
				cityArea.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(countryIndex).areaBeans.get(newValue).areaBeans));
				cityArea.setCurrentItem(0); 
				cityAreaName=App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaBeans.get(0).areaName;
				cityAreaID =App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaBeans.get(0).areaID;
			}
			cityName = App.areaBeans.get(countryIndex).areaBeans.get(newValue).areaName;
			cityNameID = App.areaBeans.get(countryIndex).areaBeans.get(newValue).areaID;
		}
	};
	OnWheelChangedListener cityAreaListener=new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Keeps the previous district name and id while the list is still empty.
			if (App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaBeans.size() != 0) {
				cityAreaName = App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaBeans.get(newValue).areaName;
				cityAreaID = App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaBeans.get(newValue).areaID;
			}
		}
		
	};
	/**
	 * Here arg1 and arg2 are the province and city indexes set by MyThread3, not a status. Only
	 * the districts of the city still chosen are shown; those of a city left meanwhile stay in
	 * the App tree. The adapter is replaced even with an empty list, but the name and id change
	 * only when it has entries.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == countryIndex && msg.arg2 == cityIndex) {
				cityArea.setAdapter(new ArrayWheelAdapter(App.areaBeans.get(msg.arg1).areaBeans.get(msg.arg2).areaBeans));
				cityArea.setCurrentItem(0); 
				if (App.areaBeans.get(msg.arg1).areaBeans.get(msg.arg2).areaBeans.size() != 0) {
					cityAreaName = App.areaBeans.get(msg.arg1).areaBeans.get(msg.arg2).areaBeans.get(0).areaName;
					cityAreaID = App.areaBeans.get(msg.arg1).areaBeans.get(msg.arg2).areaBeans.get(0).areaID;
				}
			}
		};
	};
	/**
	 * Loads one city's districts by its areaID into the shared App tree. It posts to handler only
	 * when a response came back and parsed, so a failed request leaves the area wheel as it was.
	 */
	class MyThread3 extends Thread {
		int countryIndex;
		int cityIndex;
		public MyThread3(int countryIndex, int cityIndex) {
			this.countryIndex = countryIndex;
			this.cityIndex = cityIndex;
		}
		@Override
		public void run() {
			Message message = new Message();
			// Runs off the main thread and requests by the city's areaID, then writes the result
			// straight into the shared tree.
			String json = HttpTookit.doGet(UrlAddr.getArea(App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaID), true);
			if(json != null && Parse.parseArea(json) != null){
				App.areaBeans.get(countryIndex).areaBeans.get(cityIndex).areaBeans = Parse.parseArea(json);
				message.arg1 = countryIndex;
				message.arg2 = cityIndex;
				handler.sendMessage(message);
			}
		}		
	}
}
