/*
 * Lists cities under letter section headers, with row 0 kept for the located city. getView works
 * out each row's section from its abc value through LetterView and shows a header only when it
 * differs from the previous row's, so the list must be sorted by section for each header to appear
 * once. Row 0 shows an error view when its entry is null, a loading view when its city id is -1,
 * and its name otherwise. The constructor and notifyDataSetChanged copy the given list, so later
 * caller edits are not shown.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavifen.bean.CityBean;
import com.quavifen.widget.LetterView;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
	private ArrayList<CityBean> list;
	private Context context;
	
	public CityAdapter(Context context, ArrayList<CityBean> list){
		this.context = context;
		this.list = new ArrayList<CityBean>();
		this.list.addAll(list);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			holder = new ViewHolder();
			holder.loading = (LinearLayout) convertView.findViewById(R.id.loading);
			holder.error = (LinearLayout) convertView.findViewById(R.id.error);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		String cur_section = getSection(position);
		String pre_section = getSection(position-1);
		// Row 0's section letter is shown as the locate-city label instead.
		if (cur_section.equals(LetterView.letters[0])) {
			cur_section = context.getString(R.string.locate_city);
		}
		// For sections A, A, B a header appears on the first A row and the B row only; row 0
		// always gets one because its predecessor section is "-1".
		if (!pre_section.equals(cur_section)) {
			holder.section.setVisibility(View.VISIBLE);
			holder.section.setText(cur_section);
		}else {
			holder.section.setVisibility(View.GONE);
		}
		CityBean city = list.get(position);
		// The status views are hidden here as well because a recycled view may have last shown row
		// 0 with loading or error visible.
		if (position!=0) {
			holder.name.setText(city.name);
			holder.name.setVisibility(View.VISIBLE);
			holder.loading.setVisibility(View.GONE);
			holder.error.setVisibility(View.GONE);
		}else{
			if (city==null) {
				// INVISIBLE rather than GONE keeps the name's space in the layout while the error
				// view shows.
				holder.name.setVisibility(View.INVISIBLE);
				holder.loading.setVisibility(View.GONE);
				holder.error.setVisibility(View.VISIBLE);
			}else {
				// A city id of -1 shows the loading view in place of the name.
				if (city.cityid==-1) {
					holder.name.setVisibility(View.INVISIBLE);
					holder.loading.setVisibility(View.VISIBLE);
					holder.error.setVisibility(View.GONE);
				}else {
					holder.name.setText(city.name);
					holder.name.setVisibility(View.VISIBLE);
					holder.loading.setVisibility(View.GONE);
					holder.error.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Negative positions return "-1", which matches no row. Position 0 always maps to
	 * LetterView.letters[0] whatever its abc value.
	 */
	private String getSection(int position){
		if (position < 0) {
			return "-1";
		}else if (position == 0) {
			return LetterView.letters[0];
		}else {
			return LetterView.getSection(list.get(position).abc);
		}
	}
	
	/**
	 * Replaces all rows with a copy of the given list; it must not be null.
	 */
	public void notifyDataSetChanged(ArrayList<CityBean> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		private LinearLayout loading;
		private LinearLayout error;
		private TextView section;
		private TextView name;
	}
}
