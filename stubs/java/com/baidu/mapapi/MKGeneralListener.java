// Stand-in for the Baidu map SDK's MKGeneralListener: told of network and key (permission) errors.
package com.baidu.mapapi;

public interface MKGeneralListener {

	/** 网络状态错误，2: 网络连接错误, 3: 网络数据错误 */
	void onGetNetworkState(int iError);

	/** 授权错误，300: key 授权失败 */
	void onGetPermissionState(int iError);
}
