/*
 * Feeds a list view with article rows, each showing a picture loaded asynchronously through the
 * shared ImageLoader and the article name. The constructor keeps the caller's list reference
 * rather than a copy, so caller and adapter read the same data. notifyDataSetChanged(list) swaps
 * that reference and redraws. Rows are recycled through a ViewHolder stored in each row's tag.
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

import com.quavifen.bean.ArticleListBean;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 文章列表：每行显示文章图片和标题。
 */
public class ArticleListAdapter extends BaseAdapter {
	private ArrayList<ArticleListBean> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ArticleListAdapter(Context context, ArrayList<ArticleListBean> list) {
		this.context = context;
		this.list = list;
		// These options are shared by every row. no_pic is shown while loading, for an empty URI
		// and on failure. Results are cached in memory and on disk, and RGB_565 uses two bytes per
		// pixel instead of four.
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
	public ArticleListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move with the rows whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with a null parent, so layout_ attributes on the root of
			// article_item are not resolved against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.article_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs on every bind, recycled rows included, so the view's image request is replaced
		// by the current row's picture.
		imageLoader.displayImage(list.get(position).pic, holder.pic, options, new SimpleImageLoadingListener());
		holder.name.setText(list.get(position).name);
		return convertView;
	}

	/**
	 * 用给定的列表替换当前数据并刷新（调用方传入的是同一个累加列表）。
	 */
	public void notifyDataSetChanged(ArrayList<ArticleListBean> list) {
		// Only the reference changes. When the caller passes the list already held, this amounts
		// to a plain redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name;
	}
}
