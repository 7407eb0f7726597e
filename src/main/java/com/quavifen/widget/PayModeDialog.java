/*
 * A payment-method dialog with a radio choice between cod and alipay. Clicks write the chosen code
 * to PUBLIC.payType and edit views that belong to the caller's screen. Choosing cod hides the coin
 * section, resets its input, and moves the coin amount back into the total. Choosing alipay shows
 * the coin section again.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavifen.us.PUBLIC;
import com.quavifen.ytsl.R;

import java.util.Locale;

public class PayModeDialog extends Dialog implements View.OnClickListener {

	private LinearLayout layout_paytype;
	private LinearLayout layout_coinget;
	private LinearLayout layout_coinpay;
	private LinearLayout layout_total;
	private RadioGroup paymode;
	private RadioGroup.OnCheckedChangeListener changeListener;
	private boolean ispaymode;
	// 是否增加判断现金支付还是支付宝还是都有
	private static final int ONLINE = 0;
	private static final int OUTLINE = 1;
	private static final int ALL = 2;
	//默认值为2，全部显示!
	private int setVisibleBtn = ALL;
	private String selected;
	

	/**
	 * The four layouts come from the calling screen, and onClick edits their child views directly.
	 */
	public PayModeDialog(Context context, String selected,
			RadioGroup.OnCheckedChangeListener onCheckedChangeListener,
			LinearLayout layout_paytype, LinearLayout layout_coinget,
			LinearLayout layout_coinpay, LinearLayout layout_total,int setVisibleBtn,boolean ispaymode) {
		super(context, R.style.popupDialog);
		this.ispaymode = ispaymode;
		this.layout_total = layout_total;
		this.layout_paytype = layout_paytype;
		this.layout_coinget = layout_coinget;
		this.layout_coinpay = layout_coinpay;
		this.setVisibleBtn = setVisibleBtn;
		this.changeListener = onCheckedChangeListener;
		this.selected = selected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_mode_dialog);

		findViewById(R.id.cod).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.alipay).setOnClickListener(this);

		paymode = (RadioGroup) findViewById(R.id.paymode);
		// Must run after paymode is found; onCreate applies the mode given to the constructor.
		showWhichBtn(setVisibleBtn);
		// 打开时勾上当前的支付方式（"1" 货到付款，"0" 支付宝）
		paymode.check("1".equals(selected) ? R.id.cod : R.id.alipay);
		// The listener is attached after the initial check, so opening the dialog does not fire
		// the caller's callback.
		paymode.setOnCheckedChangeListener(changeListener);

	}
	
	/**
	 * Toggles only children 0 and 2 of the RadioGroup. Any other mode value changes nothing, and
	 * it can only be called after onCreate has set paymode.
	 */
	public void showWhichBtn(int setVisibleBtn){
		switch (setVisibleBtn) {
		case ONLINE:
			paymode.getChildAt(0).setVisibility(View.GONE);
			paymode.getChildAt(2).setVisibility(View.VISIBLE);
			break;
		case OUTLINE:
			paymode.getChildAt(2).setVisibility(View.GONE);
			paymode.getChildAt(0).setVisibility(View.VISIBLE);
			break;
		case ALL:
			paymode.getChildAt(0).setVisibility(View.VISIBLE);
			paymode.getChildAt(2).setVisibility(View.VISIBLE);
			break;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			cancel();
			break;
		case R.id.cod:
			paymode.check(R.id.cod);
			// Uses the same codes onCreate reads from selected: "1" for cod, "0" for alipay.
			PUBLIC.payType = "1";
			// Hides the coin input and resets it to "0.00", since no coins are used with this
			// choice.
			layout_paytype.setVisibility(View.GONE);
			((EditText) layout_paytype.findViewById(R.id.coinuse))
					.setText("0.00");
			TextView coinget = (TextView) layout_coinget
					.findViewById(R.id.coinget);
			TextView total = (TextView) layout_total.findViewById(R.id.total);
			TextView coinpay = (TextView) layout_coinpay
					.findViewById(R.id.coinpay);

			// Adds the coin amount back into the total, e.g. 90.00 + 10.00 gives "100.00", then
			// clears coinpay. Both texts must parse as numbers, or Double.valueOf throws.
			double totalgoogdprice = Double.valueOf(total.getText()
					.toString())
					+ Double.valueOf(coinpay.getText().toString());
			total.setText(String.format(Locale.CHINA, "%.2f", totalgoogdprice));
			coinpay.setText("0.00");
			break;
		case R.id.alipay:
			paymode.check(R.id.alipay);
			PUBLIC.payType = "0";
			// Shows the coin section again but leaves total and coinpay as they are.
			layout_paytype.setVisibility(View.VISIBLE);
			break;
		}
	}

}
