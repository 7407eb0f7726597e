/*
 * A GridView that, after setExpanded(true), measures tall enough for every row instead of taking
 * the height its parent offers.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：展开时按全部内容的高度测量，不再自己滚动。
 */
public class MyGridView extends GridView {
	private boolean expanded = false;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// requestLayout makes the new mode take effect on the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// 给出足够大的 AT_MOST 高度，GridView 会量出所有行的总高度
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 keeps the size inside the bits a MeasureSpec has for size,
			// since the top two bits carry the mode.
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
