// Stand-in for the com.zxing.view wheel widget's WheelView: a vertical picker showing the current item
// of its WheelAdapter in a highlighted middle row, with its neighbours above and below. Dragging moves
// the items with the finger, a fling moves on further, and a tap on a row above or below the middle
// selects that row. Every change of the current item (also by setCurrentItem) is told to the changing
// listeners as (wheel, old, new).
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * This stub has no getCurrentItem, cyclic mode, label or scrolling listeners, and setCurrentItem
 * takes no animation flag; the real WheelView offers all of these.
 */
public class WheelView extends View {

	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private final int touchSlop;
	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	// 拖动中当前项偏离中间行的像素，向下为正
	private float offset;
	private float downY, lastY;
	private boolean dragging;
	private VelocityTracker velocityTracker;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getFontSpacing() * 2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		offset = 0;
		requestLayout();
		invalidate();
	}

	/** 设为第index项；越界时不变，有变化时通知监听器 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/** 显示的行数（含中间行） */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = text(i);
				if (text != null) textWidth = Math.max(textWidth, paint.measureText(text));
			}
		}
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	// 第i项的文字，限制在最大长度以内
	private String text(int i) {
		String text = adapter.getItem(i);
		int max = adapter.getMaximumLength();
		if (text != null && max > 0 && text.length() > max) text = text.substring(0, max);
		return text;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		float cy = centerY();
		paint.setColor(Color.rgb(0xDD, 0xEE, 0xFF));
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		if (adapter == null) return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = i >= 0 && i < adapter.getItemsCount() ? text(i) : null;
			if (text == null) continue;
			float y = cy + (i - currentItem) * itemHeight + offset;
			boolean current = i == currentItem;
			paint.setColor(current ? Color.BLACK : Color.GRAY);
			paint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(text, cx, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	// 当前项移动steps行，移到头为止
	private void move(int steps) {
		if (adapter == null || adapter.getItemsCount() == 0) return;
		int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
		setCurrentItem(target);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			dragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) dragging = true;
			if (dragging) {
				offset += y - lastY;
				lastY = y;
				// 手指移过一整行就换一项：向下拖是前面的项
				while (Math.abs(offset) >= itemHeight / 2f) {
					int before = currentItem;
					move(offset > 0 ? -1 : 1);
					if (currentItem == before) {
						offset = 0;
						break;
					}
					offset += offset > 0 ? -itemHeight : itemHeight;
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				// 快速甩动：每秒甩过的行数的十分之一再多移几项
				move(-Math.round(velocityTracker.getYVelocity() / itemHeight / 10f));
			} else {
				move(Math.round((y - centerY()) / itemHeight));
			}
			offset = 0;
			invalidate();
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
