/*
 * Generic list behind the filter menus. Subclasses only say how to read an id, a name and a count
 * from a bean. This class handles the optional head row, row recycling and highlighting. Row
 * positions shift by one when a head is present. Data changes arrive through the two
 * notifyDataSetChanged overloads.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 筛选列表（分类、地区共用）：第0行是head（“全部”），后面是各项，每行显示名称和商家数。
 * id等于getSelection()的行高亮；isChild决定用父级还是子级的行样式。
 */
public abstract class FilterListAdapter<T> extends FilterAdapter {
	private Context context;
	private T head;
	private ArrayList<T> list;
	private boolean isChild;

	public FilterListAdapter(Context context, T head, boolean isChild) {
		this.context = context;
		this.head = head;
		this.isChild = isChild;
		list = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		// For example, a head plus 4 items gives 5 rows, and a null head with 4 items gives 4.
		return (head == null ? 0 : 1) + list.size();
	}

	@Override
	public T getItem(int position) {
		if (head == null) {
			return list.get(position);
		}
		// With a head present, position 3 maps to list index 2.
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
		T bean = getItem(position);
		holder.name.setText(name(bean));
		// Concatenating with "" turns the count into text. Passing the int straight to setText
		// would make it look up a string resource id instead.
		holder.num.setText("" + num(bean));
		// The background is set on every bind because a recycled row may still carry another row's
		// highlight.
		boolean selected = id(bean) == getSelection();
		if (isChild) {
			convertView.setBackgroundResource(selected ? R.color.child_bg_s : R.color.child_bg_d);
		} else {
			// Only parent rows recolor the name text; child rows keep the color from their layout.
			convertView.setBackgroundResource(selected ? R.color.parent_bg_s : R.color.parent_bg_d);
			holder.name.setTextColor(context.getResources().getColor(selected ? R.color.parent_name_s : R.color.parent_name_d));
		}
		return convertView;
	}

	/**
	 * 换head和列表；(null, null)清空，列表为null（下级还没取到）时只显示head。
	 */
	public void notifyDataSetChanged(T head, ArrayList<T> list) {
		this.head = head;
		notifyDataSetChanged(list);
	}

	/**
	 * 只换head后面的各项，head保留。
	 */
	public void notifyDataSetChanged(ArrayList<T> list) {
		// A null list is replaced by an empty one, so getCount and getItem never dereference null.
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	protected abstract int id(T bean);

	protected abstract String name(T bean);

	protected abstract int num(T bean);

	private class ViewHolder {
		private TextView name;
		private TextView num;
	}
}
