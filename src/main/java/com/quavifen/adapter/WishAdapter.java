/*
 * Single-choice shop list for making a wish. Each row shows the shop picture, name and address,
 * plus a checkbox ticked only at index select. The adapter never changes select itself; the caller
 * writes the public field and redraws. The data list is held by reference and swapped by
 * notifyDataSetChanged(list).
 */
package com.quavifen.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.bean.NearbyListBean;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 许愿时选择商家的单选列表：select是选中行的下标，-1表示还没有选。
 */
public class WishAdapter extends BaseAdapter {
	/**
	 * select is a row index, not a shop id. After the list is replaced or reordered, it points at
	 * whichever shop now sits at that index.
	 */
	public int select = -1;

	private ArrayList<NearbyListBean> list;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public WishAdapter(Activity activity, ArrayList<NearbyListBean> list) {
		this.activity = activity;
		this.list = list;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_pic)
		.showImageForEmptyUri(R.drawable.no_pic)
		.showImageOnFail(R.drawable.no_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.wish_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.tick = (CheckBox) convertView.findViewById(R.id.tick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The request is repeated on every bind so a recycled row loads this shop's picture, with
		// no_pic for loading, empty pics or failure.
		imageLoader.displayImage(list.get(position).pics, holder.pic, options, new SimpleImageLoadingListener());
		holder.name.setText(list.get(position).name);
		holder.address.setText(list.get(position).address);
		// 行被复用，每次都按select重设勾选状态
		holder.tick.setChecked(position == select);
		return convertView;
	}

	/**
	 * 换成给定的列表并刷新，select保持不变。
	 */
	public void notifyDataSetChanged(ArrayList<NearbyListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name;
		private TextView address;
		private CheckBox tick;
	}
}
