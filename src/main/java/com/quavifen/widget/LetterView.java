/*
 * Draws the letters array as evenly spaced rows filling the view's height and turns touches into
 * letter choices. onTouchEvent maps the touch's y to a row, keeps it in choose, calls the listener
 * only when the row changes, and asks for a redraw. onDraw then shades the strip and colours the
 * chosen row while a finger is down. getSection maps a city's pinyin to the same keys the strip
 * reports, so list sections and strip letters match.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的竖排字母索引条。letters[0] 是“定位城市”一节的键，其余是 A–Z 和放其他字符的 #。
 * 手指按下或滑动到某个字母时通知监听者。
 */
public class LetterView extends View {
	/**
	 * This array is public and mutable: changing it changes both the drawn rows and the keys
	 * getSection returns.
	 */
	public static String[] letters = { "定位", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private OnLetterChangeListener onLetterChangeListener;
	private int choose = -1;// 当前按着的字母
	private Paint paint = new Paint();

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// This sets an 11 sp text size, scaled by the user's font setting.
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
	}

	/**
	 * 城市拼音 abc 所在的一节：首字母（大写）为 A–Z 时是该字母，否则是 #
	 */
	public static String getSection(String abc) {
		String upper = abc.toUpperCase();
		// The loop skips index 0 and the final #, so only A–Z are tried: "beijing" gives "B" and
		// "1abc" gives "#".
		for (int i = 1; i < letters.length - 1; i++) {
			if (upper.startsWith(letters[i])) {
				return letters[i];
			}
		}
		return letters[letters.length - 1];
	}

	public void setOnLetterChangeListener(
			OnLetterChangeListener onLetterChangeListener) {
		this.onLetterChangeListener = onLetterChangeListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose != -1) {
			canvas.drawColor(0x40000000);
		}
		int width = getWidth();
		// Each of the 28 rows gets an equal share, e.g. a 560 px strip gives 20 px rows.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : 0xFF646464);
			// The baseline is the bottom of row i raised by half the spare space: with 20 px rows
			// and 16 px text, row 0's baseline sits at 18 px.
			canvas.drawText(letters[i], width / 2, singleHeight * (i + 1)
					- (singleHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按纵坐标算出第几个字母
		int index = (int) (event.getY() / getHeight() * letters.length);
		// Touches above or below the strip clamp to the first or last letter. Example: y 300 on a
		// 560 px strip gives 300 / 560 × 28 = 15, which is "O".
		if (index < 0) {
			index = 0;
		} else if (index >= letters.length) {
			index = letters.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Repeated MOVE events within one row do nothing, so the listener fires once per row
			// entered.
			if (index != choose) {
				choose = index;
				if (onLetterChangeListener != null) {
					onLetterChangeListener.onLetterChange(letters[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every action keeps MOVE and UP events coming to this view after DOWN.
		return true;
	}

	public interface OnLetterChangeListener {
		void onLetterChange(String letter);
	}
}
