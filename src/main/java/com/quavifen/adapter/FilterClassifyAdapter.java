package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavifen.bean.FilterClassifyBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 分类筛选列表：第0行是head（“全部”），后面是各分类，每行显示名称和商家数。
 * id等于getSelection()的行高亮；isChild决定用父级还是子级的行样式。
 */
public class FilterClassifyAdapter extends FilterAdapter {
	private Context context;
	private FilterClassifyBean head;
	private ArrayList<FilterClassifyBean> list;
	private boolean isChild;

	public FilterClassifyAdapter(Context context, FilterClassifyBean head, boolean isChild) {
		this.context = context;
		this.head = head;
		this.isChild = isChild;
		list = new ArrayList<FilterClassifyBean>();
	}

	@Override
	public int getCount() {
		return (head == null ? 0 : 1) + list.size();
	}

	@Override
	public FilterClassifyBean getItem(int position) {
		if (head == null) {
			return list.get(position);
		}
		return position == 0 ? head : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(isChild ? R.layout.filter_item02 : R.layout.filter_item01, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FilterClassifyBean bean = getItem(position);
		holder.name.setText(bean.name);
		holder.num.setText("" + bean.num);
		boolean selected = bean.id == getSelection();
		if (isChild) {
			convertView.setBackgroundResource(selected ? R.color.child_bg_s : R.color.child_bg_d);
		} else {
			convertView.setBackgroundResource(selected ? R.color.parent_bg_s : R.color.parent_bg_d);
			holder.name.setTextColor(context.getResources().getColor(selected ? R.color.parent_name_s : R.color.parent_name_d));
		}
		return convertView;
	}

	/**
	 * 换head和列表；(null, null)清空，列表为null（子分类还没取到）时只显示head。
	 */
	public void notifyDataSetChanged(FilterClassifyBean head, ArrayList<FilterClassifyBean> list) {
		this.head = head;
		notifyDataSetChanged(list);
	}

	/**
	 * 只换head后面的分类，head保留。
	 */
	public void notifyDataSetChanged(ArrayList<FilterClassifyBean> list) {
		this.list = list == null ? new ArrayList<FilterClassifyBean>() : list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView name;
		private TextView num;
	}
}
