/*
 * Reports on every scroll change whether the content is at its left end, its right end or in
 * between, through an optional OnStateChangeListener.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚动条：滚动时告诉监听者当前是在最左边、最右边还是中间。
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
	private OnStateChangeListener onStateChangeListener;

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onStateChangeListener != null) {
			// The left check comes first, so content no wider than the view reports toLeft. With a
			// 300 px view over 800 px of content, any l of 500 or more counts as the right end.
			// getChildAt(0) relies on the scroll view holding its single child.
			if (l == 0) {
				// 滚到最左边
				onStateChangeListener.toLeft();
			} else if (l + getWidth() >= getChildAt(0).getMeasuredWidth()) {
				// 滚到最右边
				onStateChangeListener.toRight();
			} else {
				onStateChangeListener.toCenter();
			}
		}
	}

	public interface OnStateChangeListener {
		void toRight();

		void toLeft();

		void toCenter();
	}
}
