/*
 * Third tab: scans a payment QR code from a camera photo, or opens the screen for creating an
 * offline order. A QR tap requires a signed-in user, then launches the camera. The returned bitmap
 * is stored in photo, and thread decodes it with ZXing, looks the code up with the user's uid and
 * shop id, and parses the reply into bean. Each step posts a dataHandler to handler, so the dialog
 * and toasts run on the main thread: 0 opens the loading dialog, 1, 3 and 4 close it, and 2 only
 * beeps.
 */
package com.quavifen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavifen.bean.TwoBean;
import com.quavifen.bean.UserBean;
import com.quavifen.contentPages.PayFragment;
import com.quavifen.contentPages.QRResultFragment;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

/**
 * 第三个标签页：二维码。扫一扫：用相机拍下商家的付款二维码，识别后付款（update.mobile.twoorder），
 * 再显示付款结果；生成线下订单：商家给顾客开单出二维码（PayFragment）。
 */
public class BottomPage3 extends Fragment implements View.OnClickListener {
	private static final int CAMERA = 1;
	private View view;
	private Activity activity;
	/**
	 * Created with the fragment on the main thread, so the runnables that thread posts run there.
	 */
	private Handler handler = new Handler();
	private LoadingDialog dialog;
	private Bitmap photo;// 相机拍下的照片
	private TwoBean bean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bottom3, null);
		view.findViewById(R.id.QRcode).setOnClickListener(this);
		view.findViewById(R.id.pay).setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.QRcode:
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(activity);
			} else {
				// No output URI is passed, so the camera returns a small bitmap in the "data"
				// extra, which onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			}
			break;
		case R.id.pay:
			App.getInstance().replaceFragement(this, new PayFragment(), "pay", null);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
			photo = (Bitmap) data.getExtras().get("data");
			new thread().start();
		}
	}

	/** 用 zxing 从照片的像素里识别二维码，识别不出为 null */
	private String decode(Bitmap bmp) {
		try {
			// The pixels are copied into one ARGB array with row stride w and wrapped as a
			// luminance source. HybridBinarizer thresholds it locally, and any exception,
			// including no code found, yields null.
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void toast(String str) {
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Carries one step code from the background thread to the main thread.
	 */
	private class dataHandler implements Runnable {
		private int what;

		private dataHandler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0: {
				dialog = new LoadingDialog(activity);
				dialog.show();
			}
				break;
			case 1: {
				dialog.cancel();
				toast(getString(R.string.deconingformat_error));
			}
				break;
			case 2: {
				// 识别出来了：更多里开着声音就响一声
				if (activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("voice", false)) {
					MediaPlayer player = MediaPlayer.create(activity, R.raw.beep);
					if (player != null)// 放不出声时为 null
						player.start();
				}
			}
				break;
			case 3: {
				dialog.cancel();
				toast(getString(R.string.error));
			}
				break;
			case 4: {
				dialog.cancel();
				Bundle b = new Bundle();
				// The lookup's key and result are handed to QRResultFragment as its arguments.
				b.putInt("key", bean.key);
				b.putString("result", bean.result);
				App.getInstance().replaceFragement(BottomPage3.this, new QRResultFragment(), "qr", b);
			}
				break;
			}
		}
	}

	private class thread extends Thread {
		@Override
		public void run() {
			handler.post(new dataHandler(0));
			// Decoding runs off the main thread while the loading dialog shows.
			String para = decode(photo);
			if (para == null) {// 照片里没有二维码
				handler.post(new dataHandler(1));
				return;
			}
			// The beep is posted before the network lookup, and the dialog stays open until code 3
			// or 4.
			handler.post(new dataHandler(2));
			UserBean user = App.getInstance().getUser_2();
			// The current user's uid and shop id go with the decoded text; a null parse selects
			// code 3.
			bean = Parse.pTwo(HttpTookit.doGet(UrlAddr.twoorder(para, user.uid, user.mshopid), true));
			if (bean != null) {// 数据拉取成功
				handler.post(new dataHandler(4));
			} else {// 数据拉取失败
				handler.post(new dataHandler(3));
			}
		}
	}
}
