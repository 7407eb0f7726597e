/*
 * Shows a preview of an invite, shop or goods share and then sends it through the channel given by
 * choice, a list item view id: Sina Weibo, Tencent Weibo, WeChat or SMS. onCreate fills the title
 * and text for that channel and type and, for the first three channels, loads an icon through
 * ImageLoader. Its listener starts ImgTask, which writes the bitmap, or the launcher icon, to a
 * private PNG and stores that path in img, the field share() and wechat read as the image. Weibo
 * results come back through actionListener, which posts a toast through handler and closes the
 * dialog.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.quavifen.contentPages.InviterActivity;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.quavifen.ytsl.wxapi.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ShareDialog extends Dialog implements OnClickListener {
	private int choice, type;
	private String url, img, name,more,mobile;
	private TextView title, share_text;
	private ImageView icon;
	private EditText message;
	/**
	 * Posting through this handler runs the toasts on the thread that built the dialog, whatever
	 * thread the ShareSDK callbacks arrive on.
	 */
	private Handler handler=new Handler();
	private DisplayImageOptions options;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * The save task currently running, or null; each new load result cancels the previous one
	 * before starting its own, and onPostExecute clears it.
	 */
	private ImgTask imgTask;	
	
	public ShareDialog(Context context, int choice,int type,String url, String img, String name,String more,String mobile) {
		super(context, R.style.popupDialog);
		this.choice = choice;
		this.type=type;
		this.url=url;
		this.img = img;
		this.name = name;
		this.more=more;
		this.mobile=mobile;
		// The launcher icon stands in while loading, for an empty URI and on failure. RGB_565 uses
		// 2 bytes per pixel instead of 4, and a corner radius of 0 keeps corners square.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		icon = (ImageView) findViewById(R.id.icon);
		share_text = (TextView) findViewById(R.id.share_text);
		message = (EditText) findViewById(R.id.message);
		// list01 to list03 show an icon and load an image, which starts the save chain; list04
		// hides the icon and loads nothing, so img keeps its constructor value.
		switch (choice) {
		case R.id.list01:
			icon.setVisibility(View.VISIBLE);
			switch (type) {
			case InviterActivity.TYPE_INVITE:
				// Builds an android.resource URI of the form package/type/entry for the launcher
				// icon, so the invite case passes through the same loader and listener and also
				// ends in a saved PNG.
				imageLoader.displayImage(Uri.parse("android.resource://" + getContext().getResources().getResourcePackageName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceTypeName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceEntryName(R.drawable.ic_launcher)).toString(),
						icon, options, new ImageLoadingListener());
				title.setText(App.getInstance().getResources().getString(R.string.yaoqing));
				share_text.setText(App.getInstance().getResources().getString(R.string.msg2));
				break;
			case InviterActivity.TYPE_SHOP:
				imageLoader.displayImage(img, icon, options, new ImageLoadingListener());
				title.setText(name);
				// Shop text is msg3, name, msg4, more and msg5 joined with no separators; goods
				// uses msg6 to msg8 in the same pattern.
				share_text.setText(App.getInstance().getResources().getString(R.string.msg3)+name+App.getInstance().getResources().getString(R.string.msg4)+more+App.getInstance().getResources().getString(R.string.msg5));
				break;
			case InviterActivity.TYPE_GOODS:
				imageLoader.displayImage(img, icon, options, new ImageLoadingListener());
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.msg6)+name+App.getInstance().getResources().getString(R.string.msg7)+more+App.getInstance().getResources().getString(R.string.msg8));
				break;
			default:
				break;
			}
			break;
		case R.id.list02:
			icon.setVisibility(View.VISIBLE);
			switch (type) {
			case InviterActivity.TYPE_INVITE:
				imageLoader.displayImage(Uri.parse("android.resource://" + getContext().getResources().getResourcePackageName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceTypeName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceEntryName(R.drawable.ic_launcher)).toString(),
						icon, options, new ImageLoadingListener());
				title.setText(App.getInstance().getResources().getString(R.string.yaoqing));
				share_text.setText(App.getInstance().getResources().getString(R.string.msg2));
				break;
			case InviterActivity.TYPE_SHOP:
				imageLoader.displayImage(img, icon, options, new ImageLoadingListener());
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.msg3)+name+App.getInstance().getResources().getString(R.string.msg4)+more+App.getInstance().getResources().getString(R.string.msg5));
				break;
			case InviterActivity.TYPE_GOODS:
				imageLoader.displayImage(img, icon, options, new ImageLoadingListener());
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.msg6)+name+App.getInstance().getResources().getString(R.string.msg7)+more+App.getInstance().getResources().getString(R.string.msg8));
				break;
			default:
				break;
			}
			break;
		case R.id.list03:
			icon.setVisibility(View.VISIBLE);
			switch (type) {
			case InviterActivity.TYPE_INVITE:
				imageLoader.displayImage(Uri.parse("android.resource://" + getContext().getResources().getResourcePackageName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceTypeName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceEntryName(R.drawable.ic_launcher)).toString(),
						icon, options, new ImageLoadingListener());
				title.setText(App.getInstance().getResources().getString(R.string.yaoqing));
				// The WeChat channel uses separate strings, and this text later becomes the
				// message description in wechat.
				share_text.setText(App.getInstance().getResources().getString(R.string.msg9));
				break;
			case InviterActivity.TYPE_SHOP:
				imageLoader.displayImage(img, icon, options, new ImageLoadingListener());
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.order05)+more);
				break;
			case InviterActivity.TYPE_GOODS:
				imageLoader.displayImage(img, icon, options, new ImageLoadingListener());
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.msg10)+more+App.getInstance().getResources().getString(R.string.msg11));
				break;
			default:
				break;
			}
			break;
		case R.id.list04:
			// SMS carries text only, so no image is loaded and ImgTask never runs for this
			// channel.
			icon.setVisibility(View.GONE);
			switch (type) {
			case InviterActivity.TYPE_INVITE:
				title.setText(App.getInstance().getResources().getString(R.string.yaoqing));
				share_text.setText(App.getInstance().getResources().getString(R.string.msg12));
				break;
			case InviterActivity.TYPE_SHOP:
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.msg13)+name+App.getInstance().getResources().getString(R.string.msg14)+more+App.getInstance().getResources().getString(R.string.msg15));
				break;
			case InviterActivity.TYPE_GOODS:
				title.setText(name);
				share_text.setText(App.getInstance().getResources().getString(R.string.msg16)+name+App.getInstance().getResources().getString(R.string.msg17)+more+App.getInstance().getResources().getString(R.string.msg18));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			cancel();
			break;
		case R.id.btn:
			share();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each branch hands the share off and then cancels the dialog at once; Weibo results arrive
	 * later through actionListener.
	 */
	private void share() {
		switch (choice) {
		case R.id.list01:
			SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
			// img holds the saved PNG path only once ImgTask has finished; before that it holds
			// the launcher resource URI set in onLoadingStarted.
			sinaParams.imagePath = img;
			// Text is preview text, newline, url, plus the typed message only if it is non-blank
			// after trimming. With "A", "u" and message " hi", the result is "A\nu\n hi"; with
			// message "  " it is "A\nu".
			sinaParams.text = share_text.getText().toString() + "\n" + url;
			if (!TextUtils.isEmpty(message.getText().toString().trim())) {
				sinaParams.text += ("\n" + message.getText().toString());
			}
			Platform weibo = ShareSDK.getPlatform(getContext(),
					SinaWeibo.NAME);
			weibo.setPlatformActionListener(actionListener);
			weibo.share(sinaParams);
			cancel();
			break;
		case R.id.list02:
			TencentWeibo.ShareParams tencentParams = new TencentWeibo.ShareParams();
			tencentParams.imagePath = img;
			tencentParams.text = share_text.getText().toString() + "\n" + url;
			if (!TextUtils.isEmpty(message.getText().toString().trim())) {
				tencentParams.text += ("\n" + message.getText().toString());
			}
			Platform tencent = ShareSDK.getPlatform(getContext(),
					TencentWeibo.NAME);
			tencent.setPlatformActionListener(actionListener);
			tencent.share(tencentParams);
			cancel();
			break;
		case R.id.list03:
			wechat wx = new wechat();
			wx.wxChatShare();
			cancel();
			break;
		case R.id.list04:
			// A null or empty mobile gives the bare "smsto:" URI with no recipient; the check only
			// keeps the string "null" out of the URI.
			Uri smsToUri = Uri.parse("smsto:" + (mobile != null && !mobile.equals("") ? mobile : ""));
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			String msg = share_text.getText().toString() + "\n" + url;
			if (!TextUtils.isEmpty(message.getText().toString().trim())) {
				msg += ("\n" + message.getText().toString());
			}
			// "sms_body" is the extra messaging apps read to prefill the text, built like the
			// Weibo text above.
			mIntent.putExtra("sms_body", msg);
			getContext().startActivity(mIntent);
			cancel();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Makes a transaction id unique by time: "webpage" at 12345 ms gives "webpage12345", and a
	 * null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	// Saves the shown icon (or the launcher icon) to a private file whose path becomes the share image
	private class ImgTask extends AsyncTask<Bitmap, Integer, String> {
		/**
		 * No bitmap, or a null one, falls back to the decoded launcher icon. Errors are swallowed
		 * and the fixed path is returned anyway, so the file may be absent or left from an earlier
		 * save. Every task writes the same file name.
		 */
		@Override
		protected String doInBackground(Bitmap... params) {
			if(params.length==0||params[0]==null){
				params=new Bitmap[]{BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_launcher)};
			}
			FileOutputStream os = null;
			try {
				os = getContext().openFileOutput("share_icon.png", Context.MODE_PRIVATE);
				params[0].compress(Bitmap.CompressFormat.PNG, 100, os);
			} catch (Exception e) {
			} finally {
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {}
				}
			}
			return getContext().getFileStreamPath("share_icon.png").getAbsolutePath();
		}
		/**
		 * Both cancel overloads only mark the file for deletion when the VM exits; img is not
		 * updated, so a cancelled save leaves the share path as it was.
		 */
		@Override
		protected void onCancelled() {
			getContext().getFileStreamPath("share_icon.png").deleteOnExit();
		}
		@Override
		protected void onCancelled(String result) {
			getContext().getFileStreamPath("share_icon.png").deleteOnExit();
		}
		/**
		 * Runs on the UI thread, so share() and wechat see the absolute file path once this has
		 * run.
		 */
		@Override
		protected void onPostExecute(String result) {
			img=result;
			imgTask=null;
		}
	}
	
	/**
	 * onLoadingStarted resets img to the launcher resource URI; success saves the loaded bitmap,
	 * and failure or cancellation saves the launcher icon instead.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			img = Uri.parse("android.resource://" + getContext().getResources().getResourcePackageName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceTypeName(R.drawable.ic_launcher) + "/" + getContext().getResources().getResourceEntryName(R.drawable.ic_launcher)).toString();
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			if(imgTask!=null){
				imgTask.cancel(true);
			}
			imgTask=new ImgTask();
			imgTask.execute();
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if(imgTask!=null){
				imgTask.cancel(true);
			}
			imgTask=new ImgTask();
			imgTask.execute(loadedImage);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			if(imgTask!=null){
				imgTask.cancel(true);
			}
			imgTask=new ImgTask();
			imgTask.execute();
		}
	}
	
	/**
	 * what 1 shows the failure toast and 2 the success toast; any other value, such as the 3
	 * posted on cancel, shows nothing.
	 */
	private class ActionHandler implements Runnable {
		private int what;
		private ActionHandler(int what) {
			this.what = what;
		}
		@Override
		public void run() {
			switch (what) {
			case 1:
				Toast.makeText(getContext(), App.getInstance().getResources().getString(R.string.sharefailed),Toast. LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getContext(), App.getInstance().getResources().getString(R.string.shareok), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Each outcome posts its toast code and cancels the dialog.
	 */
	private PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			handler.post(new ActionHandler(1));
			cancel();
		}
		@Override
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			handler.post(new ActionHandler(2));
			cancel();
		}
		@Override
		public void onCancel(Platform platform, int action) {
			handler.post(new ActionHandler(3));
			cancel();
		}
	};
	
	/**
	 * Stores the API object in App.api and sends a webpage message for url. The title is msg1 for
	 * invites, name for shop or goods, and unset for other types.
	 */
	public class wechat{
		public void wxChatShare(){
			App.api = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), "YOUR_WECHAT_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			switch (type) {
			case InviterActivity.TYPE_INVITE:
				msg.title = App.getInstance().getResources().getString(R.string.msg1);
				break;
			case InviterActivity.TYPE_SHOP:
				msg.title = name;
				break;
			case InviterActivity.TYPE_GOODS:
				msg.title = name;
				break;
			default:
				break;
			}
			msg.description = share_text.getText().toString() ;
			// decodeFile returns null when img is not a readable image file, for example while it
			// still holds the resource URI, so the thumbnail depends on ImgTask having finished.
			msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeFile(img),true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The "webpage" prefix plus the time gives each request its own transaction string.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			App.api.sendReq(req);
		}
	}
}
