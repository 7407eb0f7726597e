/*
 * Turns a horizontal row of five checkboxes into a stepped slider. Line views, weighted so they
 * share the width, sit between the boxes. As the finger moves, every box whose left edge lies at
 * or left of it is checked. On release, the listener gets the index of the rightmost checked box,
 * or -1 if none is checked.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quavifen.ytsl.R;

public class DistanceView extends LinearLayout {
	
	private static final int NUM = 5;
	private CheckBox[] items;
	/**
	 * Index of the rightmost checked box, or -1 when none is checked.
	 */
	private int select = -1;
	
	public DistanceView(Context context) {
		super(context);
		init();
	}
	public DistanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Returns true for every event so that the move and up events of a gesture keep arriving. A
	 * cancel keeps the current checks and does not notify the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			change(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			change(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			change(event.getX());
			if (onDistanceChangedListener != null) {
				onDistanceChangedListener.onDistanceChanged(select);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		
		return true;
	}
	private void init() {
		this.setOrientation(HORIZONTAL);
		items = new CheckBox[NUM];
		// The connectors are 2dp tall. Four lines of weight 1 and two end spacers of weight 0.5
		// leave half a gap before the first box and after the last.
		int height = DisplayUtil.dp2px(getContext(), 2);
		LayoutParams lp = new LayoutParams(0, height);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1;
		
		LayoutParams lp_spare = new LayoutParams(0, height);
		lp_spare.weight = 0.5f;
		
		for (int i = 0; i < NUM; i++) {
			if (i==0) {
				View view = new View(getContext());
			    this.addView(view, lp_spare);
			}
			items[i] = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.filter_distance_item, null);
			// select is still -1 here, so every box starts unchecked.
			items[i].setChecked(i <= select);
			this.addView(items[i]);
			if (i == (NUM - 1)) {
				View view = new View(getContext());
			    this.addView(view, lp_spare);
			} else {
				View view = new View(getContext());
				view.setBackgroundResource(R.drawable.nearby_map_line);
				this.addView(view, lp);
			}
		}
	}
	/**
	 * Boxes are laid out left to right, so the checked ones always form a prefix. For example, an
	 * x between the left edges of box 2 and box 3 checks boxes 0 to 2 and sets select to 2, while
	 * an x left of box 0 gives -1.
	 */
	private void change(float x) {
		select = -1;
		for (int i = 0; i < items.length; i++) {
			boolean reached = x >= items[i].getLeft();
			if (reached) {
				select = i;
			}
			items[i].setChecked(reached);
		}
	}
	/**
	 * Unchecks every box without notifying the listener.
	 */
	public void clearDistance() {
		select = -1;
		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(false);
		}
	}
	
	public void setOnDistanceChangedListener(OnDistanceChangedListener l) {
		this.onDistanceChangedListener = l;
	}
	public interface OnDistanceChangedListener {
		public void onDistanceChanged(int distance);
	}
	private OnDistanceChangedListener onDistanceChangedListener;
}
