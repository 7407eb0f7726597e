// Stand-in for the Baidu location SDK's BDLocationListener: the callback a LocationClient hands its fixes to.
package com.baidu.location;

public interface BDLocationListener {

	/** 收到一次定位结果 */
	void onReceiveLocation(BDLocation location);

	/** 收到POI查询结果 */
	void onReceivePoi(BDLocation poiLocation);
}
