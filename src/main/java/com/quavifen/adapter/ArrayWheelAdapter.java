package com.quavifen.adapter;

import com.quavifen.bean.AreaBean;
import com.zxing.view.WheelAdapter;

import java.util.ArrayList;

public class ArrayWheelAdapter implements WheelAdapter {
	
	/** The default length of wheel items */
	public static final int DEFAULT_LENGTH = 0;
	
	// items
	ArrayList<AreaBean> arrayList;
	// length of wheel item
	private int length;
	
	/**
	 * Constructor
	 * @param arrayList the items
	 * @param length the max items length
	 */
	public ArrayWheelAdapter(ArrayList<AreaBean> arrayList, int length) {
		// The list is kept by reference, so later changes to the caller's list show on the wheel.
		this.arrayList = arrayList;
		this.length = length;
	}
	
	/**
	 * Constructor
	 * @param arrayList the items
	 */
	public ArrayWheelAdapter(ArrayList<AreaBean> arrayList) {
		this(arrayList, DEFAULT_LENGTH);
	}
	
	@Override
	public String getItem(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < arrayList.size()) {
			return arrayList.get(index).areaName;
		}
		return null;
	}
	
	@Override
	public int getItemsCount() {
		return arrayList.size();
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
