package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.bean.ScoreBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 积分记录：来源、备注、时间、积分变动和变动后的积分余额，行布局与易币记录相同。
 */
public class ScoreAdapter extends BaseAdapter {
	private ArrayList<ScoreBean> list;
	private Context context;

	public ScoreAdapter(Context context) {
		this.context = context;
		list = new ArrayList<ScoreBean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ScoreBean getItem(int position) {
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
		ScoreBean bean = list.get(position);
		holder.title.setText(bean.source);
		holder.content.setText(bean.note);
		holder.time.setText(bean.time);
		holder.money.setText(bean.score);
		holder.funds.setText(context.getString(R.string.jifen) + bean.integral);
		return convertView;
	}

	/**
	 * clear为true时替换数据，为false时把这一页追加在后面。
	 */
	public void notifyDataSetChanged(ArrayList<ScoreBean> page, boolean clear) {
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
