/*
 * Draws on a Baidu MapView a route from the position stored in App to the lat and lng passed in
 * the intent, then centers and zooms so both ends fit. The route is built locally from just those
 * two points rather than searched. onResume, onPause and onDestroy forward to the MapView as its
 * lifecycle requires.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

/**
 * 到商家的驾车路线（商家详情打开，带"lng"、"lat"）：地图上画出从我的位置到商家的路线
 *
 */
public class DrivingMapActivity extends Activity implements View.OnClickListener {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driving_map);
		findViewById(R.id.back).setOnClickListener(this);

		// 起点是我的位置，终点是商家（地图用百万分之一度）
		GeoPoint start = new GeoPoint((int) (App.getInstance().lat * 1e6),
				(int) (App.getInstance().lng * 1e6));
		// A missing extra defaults to 0, which puts the end point at latitude 0, longitude 0.
		GeoPoint end = new GeoPoint((int) (getIntent().getDoubleExtra("lat", 0) * 1e6),
				(int) (getIntent().getDoubleExtra("lng", 0) * 1e6));

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		MKRoute route = new MKRoute();
		// The route has a single step holding only start and end, so the overlay draws one
		// straight segment.
		route.customizeRoute(start, end, new GeoPoint[][] { { start, end } });
		RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
		routeOverlay.setData(route);
		mMapView.getOverlays().add(routeOverlay);
		// 中心放在两点中间，缩放到两点都看得见
		mMapView.getController().setCenter(new GeoPoint((start.getLatitudeE6() + end.getLatitudeE6()) / 2,
				(start.getLongitudeE6() + end.getLongitudeE6()) / 2));
		// The span is the absolute difference in microdegrees on each axis. Identical start and
		// end give a span of 0.
		mMapView.getController().zoomToSpan(Math.abs(start.getLatitudeE6() - end.getLatitudeE6()),
				Math.abs(start.getLongitudeE6() - end.getLongitudeE6()));
		mMapView.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.destroy();
	}
}
