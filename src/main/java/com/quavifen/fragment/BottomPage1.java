/*
 * Shows a city's shop grid, a horizontal strip of category items and a sign-in counter, and offers
 * search and a city picker. Without a stored city it opens CityActivity and closes the host
 * instead. Worker threads fetch the data and save it in fields (arrayList, AdArrayList, bean,
 * signinBean, userBean). They then post numbered dataHandler or loginHandler runnables through one
 * Handler, and those runnables read the fields back to update the views. A list load can trigger
 * an automatic login, and a login or successful sign-in then reloads the sign-in status, which
 * also reloads on every onResume.
 */
package com.quavifen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.GridViewAdapter;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.FilterClassifyBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.bean.ShopListBean;
import com.quavifen.bean.SigninBean;
import com.quavifen.bean.UserBean;
import com.quavifen.contentPages.ShopDetailsActivity;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.HorizontalScrollView;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.MyGridView;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.CityActivity;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * One onClick serves every clickable view and picks the action by view id.
 */
public class BottomPage1 extends Fragment implements View.OnClickListener {
	private Activity activity;
	private Handler handler = new Handler();
	public static int count = 1;
	private ArrayList<ShopListBean> arrayList;
	private LoadingDialog dialog;

	private DisplayImageOptions options;
	private MyGridView gridview;

	private View nodata;
	private View error;
	private View data;

	private RegistBean bean;

	private EditText searchEt;
	private InputMethodManager imm;
	private RelativeLayout layoutSearch;

	private ScrollView scrollView;
	private HorizontalScrollView HscrollView;
	private Button left;
	private Button right;
	/**
	 * Pixel width of one category item, set by getMenuWidth before any item is built.
	 */
	private int menuWidth;
	private View view;
	private String[] user_info;
	private UserBean userBean;
	private TextView qiandao;
	private TextView days;
	private SigninBean signinBean;
	private int dayTotal = 0;
	private TextView city;
	private CityBean _city;

