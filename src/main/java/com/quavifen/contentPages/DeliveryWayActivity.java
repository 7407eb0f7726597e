/*
 * Lets the user pick a delivery option for an order whose total weight and price arrive as intent
 * extras, and returns the chosen SendModeBean as the activity result. onCreate binds the views,
 * then ModeThread fetches the options off the UI thread. It posts DataHandler steps back through
 * the shared handler: first a loading dialog, then either a failure toast or the filled option
 * rows. Rows are fixed by SendType: row 0 is type 1, row 1 is type 2 and row 2 is type 3, and rows
 * with no matching option are hidden. onClick maps the checked row back to an index in
 * sendModeBeans, using which when two options came back.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.SendModeBean;
import com.quavifen.us.PUBLIC;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

/**
 * 手动选择配送方式
 */
public class DeliveryWayActivity extends Activity implements View.OnClickListener {

	private LinearLayout paymode_1, paymode_2, paymode_3;
	private CheckBox mode3, mode4, mode5;
	/**
	 * First index is the option row, second is name, fee and remark; cells are filled by appending
	 * to whatever text the layout already holds.
	 */
	private TextView[][] textView = new TextView[3][3];
	private Button back, sumbit;
	private Double totalWeight, totalPrice;
	/**
	 * Created as a field on the UI thread, so Runnables posted from ModeThread run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Written by ModeThread; stays null while the request runs and after a failed request or
	 * parse.
	 */
	private ArrayList<SendModeBean> sendModeBeans;
	private LoadingDialog dialog;
	/**
	 * Only used when two options include SendType 2: 2 means the type 2 option is at index 1, 1
	 * means it is at index 0; DataHandler sets it and the mode4 click reads it.
	 */
	private int which = 2;
	/**
	 * Starts as an empty bean, so submit can return it even when no option list was loaded.
	 */
	private SendModeBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery);

		// getExtras() must not be null, so the caller has to pass both values.
		totalWeight = getIntent().getExtras().getDouble("totalWeight");
		totalPrice = getIntent().getExtras().getDouble("totalPrice");

		initView();
		new ModeThread().start();
	}

	private void initView() {
		textView[0][0] = (TextView) findViewById(R.id.mode3_paymode);
		textView[0][1] = (TextView) findViewById(R.id.mode3_fee);
		textView[0][2] = (TextView) findViewById(R.id.mode3_code);
		textView[1][0] = (TextView) findViewById(R.id.mode4_paymode);
		textView[1][1] = (TextView) findViewById(R.id.mode4_fee);
		textView[1][2] = (TextView) findViewById(R.id.mode4_code);
		textView[2][0] = (TextView) findViewById(R.id.mode5_paymode);
		textView[2][1] = (TextView) findViewById(R.id.mode5_fee);
		textView[2][2] = (TextView) findViewById(R.id.mode5_code);

		paymode_1 = (LinearLayout) findViewById(R.id.paymode_1);
		paymode_2 = (LinearLayout) findViewById(R.id.paymode_2);
		paymode_3 = (LinearLayout) findViewById(R.id.paymode_3);
		// All rows start visible; DataHandler hides the rows that have no option.
		paymode_1.setVisibility(View.VISIBLE);
		paymode_2.setVisibility(View.VISIBLE);
		paymode_3.setVisibility(View.VISIBLE);

		mode3 = (CheckBox) findViewById(R.id.mode3);
		mode4 = (CheckBox) findViewById(R.id.mode4);
		mode5 = (CheckBox) findViewById(R.id.mode5);
		mode3.setOnClickListener(this);
		mode4.setOnClickListener(this);
		mode5.setOnClickListener(this);

		bean = new SendModeBean();

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		sumbit = (Button) findViewById(R.id.submit);
		sumbit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			try {
				// The && binds tighter than ||, so a result is returned when a box is checked or
				// whenever sendModeBeans is null (still loading or failed), in which case the
				// empty bean from initView goes back.
				if (bean != null
						&& (mode3.isChecked() || mode4.isChecked() || mode5
								.isChecked()) || sendModeBeans == null) {
					Intent intent = new Intent();
					intent.putExtra("sendmode", bean);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(DeliveryWayActivity.this, "请选择配送快递",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				System.out.println("DeliveryWayActivity:" + e.toString());
			}
			break;
		case R.id.mode3:
			if (sendModeBeans != null) {
				// With one or three options row 0 maps to index 0.
				setCheckbox(3);
				// 两种方式时第一行显示的是 SendType 1 那一项，它可能排在第二
				bean = sendModeBeans.get(sendModeBeans.size() == 2 && sendModeBeans.get(1).SendType.equals("1") ? 1 : 0);
			}
			break;
		case R.id.mode4:
			if (sendModeBeans != null) {
				setCheckbox(4);
				// One option is the only row shown, so index 0; with three, rows follow list
				// order, so index 1.
				if (sendModeBeans.size() == 1) {
					bean = sendModeBeans.get(0);
				} else if (sendModeBeans.size() == 2) {
					// Example: [type 1, type 2] sets which to 2 and picks index 1; [type 2, type
					// 3] sets which to 1 and picks index 0.
					if (which == 2) {
						bean = sendModeBeans.get(1);
					} else {
						bean = sendModeBeans.get(0);
					}
				} else {
					bean = sendModeBeans.get(1);
				}
			}
			break;
		case R.id.mode5:
			if (sendModeBeans != null) {
				setCheckbox(5);
				if (sendModeBeans.size() == 1) {
					bean = sendModeBeans.get(0);
				} else if (sendModeBeans.size() == 2) {
					// 第三行显示的是 SendType 3 那一项，它可能排在第一
					bean = sendModeBeans.get(sendModeBeans.get(0).SendType.equals("3") ? 0 : 1);
				} else {
					bean = sendModeBeans.get(2);
				}
			}
			break;
		}
	}

	/**
	 * Makes the three boxes behave as a single choice; any other mode value leaves them unchanged.
	 */
	public void setCheckbox(int mode) {
		switch (mode) {
		case 3:
			mode3.setChecked(true);
			mode4.setChecked(false);
			mode5.setChecked(false);
			break;
		case 4:
			mode3.setChecked(false);
			mode4.setChecked(true);
			mode5.setChecked(false);
			break;
		case 5:
			mode3.setChecked(false);
			mode4.setChecked(false);
			mode5.setChecked(true);
			break;
		}
	}

	private class ModeThread extends Thread {
		@Override
		public void run() {
			// Posted before the blocking request so the dialog exists when the later step cancels
			// it; the handler runs posts in order.
			handler.post(new DataHandler(0));
			// Blocking network call on this worker thread; the options depend on shop, pay type,
			// weight and price.
			sendModeBeans = Parse.parseSendMode(HttpTookit.doGet(
					UrlAddr.sendMode(PUBLIC.mshopid, PUBLIC.payType,
							String.valueOf(totalWeight),
							String.valueOf(totalPrice)), true));
			if (sendModeBeans == null)
				handler.post(new DataHandler(1));
			else
				handler.post(new DataHandler(2));
		}
	}

	/**
	 * One UI step per instance (0 show dialog, 1 failure, 2 fill rows), always run on the UI
	 * thread through handler.
	 */
	private class DataHandler implements Runnable {

		private int what;

		/**
		 * 过程 0 开始对话框 1 异常 2成功
		 * */
		private DataHandler(int w) {
			what = w;
		}

		@Override
		public void run() {
			switch (what) {
			case 0:
				dialog = new LoadingDialog(DeliveryWayActivity.this);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(
						DeliveryWayActivity.this,
						DeliveryWayActivity.this
								.getResources()
								.getString(R.string.cannot_getsendmode),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();

				// Three options are taken to arrive in row order; the fee cell of row 0 is never
				// filled, matching the other type 1 cases.
				if (sendModeBeans.size() == 3) {
					for (int i = 0; i < sendModeBeans.size(); i++)
						for (int j = 0; j < sendModeBeans.size(); j++) {
							if (j == 0)
								textView[i][j].append(sendModeBeans.get(i).SendName);
							else if (j == 1 && i != 0)
								textView[i][j].append(String.valueOf((sendModeBeans
										.get(i).fee))
										+ "￥");
							else if (j == 2)
								textView[i][j].append(sendModeBeans.get(i).Remark);
						}
				} else if (sendModeBeans.size() == 2) {
					String firstType = sendModeBeans.get(0).SendType;
					String secondType = sendModeBeans.get(1).SendType;
					// Two options: the row whose SendType is absent is hidden and the other two
					// are filled by type whatever their order; type 1 rows never get a fee.
					if (firstType.equals("1") || secondType.equals("1")) {
						if (firstType.equals("2") || secondType.equals("2")) {
							paymode_3.setVisibility(View.GONE);
							if (firstType.equals("1")) {
								which = 2;
								textView[0][0].append(sendModeBeans.get(0).SendName);
								textView[0][2].append(sendModeBeans.get(0).Remark);
								textView[1][0].append(sendModeBeans.get(1).SendName);
								textView[1][1].append(String.valueOf(sendModeBeans
										.get(1).fee) + "￥");
								textView[1][2].append(sendModeBeans.get(1).Remark);
							} else {
								which = 1;
								textView[1][0].append(sendModeBeans.get(0).SendName);
								textView[1][1].append(String.valueOf(sendModeBeans
										.get(0).fee) + "￥");
								textView[1][2].append(sendModeBeans.get(0).Remark);
								textView[0][0].append(sendModeBeans.get(1).SendName);
								textView[0][2].append(sendModeBeans.get(1).Remark);
							}
						} else {
							paymode_2.setVisibility(View.GONE);
							if (firstType.equals("1")) {
								textView[0][0].append(sendModeBeans.get(0).SendName);
								textView[0][2].append(sendModeBeans.get(0).Remark);
								textView[2][0].append(sendModeBeans.get(1).SendName);
								textView[2][1].append(String.valueOf(sendModeBeans
										.get(1).fee) + "￥");
								textView[2][2].append(sendModeBeans.get(1).Remark);
							} else {
								textView[2][0].append(sendModeBeans.get(0).SendName);
								textView[2][1].append(String.valueOf(sendModeBeans
										.get(0).fee) + "￥");
								textView[2][2].append(sendModeBeans.get(0).Remark);
								textView[0][0].append(sendModeBeans.get(1).SendName);
								textView[0][2].append(sendModeBeans.get(1).Remark);
							}
						}
					} else {
						// No type 1 option, so row 0 is hidden and the pair is split by whether
						// index 0 is type 2.
						paymode_1.setVisibility(View.GONE);
						if (firstType.equals("2")) {
							// Type 2 sits at index 0 here, so mode4 must pick index 0.
							which = 1;
							textView[1][0].append(sendModeBeans.get(0).SendName);
							textView[1][1].append(String.valueOf(sendModeBeans
									.get(0).fee) + "￥");
							textView[1][2].append(sendModeBeans.get(0).Remark);
							textView[2][0].append(sendModeBeans.get(1).SendName);
							textView[2][1].append(String.valueOf(sendModeBeans
									.get(1).fee) + "￥");
							textView[2][2].append(sendModeBeans.get(1).Remark);
						} else {
							// Index 0 is treated as type 3, leaving which at its default 2 so
							// mode4 picks index 1.
							textView[2][0].append(sendModeBeans.get(0).SendName);
							textView[2][1].append(String.valueOf(sendModeBeans
									.get(0).fee) + "￥");
							textView[2][2].append(sendModeBeans.get(0).Remark);
							textView[1][0].append(sendModeBeans.get(1).SendName);
							textView[1][1].append(String.valueOf(sendModeBeans
									.get(1).fee) + "￥");
							textView[1][2].append(sendModeBeans.get(1).Remark);
						}
					}
				} else {
					// Any size other than 2 or 3 lands here and reads only index 0; a SendType
					// other than 1 or 2 falls to row 2.
					String sendType = sendModeBeans.get(0).SendType;
					if (sendType.equals("1")) {
						textView[0][0].append(sendModeBeans.get(0).SendName);
						textView[0][2].append(sendModeBeans.get(0).Remark);
						paymode_2.setVisibility(View.GONE);
						paymode_3.setVisibility(View.GONE);
					} else if (sendType.equals("2")) {
						textView[1][0].append(sendModeBeans.get(0).SendName);
						textView[1][1].append(String.valueOf(sendModeBeans.get(0).fee)
								+ "￥");
						textView[1][2].append(sendModeBeans.get(0).Remark);
						paymode_1.setVisibility(View.GONE);
						paymode_3.setVisibility(View.GONE);
					} else {
						textView[2][0].append(sendModeBeans.get(0).SendName);
						textView[2][1].append(String.valueOf(sendModeBeans.get(0).fee)
								+ "￥");
						textView[2][2].append(sendModeBeans.get(0).Remark);
						paymode_1.setVisibility(View.GONE);
						paymode_2.setVisibility(View.GONE);
					}
				}
				break;

			}

		}

	}

}
