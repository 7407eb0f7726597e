/*
 * Base for paged log lists. It owns an internal list that pages are appended to or replace, and it
 * draws each row from five strings built by the subclass in texts(). The strings go, in order,
 * into the title, content, time, money and funds views of coin_item.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 易币、积分记录共用：来源、备注、时间、变动和变动后的余额。
 */
public abstract class LogAdapter<T> extends BaseAdapter {
	private ArrayList<T> list;
	protected Context context;

	public LogAdapter(Context context) {
		this.context = context;
		// The adapter owns this list. Pages are copied in with addAll, so later changes to a
		// caller's page list do not reach the rows.
		list = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coin_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.funds = (TextView) convertView.findViewById(R.id.funds);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// texts must return at least five entries, or indexing below throws
		// ArrayIndexOutOfBoundsException.
		String[] texts = texts(list.get(position));
		holder.title.setText(texts[0]);
		holder.content.setText(texts[1]);
		holder.time.setText(texts[2]);
		holder.money.setText(texts[3]);
		holder.funds.setText(texts[4]);
		return convertView;
	}

	/**
	 * clear为true时替换数据，为false时把这一页追加在后面。
	 */
	public void notifyDataSetChanged(ArrayList<T> page, boolean clear) {
		if (clear) {
			list.clear();
		}
		// page must not be null. For example, with 20 rows held, a page of 10 with clear false
		// gives 30 rows, and with clear true gives 10.
		list.addAll(page);
		notifyDataSetChanged();
	}

	/** 一行的来源、备注、时间、变动、余额 */
	protected abstract String[] texts(T bean);

	private class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView money;
		private TextView funds;
	}
}
