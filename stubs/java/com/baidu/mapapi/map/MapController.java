// Stand-in for the Baidu map SDK's MapController: sets the centre and zoom of its MapView and whether
// taps on the map are passed on.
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

	public void setCenter(GeoPoint point) {
		mapView.setCenterE6(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
