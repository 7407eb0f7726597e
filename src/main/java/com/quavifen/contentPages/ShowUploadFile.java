/*
 * Shows two images whose URIs arrive in the intent extras path1 and path2, each in its own
 * ImageView. Tapping back finishes the activity.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavifen.ytsl.R;

/**
 * 查看申请开店时上传的两张图片（"path1"、"path2"）。
 */
public class ShowUploadFile extends Activity implements View.OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_uploadfile);
		// These options cache only in memory, not on disk, and set a stub and failure image but no
		// empty-URI image.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		findViewById(R.id.back).setOnClickListener(this);
		imageLoader.displayImage(getIntent().getStringExtra("path1"), (ImageView) findViewById(R.id.showuploadfile1), options);
		imageLoader.displayImage(getIntent().getStringExtra("path2"), (ImageView) findViewById(R.id.showuploadfile2), options);
	}

	@Override
	public void onClick(View v) {
		// Back is the only view given this listener, so any click here closes the screen.
		finish();
	}
}
