/*
 * Serves image views to a FancyCoverFlow from a fixed array of URLs, each view a square of width
 * by width pixels. A view handed back by the flow is reused as is, so scale type and size are only
 * set when a new ImageView is created. Images load asynchronously, with no_pic shown while
 * loading, for an empty URL and on failure.
 */
package com.quavifen.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 商品详情的封面流：每张商品图片显示成width×width的方块。
 */
public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
	private String[] urls;
	private int width;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public FancyCoverFlowSampleAdapter(String[] urls, int width) {
		// The array is kept by reference, and getCount reads its length, so the array must not be
		// null.
		this.urls = urls;
		this.width = width;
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
		return urls.length;
	}

	@Override
	public String getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		ImageView imageView;
		// A reused view keeps the FIT_XY scale type and square layout params from when it was
		// created, so only its image needs replacing.
		if (reuseableView != null) {
			imageView = (ImageView) reuseableView;
		} else {
			imageView = new ImageView(viewGroup.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// FIT_XY stretches every picture to fill the width by width square, whatever its
			// aspect ratio.
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(width, width));
		}
		imageLoader.displayImage(urls[i], imageView, options, new SimpleImageLoadingListener());
		return imageView;
	}
}
