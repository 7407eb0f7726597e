// Stand-in for the Baidu map SDK's RouteOverlay: draws an MKRoute on its MapView, the lines as a blue
// path, the start as a green dot and the end as a red dot.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route == null) return;
		paint.setStrokeWidth(mapView.dp(5));
		paint.setColor(Color.rgb(0x30, 0x70, 0xE0));
		for (java.util.List<GeoPoint> line : route.getArrayPoints()) {
			for (int i = 1; i < line.size(); i++) {
				GeoPoint a = line.get(i - 1), b = line.get(i);
				canvas.drawLine(mapView.toX(a), mapView.toY(a), mapView.toX(b), mapView.toY(b), paint);
			}
		}
		GeoPoint[] ends = { route.getStart(), route.getEnd() };
		int[] colors = { Color.rgb(0x20, 0xA0, 0x40), Color.rgb(0xE0, 0x30, 0x30) };
		for (int i = 0; i < 2; i++) {
			if (ends[i] == null) continue;
			paint.setColor(colors[i]);
			canvas.drawCircle(mapView.toX(ends[i]), mapView.toY(ends[i]), mapView.dp(8), paint);
		}
	}
}
