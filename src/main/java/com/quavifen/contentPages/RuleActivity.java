/*
 * Fetches rule text from UrlAddr.rule() on a worker thread and shows it as HTML in a transparent
 * WebView. The worker sends message 0 to show a loading dialog. It then sends 1 once parse has
 * stored the text in the rule field, or 2 when parse gave null. MyHandler acts on these messages
 * on the main thread.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavifen.util.HttpTookit;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RuleActivity extends Activity {
	private WebView mWebView;
	private String rule;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.rule);
	        
	        mWebView = (WebView) findViewById(R.id.web);
	        mWebView.setBackgroundColor(Color.TRANSPARENT);
	        WebSettings mWebSettings = mWebView.getSettings();
	        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        
	        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
	        
	        new thread().start();
	 }
	 
	 
	/**
	 * Reads data[0].shopclause from the JSON response; any exception, such as a null or malformed
	 * response, a missing key or an empty data array, yields null.
	 */
	private String parse(String result) {
		String re = null;
		try {
			JSONObject o = new JSONObject(result);
			re = o.getJSONArray("data").getJSONObject(0).getString("shopclause");
		} catch (Exception e) {
			re = null;
		}
		return re;
	}
	
	private class thread extends Thread{
		public void run() {
			handler.sendEmptyMessage(0);
			rule = parse(HttpTookit.doGet(UrlAddr.rule(), true));
			if (rule != null) {
				handler.sendEmptyMessage(1);
			}else {
				handler.sendEmptyMessage(2);
			}
		};
	};
	
	private MyHandler handler = new MyHandler(this);
	
	/**
	 * Static, holding the activity only through a WeakReference, so pending messages do not keep
	 * the activity strongly reachable.
	 */
	private static class MyHandler extends Handler {
		private LoadingDialog dialog;
		WeakReference<RuleActivity> reference;
		private MyHandler(RuleActivity activity) {
			reference = new WeakReference<RuleActivity>(activity);
		};
		public void handleMessage(Message msg) {
			RuleActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;

			case 1:
				dialog.cancel();
				// Loads the rule string as UTF-8 HTML with a null base URL.
				activity.mWebView.loadDataWithBaseURL(null, activity.rule, "text/html", "utf-8", null);
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
