/*
 * Lets a user write a title and review for an order, attach a camera photo, and submit them. The
 * photo button launches the camera with a target file, and onActivityResult previews that file.
 * Submit checks the fields and starts a worker thread that first uploads the photo through post.
 * It then sends the comment with the image URL that post returned. Results reach Myhandler as
 * numbered messages that show a dialog or toasts, or close the screen on success.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.Algorithm;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowGoodsActivity extends Activity implements View.OnClickListener {
	
	private ImageView img;
	private EditText title;
	private EditText message;
	
	/**
	 * Request code matched in onActivityResult for the camera capture.
	 */
	public static final int PHOTOHRAPH = 11;
    public static final int PHOTORESOULT = 22;  
    /**
     * File the camera writes to; set just before the camera launches and read back when it
     * returns.
     */
    public static File mCurrentPhotoFile;
	/**
	 * Set by post from the upload reply; once non-null, later submits skip the upload and reuse
	 * it.
	 */
	private String imgUrl = null;
	/**
	 * Absolute path of the captured photo, set only after the camera returns RESULT_OK.
	 */
	private String imgstring;
	private RegistBean bean;
	
	private Myhandler handler = new Myhandler(this);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_goods);
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_pic)          
		.cacheInMemory(true)   
		.cacheOnDisc(true)   
		.bitmapConfig(Bitmap.Config.RGB_565)    
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		initView();
	}

	private void initView() {
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.picture).setOnClickListener(this);
		this.findViewById(R.id.submit).setOnClickListener(this);
		
		img = (ImageView)this.findViewById(R.id.photo);
		title = (EditText)this.findViewById(R.id.title);
		message = (EditText)this.findViewById(R.id.message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name comes from the current time, so a capture in a new second gets a new file
			// under DCIM/Camera.
			mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/",getPhotoFileName());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, PHOTOHRAPH);  
			break;
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The title must be non-blank after trimming, while the message only has to be
			// non-empty.
			if(title.getText().toString().trim().length() == 0){
				Toast.makeText(this, getResources().getString(R.string.title_cannot_be_none), Toast.LENGTH_SHORT).show();
				return;
			}
			if(message.getText().toString().length() == 0){
				Toast.makeText(this, getResources().getString(R.string.you_havenot_write_evaluate), Toast.LENGTH_SHORT).show();
				return;
			}
			
			new thread().start();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTOHRAPH:
			if (resultCode != RESULT_OK)// 没拍照就返回，照片文件不存在
				break;
			imgstring = mCurrentPhotoFile.getAbsolutePath();
			
			imageLoader.displayImage("file://" + imgstring, img, options);
			break;
		}
	}
	  
	private static String getPhotoFileName() {    
        Date date = new Date(System.currentTimeMillis());  
        // The quoted prefix is copied literally, then comes the date and time to the second and a
        // .jpg suffix, so two captures in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(    
                "'quavifenImg'_yyyyMMdd_HHmmss", Locale.getDefault());    
        return dateFormat.format(date) + ".jpg";    
	}
	
	/**
	 * Uploads one file as the multipart part "userfile" and returns the reply's total as a string.
	 * It returns an empty string when there is no body or the JSON can't be read. As a side effect
	 * it sets imgUrl from the reply.
	 */
	public String post(String pathToOurFile, String urlServer) throws ClientProtocolException, IOException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
		CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(urlServer);
		File file = new File(pathToOurFile);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("userfile", cbFile);

		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		// 出错时也关掉连接
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
		
			System.out.println(response.getStatusLine());
			String json = "";
			String total = "";
			if (resEntity != null) {
				 // If decryption fails, json keeps the raw body and JSON parsing is tried on it
				 // unchanged.
				 String str =  EntityUtils.toString(resEntity,"utf-8");
				 json = str;
				try {
					json = URLDecoder.decode(Algorithm.DesDecrypt(str,"YOUR_DES_KEY"), "UTF-8");
					Log.d("debug", "json==+>"+json);
				} catch (Exception e) {
					System.out.println("解密--------------------服务器传递回来的数据 ---------------------失败");
				}
				try {
					JSONObject p = new JSONObject(json);
					// A reply with total 1 returns "1", which the worker thread treats as a
					// successful upload.
					total = p.getInt("total")+"";
					// 上传失败时 error 是出错说明，不是图片地址
					imgUrl = total.equals("1") ? p.getString("error") : null;
				} catch (Exception e) {
					e.printStackTrace();
					imgUrl = null;
				}
			}

			if (resEntity != null) {
				// Releases the response body before the connection manager is shut down in
				// finally.
				resEntity.consumeContent();
			}
			return total;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Maps worker results to the UI: 0 shows the loading dialog, 1 reports an upload failure, 2 a
	 * commit failure, and 3 success, after which the screen closes.
	 */
	private static class Myhandler extends Handler{
		private LoadingDialog dialog;
		/**
		 * Weak reference, so queued messages don't keep the activity strongly reachable.
		 */
		WeakReference<ShowGoodsActivity> reference;
		
		public Myhandler(ShowGoodsActivity activity) {
			reference = new WeakReference<ShowGoodsActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			ShowGoodsActivity activity = reference.get();

			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.failed_to_upload_pic), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.failed_to_commit), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.succee_to_commit), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		};
	}
	
	private class thread extends Thread{
		public void run() {
			handler.sendEmptyMessage(0);
			String total = null;
			// The upload runs only when no image URL was kept from an earlier attempt, so a retry
			// after a failed commit doesn't upload again.
			if(imgUrl == null){
				try {
					// The name is the part after the last slash, so /a/b/x.jpg gives x.jpg.
					// Without a photo, imgstring is null, the exception is caught and total stays
					// null, which reports an upload failure.
					String file_name = imgstring.substring(imgstring.lastIndexOf("/")+1, imgstring
							.length());
				total = post(imgstring,UrlAddr.uploadPhoto(0, file_name));
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}else{
				total = "1";
			}
			
			if(total == null || !total.equals("1")){
				handler.sendEmptyMessage(1);
			}else{
				// Sends the user id, the order id from the launching Intent, the trimmed message
				// and title, and the image URL.
				String url = UrlAddr.goodscomment(App.getInstance().getUser_2().uid, getIntent().getStringExtra("orderid"), message.getText().toString().trim(),title.getText().toString().trim(), imgUrl);
				String content = HttpTookit.doGet(url,true);
				bean = Parse.pRegist(content);
				
				if(bean == null){
					handler.sendEmptyMessage(2);
				}else{
					// A total of 0 is a rejected commit and 1 is a success.
					switch (bean.total) {
					case 0:
						handler.sendEmptyMessage(2);
						break;
					case 1:
						handler.sendEmptyMessage(3);
						break;
					}
				}
			}
		};
	}
}
