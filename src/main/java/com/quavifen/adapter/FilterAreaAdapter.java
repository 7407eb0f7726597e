/*
 * Adapts CityBean to FilterListAdapter. cityid is compared with the selection for highlighting,
 * and name and num fill each row.
 */
package com.quavifen.adapter;

import android.content.Context;

import com.quavifen.bean.CityBean;

/**
 * 地区筛选列表
 */
public class FilterAreaAdapter extends FilterListAdapter<CityBean> {

	public FilterAreaAdapter(Context context, CityBean head, boolean isChild) {
		super(context, head, isChild);
	}

	@Override
	protected int id(CityBean bean) {
		return bean.cityid;
	}

	@Override
	protected String name(CityBean bean) {
		return bean.name;
	}

	@Override
	protected int num(CityBean bean) {
		return bean.num;
	}
}
