/*
 * A ViewPager fixed to an adapter of three image pages. Page selection is forwarded through the
 * class's own OnPageChangeListener, wired up in the constructor. dispatchTouchEvent records where
 * each gesture goes down and, on the up event, calls performOnFinish to notify the
 * OnFinishListener. Both listeners may be set at any time after construction and are null-checked
 * before use.
 */
package com.quavifen.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavifen.ytsl.R;

/**
 * 引导页：三页图片左右翻动。在最后一页继续向左滑（超过四分之一屏宽）即结束引导。
 */
public class GuidePager extends ViewPager {
	/**
	 * The page count and order come from this array, and its last index is the only page from
	 * which a swipe can finish.
	 */
	private static final int[] pics = { R.drawable.guide_text01,
			R.drawable.guide_text02, R.drawable.guide_text03 };

	private OnPageChangeListener onPageChangeListener;
	private OnFinishListener onFinishListener;
	private float downX;
	private int downItem;// 按下时所在的页

	public GuidePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new GuideAdapter());
		// The superclass setter is named explicitly because setOnPageChangeListener is overloaded
		// here with the class's own listener type; this inner listener forwards only
		// onPageSelected.
		super.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageChange(position);
				}
			}
		});
	}

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	/**
	 * 结束引导
	 */
	public void performOnFinish() {
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downItem = getCurrentItem();
			break;
		// Example: on a 720 px wide pager the finger must travel more than 180 px leftward.
		// downItem is taken at ACTION_DOWN, so a swipe that only arrives on the last page does not
		// finish.
		case MotionEvent.ACTION_UP:
			// 从最后一页开始向左滑过四分之一屏宽：已经没有下一页，结束引导
			if (downItem == pics.length - 1 && downX - ev.getX() > getWidth() / 4) {
				performOnFinish();
			}
			break;
		}
		// The event still reaches ViewPager, so normal paging works alongside the finish check.
		return super.dispatchTouchEvent(ev);
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is built for every page instance, with the shared background drawn
			// behind the page image.
			ImageView image = new ImageView(getContext());
			image.setBackgroundResource(R.drawable.guide_bg);
			image.setImageResource(pics[position]);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object handed back by instantiateItem is the view itself, which is why
			// isViewFromObject compares by identity and removal casts it back.
			container.removeView((View) object);
		}
	}

	public interface OnPageChangeListener {
		void onPageChange(int position);
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
