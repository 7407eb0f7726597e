package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.bean.CoinBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 易币记录：来源、备注、时间、变动金额和变动后的余额。
 */
public class CoinAdapter extends BaseAdapter {
	private ArrayList<CoinBean> list;
	private Context context;

	public CoinAdapter(Context context) {
		this.context = context;
		list = new ArrayList<CoinBean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CoinBean getItem(int position) {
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
		CoinBean bean = list.get(position);
		holder.title.setText(bean.source);
		holder.content.setText(bean.note);
		holder.time.setText(bean.time);
		// 变动金额带着正负号（收入 +，支出 -）
		holder.money.setText(bean.money);
		holder.funds.setText(context.getString(R.string.syyibi) + bean.funds);
		return convertView;
	}

	/**
	 * clear为true时替换数据，为false时把这一页追加在后面。
	 */
	public void notifyDataSetChanged(ArrayList<CoinBean> page, boolean clear) {
		if (clear) {
			list.clear();
		}
		list.addAll(page);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView money;
		private TextView funds;
	}
}
