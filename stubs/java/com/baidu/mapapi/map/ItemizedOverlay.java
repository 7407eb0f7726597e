// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of OverlayItems drawn as markers (the item's
// own marker or the overlay's default one, its bottom centre on the item's point). A tap on a marker
// calls onTap(index) for the marker nearest the tap.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	/** 点中第index个条目时调用；返回true表示点击已处理 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker == null) continue;
			marker.setBounds(bounds(item, marker, mapView));
			marker.draw(canvas);
		}
	}

	@Override
	int hitTest(float x, float y, MapView mapView) {
		int nearest = -1;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			Drawable marker = markerOf(items.get(i));
			if (marker == null) continue;
			Rect r = bounds(items.get(i), marker, mapView);
			if (!r.contains((int) x, (int) y)) continue;
			float dx = x - r.exactCenterX(), dy = y - r.exactCenterY();
			float d = dx * dx + dy * dy;
			if (d < best) {
				best = d;
				nearest = i;
			}
		}
		return nearest;
	}

	@Override
	boolean tapItem(int index) {
		return onTap(index);
	}

	private Drawable markerOf(Item item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	// 图标底边中点落在条目的位置上
	private static Rect bounds(OverlayItem item, Drawable marker, MapView mapView) {
		int size = mapView.dp(24);
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : size;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : size;
		int x = (int) mapView.toX(item.getPoint());
		int y = (int) mapView.toY(item.getPoint());
		return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
	}
}
