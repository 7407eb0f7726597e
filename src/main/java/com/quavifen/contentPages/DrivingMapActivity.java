package com.quavifen.contentPages;

import android.app.Activity;

/**
 * 到商家的驾车路线（商家详情打开，带"lng"、"lat"）。
 */
public class DrivingMapActivity extends Activity {
}
