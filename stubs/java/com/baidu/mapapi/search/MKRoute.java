// Stand-in for the Baidu map SDK's MKRoute: one route, a start, an end and the lines of points between
// them; customizeRoute sets them by hand (no route search behind it). The getters are for RouteOverlay.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;

public class MKRoute {

	private GeoPoint start, end;
	private final ArrayList<ArrayList<GeoPoint>> lines = new ArrayList<ArrayList<GeoPoint>>();

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] points) {
		this.start = start;
		this.end = end;
		lines.clear();
		for (GeoPoint[] line : points) {
			lines.add(new ArrayList<GeoPoint>(Arrays.asList(line)));
		}
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return lines;
	}
}
