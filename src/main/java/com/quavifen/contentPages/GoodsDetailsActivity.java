/*
 * Shows one product from an id and shop passed in the starting intent, and lets the user pick
 * options, a count, and then add the product to the local cart or go straight to ordering.
 * onCreate builds the views and starts a worker thread. Each worker thread stores its parsed
 * network result in a field of the activity and then posts a numbered message to MyHandler, which
 * updates the views on the main thread. Comment and share lists are fetched only when their tab is
 * first chosen. Option radio groups built from the details recompute the shown price through
 * SkuSelectListener.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.quavifen.adapter.FancyCoverFlowSampleAdapter;
import com.quavifen.adapter.GoodsCommentAdapter;
import com.quavifen.bean.GoodsCommentBean;
import com.quavifen.bean.GoodsDetailsBean;
import com.quavifen.bean.GoodsShareBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.bean.ShopDetailcBean;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.db.QuavifenDataBase;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.DisplayUtil;
import com.quavifen.widget.ExitActivity;
import com.quavifen.widget.FixRadioGroup;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 商品详情页面
 *
 */
public class GoodsDetailsActivity extends Activity implements OnClickListener {
	/**
	 * Shop the product is sold by, taken from the intent; it may be null, and the price code then
	 * treats the shop discount as 10 (no discount).
	 */
	private ShopDetailcBean shop_info;
	/**
	 * Product id sent in every request URL and stored with cart entries.
	 */
	private String pid;
	/**
	 * A third of the screen width in pixels, passed to the gallery adapter; for example 1080 px
	 * gives 360.
	 */
	private int width;
	private FancyCoverFlow fancyCoverFlow;
	private EditText et_num;
	private ImageView plus;
	private ImageView minus;
	private LinearLayout details;
	private ListView comment;
	private ListView show;
	private TextView price;
	private TextView yi;
	private LinearLayout goodspropertyLL;
	private WebView mWebView;
	// 商品详情
	private GoodsDetailsBean bean;
	// 评论列表
	private ArrayList<GoodsCommentBean> arrayList;
	// 晒单列表
	private ArrayList<GoodsShareBean> arrayList2;
	// 收藏结果
	private RegistBean collectBean;
	/**
	 * Built as a field initializer, so it is created on the main thread and binds to that thread's
	 * looper; worker threads post to it, and the views are changed only in handleMessage.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 对Activity进行管理
		ExitActivity.getInstance().addActivity(this);
		shop_info = (ShopDetailcBean) getIntent().getSerializableExtra("shop");
		pid = getIntent().getStringExtra("id");
		setContentView(R.layout.goods_details);
		initView();
		// 计算商品图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The details thread starts after initView, because MyHandler writes to views that
		// initView looks up.
		width = dm.widthPixels / 3;
		// 开始获取详情信息
		new thread().start();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		mWebView.setVerticalScrollBarEnabled(false);
		// 设置wenView的属性 让图片适应屏幕
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true); // 可以缩放
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		fancyCoverFlow = (FancyCoverFlow) this
				.findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.5f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.2f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		et_num = (EditText) findViewById(R.id.num);
		et_num.setText("1");
		// Every change to the count, typed or from the plus and minus buttons, passes through this
		// watcher, which rewrites the text to a number within range.
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field is read as 1, so clearing the field puts 1 back.
				String _num = s.toString().trim();
				if (_num.length() == 0) {
					_num = "1";
				}
				int num = Integer.parseInt(_num);
				// Clamps the typed count to between 1 and Stock. Stock is checked first, so a
				// Stock below 1 wins over the lower bound; an empty field becomes 1. Before the
				// details have loaded there is no Stock yet, so only the lower bound applies.
				if (bean != null && num >= bean.Stock) {
					num = bean.Stock;
				} else if (num <= 1) {
					num = 1;
				}
				// The watcher removes itself before setText so that its own rewrite does not call
				// onTextChanged again, and it is re-added at the end.
				et_num.removeTextChangedListener(this);
				et_num.setText(num + "");
				et_num.requestFocus();
				// 设置光标到输入处
				int selection = start + count;
				// Places the cursor after the inserted text, clamped to the new length. For
				// example, typing 5 after "1" gives start=1, count=1 and selection 2; if Stock is
				// 10, the text becomes "10" and 2 still fits.
				if (selection > et_num.getText().toString().length()) {
					selection = et_num.getText().toString().length();
				} else if (selection < 0) {
					selection = 0;
				}
				et_num.setSelection(selection);
				et_num.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables the buttons from the value: at or above Stock only minus works, at zero
				// or below only plus works, and otherwise both work.
				String _num = s.toString().trim();
				if (_num.length() > 0) {
					int num = Integer.parseInt(_num);
					if (bean != null && num >= bean.Stock) {
						plus.setEnabled(false);
						minus.setEnabled(true);
					} else if (num <= 0) {
						plus.setEnabled(true);
						minus.setEnabled(false);
					} else {
						plus.setEnabled(true);
						minus.setEnabled(true);
					}
				}
			}
		});
		plus = (ImageView) findViewById(R.id.plus);
		minus = (ImageView) findViewById(R.id.minus);
		plus.setOnClickListener(this);
		minus.setOnClickListener(this);
		findViewById(R.id.addShopCar).setOnClickListener(this);
		findViewById(R.id.bugNow).setOnClickListener(this);
		details = (LinearLayout) findViewById(R.id.details);
		comment = (ListView) findViewById(R.id.comment);
		show = (ListView) findViewById(R.id.show);
		show.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GoodsDetailsActivity.this,
						GoodsShowActivity.class);
				// position is the clicked row, which indexes arrayList2 directly.
				intent.putExtra("shareid", arrayList2.get(position).shareid);
				// The share id of the clicked row opens the detail screen for that share.
				startActivity(intent);
			}

		});
		RadioGroup group = (RadioGroup) findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					details.setVisibility(LinearLayout.VISIBLE);
					comment.setVisibility(LinearLayout.GONE);
					show.setVisibility(LinearLayout.GONE);
					mWebView.setVisibility(LinearLayout.GONE);
					break;
				case R.id.rb2:
					details.setVisibility(LinearLayout.GONE);
					comment.setVisibility(LinearLayout.VISIBLE);
					show.setVisibility(LinearLayout.GONE);
					mWebView.setVisibility(LinearLayout.GONE);
					// Lists load once: a loaded list is kept, but a failed fetch leaves the field
					// null, so choosing the tab again retries it.
					if (arrayList == null) {
						new commentThread().start();
					}
					break;
				case R.id.rb3:
					details.setVisibility(LinearLayout.GONE);
					comment.setVisibility(LinearLayout.GONE);
					show.setVisibility(LinearLayout.VISIBLE);
					mWebView.setVisibility(LinearLayout.GONE);
					if (arrayList2 == null) {
						new showThread().start();
					}
					break;
				case R.id.rb4:
					details.setVisibility(LinearLayout.GONE);
					comment.setVisibility(LinearLayout.GONE);
					show.setVisibility(LinearLayout.GONE);
					mWebView.setVisibility(LinearLayout.VISIBLE);

					break;
				}
			}
		});
		goodspropertyLL = (LinearLayout) findViewById(R.id.goodsproperty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.collect:
			// Saving a favourite needs a logged-in user, because collectThread sends that user's
			// uid.
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(GoodsDetailsActivity.this);
			} else {
				new collectThread().start();
			}
			break;
		case R.id.share:
			// 详情没取到时商品页上的按钮什么也不做
			if (bean == null)
				break;
			// Sharing does nothing until the details have loaded; it passes the product URL, name,
			// group price and first image to the share screen, or an empty image string when there
			// is none.
			final Intent intentShare = new Intent(GoodsDetailsActivity.this,
					InviterActivity.class);
			intentShare.putExtra("type", InviterActivity.TYPE_GOODS);
			intentShare.putExtra("url", bean.goodsurl);
			intentShare.putExtra("img",
					bean.ImgUrl.length == 0 ? "" : bean.ImgUrl[0]);
			intentShare.putExtra("name", bean.Name);
			intentShare.putExtra("more", bean.GroupPrice + "");
			startActivity(intentShare);

			break;
		case R.id.plus:
			// Only sets the text; the watcher then clamps it, so minus on 1 gives 0, which is
			// rewritten to 1.
			et_num.setText((Integer.parseInt(et_num.getText().toString()) + 1)
					+ "");
			break;
		case R.id.minus:
			et_num.setText((Integer.parseInt(et_num.getText().toString()) - 1)
					+ "");
			break;
		case R.id.addShopCar:
			if (bean == null)
				break;
			// Builds the chosen option index of each option group, joined by commas, as in "0,2".
			// At the first group with a negative index, a toast names that group and the loop
			// stops with that index already appended.
			String goods_sku_1 = "";
			for (int i = 0; i < bean.goodsproperty.size(); i++) {
				if (goods_sku_1.length() > 0) {
					goods_sku_1 += ",";
				}
				goods_sku_1 += bean.goodsproperty.get(i).sku_position + "";
				if (bean.goodsproperty.get(i).sku_position < 0) {
					// 未选中某个sku
					Toast.makeText(
							this,
							"请选择"
									+ bean.goodsproperty.get(i).shoppropertyname,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// An unchosen group left at -1 puts "-1" in the string, which ends the case here after
			// the toast.
			if (goods_sku_1.contains("-1"))
				break;
			if (Integer.parseInt(et_num.getText().toString()) <= 0) {
				Toast.makeText(this,
						getResources().getString(R.string.select_buy_count), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (shop_info == null) {
				Toast.makeText(this,
						getResources().getString(R.string.no_shop_info), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Users may not buy from their own shop; the shop id is compared as a string with the
			// user's shop id.
			if (App.getInstance().getUser_2() != null
					&& shop_info.id.equals(App.getInstance().getUser_2().mshopid + "")) {
				Toast.makeText(
						GoodsDetailsActivity.this,
						getResources().getString(
								R.string.cannot_buyshop_from_yourself), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Stores the entry in the local database with the option string, the count and the raw
			// detail JSON, then asks whether to keep shopping or pay.
			QuavifenDataBase.getInstance(this).AddGoods(
					shop_info.id, shop_info.name, shop_info.discountrate,
					shop_info.info, pid + "", goods_sku_1,
					Integer.parseInt(et_num.getText().toString()),
					bean.json);
			AlertDialog _dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.tip).toString())
					.setMessage(
							getResources().getString(
									R.string.continue_to_payorder).toString())
					.setPositiveButton(
							getResources().getString(R.string.ok).toString(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.pay).toString(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Pay selects index 3 in MainActivity and closes the
									// activities registered with ExitActivity, so the user lands
									// back in the main screen.
									MainActivity.setSelect(3);
									dialog.cancel();

									ExitActivity.getInstance().exit();
								}
							}).create();
			_dialog.show();
			break;
		case R.id.bugNow:
			if (bean == null)
				break;
			// Unlike add-to-cart, buying now requires a login before any other check, so the
			// own-shop test below can read the user without a null check.
			if (App.getInstance().getUser_2() == null) {
				WidgetClass.LoginDialog(this);
				break;
			}
			String goods_sku = "";
			for (int i = 0; i < bean.goodsproperty.size(); i++) {
				if (goods_sku.length() > 0) {
					goods_sku += ",";
				}
				goods_sku += bean.goodsproperty.get(i).sku_position + "";
				if (bean.goodsproperty.get(i).sku_position < 0) {
					// 未选中某个sku
					Toast.makeText(
							this,
							getResources().getString(R.string.choose)
									+ bean.goodsproperty.get(i).shoppropertyname,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (goods_sku.contains("-1")) {
				break;
			}
			if (Integer.parseInt(et_num.getText().toString()) <= 0) {
				Toast.makeText(this,
						getResources().getString(R.string.select_buy_count), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (shop_info == null) {
				Toast.makeText(this,
						getResources().getString(R.string.no_shop_info), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (shop_info.id.equals(App.getInstance().getUser_2().mshopid + "")) {
				Toast.makeText(
						GoodsDetailsActivity.this,
						getResources().getString(
								R.string.cannot_buyshop_from_yourself), Toast.LENGTH_SHORT)
						.show();
				break;
			}

			ShopcarBean shop = new ShopcarBean();
			shop.shop_id = shop_info.id;
			shop.shop_name = shop_info.name;
			shop.shop_discount = shop_info.discountrate;
			shop.shop_info = shop_info.info;
			shop.goods = new ArrayList<GoodsDetailsBean>();
			shop.id = new ArrayList<Integer>();
			shop.goods_id = new ArrayList<String>();
			// A one-shop, one-product cart in the same shape that the order screen reads; the cart
			// row id is -1 because this item was never stored in the local cart.
			shop.id.add(-1);
			shop.goods_id.add(pid + "");
			bean.num = Integer.parseInt(et_num.getText().toString());
			shop.goods.add(bean);

			ArrayList<ShopcarBean> carts = new ArrayList<ShopcarBean>();
			carts.add(shop);
			// Total = (group price + each chosen option's price) × discount factor × count. For
			// example, 100 + 20 with rebate 8 gives 96, and a count of 2 gives 192.
			double count = 0.0;
			// 计算商品总价
			for (int i = 0; i < carts.size(); i++) {
				double shop_discount = Double
						.parseDouble(carts.get(i).shop_discount);
				for (int j = 0; j < carts.get(i).goods.size(); j++) {
					GoodsDetailsBean bean = carts.get(i).goods.get(j);
					// A product rebate between 0 and 10 is used as it is. One at 0 or below means
					// no discount. One at 10 or above falls back to the shop discount if that is
					// between 0 and 10, else no discount. Dividing by 10 turns, say, 8 into a
					// factor of 0.8.
					double good_discount = bean.rebate;
					if (good_discount <= 0.0) {
						good_discount = 10.0;
					} else if (good_discount >= 10.0) {
						if (shop_discount <= 0.0 || shop_discount >= 10.0) {
							good_discount = 10.0;
						} else {
							good_discount = shop_discount;
						}
					}
					good_discount = good_discount / 10.0;
					double _price = Double.parseDouble(bean.GroupPrice);
					// Option prices count only for an index inside that group's option list, so an
					// unchosen -1 adds nothing.
					for (int k = 0; k < bean.goodsproperty.size(); k++) {
						if (bean.goodsproperty.get(k).sku_position > -1
								&& bean.goodsproperty.get(k).sku_position < bean.goodsproperty
										.get(k).goodsproperty.size()) {
							_price += Double.parseDouble(bean.goodsproperty
									.get(k).goodsproperty
									.get(bean.goodsproperty.get(k).sku_position).price);
						}
					}
					_price = _price * good_discount;
					count += _price * bean.num;

				}
			}
			Intent intent1 = new Intent(GoodsDetailsActivity.this,
					WriteOrderActivity.class);
			intent1.putExtra("goods", carts);
			intent1.putExtra("totalpay", count);
			startActivity(intent1);
			break;
		}

	}

	// handler 用于处理线程间的通信
	private class MyHandler extends Handler {
		/**
		 * Holds the activity weakly, so queued messages do not keep a closed activity in memory.
		 */
		WeakReference<GoodsDetailsActivity> reference;
		/**
		 * Created by message 0 and cancelled by messages 1 to 6. Each worker sends 0 before its
		 * request, so the dialog exists before it is cancelled.
		 */
		private LoadingDialog dialog;

