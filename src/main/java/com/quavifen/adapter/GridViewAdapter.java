/*
 * Fills a grid with shop cells from a list held by reference. Each cell shows the shop's pics URL,
 * loaded asynchronously into a stretched image, and the shop name. Unlike most adapters here, the
 * constructor takes the list before the context. Cells recycle through a ViewHolder, and the image
 * request is repeated on every bind so a reused cell switches to its new shop.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.bean.ShopListBean;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 首页推荐商家宫格：每格显示商家图片和名称。
 */
public class GridViewAdapter extends BaseAdapter {
	private ArrayList<ShopListBean> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public GridViewAdapter(ArrayList<ShopListBean> list, Context context) {
		this.list = list;
		this.context = context;
		// no_pic stands in while loading, for an empty pics value and on failure. Results are
		// cached in memory and on disk, decoded as RGB_565 to halve memory per pixel.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			// FIT_XY is set once when the cell is created; recycled cells keep it.
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// pics is passed as a single URI. An empty value shows no_pic instead of starting a load.
		imageLoader.displayImage(list.get(position).pics, holder.pic, options, new SimpleImageLoadingListener());
		holder.name.setText(list.get(position).name);
		return convertView;
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name;
	}
}
