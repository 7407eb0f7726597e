// Stand-in for the Baidu location SDK's LocationClient: after start() it hands a BDLocation to every
// registered listener on the main looper, at once and then every scan span. The position is read for
// each fix from the system properties quavifen.lng / quavifen.lat (default: Tiananmen, Beijing) and the
// address from quavifen.addr (default: the coordinates as text).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private String ak;
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			// 按设置的间隔继续定位
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setAK(String ak) {
		this.ak = ak;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(fix);
	}

	/**
	 * The position comes from system properties, and coorType and openGps are ignored. The Baidu
	 * SDK locates by GPS, network or cell and converts the result to coorType.
	 */
	private BDLocation locate() {
		double lng = Double.parseDouble(System.getProperty("quavifen.lng", "116.404"));
		double lat = Double.parseDouble(System.getProperty("quavifen.lat", "39.915"));
		String addr = null;
		if ("all".equals(option.addrType)) {
			addr = System.getProperty("quavifen.addr", String.format(Locale.US, "%.6f,%.6f", lng, lat));
		}
		return new BDLocation(lng, lat, addr);
	}
}
