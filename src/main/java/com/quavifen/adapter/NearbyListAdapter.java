/*
 * Nearby shop list that owns its data. newPage resets it to a first page and addPage appends later
 * pages, each followed by a redraw. Each row loads the shop picture asynchronously and shows name,
 * address and a distance converted from meters to kilometers. Rows recycle through a ViewHolder,
 * and the hosting Activity serves as the inflation context.
 */
package com.quavifen.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 附近商家列表：每行显示商家图片、名称、地址和距离；数据按页替换或追加。
 */
public class NearbyListAdapter extends BaseAdapter {
	private ArrayList<NearbyListBean> list;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public NearbyListAdapter(Activity activity) {
		this.activity = activity;
		// The list starts empty, so the view shows no rows until newPage or addPage is called.
		list = new ArrayList<NearbyListBean>();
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
	public NearbyListBean getItem(int position) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.nearby_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NearbyListBean bean = list.get(position);
		// The image request is repeated on every bind, so a recycled row swaps to this shop's
		// picture; no_pic covers loading, empty pics and failures.
		imageLoader.displayImage(bean.pics, holder.pic, options, new SimpleImageLoadingListener());
		holder.name.setText(bean.name);
		holder.address.setText(bean.address);
		// 距离以米给出，显示为公里，例如1500显示1.50KM
		holder.distance.setText(String.format("%.2f", bean.distance / 1000.0) + "KM");
		return convertView;
	}

	/**
	 * 用第一页替换全部数据；null时清空列表。
	 */
	public void newPage(ArrayList<NearbyListBean> page) {
		list.clear();
		if (page != null) {
			list.addAll(page);
		}
		notifyDataSetChanged();
	}

	/**
	 * 把下一页追加在后面。
	 */
	public void addPage(ArrayList<NearbyListBean> page) {
		// Unlike newPage, there is no null check here, so page must not be null.
		list.addAll(page);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name;
		private TextView address;
		private TextView distance;
	}
}
