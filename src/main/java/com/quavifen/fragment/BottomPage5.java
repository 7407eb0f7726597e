/*
 * Shows the user panel and menu, switching between a logged-in layout (setLogin) and a logged-out
 * one (setLogout) depending on whether App.getInstance().getUser_2() returns a user. When a user
 * exists, each onResume starts two plain threads. infoThread fetches the user info and posts to
 * handler2, which copies Integral, funds and shopapply into the shared user object and refreshes
 * two texts. runnable fetches the collection and wish counts and posts to handler, which either
 * shows an error toast or redraws both counters from the user object. onClick routes each menu
 * entry to an activity or a fragment replacement, and some entries first open a login dialog when
 * no user is set.
 */
package com.quavifen.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.UserInfoBean;
import com.quavifen.contentPages.AddressManagerActivity;
import com.quavifen.contentPages.AdviceListActivity;
import com.quavifen.contentPages.ApplyShopsActivity;
import com.quavifen.contentPages.CoinCheckActivity;
import com.quavifen.contentPages.CollectActivity;
import com.quavifen.contentPages.FriendManagerFragment;
import com.quavifen.contentPages.LoginFragment;
import com.quavifen.contentPages.OrderManagerActvitiy;
import com.quavifen.contentPages.RegistActivity;
import com.quavifen.contentPages.ShopOrderManagerActvitiy;
import com.quavifen.contentPages.UserInfoActivity;
import com.quavifen.contentPages.WishListActivity;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;

public class BottomPage5 extends Fragment implements View.OnClickListener {

	private View view;

	private RelativeLayout userLayout;

	private LinearLayout collect, wish;

	private TextView collectNum, collectWish;

	private ImageView imageView;

	private Button logout;

	private DisplayImageOptions options;

	private LinearLayout orderManager;

	/**
	 * Each id here is registered as a click target in initView and has its own case in onClick.
	 */
	private int[] list = { R.id.list01, R.id.list02, R.id.list03, R.id.list04,
			R.id.list05, R.id.list06, R.id.list07 };

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Written by infoThread on a background thread and read by handler2 on the main thread;
	 * handler2 is only signalled once the bean is non-null.
	 */
	private UserInfoBean infoBean;

