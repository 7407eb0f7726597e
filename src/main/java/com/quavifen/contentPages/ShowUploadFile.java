package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;

import com.quavifen.ytsl.R;

/**
 * 查看申请开店时上传的两张图片（"path1"、"path2"）。
 */
public class ShowUploadFile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_uploadfile);
	}
}
