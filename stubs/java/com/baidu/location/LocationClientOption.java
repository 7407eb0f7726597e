// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient works with.
// Only the scan interval and the address type change what the stand-in LocationClient does; the other
// values are kept as given.
package com.baidu.location;

public class LocationClientOption {

	String prodName;
	boolean openGps;
	String coorType;
	String serviceName;
	boolean poiExtraInfo;
	int scanSpan;
	int poiNumber;
	String addrType;
	boolean cacheDisabled;

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	/** 两次定位之间的毫秒数；小于1000时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	/** "all" 表示结果要带地址 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}
}
