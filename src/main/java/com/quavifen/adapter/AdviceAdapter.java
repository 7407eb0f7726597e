/*
 * Feeds a list view with feedback entries, one row each: the message numbered from 1, its time,
 * the admin reply after a localized label, and the reply time. Each row view is inflated once and
 * then reused through a holder stored in its tag, so getView only rebinds text. Callers push data
 * through notifyDataSetChanged(page, clear), which either replaces or appends before the refresh.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.bean.AdviceListBean;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class AdviceAdapter extends BaseAdapter{
	private ArrayList<AdviceListBean> list;
	private Context context;
	public AdviceAdapter(Context context){
		this.context = context;
		list = new ArrayList<AdviceListBean>();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AdviceListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids shift whenever earlier rows change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.advice_item, null);
			holder = new ViewHolder();
			holder.advice = (TextView) convertView.findViewById(R.id.advice);
			holder.hour = (TextView) convertView.findViewById(R.id.hour);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.hour2 = (TextView) convertView.findViewById(R.id.hour2);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbering is position plus one, so row 0 reads "1." followed by its message.
		holder.advice.setText((position+1)+"."+list.get(position).message);
		holder.hour.setText(list.get(position).hour);
		holder.reply.setText(App.getInstance().getResources().getString(R.string.huifu)+list.get(position).adminremark);
		holder.hour2.setText(list.get(position).admintime);
		return convertView;
	}
	
	/**
	 * With clear true the page replaces all rows, as for a first load; with false it is appended
	 * after the existing rows. page must not be null, since ArrayList.addAll throws on null.
	 */
	public void notifyDataSetChanged(ArrayList<AdviceListBean> page, boolean clear) {
		if (clear) {
			list.clear();
		}
		list.addAll(page);
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		private TextView advice;
		private TextView hour;
		private TextView reply;
		private TextView hour2;
	}
}
