/*
 * Collects an offline-order form (contact, amount, funds, online amount, remark), validates it,
 * then submits it on a background thread and shows the returned QR image. onActivityCreated builds
 * the image options and looks up the views. onClick validates the form and starts thread. thread
 * posts dataHandler steps to the Handler: step 0 shows a loading dialog, then step 2 on success or
 * step 1 on failure cancels it. The shared bean field carries the parsed response from the worker
 * to step 2, and step 0 creates the dialog before steps 1 and 2 cancel it.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quavifen.bean.OfflineOrderBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PayFragment extends Fragment implements View.OnClickListener {
	private EditText userName, money, remark, funds, online;// 联系人、付款、备注、折扣易币、在线付款
	private ScrollView scrollView;
	private ImageView QrImg;
	private RelativeLayout QrLayour;
	private int width;
	private View view;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs the fragment,
	 * and every dataHandler step runs there.
	 */
	private Handler handler = new Handler();
	private OfflineOrderBean bean;
	private Activity activity;
	private LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pay, null);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the toasts and the loading dialog, which are created from dataHandler steps.
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		((Button) view.findViewById(R.id.back)).setOnClickListener(this);
		((Button) view.findViewById(R.id.next)).setOnClickListener(this);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
		QrLayour = (RelativeLayout) view.findViewById(R.id.qr_layout);
		QrImg = (ImageView) view.findViewById(R.id.QrImg);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The QR side is three quarters of the screen width, e.g. 1080 px gives 810 px. The same
		// width is also sent with the order request.
		width = dm.widthPixels * 3 / 4;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) QrImg
				.getLayoutParams();
		params.width = width;
		params.height = width;
		userName = (EditText) view.findViewById(R.id.userName);
		money = (EditText) view.findViewById(R.id.money);
		remark = (EditText) view.findViewById(R.id.remark);
		funds = (EditText) view.findViewById(R.id.funds);
		online = (EditText) view.findViewById(R.id.online);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		case R.id.next:
			// Checks run in order and only the first failure is toasted. Emptiness is tested
			// before numeric parsing, so a blank field gets its own message.
			if (userName.getText().toString().length() == 0) {
				toast(getResources().getString(R.string.order_username));
			} else if (money.getText().toString().length() == 0) {
				toast(getResources().getString(R.string.income_money));
			} else if (funds.getText().toString().length() == 0) {
				toast(getResources().getString(R.string.zhekouyibi_count));
			} else if (online.getText().toString().length() == 0) {
				toast(getResources().getString(R.string.paymoney_online));
			} else if (!number(money) || Double.valueOf(money.getText().toString()) == 0) {
				toast(getResources().getString(R.string.correct_orderprice));
			} else if (!number(funds) || !number(online) || Math.abs(Double.valueOf(funds.getText().toString())
					+ Double.valueOf(online.getText().toString()) - Double
						.valueOf(money.getText().toString())) > 0.001) {// 小数相加有误差，不能用 !=
				// Reached when funds plus online differs from money by more than 0.001. For
				// example, 10 + 5 against 15.01 fails, while 0.1 + 0.2 against 0.3 passes.
				toast(getResources().getString(R.string.correct_yibi_and_money));
			} else {
				// The request needs the user's mshopid, so without a user only the login dialog
				// appears and nothing is sent.
				if (App.getInstance().getUser_2() != null)
					new thread().start();
				else {
					WidgetClass.LoginDialog(getActivity());
				}
			}
			break;
		}
	}

	// 金额框里是不是数（只输了小数点等不是）
	private boolean number(EditText e) {
		try {
			// The parsed value is discarded; only whether parsing throws matters. Text such as "."
			// fails, while Double.valueOf accepts whitespace-padded text and exponents such as
			// "1e2".
			Double.valueOf(e.getText().toString());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	private void toast(String str) {
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}

	private class dataHandler implements Runnable {
		private int what;

		private dataHandler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0: {
				// A new LoadingDialog is made on every submission, and steps 1 and 2 cancel
				// whichever one is current.
				dialog = new LoadingDialog(activity);
				dialog.show();
			}
				break;
			case 1: {
				dialog.cancel();
				toast(getString(R.string.error));

			}
				break;
			case 2: {
				dialog.cancel();
				scrollView.setVisibility(View.GONE);
				QrLayour.setVisibility(View.VISIBLE);
				// bean.twopic is the image URI. The options show no_pic while loading and for an
				// empty or failed load.
				imageLoader.displayImage(bean.twopic, QrImg, options,
						new SimpleImageLoadingListener());
			}
				break;
			}
		}
	}

	private class thread extends Thread {
		@Override
		public void run() {
			// The Handler runs posts in order, so queuing step 0 first guarantees the dialog
			// exists before step 1 or 2 cancels it.
			handler.post(new dataHandler(0));
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindow().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// The request is built from the trimmed form values, the current city's cityid, the
			// user's mshopid and the QR width. Whether Parse.pOffline returns a bean decides which
			// step is posted next.
			bean = Parse.pOffline(HttpTookit.doGet(UrlAddr.offlineOrder(money
					.getText().toString().trim(), userName.getText().toString()
					.trim(), App.getInstance().getCity().cityid, App
					.getInstance().getUser_2().mshopid, funds.getText()
					.toString().trim(), remark.getText().toString().trim(),
					width, online.getText().toString().trim()), true));
			if (bean != null) {// 数据拉取成功
				handler.post(new dataHandler(2));
			} else {// 数据拉取失败
				handler.post(new dataHandler(1));
			}
		}
	}
}
