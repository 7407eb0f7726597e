/*
 * Order list that owns its data. notifyDataSetChanged(list) copies the given orders into an
 * internal list, replacing any earlier ones, and redraws. Each row shows the order number after
 * the order-number label string, the title, the order time and the status name.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.bean.OrderListBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 订单列表：每行显示订单号、商品名称、下单时间和订单状态。
 */
public class OrderAdapter extends BaseAdapter {
	private ArrayList<OrderListBean> list;
	private Context context;

	public OrderAdapter(Context context) {
		this.context = context;
		// The list starts empty, so no rows show until the first notifyDataSetChanged(list).
		list = new ArrayList<OrderListBean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderListBean getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.ordersid = (TextView) convertView.findViewById(R.id.ordersid);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderListBean bean = list.get(position);
		// The label from dingdanghao is placed directly before ordersid, with no separator added
		// here.
		holder.ordersid.setText(context.getString(R.string.dingdanghao) + bean.ordersid);
		holder.title.setText(bean.title);
		holder.time.setText(bean.orderstime);
		holder.state.setText(bean.statusname);
		return convertView;
	}

	/**
	 * 换成给定状态的订单；null（未加载或加载失败）时列表清空。
	 */
	public void notifyDataSetChanged(ArrayList<OrderListBean> list) {
		// The list is cleared first, so null leaves it empty. The caller's list is copied, not
		// kept, so later changes to it show only after another call.
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView ordersid;
		private TextView title;
		private TextView time;
		private TextView state;
	}
}
