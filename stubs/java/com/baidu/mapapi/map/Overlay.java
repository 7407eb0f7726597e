// Stand-in for the Baidu map SDK's Overlay: a layer a MapView draws over the map and offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

	/** 每次点击地图都先问这里；返回true表示点击已处理 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	void draw(Canvas canvas, MapView mapView) {
	}

	/** 点中的条目下标，没点中返回-1 */
	int hitTest(float x, float y, MapView mapView) {
		return -1;
	}

	/** 条目被点中时调用，返回true表示点击已处理 */
	boolean tapItem(int index) {
		return false;
	}
}
