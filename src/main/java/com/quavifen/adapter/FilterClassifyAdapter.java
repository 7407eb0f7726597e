/*
 * Adapts FilterClassifyBean to FilterListAdapter. The id decides which row is highlighted against
 * the selection, and name and num fill each row's text.
 */
package com.quavifen.adapter;

import android.content.Context;

import com.quavifen.bean.FilterClassifyBean;

/**
 * 分类筛选列表
 */
public class FilterClassifyAdapter extends FilterListAdapter<FilterClassifyBean> {

	public FilterClassifyAdapter(Context context, FilterClassifyBean head, boolean isChild) {
		super(context, head, isChild);
	}

	@Override
	protected int id(FilterClassifyBean bean) {
		return bean.id;
	}

	@Override
	protected String name(FilterClassifyBean bean) {
		return bean.name;
	}

	@Override
	protected int num(FilterClassifyBean bean) {
		return bean.num;
	}
}
