/*
 * Shop application form: the user fills in six text fields, picks a shop type and an area through
 * dialogs, and supplies two pictures from the camera or a cropped gallery pick. Apply checks the
 * fields in a fixed order and starts a thread that sends the form as a GET, uploads both pictures
 * as multipart POSTs and reports the parsed apply result to MyHandler on the main thread. The area
 * list and the shop class list are loaded in the background into App's shared state when they are
 * still empty. The dismiss listener copies the dialog selections into the id fields that the apply
 * request later reads.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.Algorithm;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.CityDialog;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.ShopTypeDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApplyShopsActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	public static final int CAMERA = 0;
	public static final int SDCARD = 1;
	private MyHandler handler = new MyHandler(this);
	private RegistBean bean;

	private TextView shopTypeText;
	private LinearLayout linearLayout;
	private TextView areaView;
	private ImageView showuploadfile1;
	private ImageView showuploadfile2;
	private String path1 = null;
	private String path2 = null;
	/**
	 * True sends the next picture to slot 1 (path1), false to slot 2; set by the image click just
	 * before the chooser opens.
	 */
	private boolean getwhichuploadfile = true;
	private CheckBox agree;
	private EditText name;
	private EditText identity;
	private EditText phone;
	private EditText qq;
	private EditText shop;
	private EditText addr;

	/**
	 * Filled in by onDismissListener; of these, only shopTypeID2, province and city go into the
	 * apply request.
	 */
	private int shopTypeID;
	private String shopTypeName;
	private int shopTypeID2;
	private String shopTypeName2;
	private int province;
	private int city;
	private int area;

	private ShopTypeDialog shopTypeDialog;
	private CityDialog cityDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_shops);
		// Used only for camera pictures shown through ImageLoader; a radius of 0 gives square
		// corners.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();
		initView();
	}

	@Override
	protected void onResume() {
		// Checked on every resume, so the area download is retried until App.areaBeans holds
		// something.
		if (App.getInstance().areaBeans.size() == 0) {
			Thread thread = new Thread(runnableArea);
			thread.start();
		}
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.rule).setOnClickListener(this);
		View view = findViewById(R.id.shop_type);
		shopTypeText = (TextView) findViewById(R.id.shop_type_text);
		areaView = (TextView) findViewById(R.id.area_text);
		linearLayout = (LinearLayout) findViewById(R.id.area);
		agree = (CheckBox) findViewById(R.id.agree);

		name = (EditText) findViewById(R.id.name);
		identity = (EditText) findViewById(R.id.identity);
		phone = (EditText) findViewById(R.id.phone);
		qq = (EditText) findViewById(R.id.qq);
		shop = (EditText) findViewById(R.id.shop);
		addr = (EditText) findViewById(R.id.addr);
		showuploadfile1 = (ImageView) findViewById(R.id.showuploadfile1);
		showuploadfile2 = (ImageView) findViewById(R.id.showuploadfile2);

		view.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
		showuploadfile1.setOnClickListener(this);
		showuploadfile2.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.apply).setOnClickListener(this);

		((TextView) findViewById(R.id.id)).setText(getResources().getString(R.string.id_number)
				+ App.getInstance().getUser_2().uid);

		// The shop class list is cached in a static App field, so it is fetched only while that
		// field is still null.
		if (App.shopType1 == null) {
			MyThread myThread = new MyThread(0);
			myThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.area:
			setAreaCity();
			break;
		case R.id.shop_type:
			shopTypeDialog = new ShopTypeDialog(this, this);
			shopTypeDialog.setOnDismissListener(onDismissListener);
			shopTypeDialog.show();
			break;
		case R.id.rule:
			startActivity(new Intent(this, RuleActivity.class));
			break;
		case R.id.showuploadfile1:
			getwhichuploadfile = true;
			showChooseDialog();
			break;
		case R.id.showuploadfile2:
			getwhichuploadfile = false;
			showChooseDialog();
			break;
		case R.id.apply:
			// The first empty field shows its own toast and stops; missing pictures go through
			// handler message 6, which only shows a toast.
			if (agree.isChecked()) {
				if (name.getText().toString().trim().length() == 0) {
					showToast(getResources().getString(R.string.asa_1));
					return;
				}
				if (identity.getText().toString().trim().length() == 0) {
					showToast(getResources().getString(R.string.asa_2));
					return;
				}
				if (phone.getText().toString().trim().length() == 0) {
					showToast(getResources().getString(R.string.asa_3));
					return;
				}
				if (qq.getText().toString().trim().length() == 0) {
					showToast(getResources().getString(R.string.asa_4));
					return;
				}
				if (shop.getText().toString().trim().length() == 0) {
					showToast(getResources().getString(R.string.asa_5));
					return;
				}
				if (addr.getText().toString().trim().length() == 0) {
					showToast(getResources().getString(R.string.asa_6));
					return;
				}
				if (path1 == null || path2 == null) {
					handler.sendEmptyMessage(6);
					return;
				}
				new thread().start();
			} else {
				showToast(getResources().getString(R.string.asa_7));
			}
			break;
		}
	}

	public void showChooseDialog() {
		// Index 1 starts the camera; any other index opens the content picker with cropping.
		final CharSequence[] items = { getResources().getString(R.string.asa_8), getResources().getString(R.string.asa_9) };
		AlertDialog dlg = new AlertDialog.Builder(ApplyShopsActivity.this)
		.setTitle(getResources().getString(R.string.select_pic))
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item == 1) {
					getUploadFile();
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// Requests an 80x80 square crop returned as a bitmap in the "data" extra,
					// which the SDCARD branch of onActivityResult reads.
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 80);
					intent.putExtra("outputY", 80);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, SDCARD);
				}
			}
		}).create();
		dlg.show();
	}

	public void uploadFileToServer(String imgpath) {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		File file = new File(Uri.parse(imgpath).getPath());
		String urlServer = UrlAddr.uploadPhoto(App.getInstance().getUser_2().uid, file.getName());
		HttpPost httppost = new HttpPost(urlServer);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("userfile", cbFile);
		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());

		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				String json = EntityUtils.toString(resEntity, "utf-8");
				try {
					// The reply is decrypted and then URL-decoded; if either step throws, json
					// keeps the raw body and is parsed as it is.
					json = URLDecoder.decode(Algorithm.DesDecrypt(json, "DES_KEY_PLACEHOLDER"),"UTF-8");
					Log.d("debug", "json==+>" + json);
				} catch (Exception e) {
					System.out.println("解密--------------------服务器传递回来的数据 ---------------------失败");
				}
				try {
					JSONObject p = new JSONObject(json);

					String num = p.getInt("total") + "";

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			// The connection manager is shut down on both the success path and the exception path,
			// so each upload uses a new client.
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Called from onActivityResult as soon as both slots hold a picture.
	 */
	public void showUploadFile() {
		Intent intent = new Intent(this, ShowUploadFile.class);
		intent.putExtra("path1", path1);
		intent.putExtra("path2", path2);
		startActivity(intent);
	}

	public void getUploadFile() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); //$NON-NLS-1$
		// EXTRA_OUTPUT makes the camera write to this file, and the CAMERA branch later reads its
		// path from mCurrentPhotoFile.
		mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", getPhotoFileName()); //$NON-NLS-1$
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, CAMERA);
	}

	/**
	 * Names have one-second precision, so two pictures taken in the same second get the same name
	 * and the second one overwrites the first.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'quavifenImg'_yyyyMMdd_HHmmss", Locale.getDefault()); //$NON-NLS-1$
		return dateFormat.format(date) + ".jpg"; //$NON-NLS-1$
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	private byte[] mContent;// 字节数组
	private String imgstring;
	private Bitmap myBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getContentResolver();
		switch (requestCode) {

		case CAMERA:
			// 取消了拍照，或拍照时界面重建过（没有照片文件）：不算选了图
			if (resultCode != RESULT_OK || mCurrentPhotoFile == null) {
				break;
			}
			// The camera branch shows the full file through ImageLoader, while the gallery branch
			// shows an in-memory thumbnail.
			imgstring = mCurrentPhotoFile.getAbsolutePath();
			if (getwhichuploadfile) {
				path1 = "file://" + imgstring;
				imageLoader.displayImage("file://" + imgstring,
						showuploadfile1, options);
			} else {
				path2 = "file://" + imgstring;
				imageLoader.displayImage("file://" + imgstring,
						showuploadfile2, options);
			}

			break;

		case SDCARD:

			if (requestCode == SDCARD && resultCode == RESULT_OK) {
				try {
					// A missing data Intent, missing extras or a null bitmap throws inside the
					// try, and the user sees the failedtogetpic toast.
					Bitmap photo = data.getExtras().getParcelable("data");
					// The 80x80 scaled copy is only for the preview; the full cropped bitmap is
					// saved as JPEG at quality 100 in the cache directory for upload.
					Bitmap thumb = Bitmap.createScaledBitmap(photo, 80, 80, false);
					// 裁好的图存成文件，上传时用
					mCurrentPhotoFile = new File(getCacheDir(), getPhotoFileName());
					FileOutputStream out = new FileOutputStream(mCurrentPhotoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					imgstring = mCurrentPhotoFile.getAbsolutePath();

					if (getwhichuploadfile) {
						path1 = "file://" + imgstring;
						showuploadfile1.setImageBitmap(thumb);
					} else {
						path2 = "file://" + imgstring;
						showuploadfile2.setImageBitmap(thumb);
					}
				} catch (Exception e) {
					Toast.makeText(
							this,
							getResources().getString(R.string.failedtogetpic),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.failedtogetpic),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		// Runs after every result, so once both slots are filled, picking either picture again
		// reopens the preview screen.
		if (path1 != null && path2 != null) {
			showUploadFile();
		}
	}

	private void setAreaCity() {
		cityDialog = new CityDialog(this, this);
		cityDialog.setOnDismissListener(onDismissListener);
		cityDialog.show();
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	Runnable runnableArea = new Runnable() {

		public void run() {
			// The message is sent only when the body is not null, and the parse runs twice: once
			// to test for null and once to store the result.
			String json = HttpTookit.doGet(UrlAddr.getArea(392), true);
			if (json != null) {
				Message message = new Message();
				// 地区载好后界面不用变：what 取 MyHandler 不处理的 -1（0 会弹出没人关的等待框）
				message.what = -1;
				if (Parse.parseArea(json) != null) {
					App.getInstance().areaBeans = Parse.parseArea(json);
				}
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Shared by both dialogs, and both fields are checked on every dismissal, so closing one
	 * dialog also copies the current values of the other if it was ever created.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			if (cityDialog != null) {

				areaView.setText(getResources().getString(R.string.suozaidiqu)
						+ cityDialog.province + cityDialog.cityName
						+ cityDialog.cityAreaName);
				province = cityDialog.provinceId;
				city = cityDialog.cityNameID;
				area = cityDialog.cityAreaID;
			}

			if (shopTypeDialog != null) {

				shopTypeID = shopTypeDialog.typeID;
				shopTypeName = shopTypeDialog.typeName;
				shopTypeID2 = shopTypeDialog.typeID2;
				shopTypeName2 = shopTypeDialog.typeName2;
				// Shows the type label followed by "first name——second name".
				shopTypeText.setText(getResources().getString(R.string.typeofshop) + shopTypeName + "——"
						+ shopTypeName2);

			}

		}
	};

	/**
	 * 从流里读取全部字节，读完后关闭流。
	 *
	 * @param inStream
	 * @return byte[]
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until read returns -1; if read throws, neither stream is
		// closed.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 字节数组转化为Bitmap（矩阵）
	 *
	 * @param bytes
	 * @param opts
	 * @return Bitmap
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
										 BitmapFactory.Options opts) {
		// Null bytes return null; null opts decode with default options.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Message 0 creates and shows the loading dialog, 1 to 5 cancel it, 6 shows only a toast, and
	 * the -1 from the area loader matches no case and is ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ApplyShopsActivity> reference;
		private LoadingDialog dialog;

		private MyHandler(ApplyShopsActivity activity) {
			reference = new WeakReference<ApplyShopsActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ApplyShopsActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				activity.finish();
				break;
			case 2:
				dialog.cancel();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.error),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error,
						Toast.LENGTH_SHORT).show();

				break;
			case 5:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error,
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 6:
				Toast.makeText(activity, App.getInstance().getResources().getString(R.string.select_pic), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * num is passed as the first shopClass argument together with the current city id; the result
	 * goes only into App.shopType1 and nothing is posted to the handler.
	 */
	private class MyThread extends Thread {
		int num;

		public MyThread(int num) {
			super();
			this.num = num;
		}

		public void run() {
			String json = HttpTookit.doGet(UrlAddr.shopClass(num, 0,
					App.getInstance().getCity().cityid), true);

			if (json != null) {
				App.shopType1 = Parse.pShopClassifyList(json);
			}
		}
	}

	private class thread extends Thread {

		@Override
		public void run() {
			// The dialog stays up through the apply GET and both uploads, which run one after
			// another on this thread.
			handler.sendEmptyMessage(0);

			String url = UrlAddr.apply(App.getInstance().getUser_2().uid, name
					.getText().toString().trim(), identity.getText().toString()
					.trim(), phone.getText().toString().trim(), qq.getText()
					.toString().trim(), shop.getText().toString().trim(), shopTypeID2 + "",
					province, addr.getText().toString().trim(), city);

			// bean is set before the uploads, and only bean decides the message: null posts 3,
			// total 0 posts 4 (error toast, form stays open), total 1 posts 5 (toast bean.error
			// and close).
			bean = Parse.pRegist(HttpTookit.doGet(url, true));

			uploadFileToServer(path1);

			uploadFileToServer(path2);

			if (bean == null) {
				handler.sendEmptyMessage(3);
			} else {
				switch (bean.total) {
				case 0:
					handler.sendEmptyMessage(4);
					break;
				case 1:
					handler.sendEmptyMessage(5);
					break;
				}
			}
		}

	}
}
