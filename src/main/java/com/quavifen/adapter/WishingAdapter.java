/*
 * Shows the user's wishes from a list held by reference, each row filling mywish_item with the
 * shop and content text. Rows recycle through a ViewHolder. No refresh method exists here, so
 * changes to the shared list appear after notifyDataSetChanged() is called on the adapter.
 */
package com.quavifen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.bean.WishingBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 我的心愿：每行显示许愿的商家和心愿内容。
 */
public class WishingAdapter extends BaseAdapter {
	private ArrayList<WishingBean> list;
	private Activity activity;

	public WishingAdapter(Activity activity, ArrayList<WishingBean> list) {
		this.activity = activity;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.mywish_item, null);
			holder = new ViewHolder();
			holder.shop = (TextView) convertView.findViewById(R.id.shop);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shop.setText(list.get(position).shop);
		holder.content.setText(list.get(position).content);
		return convertView;
	}

	private class ViewHolder {
		private TextView shop;
		private TextView content;
	}
}
