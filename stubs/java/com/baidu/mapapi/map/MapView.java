// Stand-in for the Baidu map SDK's MapView: a ViewGroup that draws a plain map surface with the markers
// of its overlays, placed by a linear projection around the centre (256 * 2^zoom pixels per 360
// degrees). Child views added with MapView.LayoutParams sit at their GeoPoint (plus the x/y offset,
// aligned by the Gravity bits of alignment). A drag pans the map; a tap goes to the overlays, top first:
// onTap(GeoPoint, MapView), then the tapped marker's onTap(index). With built-in zoom controls on,
// "+" and "-" boxes at the bottom right change the zoom; zoomToSpan picks the zoom once the view has a size.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private double centerLat, centerLng;
	private int zoom = 12;
	private int spanLatE6, spanLngE6;// 待看全的范围：视图有了大小才能定缩放级别
	private boolean zoomControls;
	boolean clickEnabled = true;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	/** 按当前的图层和中心重新摆放、重画 */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	// 地图在本地绘制，没有要暂停或恢复的加载
	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	void setZoomLevel(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		refresh();
	}

	void zoomToSpan(int latSpanE6, int lngSpanE6) {
		spanLatE6 = latSpanE6;
		spanLngE6 = lngSpanE6;
		fitSpan();
	}

	// 取横竖都放得下范围（四周留些边）的最大级别，定了就不再管（之后用户自己缩放）
	private void fitSpan() {
		if (getWidth() == 0 || getHeight() == 0 || spanLatE6 + spanLngE6 == 0) return;
		for (zoom = MAX_ZOOM; zoom > MIN_ZOOM && (spanLngE6 / 1e6 * pixelsPerDegree() > getWidth() * 0.8
				|| spanLatE6 / 1e6 * pixelsPerDegree() > getHeight() * 0.8); zoom--) {
		}
		spanLatE6 = spanLngE6 = 0;
		refresh();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitSpan();
	}

	void setCenterE6(int latE6, int lngE6) {
		centerLat = latE6 / 1e6;
		centerLng = lngE6 / 1e6;
		refresh();
	}

	int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, zoom) / 360.0 * getResources().getDisplayMetrics().density;
	}

	float toX(GeoPoint p) {
		return (float) (getWidth() / 2.0 + (p.getLongitudeE6() / 1e6 - centerLng) * pixelsPerDegree());
	}

	float toY(GeoPoint p) {
		return (float) (getHeight() / 2.0 - (p.getLatitudeE6() / 1e6 - centerLat) * pixelsPerDegree());
	}

	private GeoPoint fromXY(float x, float y) {
		double lng = centerLng + (x - getWidth() / 2.0) / pixelsPerDegree();
		double lat = centerLat - (y - getHeight() / 2.0) / pixelsPerDegree();
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				left = lp.x;
				top = lp.y;
				if (lp.point != null) {
					left += (int) toX(lp.point);
					top += (int) toY(lp.point);
				}
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					left -= w / 2;
					break;
				case Gravity.RIGHT:
					left -= w;
					break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					top -= h / 2;
					break;
				case Gravity.BOTTOM:
					top -= h;
					break;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEC, 0xE8, 0xDE));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		if (zoomControls) {
			drawZoomBox(canvas, zoomInBox(), "+");
			drawZoomBox(canvas, zoomOutBox(), "-");
		}
	}

	private RectF zoomInBox() {
		int s = dp(36), m = dp(8);
		return new RectF(getWidth() - m - s, getHeight() - m - 2 * s, getWidth() - m, getHeight() - m - s);
	}

	private RectF zoomOutBox() {
		int s = dp(36), m = dp(8);
		return new RectF(getWidth() - m - s, getHeight() - m - s, getWidth() - m, getHeight() - m);
	}

	private void drawZoomBox(Canvas canvas, RectF box, String sign) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(box, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(box, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(box.height() * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(sign, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// 拖动地图：中心朝手指相反的方向移动
				centerLng -= (x - lastX) / pixelsPerDegree();
				centerLat += (y - lastY) / pixelsPerDegree();
				lastX = x;
				lastY = y;
				refresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				tap(x, y);
			}
			return true;
		// Second-finger actions land here and are ignored, so a pinch does not zoom this map,
		// while the SDK's map zooms on a pinch.
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		if (zoomControls && zoomInBox().contains(x, y)) {
			setZoomLevel(zoom + 1);
			return;
		}
		if (zoomControls && zoomOutBox().contains(x, y)) {
			setZoomLevel(zoom - 1);
			return;
		}
		if (!clickEnabled) return;
		GeoPoint p = fromXY(x, y);
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			Overlay overlay = layers.get(i);
			if (overlay.onTap(p, this)) return;
			int index = overlay.hitTest(x, y, this);
			if (index >= 0 && overlay.tapItem(index)) return;
		}
	}

	/** 子视图在地图上的位置：point为null时x、y是屏幕坐标，否则是相对point的偏移；alignment取Gravity的值 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
