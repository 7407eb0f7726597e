package com.quavifen.contentPages;

import android.app.Activity;

/**
 * 许愿（我的心愿页打开）。
 */
public class WishActivity extends Activity {
}
