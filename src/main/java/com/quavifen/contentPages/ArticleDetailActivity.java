/*
 * Shows a single article, chosen by the integer "id" intent extra, in a WebView with a header
 * picture and an optional shop button. initView sets up the views and image options, then starts a
 * worker thread that downloads and parses the article into bean. The thread reports to the
 * main-thread handler with message codes: 0 shows a loading dialog, 1 shows an error toast, and 2
 * renders the content. The bean field is written on the worker thread and then read by the handler
 * and by the shop click.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavifen.bean.ArticleDetailBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ArticleDetailActivity extends Activity implements View.OnClickListener
{
	private WebView mWebView;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;
	
	private ImageView pic;
	
	private Button button;

	/**
	 * Assigned on the worker thread before message 1 or 2 is sent, so the handler reads the
	 * freshly parsed result.
	 */
	private ArticleDetailBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.article_detail);

		initView();
	}

	private void initView()
	{
		findViewById(R.id.back).setOnClickListener(this);
		
		button = (Button) findViewById(R.id.shop);
		button.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.web);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		pic = (ImageView) findViewById(R.id.pic);

		// A missing, empty-URI or failed image shows no_pic; images are cached in memory and on
		// disk and decoded as RGB_565, and a radius of 0 keeps the corners square.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Started only after every view is found, because the handler writes into mWebView, pic
		// and button.
		new thread().start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.shop:
			// Finishing first removes this screen from the back stack, so Back from the shop skips
			// the article; the id is sent as a string, e.g. 42 becomes "42".
			finish();
			Intent intent = new Intent(this, ShopDetailsActivity.class);
			intent.putExtra("id", bean.id + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private class thread extends Thread
	{
		public void run()
		{
			// Queued before the blocking request, so the dialog shows while doGet runs; the
			// handler processes messages in order, so the dialog exists before case 1 or 2 cancels
			// it.
			handler.sendEmptyMessage(0);
			// Without an "id" extra, article 0 is requested.
			String json = HttpTookit.doGet(UrlAddr.articleDetail(getIntent().getIntExtra("id", 0)), true);
			bean = Parse.pArticleDetail(json);
			if (bean != null)
				handler.sendEmptyMessage(2);
			else
				handler.sendEmptyMessage(1);
		}
	};

	private Handler handler = new Handler()
	{
		// Created in case 0 and cancelled in case 1 or 2, which relies on message 0 always being
		// handled first.
		private LoadingDialog dialog;

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				dialog = new LoadingDialog(ArticleDetailActivity.this);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(ArticleDetailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				mWebView.loadDataWithBaseURL(null, bean.content, "text/html", "utf-8", null);
				imageLoader.displayImage(bean.pic, pic, options, new SimpleImageLoadingListener());
				// An id of -1 means the article has no linked shop, so the shop button is hidden.
				if(bean.id != -1)
					button.setVisibility(View.VISIBLE);
				else
					button.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
