/*
 * Order detail screen for either a buyer or a seller. Loading and every action run on worker
 * threads. Each thread stores its parsed result in a field, then posts a message. MyHandler, on
 * the main thread, shows a loading dialog, then either renders the order through show() or toasts
 * an action's result and reloads on success. show() chooses the visible action buttons from
 * statusid, ispayment, the business flag and words in statusname. Some actions call a URL
 * directly. Others open a screen whose return triggers a reload or, for shipping, builds the
 * delivery request.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.OrderDetailsBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.SendModeDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;

/**
 * 订单详情（订单列表点开，带"title"、"business"、"eid"、"replace"、"ordersid"）：显示订单，
 * 按订单状态给出买家（付款、取消、确认收货、退货、换货、评价、晒单）或商家（发货、同意或拒绝退换货、填写退换货物流、
 * 确认收到退货）能做的操作。
 */
public class SubmitOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * This is the request code for the shipping dialog. Every other screen is started with 0, and
	 * onActivityResult treats any code but this one as a request to reload.
	 */
	private static final int SENDMODE = 1;
	private String ordersid, eid;
	private boolean business;
	/**
	 * sendmode is derived when shipments is tapped and read back in onActivityResult to pick the
	 * delivery URL form.
	 */
	private int uid, sendmode;
	/**
	 * Written by LoadThread on a worker thread and read on the main thread only after message 1
	 * arrives.
	 */
	private OrderDetailsBean bean;
	/**
	 * Written by ActionThread and read by the handler after message 2. It is null when the
	 * response could not be parsed.
	 */
	private RegistBean result;
	/**
	 * Created during field initialization on the main thread, so the handler's looper is the main
	 * one and handleMessage may touch views.
	 */
	private MyHandler handler = new MyHandler(this);

	/** 0 显示等待框，1 详情取到了，2 操作的结果 */
	private static class MyHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding the activity alive after it closes.
		 */
		WeakReference<SubmitOrderActivity> reference;
		LoadingDialog dialog;

		MyHandler(SubmitOrderActivity activity) {
			reference = new WeakReference<SubmitOrderActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SubmitOrderActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				// Each message 0 creates a new dialog in this field, and messages 1 and 2 cancel
				// the dialog the field holds at that moment.
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				activity.show();
				break;
			case 2:
				dialog.cancel();
				if (activity.result == null) {
					Toast.makeText(activity, activity.getString(R.string.failed_to_commit), Toast.LENGTH_SHORT).show();
				} else {
					// The server's error text is toasted for success and failure alike; only total
					// decides whether a reload follows.
					Toast.makeText(activity, activity.result.error, Toast.LENGTH_SHORT).show();
					// 成功后重新取详情，按钮跟着新的状态变
					if (activity.result.total == 1) {
						activity.new LoadThread().start();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		ordersid = getIntent().getStringExtra("ordersid");
		eid = getIntent().getStringExtra("eid");
		business = getIntent().getBooleanExtra("business", false);
		uid = App.getInstance().getUser_2().uid;
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		// Every action button shares this one listener. Which ones stay visible is decided in
		// show() once details arrive.
		int[] ids = { R.id.back, R.id.pay, R.id.cancel, R.id.confirmTake, R.id.applyReturn, R.id.applyReplace, R.id.comment,
				R.id.show, R.id.shipments, R.id.agreeReturn, R.id.agreeReplace, R.id.unableReturn, R.id.unableReplace, R.id.wuliu };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// First load. show() runs when message 1 arrives.
		new LoadThread().start();
	}

	private void show() {
		// pOrderDetails 不返回 null，取不到时状态为空
		if (bean.statusname == null) {
			Toast.makeText(this, getString(R.string.failed_to_get_order_detail), Toast.LENGTH_SHORT).show();
			return;
		}
		((TextView) findViewById(R.id.orderNum)).setText(getString(R.string.dingdanghao) + ordersid);
		((TextView) findViewById(R.id.orderState)).setText(bean.statusname);
		// The goods text is the shop name followed by one line per item with title, quantity and
		// actual price.
		String goods = bean.shopName;
		for (OrderDetailsBean.Orderitem item : bean.arrayList) {
			goods += "\n" + getString(R.string.SubmitOrderActivity1, item.title, item.goodsNum, item.actualprice);
		}
		((TextView) findViewById(R.id.goods)).setText(goods);
		((TextView) findViewById(R.id.price)).setText(getString(R.string.SubmitOrderActivity2, bean.originPrice,
				bean.freightPrice, bean.deductionprice, bean.paymoney, bean.moneyYi));
		((TextView) findViewById(R.id.address)).setText(getString(R.string.SubmitOrderActivity3, bean.receiveName,
				bean.receiveMobilePhone, bean.address));
		((TextView) findViewById(R.id.sendMode)).setText(getString(R.string.SubmitOrderActivity4, bean.shippiing, bean.payname));
		// 发货信息随配送方式不同，有才显示
		String send = "";
		if (!TextUtils.isEmpty(bean.deliverTimes)) send += getString(R.string.SubmitOrderActivity5, bean.deliverTimes);
		if (!TextUtils.isEmpty(bean.sendName)) send += getString(R.string.SubmitOrderActivity6, bean.sendName);
		if (!TextUtils.isEmpty(bean.logisticsCompany)) send += getString(R.string.SubmitOrderActivity7, bean.logisticsCompany);
		if (!TextUtils.isEmpty(bean.remark)) send += getString(R.string.SubmitOrderActivity8, bean.remark);
		((TextView) findViewById(R.id.deliverTimes)).setText(send.trim());

		// 状态：1 待付款，2 待发货（货到付款的还没付钱），3 已发货，4 已收货，5 已完成，6 已关闭，7 退换货中
		int s = bean.statusid;
		// && binds tighter than ||. So status 2 with ispayment 1 counts as paid, status 2 with
		// ispayment 0 does not, and statuses 3 to 5 always do.
		boolean paid = s == 2 && bean.ispayment == 1 || s >= 3 && s <= 5;
		button(R.id.pay, !business && s == 1);
		// A buyer can cancel before paying (status 1) or at status 2 while still unpaid, but not
		// once status 2 is paid.
		button(R.id.cancel, !business && (s == 1 || s == 2 && bean.ispayment == 0));
		// A seller at status 7 whose status name says the request was agreed. This enables
		// entering logistics and, for returns, confirming receipt.
		boolean agreed = business && s == 7 && bean.statusname.contains("已同意");
		// 买家确认收到商品；商家确认收到退回的商品
		button(R.id.confirmTake, !business && s == 3 || agreed && bean.statusname.contains("退货"));
		button(R.id.applyReturn, !business && paid);
		button(R.id.applyReplace, !business && paid);
		button(R.id.comment, !business && s == 4);
		button(R.id.show, !business && (s == 4 || s == 5));
		// Shipping is offered only to a seller, at status 2.
		button(R.id.shipments, business && s == 2);
		// 退换货中：状态名说明是退货还是换货、商家同意了没有
		boolean ask = business && s == 7 && bean.statusname.contains("申请中");
		// The seller decides only while the status name says the request is pending. The words for
		// return and exchange decide which pair of buttons appears.
		button(R.id.agreeReturn, ask && bean.statusname.contains("退货"));
		button(R.id.unableReturn, ask && bean.statusname.contains("退货"));
		button(R.id.agreeReplace, ask && bean.statusname.contains("换货"));
		button(R.id.unableReplace, ask && bean.statusname.contains("换货"));
		button(R.id.wuliu, agreed);
	}

	private void button(int id, boolean shown) {
		// GONE removes hidden buttons from the layout, so the visible ones close up without gaps.
		findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay:
			// Payment is requested directly. The handler toasts the reply and reloads when total
			// is 1.
			new ActionThread(UrlAddr.gotopay(ordersid, uid)).start();
			break;
		case R.id.cancel:
			apply(R.string.cancel_order);
			break;
		case R.id.confirmTake:
			// A seller confirms against the shop's eid, a buyer against their uid.
			new ActionThread(business ? UrlAddr.ConfirmReceiveBs(eid, ordersid) : UrlAddr.ConfirmReceive(uid, ordersid)).start();
			break;
		case R.id.applyReturn:
			apply(R.string.ApplyReturnActivity_1);
			break;
		case R.id.applyReplace:
			apply(R.string.ApplyReturnActivity_2);
			break;
		case R.id.comment:
			// Started with request code 0, so returning from the comment screen reloads the
			// details.
			startActivityForResult(new Intent(this, CommentActivity.class).putExtra("orderid", ordersid), 0);
			break;
		case R.id.show:
			startActivityForResult(new Intent(this, ShowGoodsActivity.class).putExtra("orderid", ordersid), 0);
			break;
		case R.id.shipments:
			// 发货单跟详情读配送方式的顺序一样：货到付款、快递 3，店铺配送 2，自提 1
			sendmode = bean.shippiing.contains("货到付款") || bean.shippiing.contains("快递") ? 3
					: bean.shippiing.contains("店铺配送") ? 2 : bean.shippiing.contains("自提") ? 1 : 3;
			// The derived sendmode is kept in the field so onActivityResult knows which form came
			// back. For example, a shipping method naming 店铺配送 gives 2, and an unrecognized one
			// falls back to 3.
			startActivityForResult(new Intent(this, SendModeDialog.class).putExtra("sendmode", sendmode), SENDMODE);
			break;
		case R.id.agreeReturn:
		case R.id.unableReturn:
			// 详情里没有买家的 uid，传 0；同意 1，拒绝 0
			new ActionThread(UrlAddr.isconsent(1, App.getInstance().getUser_2().mshopid, 0, v.getId() == R.id.agreeReturn ? 1 : 0, ordersid)).start();
			break;
		case R.id.agreeReplace:
		case R.id.unableReplace:
			new ActionThread(UrlAddr.isconsent(2, App.getInstance().getUser_2().mshopid, 0, v.getId() == R.id.agreeReplace ? 1 : 0, ordersid)).start();
			break;
		case R.id.wuliu:
			// etype is 1 when the status name mentions return, otherwise 2. The eid and the shop
			// id from the details travel with it.
			startActivityForResult(new Intent(this, ReturnActivity.class).putExtra("etype", bean.statusname.contains("退货") ? 1 : 2)
					.putExtra("oldordersid", ordersid).putExtra("beid", eid).putExtra("mshopid", bean.mshopid), 0);
			break;
		}
	}

	/** 退货、换货、取消订单共用一个填写原因的界面，按标题区分 */
	private void apply(int title) {
		// This reads bean.mshopid, so it relies on details having loaded. The buttons that call it
		// appear only after show() has run.
		startActivityForResult(new Intent(this, ApplyReturnActivity.class).putExtra("ordersid", ordersid)
				.putExtra("title", getString(title)).putExtra("mshopid", bean.mshopid), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return other than from the shipping dialog reloads, even when the user backed out
		// without changing anything.
		if (requestCode != SENDMODE) {
			// 从取消、退换货、评价、晒单、物流界面回来，重新取详情
			new LoadThread().start();
		} else if (resultCode == RESULT_OK) {
			// Extras are read by sendmode. 1 uses email and remark, 2 adds eMan and eTime, and 3
			// adds eName and eNumber as well.
			String email = data.getStringExtra("email"), remark = data.getStringExtra("remark");
			String url;
			if (sendmode == 1) {
				// uid + "" turns the number into the String this overload takes.
				url = UrlAddr.mshopdelivery(ordersid, uid + "", email, remark);
			} else if (sendmode == 2) {
				url = UrlAddr.mshopdelivery(ordersid, uid + "", email, remark, data.getStringExtra("eMan"), data.getStringExtra("eTime"));
			} else {
				url = UrlAddr.mshopdelivery(ordersid, uid + "", email, remark, data.getStringExtra("eMan"),
						data.getStringExtra("eTime"), data.getStringExtra("eName"), data.getStringExtra("eNumber"));
			}
			new ActionThread(url).start();
		}
	}

	private class LoadThread extends Thread {
		@Override
		public void run() {
			// Message 0 is posted before the request so the dialog appears first. Message 1
			// follows once bean holds the parsed result.
			handler.sendEmptyMessage(0);
			bean = Parse.pOrderDetails(HttpTookit.doGet(UrlAddr.orderdetails(ordersid, eid), true));
			handler.sendEmptyMessage(1);
		}
	}

	/** 付款、确认收货、同意或拒绝退换货、发货：都回 total/error */
	private class ActionThread extends Thread {
		private String url;

		ActionThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			// result is replaced on every action, and the handler reads it when message 2 arrives.
			result = Parse.pRegist(HttpTookit.doGet(url, true));
			handler.sendEmptyMessage(2);
		}
	}
}
