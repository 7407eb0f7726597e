/*
 * Supplies a wheel picker with the name of each FilterClassifyBean in a list that the caller owns,
 * held by reference so later edits to it reach the wheel.
 */
package com.quavifen.adapter;

import com.quavifen.bean.FilterClassifyBean;
import com.zxing.view.WheelAdapter;

import java.util.ArrayList;

public class ArrayWheelShopAdapter implements WheelAdapter {
	
	/** 滚轮视图默认长度 */
	public static final int DEFAULT_LENGTH = 0;
	
	// 条目显示内容
	ArrayList<FilterClassifyBean> arrayList;
	// length of wheel item
	private int length;
	
	public ArrayWheelShopAdapter(ArrayList<FilterClassifyBean> arrayList, int length) {
		this.arrayList = arrayList;
		this.length = length;
	}
	
	public ArrayWheelShopAdapter(ArrayList<FilterClassifyBean> arrayList) {
		this(arrayList, DEFAULT_LENGTH);
	}
	
	@Override
	public String getItem(int index) {
		// Indexes outside the list return null instead of throwing.
		if (index >= 0 && index < arrayList.size()) {
			return arrayList.get(index).name;
		}
		return null;
	}
	
	@Override
	public int getItemsCount() {
		return arrayList.size();
	}

	@Override
	public int getMaximumLength() {
		// The one-argument constructor passes DEFAULT_LENGTH, so this returns 0 then.
		return length;
	}
}
