/*
 * Builds and submits an order for goods passed from the cart or from buy-now. onCreate reads the
 * goods and totalpay, resets shared PUBLIC state and starts a first PriceThread that loads the
 * default address, the shop's supported pay types and the price; choosing a delivery mode prices
 * again. showTotal derives the coin deduction and the amount due whenever the price or the coin
 * field changes. OrderThread submits, removes the bought items from the local cart and, unless
 * paying on delivery or nothing is due, asks for payment. All threads report through MyHandler
 * codes 0 to 5.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.AddressBean;
import com.quavifen.bean.GoodsDetailsBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.bean.SendModeBean;
import com.quavifen.bean.SendOrderParam;
import com.quavifen.bean.SendOrderResponseBean;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.bean.TotalPriceBean;
import com.quavifen.db.QuavifenDataBase;
import com.quavifen.us.PUBLIC;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.PayModeDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 填写订单（购物车结算和立即购买打开，带"goods"和"totalpay"）：选收货地址、配送方式、支付方式，
 * 填要用的易币，看计价，提交订单；在线支付接着去付款，货到付款只下单。下单后从购物车删掉这些商品。
 */
public class WriteOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell the address picker's result from the
	 * delivery-mode picker's.
	 */
	private static final int ADDRESS = 1, SENDMODE = 2;
	private MyHandler handler = new MyHandler(this);
	private ArrayList<ShopcarBean> goods;
	/**
	 * The caller's goods total, passed only to the delivery-mode screen; the amounts shown come
	 * from price.
	 */
	private double totalpay;
	private AddressBean address;
	/**
	 * Empty until a delivery mode is chosen, and sent as it stands to both pricing and ordering.
	 */
	private String sendType = "";
	/**
	 * Non-null from the start, so showTotal and the delivery-mode click can read it before the
	 * first price arrives.
	 */
	private TotalPriceBean price = new TotalPriceBean();
	private SendOrderResponseBean order;
	private RegistBean payBean;
	private View address_none, address_item;
	private TextView name, phone, addressText, sendmode_t, paymode_t, coinget, coinpay, freight, total;
	private EditText coinuse;
	private LinearLayout layout_paytype, layout_coinget, layout_coinpay, layout_total;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_order);
		goods = (ArrayList<ShopcarBean>) getIntent().getSerializableExtra("goods");
		totalpay = getIntent().getDoubleExtra("totalpay", 0);
		// All goods are treated as belonging to the first entry's shop, whose id drives the
		// pay-type lookup and whose name heads the list.
		PUBLIC.mshopid = goods.get(0).shop_id;
		// PUBLIC is shared across screens, so the pay type is reset on every open; it becomes "1",
		// pay on delivery, when the shop supports only that.
		PUBLIC.payType = "0";
		initView();
		new PriceThread(true).start();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.addr).setOnClickListener(this);
		findViewById(R.id.sendMode).setOnClickListener(this);
		findViewById(R.id.payMode).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		address_none = findViewById(R.id.address_none);
		address_item = findViewById(R.id.address_item);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		addressText = (TextView) findViewById(R.id.address);
		sendmode_t = (TextView) findViewById(R.id.sendmode_t);
		paymode_t = (TextView) findViewById(R.id.paymode_t);
		coinget = (TextView) findViewById(R.id.coinget);
		coinpay = (TextView) findViewById(R.id.coinpay);
		freight = (TextView) findViewById(R.id.freight);
		total = (TextView) findViewById(R.id.total);
		layout_paytype = (LinearLayout) findViewById(R.id.layout_paytype);
		layout_coinget = (LinearLayout) findViewById(R.id.layout_coinget);
		layout_coinpay = (LinearLayout) findViewById(R.id.layout_coinpay);
		layout_total = (LinearLayout) findViewById(R.id.layout_total);
		((TextView) findViewById(R.id.shop)).setText(goods.get(0).shop_name);
		// 逐行列出要买的商品
		LinearLayout list = (LinearLayout) findViewById(R.id.goods);
		for (ShopcarBean shop : goods) {
			// Each ShopcarBean holds several goods, and each gets one row showing its name and
			// quantity.
			for (GoodsDetailsBean bean : shop.goods) {
				TextView row = new TextView(this);
				row.setPadding(24, 12, 24, 12);
				row.setText(bean.Name + "  X" + bean.num);
				list.addView(row);
			}
		}
		((TextView) findViewById(R.id.coinrest)).setText(getString(R.string.syyibi)
				+ App.getInstance().getUser_2().funds);
		coinuse = (EditText) findViewById(R.id.coinuse);
		coinuse.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showTotal();
			}
		});
	}

	// 易币抵扣 = 填的易币，应付 = 计价 - 抵扣
	private void showTotal() {
		// Reset first, so empty or non-numeric text counts as 0 instead of keeping the previous
		// amount.
		PUBLIC.coinuse = 0;
		try {
			PUBLIC.coinuse = Double.parseDouble(coinuse.getText().toString());
		} catch (NumberFormatException e) {
		}
		// 按 Locale.CHINA 写小数点，支付方式对话框和下单还要把它读回成数
		coinpay.setText(String.format(Locale.CHINA, "%.2f", PUBLIC.coinuse));
		// Example: a price of 100 with 30 coins typed shows a deduction of 30.00 and 70.00 due; a
		// due of 0 or less later skips payment in OrderThread.
		total.setText(String.format(Locale.CHINA, "%.2f", price.totalPrice - PUBLIC.coinuse));
	}

	private void showAddress() {
		// Null until the default address loads or one is picked, in which case the "no address"
		// view stays.
		if (address == null)
			return;
		address_none.setVisibility(View.GONE);
		address_item.setVisibility(View.VISIBLE);
		name.setText(address.receivename);
		phone.setText(address.mobilephone);
		addressText.setText(address.province + address.city + address.county + address.address);
	}

	// 购物车信息 "商品编号:数量:属性ciaid,属性ciaid;…"
	private String cartInfo() {
		// shop.goods_id is read at the same index as shop.goods, so the two lists must stay
		// parallel. Each property adds the ciaid of the option at its sku_position. Example: goods
		// 7 ×2 with options 11 and 12, then goods 9 ×1 with none, gives "7:2:11,12;9:1:".
		String info = "";
		for (ShopcarBean shop : goods) {
			for (int i = 0; i < shop.goods.size(); i++) {
				GoodsDetailsBean bean = shop.goods.get(i);
				String ciaid = "";
				for (GoodsDetailsBean.GoodsPropertyBean p : bean.goodsproperty)
					ciaid += (ciaid.length() > 0 ? "," : "") + p.goodsproperty.get(p.sku_position).ciaid;
				info += (info.length() > 0 ? ";" : "") + shop.goods_id.get(i) + ":" + bean.num + ":" + ciaid;
			}
		}
		return info;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addr:
			Intent intent = new Intent(this, AddressManagerActivity.class);
			intent.putExtra("type", AddressManagerActivity.TYPE_SELECT);
			startActivityForResult(intent, ADDRESS);
			break;
		case R.id.sendMode:
			Intent mode = new Intent(this, DeliveryWayActivity.class);
			// The weight comes from the latest pricing; the total is the caller's figure.
			mode.putExtra("totalWeight", price.totalWeight);
			mode.putExtra("totalPrice", totalpay);
			startActivityForResult(mode, SENDMODE);
			break;
		case R.id.payMode:
			// The listener only relabels the pay mode; the dialog also receives the pay-type, coin
			// and total rows and the shop's supported pay types parsed as an int.
			new PayModeDialog(this, PUBLIC.payType, new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					paymode_t.setText(checkedId == R.id.cod ? R.string.WriteOderActivity1
							: R.string.WriteOderActivity2);
				}
			}, layout_paytype, layout_coinget, layout_coinpay, layout_total,
					Integer.parseInt(PUBLIC.supportPayType), true).show();
			break;
		case R.id.submit:
			new OrderThread().start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing, so address, delivery mode and price stay as they
		// were.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == ADDRESS) {
			address = (AddressBean) data.getSerializableExtra("address");
			showAddress();
		} else if (requestCode == SENDMODE) {
			SendModeBean bean = (SendModeBean) data.getSerializableExtra("sendmode");
			sendType = bean.SendType;
			sendmode_t.setText(bean.SendName);
			// Delivery mode changes the price, so the order is priced again without repeating the
			// first-run address and pay-type lookups.
			new PriceThread(false).start();
		}
	}

	/**
	 * 计价；first 时先取默认地址和商家支持的支付方式（只支持货到付款时就用货到付款）
	 */
	private class PriceThread extends Thread {
		private boolean first;

		private PriceThread(boolean first) {
			this.first = first;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			int uid = App.getInstance().getUser_2().uid;
			// Only the first run loads the default address, so later pricings keep an address the
			// user picked.
			if (first) {
				ArrayList<AddressBean> list = Parse.pAddress(HttpTookit.doGet(UrlAddr.getAddress(uid, 1), true));
				if (list != null && list.size() > 0)
					address = list.get(0);
				String support = Parse.parsePayType(HttpTookit.doGet(UrlAddr.payType(PUBLIC.mshopid), true));
				if (support != null)
					PUBLIC.supportPayType = support;
				// "1" means the shop supports only pay on delivery, so that pay type is forced
				// before pricing.
				if (PUBLIC.supportPayType.equals("1"))
					PUBLIC.payType = "1";
			}
			// Priced with the current delivery mode, cart string and pay type; a null result sends
			// code 1 and leaves the old price in place.
			TotalPriceBean bean = Parse.pPrice(HttpTookit.doGet(
					UrlAddr.totalPrice(uid, sendType, cartInfo(), PUBLIC.payType), true));
			if (bean == null)
				handler.sendEmptyMessage(1);
			else {
				price = bean;
				handler.sendEmptyMessage(2);
			}
		}
	}

	private class OrderThread extends Thread {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			int uid = App.getInstance().getUser_2().uid;
			SendOrderParam param = new SendOrderParam();
			param.uid = uid;
			param.shipType = sendType;
			param.payType = PUBLIC.payType;
			// The total is read back from the shown text, formatted by showTotal, so the order
			// carries exactly the amount the user saw.
			param.totalPrice = total.getText().toString();
			param.isUserPay = PUBLIC.coinuse > 0 ? "1" : "0";
			param.payeFunds = String.valueOf(PUBLIC.coinuse);
			param.cityID = App.getInstance().getCity().cityid;
			// Set by handler case 2 from the most recent pricing.
			param.shippingPrice = PUBLIC.shippingPrice;
			// Without an address the receiver fields are left unset in the request.
			if (address != null) {
				param.receviceName = address.receivename;
				param.mobile = address.mobilephone;
				param.addresss = address.province + address.city + address.county + address.address;
			}
			order = Parse.parseOrderMsg(HttpTookit.doGet(UrlAddr.sendOrder(param), true));
			if (order == null) {
				handler.sendEmptyMessage(1);
				return;
			}
			// Status 0 is a rejected order: code 3 shows order.msg and the cart is left untouched.
			if (order.status == 0) {
				handler.sendEmptyMessage(3);
				return;
			}
			// 已下单的商品从购物车删掉（立即购买的编号是 -1，不在购物车里）
			for (ShopcarBean shop : goods)
				for (int id : shop.id)
					QuavifenDataBase.getInstance(WriteOrderActivity.this).deleteGoods(id);
			// 货到付款或易币已抵扣全部时不用再付款
			if (PUBLIC.payType.equals("1") || Double.parseDouble(param.totalPrice) <= 0) {
				handler.sendEmptyMessage(4);
				return;
			}
			// The ids in order.strings are joined with commas into one payment request.
			payBean = Parse.pRegist(HttpTookit.doGet(UrlAddr.gotopay(TextUtils.join(",", order.strings), uid), true));
			// Code 5 is sent even when payBean failed to parse; the handler tells the cases apart.
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 0 开始对话框 1 异常 2 计价完成 3 下单失败 4 下单成功 5 付款结果
	 */
	private static class MyHandler extends Handler {
		WeakReference<WriteOrderActivity> reference;
		private LoadingDialog dialog;

		public MyHandler(WriteOrderActivity activity) {
			reference = new WeakReference<WriteOrderActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WriteOrderActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				activity.showAddress();
				// A status of 0 shows the server message, but the returned values are still
				// displayed below.
				if (activity.price.status == 0)
					Toast.makeText(activity, activity.price.msg, Toast.LENGTH_SHORT).show();
				if (PUBLIC.payType.equals("1")) {
					activity.paymode_t.setText(R.string.WriteOderActivity1);
					activity.layout_paytype.setVisibility(View.GONE);
				}
				// Freight is kept in PUBLIC as formatted text so OrderThread sends the same value
				// that is shown.
				PUBLIC.shippingPrice = String.format(Locale.CHINA, "%.2f", activity.price.totalFee);
				activity.freight.setText(PUBLIC.shippingPrice);
				activity.coinget.setText(String.format("%.2f", activity.price.totaleFunds));
				// Recomputes the amount due, since totalPrice may have changed.
				activity.showTotal();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity, activity.order.msg, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.WriteOderActivity3)
						+ TextUtils.join(",", activity.order.strings), Toast.LENGTH_LONG).show();
				activity.finish();
				break;
			case 5:
				dialog.cancel();
				// Null shows the generic error, total 1 shows the payment-success text, anything
				// else the server error; the page closes in every case because the order already
				// exists.
				Toast.makeText(activity, activity.payBean == null ? activity.getString(R.string.error)
						: activity.payBean.total == 1 ? activity.getString(R.string.WriteOderActivity4)
						: activity.payBean.error, Toast.LENGTH_LONG).show();
				activity.finish();
				break;
			}
		}
	}
}
