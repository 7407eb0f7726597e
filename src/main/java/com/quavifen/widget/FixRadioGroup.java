/*
 * Lays out radio buttons in wrapping rows. onMeasure walks the visible children, measures each
 * with its margins and sums the row widths and heights to size the group. onLayout repeats the
 * same row-breaking walk against the final width to place each child. Both passes must break rows
 * by the same rule, or children land in rows the measured height did not include; GONE children
 * take no space in either pass.
 */
package com.quavifen.widget;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 单选组：按钮从左到右排，一行放不下时换到下一行。单选的逻辑仍由 RadioGroup 负责。
 */
public class FixRadioGroup extends RadioGroup {

	public FixRadioGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		int x = 0;// 当前行已用宽度
		int rowHeight = 0;// 当前行高度
		int width = 0;// 最宽一行的宽度
		int height = 0;// 已排满各行的总高度
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The child may use up to the whole spec width; its margins then come from the
			// RadioGroup LayoutParams cast below.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// 放不下就换行（每行至少放一个）
			if (widthMode != MeasureSpec.UNSPECIFIED && x > 0 && x + childWidth > maxWidth) {
				// Example: maxWidth 300 with children 120 wide: the third child gives 240 + 120 >
				// 300, so it starts row two. With an UNSPECIFIED width everything stays on one
				// row.
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
			width = Math.max(width, x);
		}
		height += rowHeight;
		// resolveSize caps the wanted size by an AT_MOST spec and replaces it with the spec size
		// under EXACTLY.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This uses the laid-out width, so rows match onMeasure when the group gets the width it
		// measured against.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Here the width mode is not checked, because the right edge is always known during
			// layout.
			if (x > 0 && x + childWidth > maxWidth) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			// A child's position adds the padding, the running row offsets and its own leading
			// margin; the trailing margin counts only toward the next child's x.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			x += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}
}
