// Stand-in for the com.zxing.view wheel widget's WheelAdapter: the texts a WheelView shows.
package com.zxing.view;

public interface WheelAdapter {

	/** 第index项的文字，越界时为null */
	String getItem(int index);

	int getItemsCount();

	/** 最长的文字长度（字符数），0表示不限 */
	int getMaximumLength();
}
