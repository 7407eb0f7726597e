// Stand-in for the Baidu map SDK's MapController: sets the centre and zoom of its MapView (or the zoom
// that shows a span) and whether taps on the map are passed on.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public void setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
	}

	/** 缩放到纬度、经度方向上的这么大范围（百万分之一度）都看得见 */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		mapView.zoomToSpan(latSpanE6, lngSpanE6);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenterE6(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
