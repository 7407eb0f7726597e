/*
 * Collects details for an order in four text fields, checks that a user is logged in and that
 * every field is filled, then sends them from a worker thread. The worker joins label strings and
 * field values into one text with <br> breaks. It passes that text, the intent's beid, mshopid and
 * oldordersid extras and etype to UrlAddr.setisconsent, then fetches the URL. Results come back as
 * numbered messages to the main-thread handler, which shows a loading dialog, reports the outcome
 * by toast and closes the screen on success.
 */
package com.quavifen.contentPages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class ReturnActivity extends Activity implements View.OnClickListener {
	private TextView orderid, address;
	private EditText wuliu, danhao, dizhi, shuoming;
	private String oldorderid;
	private RegistBean bean;
	private LoadingDialog dialog;
	private int etype;
	private StringBuilder sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return);
		// A missing etype reads as 0, so any value other than 1 takes the second pair of labels,
		// both on screen and in the sent text.
		etype = getIntent().getIntExtra("etype", 0);
		oldorderid = getIntent().getStringExtra("oldordersid");
		initView();
		if (etype == 1) {
			orderid.setText(getResources().getString(R.string.ReturnActivity1));
			address.setText(getResources().getString(R.string.ReturnActivity2));
		} else {
			orderid.setText(getResources().getString(R.string.ReturnActivity3));
			address.setText(getResources().getString(R.string.ReturnActivity4));
		}
		// The order id from the intent prefills the danhao field; the same value is also sent as
		// its own request parameter, whatever the user edits here.
		danhao.setText(oldorderid);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		orderid = (TextView) findViewById(R.id.orderid);
		address = (TextView) findViewById(R.id.address);
		wuliu = (EditText) findViewById(R.id.wuliu);
		danhao = (EditText) findViewById(R.id.danhao);
		dizhi = (EditText) findViewById(R.id.dizhi);
		shuoming = (EditText) findViewById(R.id.shuoming);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Checks run in this order and only the first failing one shows its toast; nothing is
			// sent until all of them pass.
			if (App.getInstance().getUser_2() == null) {
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.ReturnActivity9), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(wuliu.getText())) {
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.ReturnActivity10), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(danhao.getText())) {
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.ReturnActivity11), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(dizhi.getText())) {
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.ReturnActivity12), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(shuoming.getText())) {
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.ReturnActivity13), Toast.LENGTH_SHORT).show();
			} else {
				new thread().start();
			}
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog = new LoadingDialog(ReturnActivity.this);
				dialog.show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.failed_to_commit2), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.succee_to_commit), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(ReturnActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private class thread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			sb = new StringBuilder();
			sb.append(getResources().getString(R.string.ReturnActivity5));
			sb.append(wuliu.getText().toString().trim());
			// Labels are read back from the orderid and address views, so the text carries the
			// same etype-specific wording the user saw; the result is label-value pairs joined by
			// <br>, ending with the right_quote string.
			sb.append("<br>" + orderid.getText().toString());
			sb.append(danhao.getText().toString().trim());
			sb.append("<br>" + address.getText().toString());
			sb.append(dizhi.getText().toString().trim());
			sb.append("<br>" + (etype == 1 ? getResources().getString(R.string.ReturnActivity6) : getResources().getString(R.string.ReturnActivity7)) + getResources().getString(R.string.ReturnActivity8));
			sb.append(shuoming.getText().toString().trim());
			sb.append(getResources().getString(R.string.right_quote));

			bean = Parse.pRegist(HttpTookit.doGet(UrlAddr.setisconsent(getIntent().getStringExtra("beid"), getIntent().getStringExtra("mshopid"), oldorderid, sb.toString(), etype), true));
			if (bean != null) {
				// A total of 0 is reported as failure and 1 as success; any other total sends no
				// message.
				switch (bean.total) {
				case 0:
					handler.sendEmptyMessage(2);
					break;
				case 1:
					handler.sendEmptyMessage(3);
					break;
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}
}
