// Stand-in for the Baidu location SDK's BDLocation: one position fix (longitude, latitude, address text)
// as built by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {

	private final double longitude;
	private final double latitude;
	private final String addrStr;

	BDLocation(double longitude, double latitude, String addrStr) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.addrStr = addrStr;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/** 地址文字；未要求地址(setAddrType不是"all")时为null */
	public String getAddrStr() {
		return addrStr;
	}

	/** 这个替身不做POI检索，所以结果里没有POI */
	public boolean hasPoi() {
		return false;
	}
}
