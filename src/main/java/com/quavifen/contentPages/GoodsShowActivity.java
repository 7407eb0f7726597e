/*
 * Shows the details of one shared post, identified by the "shareid" intent extra. onCreate starts
 * a worker thread that fetches and parses the post. The worker posts 0 to show a loading dialog,
 * then 1 on failure or 2 on success. MyHandler holds the activity weakly and closes the dialog. On
 * success it fills in the title, author, time and content, then adds one square ImageView per
 * image URL to the pics row; Universal Image Loader loads each image, with a placeholder shown
 * meanwhile.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.ShowGoodsBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;

/**
 * @category 分享详情
 */
public class GoodsShowActivity extends Activity implements View.OnClickListener{
	private ShowGoodsBean bean;
	private MyHandler handler = new MyHandler(this);
	private String shareid;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    
    private LinearLayout pics;
    
    /**
     * Screen width in pixels, used to size the thumbnails three to a row.
     */
    private int DisplayWidth;///屏幕宽度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareid=getIntent().getStringExtra("shareid");
		setContentView(R.layout.goods_show);
		initView();
		new thread().start();
	}
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		pics=(LinearLayout) findViewById(R.id.pics);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DisplayWidth=dm.widthPixels;
		// The no_pic drawable is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel), and
		// RoundedBitmapDisplayer(0) leaves the corners square.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	private class thread extends Thread {
		@Override
		public void run() {
			// Sent before the request so that the dialog exists before message 1 or 2 cancels it.
			handler.sendEmptyMessage(0);
			bean = Parse.pshowGoods(HttpTookit.doGet(UrlAddr.shareDetails(shareid), true));
			if (bean == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
    private static class MyHandler extends Handler{
        private LoadingDialog dialog;
        WeakReference<GoodsShowActivity> reference;
        
        public MyHandler(GoodsShowActivity activity){
            reference = new WeakReference<GoodsShowActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            GoodsShowActivity activity = reference.get();
            switch (msg.what) {
                case 0:
                	dialog = new LoadingDialog(activity);
					dialog.show();
					break;
                case 1:
                	dialog.cancel();
                    Toast.makeText(activity,activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                	break;
                case 2:
                	dialog.cancel();
                	TextView title=(TextView) activity.findViewById(R.id.showTitle);
                	title.setText(activity.bean.title);
                	// Puts the title in the selected state, which a TextView needs for marquee
                	// scrolling if the layout uses it.
                	title.setSelected(true);
                	((TextView)activity.findViewById(R.id.name)).setText(
                			App.getInstance().getResources().getString(R.string.user_publish) + activity.bean.realname);
                	((TextView)activity.findViewById(R.id.time)).setText(
                			App.getInstance().getResources().getString(R.string.time_publish) + activity.bean.shareTime);
                	((TextView)activity.findViewById(R.id.content)).setText(activity.bean.content);
                	// Each side is width/3 - 5. For a 1080-pixel screen that is 355, so three
                	// thumbnails take 1065 pixels. All the views share this one params object.
                	LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(activity.DisplayWidth/3-5, activity.DisplayWidth/3-5);
                    for(int i=0;i<activity.bean.imgurl.length;i++){
            			ImageView img=new ImageView(activity);
            			img.setScaleType(ImageView.ScaleType.FIT_XY);
            			img.setBackgroundResource(R.drawable.img_bg);
            			img.setLayoutParams(params);
            			// Loading is asynchronous: each view shows the placeholder first and its
            			// image later.
            			activity.imageLoader.displayImage(activity.bean.imgurl[i],img, activity.options, new SimpleImageLoadingListener());
            			activity.pics.addView(img);
            		}
                	break;
                default:
                    break;
            }
        }
        
    }
}