	/**
	 * The user is checked again here because logout can clear it while the info request is still
	 * running.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (App.getInstance().getUser_2() != null) {
					App.getInstance().getUser_2().Integral = infoBean.integral;
					App.getInstance().getUser_2().funds = infoBean.funds;
					App.getInstance().getUser_2().shopapply = infoBean.shopapply;
					((TextView) view.findViewById(R.id.count))
							.setText(String.format(getString(R.string.user04),
									App.getInstance().getUser_2().Integral));
					((TextView) view.findViewById(R.id.yibi)).setText(String.format(
							getString(R.string.user05), App.getInstance().getUser_2().funds));
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On later calls the kept view is detached by clearing its old parent so it can be added
		// to the new container; removeAllViewsInLayout drops every child of that parent, not only
		// this view.
		if (view == null) {
			view = inflater.inflate(R.layout.bottom5, null);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		return view;
	}

	private void initView() {

		collect = (LinearLayout) view.findViewById(R.id.collect);
		wish = (LinearLayout) view.findViewById(R.id.wish);
		collect.setOnClickListener(this);
		wish.setOnClickListener(this);
		imageView = (ImageView) view.findViewById(R.id.photo);
		// no_pic is shown while loading, for an empty URI and on failure; images are cached in
		// memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		view.findViewById(R.id.loginBtn).setOnClickListener(this);
		view.findViewById(R.id.regist).setOnClickListener(this);
		userLayout = (RelativeLayout) view.findViewById(R.id.login);
		userLayout.setOnClickListener(this);
		collectNum = (TextView) view.findViewById(R.id.collectNum);
		collectWish = (TextView) view.findViewById(R.id.wishNum);
		// Both counters start at 0 until the count request answers.
		collectNum.setText(String.format(getString(R.string.user_collect), 0));
		collectWish.setText(String.format(getString(R.string.user_wish), 0));
		for (int i = 0; i < list.length; ++i) {
			view.findViewById(list[i]).setOnClickListener(this);
		}
		logout = (Button) view.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		orderManager = (LinearLayout) view.findViewById(R.id.order_manager);
		orderManager.setOnClickListener(this);
		// The panel always starts in the logged-out layout; onResume switches it once a user is
		// found.
		setLogout();
	}

	private void setLogin() {
		// ！登陆界面
		if (App.getInstance().getUser_2().mshopid > 0) {

			orderManager.setVisibility(View.VISIBLE);
			view.findViewById(R.id.list03).setVisibility(View.GONE);
		} else {
			orderManager.setVisibility(View.GONE);
			view.findViewById(R.id.list03).setVisibility(View.VISIBLE);
		}
		collect.setEnabled(true);
		wish.setEnabled(true);
		// Icon, name and the counters come from the shared user object; funds goes through
		// BigDecimal.toPlainString, so it is printed without exponent notation.
		imageLoader.displayImage(App.getInstance().getUser_2().icon, imageView,
				options, new SimpleImageLoadingListener());
		((TextView) view.findViewById(R.id.name)).setText(App.getInstance()
				.getUser_2().username);
		((TextView) view.findViewById(R.id.count)).setText(String.format(
				getString(R.string.user04), App.getInstance().getUser_2().Integral));
		((TextView) view.findViewById(R.id.yibi)).setText(String.format(
				getString(R.string.user05), new BigDecimal(App.getInstance()
						.getUser_2().funds).toPlainString()));
		((TextView) view.findViewById(R.id.wishNum)).setText(String.format(
				getString(R.string.user_wish), App.getInstance().getUser_2().wishin + ""));
		((TextView) view.findViewById(R.id.collectNum)).setText(String.format(
				getString(R.string.user_collect), App.getInstance()
						.getUser_2().collectionNum + ""));
		view.findViewById(R.id.noLogin).setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);

		// The list01 and list02 rows and their picture and text children are enabled together, and
		// the address entry list07 appears only in this layout.
		view.findViewById(R.id.list01).setEnabled(true);
		view.findViewById(R.id.list02).setEnabled(true);
		view.findViewById(R.id.list01Pic).setEnabled(true);
		view.findViewById(R.id.list01Txt).setEnabled(true);
		view.findViewById(R.id.list02Pic).setEnabled(true);
		view.findViewById(R.id.list02Txt).setEnabled(true);
		view.findViewById(R.id.list07).setVisibility(View.VISIBLE);

		logout.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors setLogin: the entries that need a user are disabled or hidden, and both counters are
	 * reset to "0".
	 */
	private void setLogout() {
		// ! 没登陆界面

		collect.setEnabled(false);
		wish.setEnabled(false);
		orderManager.setVisibility(View.GONE);

		view.findViewById(R.id.noLogin).setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		view.findViewById(R.id.list07).setVisibility(View.GONE);

		view.findViewById(R.id.list01).setEnabled(false);
		view.findViewById(R.id.list02).setEnabled(false);
		view.findViewById(R.id.list01Pic).setEnabled(false);
		view.findViewById(R.id.list01Txt).setEnabled(false);
		view.findViewById(R.id.list02Pic).setEnabled(false);
		view.findViewById(R.id.list02Txt).setEnabled(false);

		logout.setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.wishNum)).setText(String.format(
				getString(R.string.user_wish), "0"));
		((TextView) view.findViewById(R.id.collectNum)).setText(String.format(
				getString(R.string.user_collect), "0"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist:
			startActivity(new Intent(getActivity(), RegistActivity.class));
			break;
		// R.id.login is the logged-in header (userLayout), so this opens the profile page.
		case R.id.login:
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;
		// Needs a user: shopapply 0 shows toast bp5_1, 1 shows bp5_2, and any other value opens
		// ApplyShopsActivity.
		case R.id.list03:
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(getActivity());
			} else {
				if (App.getInstance().getUser_2().shopapply == 0) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.bp5_1),
							Toast.LENGTH_SHORT).show();
				} else if (App.getInstance().getUser_2().shopapply == 1) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.bp5_2),
							Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(getActivity(),
							ApplyShopsActivity.class));
				}
			}
			break;
		case R.id.list04:
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(getActivity());
			} else {
				startActivity(new Intent(getActivity(),
						CoinCheckActivity.class));
			}
			break;
		// Replaces this fragment with LoginFragment under the tag "login" instead of starting an
		// activity.
		case R.id.loginBtn:
			App.getInstance().replaceFragement(this, new LoginFragment(),
					"login", null);
			break;
		// No user check here, because collect and wish are disabled by setLogout and enabled only
		// by setLogin.
		case R.id.collect:
			startActivity(new Intent(getActivity(), CollectActivity.class));
			break;
		case R.id.wish:
			startActivity(new Intent(getActivity(), WishListActivity.class));
			break;
		// The same order screen family is used for buyer and shop orders; the "business" extra is
		// false here and true for order_manager.
		case R.id.list01: {
			Intent intent = new Intent(getActivity(),
					OrderManagerActvitiy.class);
			intent.putExtra("business", false);
			startActivity(intent);
			break;
		}
		case R.id.order_manager: {
			Intent intent = new Intent(getActivity(),
					ShopOrderManagerActvitiy.class);
			intent.putExtra("business", true);
			startActivity(intent);
			break;
		}
		case R.id.list02:
			App.getInstance().replaceFragement(this,
					new FriendManagerFragment(), "list02", null);
			break;
		case R.id.list05:
			// ACTION_CALL places the call directly rather than opening the dialer, so it needs the
			// call-phone permission.
			Uri uri = Uri.parse("tel:4000000000");
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;
		case R.id.list07:
			startActivity(new Intent(getActivity(), AddressManagerActivity.class)
					.putExtra("type", AddressManagerActivity.TYPE_MANAGE));
			break;
		case R.id.list06:
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(getActivity());
			} else {
				startActivity(new Intent(getActivity(),
						AdviceListActivity.class));
			}
			break;
		case R.id.logout:
			// Clearing the user makes the null checks in both handlers skip any answer that
			// arrives after logout.
			App.getInstance().setUser(null);
			setLogout();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a plain thread started by onResume only when a user exists, since it reads the
	 * user's uid. A null response posts nothing; otherwise Parse.sundrynum decides arg1.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String doget = HttpTookit.doGet(
					UrlAddr.getCollectWish(App.getInstance().getUser_2().uid),
					true);
			if (doget != null) {
				Message msg = new Message();
				if (Parse.sundrynum(doget)) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}
				// handler was created with the fragment, so handleMessage runs on that thread's
				// looper rather than on this worker thread.
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * arg1 is 0 when parsing the count response failed, which shows a toast, and 1 when it
	 * succeeded, which refreshes both counts from the current user while one is logged in.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.bp5_3),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// As in handler2: a logout may have happened while the request was running.
				if (App.getInstance().getUser_2() != null) {
					collectNum.setText(String.format(getString(R.string.user_collect), App
							.getInstance().getUser_2().collectionNum));
					collectWish.setText(String.format(getString(R.string.user_wish), App
							.getInstance().getUser_2().wishin));
				}
				break;
			}

		}
	};

	@Override
	public void onResume() {
		// Both requests start before setLogin; their answers reach the handlers only after
		// onResume returns, so the fetched values overwrite the texts setLogin has just drawn.
		if (App.getInstance().getUser_2() != null) {
			new infoThread().start();
			setLogin();
			imageLoader.displayImage(App.getInstance().getUser_2().icon,
					imageView, options, new SimpleImageLoadingListener());
			Thread thread = new Thread(runnable);
			thread.start();
		} else {
			setLogout();
		}

		super.onResume();

	}

	/**
	 * Same pattern as runnable: fetch on a worker thread, then post to handler2, but only when the
	 * parsed bean is non-null.
	 */
	private class infoThread extends Thread {

		@Override
		public void run() {
			String doget = HttpTookit.doGet(UrlAddr.getInfo(App.getInstance()
					.getUser_2().uid), true);

			infoBean = Parse.pUserinfo(doget);
			if (infoBean != null) {
				handler2.sendEmptyMessage(1);
			}
		}
	}

}
