/*
 * Shows the sort options from a list held by reference, one name per row. The option whose id
 * equals getSelection() gets the child-row highlight color. Rows recycle through a one-field
 * ViewHolder, and getView reads the bean straight from the list at each bind.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavifen.bean.FilterSortBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 排序方式列表：每行一个排序名称，id等于getSelection()的行高亮。
 */
public class FilterSortAdapter extends FilterAdapter {
	private Context context;
	private ArrayList<FilterSortBean> list;

	public FilterSortAdapter(Context context, ArrayList<FilterSortBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FilterSortBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_item03, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).name);
		// The background is set on every bind, child_bg_s for the selected id and child_bg_d
		// otherwise, so a recycled row never keeps an old highlight.
		convertView.setBackgroundResource(list.get(position).id == getSelection() ? R.color.child_bg_s : R.color.child_bg_d);
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