	private ArrayList<FilterClassifyBean> AdArrayList;
	private LinearLayout adLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bottom1, null);
		// The service is kept so the search bar can hide the keyboard when it is closed.
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Indexes 0 and 1 are the saved credentials: the list thread checks them, and loginThread
		// passes them to UrlAddr.login.
		user_info = App.getInstance().getUserInfo();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_city = App.getInstance().getCity();
		// initView reads _city.name and the list thread reads the city id, so neither may run
		// until a city has been chosen.
		if (_city == null) {
			Intent intent = new Intent(getActivity(), CityActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing CityActivity in the task and clears the
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			activity.finish();
		} else {
			initView();
			// A list that is already loaded is shown again when the view is recreated, instead of
			// fetching it a second time, and so is the category strip.
			if (arrayList == null)
				new thread().start();
			else {
				handler.post(new dataHandler(3));
				if (AdArrayList != null)
					handler.post(new dataHandler(8));
			}
		}
	}

	/**
	 * 获取弹出菜单宽度
	 */
	@SuppressWarnings("deprecation")
	private void getMenuWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		left = (Button) view.findViewById(R.id.leftBtn);

		right = (Button) view.findViewById(R.id.rightBtn);
		int sideBtnWidths = WidgetClass.getWidth(left) * 2;
		// Two side buttons are assumed to be as wide as the left one, and the remaining width is
		// split into four. Example: a 1080 px screen with a 90 px left button gives (1080 − 180) /
		// 4 = 225.
		menuWidth = (screenWidth - sideBtnWidths) / 4;
	}

	private void initView() {
		// All three placeholder resources are 0, a corner radius of 0 gives square images, and
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		adLayout = (LinearLayout) view.findViewById(R.id.adLayout);
		view.findViewById(R.id.searchBtn).setOnClickListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);
		layoutSearch = (RelativeLayout) view.findViewById(R.id.layout_search);
		searchEt = (EditText) view.findViewById(R.id.searchEt);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		HscrollView = (HorizontalScrollView) view
				.findViewById(R.id.Hscrollview);
		// The arrow buttons follow the scroll position: at the right edge only left is enabled, at
		// the left edge only right, and in between both are.
		HscrollView
				.setOnStateChangeListener(new HorizontalScrollView.OnStateChangeListener() {

					@Override
					public void toRight() {
						right.setEnabled(false);
						left.setEnabled(true);

					}

					@Override
					public void toLeft() {
						right.setEnabled(true);
						left.setEnabled(false);

					}

					@Override
					public void toCenter() {
						right.setEnabled(true);
						left.setEnabled(true);

					}
				});
		// This must run before case 8 builds items, because it sets menuWidth and the left and
		// right buttons that the listener above uses.
		getMenuWidth();
		gridview = (MyGridView) view.findViewById(R.id.gridviw);
		gridview.setExpanded(true);
		nodata = view.findViewById(R.id.nodata);
		error = view.findViewById(R.id.error);
		data = view.findViewById(R.id.data);

		error.setOnClickListener(this);
		qiandao = (TextView) view.findViewById(R.id.qiandao);
		qiandao.setOnClickListener(this);
		days = (TextView) view.findViewById(R.id.days);

		city = (TextView) view.findViewById(R.id.city);

		city.setText(_city.name);
		city.setOnClickListener(this);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						ShopDetailsActivity.class);
				// position indexes arrayList, the same list given to the adapter in case 3, and
				// the id travels as a String extra.
				intent.putExtra("id",
						arrayList.get(position).id + "");
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error:
			// The error panel works as a retry that reruns the whole list and category load.
			new thread().start();
			break;
		case R.id.qiandao:
			// A user who is not logged in gets the login dialog instead of a sign-in request.
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(activity);
			} else
				new qdThread().start();
			break;
		case R.id.search:
			if (layoutSearch.isShown()) {
				imm.hideSoftInputFromWindow(
						searchEt.getApplicationWindowToken(), 0);

				layoutSearch.setVisibility(View.GONE);
				// Hiding the bar moves the content up by its height, so the scroll is reduced by
				// the same amount and clamped at 0. Example: scrollY 300 with a 120 px bar gives
				// 180, and scrollY 50 gives −70, which becomes 0.
				int y = scrollView.getScrollY()
						- layoutSearch.getHeight();
				scrollView.scrollTo(0, y < 0 ? 0 : y);
			} else {
				layoutSearch.setVisibility(View.VISIBLE);
				scrollView.smoothScrollTo(0, 0);

			}

			break;
		case R.id.searchBtn:
			// A search is passed on only when the text is not blank and the host is embedded in a
			// MainActivity parent; in every other case, including a missing parent, the input
			// prompt toast appears.
			if (searchEt.getText().toString().trim().length() != 0
					&& activity.getParent() != null
					&& activity.getParent() instanceof MainActivity) {
				((MainActivity) activity.getParent())
						.searchGoods(searchEt.getText().toString());
			} else
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.input_search_context), Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.city:
			Intent intent = new Intent(getActivity(), CityActivity.class);
			// CityActivity gets the current city's id and name.
			intent.putExtra("id", _city.cityid);
			intent.putExtra("city", _city.name);
			startActivity(intent);
			break;
		}

	}

	private class qdThread extends Thread {
		@Override
		public void run() {
			// bean is shared with cases 6 and 7, which show its error text.
			bean = Parse.pRegist(HttpTookit.doGet(
					UrlAddr.signin(App.getInstance().getUser_2().uid),
					true));
			// A null parse posts 5. Text containing the R.string.today string posts 6, and any
			// other reply posts 7.
			if (bean == null)
				handler.post(new dataHandler(5));
			else if (bean.error.contains(getResources().getString(
					R.string.today)))
				handler.post(new dataHandler(6));
			else
				handler.post(new dataHandler(7));
		}
	}

	private class thread extends Thread {
		@Override
		public void run() {
			String data;
			// Case 1 opens the loading dialog and hides all three panels, and cases 2, 3 and 4
			// close it again.
			handler.post(new dataHandler(1));
			data = HttpTookit.doGet(
					UrlAddr.shopcmList(App.getInstance().getCity().cityid
							+ "", 10, App.getInstance().lng,
							App.getInstance().lat, 3), true);
			AdArrayList = Parse.pShopClassifyList(HttpTookit.doGet(UrlAddr
					.shopClass(0, 1,
							App.getInstance().getCity().cityid),
					true));
			// The categories are posted on their own, so the strip can appear even when the shop
			// list fails.
			if (AdArrayList != null)
				handler.post(new dataHandler(8));
			if (data != null) {
				// A null response means the request failed (case 2), while a null parse means no
				// data (case 4).
				arrayList = Parse.pShopList(data);
				if (arrayList != null)
					handler.post(new dataHandler(3));
				else
					handler.post(new dataHandler(4));

			} else {
				handler.post(new dataHandler(2));
			}
			// Auto-login runs only with both credentials present, no current user, and a local
			// version at least as high as the server version.
			if (!TextUtils.isEmpty(user_info[0])
					&& !TextUtils.isEmpty(user_info[1])
					&& App.getInstance().getUser_2() == null
					&& App.getInstance().getLocalVersion() >= App
							.getInstance().getServerVersion())
				new loginThread().start();
		}
	}

	/**
	 * The handler was created without a Looper argument, so these runnables run on the thread that
	 * constructed the fragment. They can therefore touch views safely while the worker threads
	 * only fill fields.
	 */
	private class dataHandler implements Runnable {
		private int what;

		private dataHandler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 1:
				dialog = new LoadingDialog(getActivity());
				dialog.show();
				error.setVisibility(View.GONE);
				nodata.setVisibility(View.GONE);
				data.setVisibility(View.GONE);
				break;
			case 2:
				dialog.cancel();
				error.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				data.setVisibility(View.GONE);
				break;
			case 3:
				dialog.cancel();
				error.setVisibility(View.GONE);
				nodata.setVisibility(View.GONE);
				data.setVisibility(View.VISIBLE);
				// A new adapter is built from the current arrayList each time, which is how a
				// recreated view shows the kept list again.
				gridview.setAdapter(new GridViewAdapter(arrayList,
						getActivity()));
				break;
			case 4:
				dialog.cancel();
				error.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				data.setVisibility(View.GONE);

				break;
			case 5:
				dialog.cancel();
				Toast.makeText(getActivity(), getString(R.string.error),
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				dialog.cancel();
				Toast.makeText(getActivity(), bean.error, Toast.LENGTH_SHORT)
						.show();
				qiandao.setEnabled(false);
				qiandao.setText(getResources().getString(R.string.yiqiandao));
				break;
			case 7:
				dialog.cancel();
				Toast toast = Toast
						.makeText(getActivity(), bean.error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				qiandao.setEnabled(false);
				qiandao.setText(getResources().getString(R.string.yiqiandao));
				// After a successful sign-in the counter is refreshed from the server.
				new singinThread().start();
				break;
			case 8:
				// A retry loads the categories again, so the old items go first.
				adLayout.removeAllViews();
				for (int i = 0; i < AdArrayList.size(); i++) {

					View layout = LayoutInflater.from(getActivity()).inflate(
							R.layout.ad_item, null);

					ImageView imageView = (ImageView) layout
							.findViewById(R.id.icon);

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();

					// Each icon is square, with its side equal to menuWidth minus the item's
					// horizontal padding. Example: 225 with 10 px padding on each side gives 205 ×
					// 205.
					layoutParams.width = menuWidth - layout.getPaddingLeft()
							- layout.getPaddingRight();
					layoutParams.height = layoutParams.width;
					TextView title = (TextView) layout
							.findViewById(R.id.title);
					title.setText(AdArrayList.get(i).name);
					ImageLoader.getInstance().displayImage(
							AdArrayList.get(i).icon,
							imageView, options,
							new SimpleImageLoadingListener());
					adLayout.addView(layout);
					// The listener keeps the index i into AdArrayList, not the item itself.
					layout.setOnClickListener(new onItemclickListener(i));
				}
				break;
			case 9:
				// signnum must be a decimal integer string, because Integer.valueOf throws
				// NumberFormatException otherwise.
				dayTotal = Integer.valueOf(signinBean.signnum);
				days.setText(dayTotal
						+ getResources().getString(R.string.day));
				// An issignin of "1" disables the button and shows the yiqiandao text, and any
				// other value re-enables it.
				if (signinBean.issignin.equals("1")) {
					qiandao.setEnabled(false);
					qiandao.setText(getResources()
							.getString(R.string.yiqiandao));
				} else {
					qiandao.setEnabled(true);
					qiandao.setText(getResources()
							.getString(R.string.qiandao));
				}
				break;
			case 10:
				// This is the fallback when there is no user or the status could not be parsed:
				// the count shows 0 and the button is enabled.
				dayTotal = 0;
				days.setText(dayTotal
						+ getResources().getString(R.string.day));
				qiandao.setEnabled(true);
				qiandao.setText(getResources().getString(R.string.qiandao));
				break;
			}
		}
	}

	private class loginThread extends Thread {

		@Override
		public void run() {
			handler.post(new loginHandler(0));
			try {
				userBean = Parse.pLogin(HttpTookit.doGet(
						UrlAddr.login(user_info[0], user_info[1]), true));
			} catch (Exception e) {
				e.printStackTrace();
				userBean = null;
			}
			if (userBean != null) {
				// -3 and -2 post 6, -1 posts 3, and 0 posts 2. A 1 stores the user and posts 4,
				// and any other status posts no code.
				switch (userBean.status) {
				case -3:
				case -2:
					handler.post(new loginHandler(6));
					break;
				case -1:

					handler.post(new loginHandler(3));

					break;
				case 0:
					handler.post(new loginHandler(2));

					break;
				case 1:
					App.getInstance().setUser(userBean);
					handler.post(new loginHandler(4));
					break;
				}
			} else
				handler.post(new loginHandler(5));

		}
	}

	/**
	 * Cases 2, 3 and 6 all just close the dialog and show the server's msg. Case 4 also loads the
	 * sign-in status for the user who just logged in.
	 */
	private class loginHandler implements Runnable {
		private int what;

		private loginHandler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(getActivity(), userBean.msg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(getActivity(), userBean.msg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:

				dialog.cancel();
				Toast.makeText(getActivity(), userBean.msg, Toast.LENGTH_SHORT)
						.show();
				new singinThread().start();
				break;
			case 5:
				dialog.cancel();
				Toast.makeText(getActivity(),
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				dialog.cancel();
				Toast.makeText(getActivity(), userBean.msg, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	private class singinThread extends Thread {
		@Override
		public void run() {
			// With no user, no request is made and case 10 resets the display.
			if (App.getInstance().getUser_2() != null) {
				signinBean = Parse.pSignin(HttpTookit.doGet(UrlAddr
						.getSignin(App.getInstance().getUser_2().uid),
						true));
				if (signinBean != null) {
					handler.post(new dataHandler(9));
				} else
					handler.post(new dataHandler(10));
			} else
				handler.post(new dataHandler(10));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The position is saved here so onResume can scroll back to it, and onResume also
		// refreshes the sign-in status every time.
		scrollY = scrollView.getScrollY();

	}

	/**
	 * Starts at 0, so the first onResume scrolls to the top.
	 */
	private int scrollY = 0;

	@Override
	public void onResume() {
		super.onResume();
		scrollView.smoothScrollTo(0, scrollY);
		new singinThread().start();
	}

	/**
	 * Passes the tapped category's id and name to the MainActivity parent, and does nothing when
	 * the host has no such parent.
	 */
	private class onItemclickListener implements View.OnClickListener {

		private int position;

		private onItemclickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (activity.getParent() != null
					&& activity.getParent() instanceof MainActivity) {
				((MainActivity) activity.getParent()).searchClassify(
						AdArrayList.get(position).id,
						AdArrayList.get(position).name);
			}
		}

	}
}
