package com.quavifen.contentPages;

import android.app.Activity;

/**
 * 订单详情（订单列表点开，带"title"、"business"、"eid"、"replace"、"ordersid"）。
 */
public class SubmitOrderActivity extends Activity {
}