		public MyHandler(GoodsDetailsActivity activity) {
			reference = new WeakReference<GoodsDetailsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsDetailsActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				// 获取数据中
				dialog = new LoadingDialog(activity);
				// Messages: 0 shows the loading dialog, 1 reports a failed fetch, 2 shows the
				// details, 3 the comments, 4 the share list, 5 a failed favourite request, and 6
				// the favourite reply.
				dialog.show();
				break;
			case 1:
				// 出错
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// 获取到商品详情
				dialog.cancel();
				// Details arrived: fills the gallery, name, HTML description, price, stock and
				// option groups from bean.
				activity.fancyCoverFlow
						.setAdapter(new FancyCoverFlowSampleAdapter(
								activity.bean.ImgUrl, width));
				((TextView) activity.findViewById(R.id.name)).setText(""
						+ getResources().getString(R.string.shop_name)
						+ activity.bean.Name);
				mWebView.loadDataWithBaseURL(null, activity.bean.Description,
						"text/html", "utf-8", null);
				// The first price shown is the group price times the discount factor, using the
				// same discount rule as buy-now, without any option prices.
				double _price = Double.parseDouble(activity.bean.GroupPrice);
				// 从收藏打开时没有商家信息，按不打折算
				double shop_discount = activity.shop_info == null ? 10.0 : Double
						.parseDouble(activity.shop_info.discountrate);
				double good_discount = activity.bean.rebate;
				if (good_discount <= 0.0) {
					good_discount = 10.0;
				} else if (good_discount >= 10.0) {
					if (shop_discount <= 0.0 || shop_discount >= 10.0) {
						good_discount = 10.0;
					} else {
						good_discount = shop_discount;
					}
				}
				good_discount = good_discount / 10.0;
				_price = _price * good_discount;
				// The first five characters get one colour and the rest another; the same split is
				// used for the yi label below.
				String priceStr = "" + getResources().getString(R.string.shop_price) + "￥"
						+ String.format("%.2f", _price);
				SpannableString ss = new SpannableString(priceStr);
				ss.setSpan(new ForegroundColorSpan(0xFF5F5F5F), 0, 5,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFF17400), 5,
						priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				price = (TextView) activity.findViewById(R.id.price);
				price.setText(ss);
				String yiStr = "" + getResources().getString(R.string.kehuodeyibi)
						+ activity.bean.eFunds;
				SpannableString ss1 = new SpannableString(yiStr);
				ss1.setSpan(new ForegroundColorSpan(0xFF5F5F5F), 0, 5,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new ForegroundColorSpan(0xFFF17400), 5,
						yiStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				yi = (TextView) activity.findViewById(R.id.yi);
				yi.setText(ss1);
				((TextView) activity.findViewById(R.id.stock)).setText(""
						+ getResources().getString(R.string.shengyu_count)
						+ activity.bean.Stock);
				// 动态生成Sku属性
				for (int i = 0; i < activity.bean.goodsproperty.size(); i++) {
					// Builds one row per option group: a label with the group name, then a radio
					// group holding a button for each option value.
					LinearLayout TempLL = new LinearLayout(activity);

					TempLL.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					TempLL.setLayoutParams(layoutParams);

					TextView TempTV = new TextView(activity);
					TempTV.setTextSize(DisplayUtil.sp2dp(activity, 14));
					TempTV.setTextColor(activity.getResources().getColor(
							R.color.user_list_text));
					TempTV.setText(activity.bean.goodsproperty.get(i).shoppropertyname
							+ "：");
					TempTV.setGravity(Gravity.CENTER_VERTICAL);

					FixRadioGroup TempRG = new FixRadioGroup(activity);
					TempRG.setOrientation(LinearLayout.HORIZONTAL);
					for (int j = 0; j < activity.bean.goodsproperty.get(i).goodsproperty
							.size(); j++) {
						RadioButton TempRB = new RadioButton(activity);
						// The button id is its index in the group, so the checkedId that
						// SkuSelectListener receives is the option index it stores.
						TempRB.setId(j);
						TempRB.setTextSize(DisplayUtil.sp2dp(activity, 14));
						TempRB.setTextColor(activity.getResources().getColor(
								R.color.user_list_text));
						TempRB.setBackgroundResource(R.drawable.goods_rb);
						TempRB.setButtonDrawable(new ColorDrawable());
						TempRB.setGravity(Gravity.CENTER);
						StringBuilder sb = new StringBuilder();
						// Inserts a line break every 12 characters: a 17-character value becomes
						// 12 characters, a break, then 5 characters.
						for (int k = 0; k < activity.bean.goodsproperty.get(i).goodsproperty
								.get(j).value.length(); k++) {
							if (k % 12 == 0 && k > 0) {
								sb.append("\n");
							}
							sb.append(activity.bean.goodsproperty.get(i).goodsproperty
									.get(j).value.charAt(k));
						}
						TempRB.setText(sb.toString());
						TempRG.addView(TempRB);
					}
					TempRG.setOnCheckedChangeListener(new SkuSelectListener(i));
					TempLL.addView(TempTV);
					TempLL.addView(TempRG);
					activity.goodspropertyLL.addView(TempLL);
				}
				break;
			case 3:
				// 获取到评论列表
				dialog.cancel();
				((RadioButton) activity.findViewById(R.id.rb2)).setText(""
						+ getResources().getString(R.string.evaluate)
						+ activity.arrayList.size() + ")");
				// Mode 1 tells the shared adapter these rows are comments; the share list below
				// uses the same adapter with mode 2.
				activity.comment.setAdapter(new GoodsCommentAdapter(
						GoodsDetailsActivity.this, activity.arrayList, 1));
				break;
			case 4:
				// 获取到晒单列表
				dialog.cancel();
				((RadioButton) activity.findViewById(R.id.rb3))
						.setText(""
								+ getResources().getString(R.string.shaidang)
								+ activity.arrayList2.size()
								+ getResources().getString(R.string.right_quote)
								);
				activity.show
						.setAdapter(new GoodsCommentAdapter(
								GoodsDetailsActivity.this, activity.arrayList2,
								2));
				break;
			// The favourite request returned nothing that could be parsed.
			case 5:
				dialog.cancel();
				Toast.makeText(
						activity,
						getResources().getString(R.string.failed_to_commit),
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				dialog.cancel();
				// Whatever the server put in the error field of the parsed reply is shown as the
				// toast text.
				Toast.makeText(activity, activity.collectBean.error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Attached to one option group; it records the chosen option index for that group and redraws
	 * the price and yi labels.
	 */
	private class SkuSelectListener implements OnCheckedChangeListener {
		private int group_position;

		private SkuSelectListener(int group_position) {
			this.group_position = group_position;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Stored on the shared bean, so add-to-cart and buy-now later read this choice from
			// goodsproperty.
			bean.goodsproperty.get(group_position).sku_position = checkedId;
			double shop_discount = shop_info == null ? 10.0 : Double
					.parseDouble(GoodsDetailsActivity.this.shop_info.discountrate);
			double good_discount = bean.rebate;
			if (good_discount <= 0.0) {
				good_discount = 10.0;
			} else if (good_discount >= 10.0) {
				if (shop_discount <= 0.0 || shop_discount >= 10.0) {
					good_discount = 10.0;
				} else {
					good_discount = shop_discount;
				}
			}
			good_discount = good_discount / 10.0;
			double _price = Double.parseDouble(bean.GroupPrice);
			// Adds the price of each group's chosen option to the group price before the discount.
			// For example, 100 + 20 with rebate 8 shows ￥96.00.
			for (int i = 0; i < bean.goodsproperty.size(); i++) {
				if (bean.goodsproperty.get(i).sku_position > -1
						&& bean.goodsproperty.get(i).sku_position < bean.goodsproperty
								.get(i).goodsproperty.size()) {
					_price += Double.parseDouble(bean.goodsproperty.get(i).goodsproperty
							.get(bean.goodsproperty.get(i).sku_position).price);
				}
			}
			_price = _price * good_discount;
			String priceStr = "" + getResources().getString(R.string.shop_price) + "￥"
					+ String.format("%.2f", _price);
			SpannableString ss = new SpannableString(priceStr);
			ss.setSpan(new ForegroundColorSpan(0xFF5F5F5F), 0, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xFFF17400), 5,
					priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			price.setText(ss);

			// After a choice, yi is computed as discounted price × ranglirate × magnification,
			// replacing the eFunds value shown when the details first loaded.
			String yiStr = "" + getResources().getString(R.string.kehuodeyibi)
					+ String.format("%.2f",
					(_price * bean.ranglirate * bean.magnification));
			SpannableString ss1 = new SpannableString(yiStr);
			ss1.setSpan(new ForegroundColorSpan(0xFF5F5F5F), 0, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new ForegroundColorSpan(0xFFF17400), 5,
					yiStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			yi.setText(ss1);
		}

	};

	/**
	 * Fetches and parses the product details into bean; a null result posts 1 and a parsed result
	 * posts 2.
	 */
	private class thread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			bean = Parse.pGoodsDetails(HttpTookit.doGet(UrlAddr
					.goodsDetails(pid), true));
			if (bean == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Fetches the comment list into arrayList and posts 3, or posts 1 if parsing gives null.
	 */
	private class commentThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			arrayList = Parse.pGoodsComment(HttpTookit.doGet(UrlAddr
					.goodsComment(pid), true));
			if (arrayList == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Fetches the share list into arrayList2 and posts 4, or posts 1 if parsing gives null.
	 */
	private class showThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			arrayList2 = Parse.pGoodsShare(HttpTookit.doGet(UrlAddr
					.goodsShare(pid), true));
			if (arrayList2 == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Sends the favourite request with the logged-in user's uid; onClick starts this thread only
	 * when getUser_2 is not null.
	 */
	private class collectThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			collectBean = Parse.pRegist(HttpTookit.doGet(UrlAddr.collectGoods(
					pid, App.getInstance().getUser_2().uid), true));
			if (collectBean == null) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(6);
			}
		}
	}
}
