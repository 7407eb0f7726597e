/*
 * Shows the outcome of a scanned QR payment from the fragment arguments. A key below 1 keeps the
 * failure image and shows a QrDialog with that code's message. A key of 1 or more decrypts and
 * URL-decodes the "result" argument, parses ordersid, totalmoney and efunds from its JSON, and
 * switches to the success panel with those values. The inflated view is built once and kept; later
 * onCreateView calls detach it from its old parent and return it.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavifen.util.Algorithm;
import com.quavifen.widget.QrDialog;
import com.quavifen.ytsl.R;

import java.net.URLDecoder;

import org.json.JSONObject;

public class QRResultFragment extends Fragment implements View.OnClickListener {
	private ImageView fail;
	private ScrollView succeed;
	private TextView ordersidTV, totalmoneyTV, efundsTV;
	private int key;
	private View view;
	private QrDialog dialog;
	private String ordersid, result;
	private double totalmoney, efunds;
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read only on the first call; later calls reuse the existing view as it was
		// set up.
		if (view == null) {
			view = inflater.inflate(R.layout.qr_fail, null);
			initView();
			Bundle b = getArguments();
			if (b != null) {
				key = b.getInt("key");
				// Keys 0 and -1 to -6 have messages. Any other key below 1 shows the failure image
				// with no dialog.
				if (key < 1) {
					fail.setVisibility(View.VISIBLE);
					succeed.setVisibility(View.GONE);
					switch (key) {
					case 0: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.none_parame));
						dialog.show();
					}
						break;
					case -1: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.QR_1));
						dialog.show();
					}
						break;
					case -2: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.QR_2));
						dialog.show();
					}
						break;
					case -3: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.QR_3));
						dialog.show();
					}
						break;
					case -4: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.QR_4));
						dialog.show();
					}
						break;
					case -5: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.QR_5));
						dialog.show();
					}
						break;
					case -6: {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.QR_6));
						dialog.show();
					}
						break;
					}
				} else {
					try {
						// The string is decrypted first, then URL-decoded as UTF-8. If either step
						// throws, result keeps its previous value (null on first use), and parse
						// then returns false.
						result = URLDecoder.decode(
								Algorithm.DesDecrypt(b.getString("result"), "DES_KEY_PLACEHOLDER"),
								"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 结果解不开或缺字段时留在失败页并提示出错，不显示空的订单号和金额
					if (!parse(result)) {
						dialog = new QrDialog(mActivity, getResources().getString(
								R.string.error));
						dialog.show();
						return view;
					}
					dialog = new QrDialog(mActivity, getResources().getString(
							R.string.QR_7));
					dialog.show();
					// The amounts are appended after the label strings using Java's default double
					// text, e.g. 12.5 or 12.0.
					ordersidTV.setText(getResources().getString(R.string.order_num)+ordersid);
					totalmoneyTV.setText(getResources().getString(R.string.pay_money)+totalmoney);
					efundsTV.setText(getResources().getString(R.string.used_yibi_count)+efunds);
					fail.setVisibility(View.GONE);
					succeed.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A reused view may still be attached to its earlier container. It is removed here so
			// it can be added to a new one.
			ViewGroup group = (ViewGroup) view.getParent();
			if (group != null) {
				group.removeView(view);
			}
		}
		return view;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for the QrDialogs, which onCreateView builds after onAttach has run.
		mActivity=activity;
	}


	private void initView() {
		fail = (ImageView) view.findViewById(R.id.fail);
		succeed = (ScrollView) view.findViewById(R.id.succeed);
		view.findViewById(R.id.back).setOnClickListener(this);
		ordersidTV = (TextView) view.findViewById(R.id.ordersid);
		totalmoneyTV = (TextView) view.findViewById(R.id.totalmoney);
		efundsTV = (TextView) view.findViewById(R.id.efunds);
	}

	// 读不出结果时返回 false
	private boolean parse(String result) {
		// getString and getDouble throw when a key is missing or not numeric. Any such failure
		// returns false, and fields already assigned before the failure keep their new values.
		try {
			JSONObject json = new JSONObject(result);
			ordersid = json.getString("ordersid");
			totalmoney = json.getDouble("totalmoney");
			efunds = json.getDouble("efunds");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		}
	}
}
