/*
 * One adapter serves two lists that share the goodscomment_item layout. The type chosen at
 * construction decides which bean subclass each element is cast to and which fields appear. Any
 * type other than 1 takes the share branch.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavifen.bean.GoodsBean;
import com.quavifen.bean.GoodsCommentBean;
import com.quavifen.bean.GoodsShareBean;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 商品评论(type 1，GoodsCommentBean)和晒单(type 2，GoodsShareBean)共用的列表。
 * 评论行显示用户、时间和评论内容；晒单行显示标题、用户和时间，点开看详情。
 */
public class GoodsCommentAdapter extends BaseAdapter {
	/**
	 * The wildcard accepts either bean list. getView casts each element according to type, so
	 * every element must match that type or the cast throws ClassCastException.
	 */
	private ArrayList<? extends GoodsBean> list;
	private Context context;
	private int type;

	public GoodsCommentAdapter(Context context, ArrayList<? extends GoodsBean> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.goodscomment_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility of title and content explicitly, because the single
		// layout holds all four fields. Comment rows hide the title and show the content. Share
		// rows do the reverse and take their time from shareTime instead of releasedtime.
		if (type == 1) {
			GoodsCommentBean bean = (GoodsCommentBean) list.get(position);
			holder.title.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.name.setText(bean.realname);
			holder.time.setText(bean.releasedtime);
			holder.content.setText(bean.content);
		} else {
			GoodsShareBean bean = (GoodsShareBean) list.get(position);
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.title.setText(bean.title);
			holder.name.setText(bean.realname);
			holder.time.setText(bean.shareTime);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView title;
		private TextView name;
		private TextView time;
		private TextView content;
	}
}
