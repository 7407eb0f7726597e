/*
 * Drives a two-page sign-up screen with two modes: regist_cn, keyed by an 11-character username,
 * and regist_tw, keyed by an email. The first page (layout01) collects credentials and a code
 * fetched for the username. Tapping more validates them and reveals the details page (layout02),
 * and submit validates whichever page and mode is showing before sending. Worker threads do the
 * network calls and report back by message number through two handlers: GetCodeHandler for code
 * and availability checks, and MyHandler for the loading dialog and the registration result. The
 * code typed into phone must match tempCode, which is set only when a code request succeeds.
 */
package com.quavifen.contentPages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener for every button, and as a second text listener on username,
 * through which the availability check starts.
 */
public class RegistActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private Button code;
	private RelativeLayout cn, tw;
	private Chronometer clock;
	private EditText username, username2, qq, psw, psw2, phone, tw_email, mobile,
			address, identity, business, brithday;
	/**
	 * Result of the last code request, replaced by getcodeclass. Element 0 is parsed as a count,
	 * where above 0 means success, and element 1 holds the code.
	 */
	private ArrayList<String> codeinfo = new ArrayList<String>();
	/**
	 * Code the user must type into phone; it changes only when getCode sees a successful reply.
	 */
	private String tempCode = "";
	private RadioGroup group;

	private LinearLayout regist_tw, regist_cn, brithLayout;

	/**
	 * Countdown state for the resend timer; timeLeftInS drops by one per chronometer tick.
	 */
	private long timeLeftInS = 0, timeTotalInS = 0;
	private Activity reActivity = null;
	private View back, layout01, layout02;
	private RegistBean bean;
	/**
	 * Reports the registration request; it is built while the activity is constructed on the main
	 * thread, so its messages run there.
	 */
	private MyHandler handler = new MyHandler(this);
	private static final int DATE_ID = 1;

	/**
	 * Text shown by MyHandler message 4.
	 */
	public static String errors = "";
	/**
	 * Handler for code requests and availability checks; it is created with the activity, so it
	 * posts to the main thread.
	 */
	public GetCodeHandler getcodehandler = new GetCodeHandler();
	private TextView more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);

		try {
			reActivity = this;
			back = findViewById(R.id.back);
			code = (Button) findViewById(R.id.getcode);
			cn = (RelativeLayout) findViewById(R.id.cn);
			tw = (RelativeLayout) findViewById(R.id.tw);
			clock = (Chronometer) findViewById(R.id.clock);
			tw_email = (EditText) findViewById(R.id.tw_email);
			username = (EditText) findViewById(R.id.username);
			username2 = (EditText) findViewById(R.id.username2);
			qq = (EditText) findViewById(R.id.qq);
			psw = (EditText) findViewById(R.id.psw);
			psw2 = (EditText) findViewById(R.id.psw2);
			phone = (EditText) findViewById(R.id.phone);
			mobile = (EditText) findViewById(R.id.mobile);

			address = (EditText) findViewById(R.id.address);
			identity = (EditText) findViewById(R.id.identity);
			brithday = (EditText) findViewById(R.id.brithday);
			business = (EditText) findViewById(R.id.business);
			group = (RadioGroup) findViewById(R.id.radiogroup);

			layout01 = findViewById(R.id.layout01);
			layout02 = findViewById(R.id.layout02);

			regist_cn = (LinearLayout) findViewById(R.id.regist_cn);
			regist_tw = (LinearLayout) findViewById(R.id.regist_tw);
			brithLayout = (LinearLayout) findViewById(R.id.brithLayout);
			// Links username and username2 so the details page always shows the same name as the
			// first page.
			textWatch();
			// 修改多种文字颜色
			String str = getString(R.string.regist02);
			more = (TextView) findViewById(R.id.more);
			// The first 11 characters of regist02 get one color and the rest another. The string
			// must be at least 11 characters long or setSpan throws, and the catch below turns
			// that into a toast.
			SpannableString ss = new SpannableString(str);
			ss.setSpan(new ForegroundColorSpan(0xff646464), 0, 11,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xffED7802), 11, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			more.setText(ss);

			back.setOnClickListener(this);
			code.setOnClickListener(this);
			cn.setOnClickListener(this);
			tw.setOnClickListener(this);
			more.setOnClickListener(this);
			// The activity's own afterTextChanged runs on every username change, including changes
			// copied in from username2.
			username.addTextChangedListener(this);

			brithday.setOnClickListener(this);
			brithLayout.setOnClickListener(this);

			findViewById(R.id.submit).setOnClickListener(this);
		} catch (Exception e) {
			// Any failure while wiring the views is shown as a toast rather than ending the
			// activity.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// On the details page, back returns to the first page; only from the first page does
			// it close the screen.
			if (layout02.isShown()) {
				layout01.setVisibility(View.VISIBLE);
				layout02.setVisibility(View.GONE);
			} else {
				finish();
			}

			break;
		case R.id.submit:
			// Which check runs depends on both the page showing and the mode; the details checks
			// repeat the first-page rules and add the extra fields.
			if (layout02.isShown() && regist_cn.getVisibility() == View.VISIBLE) {
				detailsMsg();
			} else if (layout02.isShown()
					&& regist_tw.getVisibility() == View.VISIBLE) {
				tw_detailsMsg();
			} else {
				if (regist_cn.getVisibility() == View.VISIBLE) {
					Msg();
				} else if (regist_tw.getVisibility() == View.VISIBLE) {
					tw_Msg();
				}
			}
			break;
		case R.id.cn:
			this.username.requestFocus();
			regist_cn.setVisibility(View.VISIBLE);
			regist_tw.setVisibility(View.GONE);
			this.tw_email.requestFocus();
			// The background drawables mark which mode tab is selected.
			cn.setBackgroundResource(R.drawable.swap_cn_h);
			tw.setBackgroundResource(R.drawable.swap_tw);
			break;
		case R.id.tw:
			this.tw_email.requestFocus();
			regist_cn.setVisibility(View.GONE);
			regist_tw.setVisibility(View.VISIBLE);
			cn.setBackgroundResource(R.drawable.swap_cn);
			tw.setBackgroundResource(R.drawable.swap_tw_h);
			break;
		case R.id.brithday:
		case R.id.brithLayout:
			// Shows the managed dialog that onCreateDialog builds for DATE_ID.
			showDialog(DATE_ID);
			break;
		case R.id.getcode:
			// Fetches a code for the current username on a worker thread; the result arrives
			// through getcodehandler.
			new getcodeclass().start();

			break;
		case R.id.more:

			// The details page opens only after the first page passes validation for the current
			// mode, and username2 is seeded with the username or the email.
			if (regist_cn.getVisibility() == View.VISIBLE && msgMore()) {
				layout01.setVisibility(View.GONE);
				layout02.setVisibility(View.VISIBLE);
				username2.setText(username.getEditableText().toString());
			} else if (regist_tw.getVisibility() == View.VISIBLE
					&& tw_msgMore()) {
				layout01.setVisibility(View.GONE);
				layout02.setVisibility(View.VISIBLE);
				username2.setText(tw_email.getEditableText().toString());
			}

			break;
		}
	}

	/**
	 * Runs on the main thread after getcodeclass reports a usable reply. A first element above 0
	 * stores the code and swaps the code button for a 60-second countdown; otherwise a retry toast
	 * appears. A non-numeric first element throws and is shown as a toast.
	 */
	public void getCode() {
		try {
			if (Integer.valueOf(codeinfo.get(0)) > 0) {
				tempCode = codeinfo.get(1);// 倒计时
				initTimer(60);
				clock.setFormat("ss");
				clock.setEnabled(true);
				clock.setVisibility(View.VISIBLE);
				// The button stays hidden until the countdown ends, so no second request can start
				// meanwhile.
				code.setVisibility(View.GONE);
				clock.start();
			} else {
				Toast.makeText(RegistActivity.this,

				getResources().getString(R.string.failed_to_getcode_reget),
						Toast.LENGTH_LONG).show();

			}
		} catch (Exception e) {
			Toast.makeText(RegistActivity.this, e.toString(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 初始化时间轴
	 */
	public void initTimer(long timeTotalInS) {
		this.timeTotalInS = timeTotalInS;
		this.timeLeftInS = timeTotalInS;
		this.clock
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					public void onChronometerTick(Chronometer chronometer) {
						// Each tick takes one off. Starting from 60, the text reaches 0 on the
						// 60th tick, and the next tick hides the clock and brings the button back.
						if (timeLeftInS <= 0) {
							clock.stop();
							clock.setEnabled(false);
							clock.setVisibility(View.GONE);
							code.setVisibility(View.VISIBLE);
						} else {
							--timeLeftInS;
							refreshTimeLeft();
							// Pads single digits, so 7 shows as 07; this overwrites the text that
							// refreshTimeLeft just set.
							if (timeLeftInS < 10) {
								clock.setText("0" + timeLeftInS);
							}
							refreshCakeView();
						}
					}
				});
	}

	private void refreshTimeLeft() {
		clock.setText(timeLeftInS + "");
	}

	private void refreshCakeView() {

	};

	/**
	 * 得到日历选择框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_ID is handled; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_ID:
			// The picker opens on the current date.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, onDateSetListener, year, month,
					day);
			break;
		}
		return dialog;
	}

	/**
	 * 日历选择框中的点确定事件
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months count from 0, hence month + 1. Parts are not zero-padded, so month
			// 0 and day 5 give year-1-5.
			brithday.setText(new StringBuilder().append(year).append("-")
					.append((month + 1)).append("-").append(day));
		}
	};

	/**
	 * Validates the first page in cn mode and starts the registration. Checks stop at the first
	 * failure, each with its own toast: username exactly 11 characters, password 6 to 18
	 * characters, repeat equal to password, phone non-empty and equal to tempCode.
	 */
	private void Msg() {
		if (username.getText().toString().length() != 11) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist15),
					Toast.LENGTH_SHORT).show();

		} else if (psw.getText().toString().length() < 6
				|| psw.getText().toString().length() > 18) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist16),
					Toast.LENGTH_SHORT).show();

		} else if (!psw2.getText().toString().equals(psw.getText().toString())) {
			Toast.makeText(RegistActivity.this,
					getResources()
							.getString(R.string.first_different_second),
					Toast.LENGTH_SHORT).show();

		} else if (phone.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist17),
					Toast.LENGTH_SHORT).show();

		} else if (!phone.getEditableText().toString().equals(tempCode)) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist18),
					Toast.LENGTH_SHORT).show();

			// A wrong code clears the field so it can be retyped.
			phone.setText("");

		} else {
			new thread().start();
		}
	}

	/**
	 * Email-mode first page. The email must be word characters optionally joined by -, + or .,
	 * then @, then word parts joined by - or ., a dot and a final part. The same password rules
	 * follow, and no code is checked in this mode.
	 */
	private void tw_Msg() {
		if (!tw_email
				.getText()
				.toString()
				.matches(
						"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist25),
					Toast.LENGTH_SHORT).show();

		} else if (psw.getText().toString().length() < 6
				|| psw.getText().toString().length() > 18) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist16),
					Toast.LENGTH_SHORT).show();

		} else if (!psw2.getText().toString().equals(psw.getText().toString())) {
			Toast.makeText(RegistActivity.this,
					getResources()
							.getString(R.string.first_different_second),
					Toast.LENGTH_SHORT).show();

		} else {
			new tw_thread().start();

		}
	}

	/**
	 * Uses the same rules as Msg, after first checking that no field is empty, but returns the
	 * verdict instead of sending, so onClick can decide whether to open the details page.
	 */
	private boolean msgMore() {
		if (username.getText().length() == 0 || psw.getText().length() == 0
				|| psw2.getText().length() == 0 || phone.getText().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist19),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (username.getText().toString().length() != 11) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist15),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (psw.getText().toString().length() < 6
				|| psw.getText().toString().length() > 18) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist16),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!psw2.getText().toString().equals(psw.getText().toString())) {
			Toast.makeText(RegistActivity.this,
					getResources()
							.getString(R.string.first_different_second),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!phone.getEditableText().toString().equals(tempCode)) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist18),
					Toast.LENGTH_LONG).show();
			phone.setText("");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Email-mode counterpart of msgMore: empty-field check, email pattern, password length and
	 * repeat, returning the verdict.
	 */
	private boolean tw_msgMore() {
		if (tw_email.getText().length() == 0 || psw.getText().length() == 0
				|| psw2.getText().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist19),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!tw_email
				.getText()
				.toString()
				.matches(
						"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist25),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (psw.getText().toString().length() < 6
				|| psw.getText().toString().length() > 18) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist16),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!psw2.getText().toString().equals(psw.getText().toString())) {
			Toast.makeText(RegistActivity.this,
					getResources()
							.getString(R.string.first_different_second),
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Repeats the first-page checks, then requires identity, mobile, qq, brithday, address and
	 * business to be non-empty, and checks the code last before sending.
	 */
	private void detailsMsg() {
		if (username.getText().toString().length() != 11) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist15),
					Toast.LENGTH_SHORT).show();

		} else if (psw.getText().toString().length() < 6
				|| psw.getText().toString().length() > 18) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist16),
					Toast.LENGTH_SHORT).show();

		} else if (!psw2.getText().toString().equals(psw.getText().toString())) {
			Toast.makeText(RegistActivity.this,
					getResources()
							.getString(R.string.first_different_second),
					Toast.LENGTH_SHORT).show();

		} else if (identity.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist20),
					Toast.LENGTH_SHORT).show();

		} else if (mobile.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist21),
					Toast.LENGTH_SHORT).show();

		} else if (qq.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.asa_4),
					Toast.LENGTH_SHORT).show();

		} else if (brithday.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist22),
					Toast.LENGTH_SHORT).show();

		} else if (address.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist23),
					Toast.LENGTH_SHORT).show();

		} else if (business.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist24),
					Toast.LENGTH_SHORT).show();

		} else if (phone.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist17),
					Toast.LENGTH_SHORT).show();

		} else if (!phone.getEditableText().toString().equals(tempCode)) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist18),
					Toast.LENGTH_SHORT).show();

			phone.setText("");

		} else {
			new thread().start();
		}
	}

	/**
	 * Same order as detailsMsg for email mode, without the code checks, ending in tw_thread.
	 */
	private void tw_detailsMsg() {
		if (!tw_email
				.getText()
				.toString()
				.matches(
						"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist25),
					Toast.LENGTH_SHORT).show();

		} else if (psw.getText().toString().length() < 6
				|| psw.getText().toString().length() > 18) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist16),
					Toast.LENGTH_SHORT).show();

		} else if (!psw2.getText().toString().equals(psw.getText().toString())) {
			Toast.makeText(RegistActivity.this,
					getResources()
							.getString(R.string.first_different_second),
					Toast.LENGTH_SHORT).show();

		} else if (identity.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist20),
					Toast.LENGTH_SHORT).show();

		} else if (mobile.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist21),
					Toast.LENGTH_SHORT).show();

		} else if (qq.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.asa_4),
					Toast.LENGTH_SHORT).show();

		} else if (brithday.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist22),
					Toast.LENGTH_SHORT).show();

		} else if (address.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist23),
					Toast.LENGTH_SHORT).show();

		} else if (business.getText().toString().length() == 0) {
			Toast.makeText(RegistActivity.this,
					getResources().getString(R.string.regist24),
					Toast.LENGTH_SHORT).show();

		} else {
			new tw_thread().start();
		}
	}

	// 同步两个用户名输入框
	private TextWatcher watcher1 = new TextWatcher() {

		// 输入框改变前
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 文字改变时
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Removing watcher2 before copying keeps the copy from firing watcher2, which would
			// set username again and bounce between the two fields without end.
			username2.removeTextChangedListener(watcher2);
			username2.setText(username.getText().toString());
			username2.addTextChangedListener(watcher2);
		}

		// 文字改变后
		public void afterTextChanged(Editable s) {

		}
	};
	private TextWatcher watcher2 = new TextWatcher() {

		// 输入框改变前
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 文字改变时
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Mirror of watcher1: detach it, copy, then reattach, so the update does not echo
			// back.
			username.removeTextChangedListener(watcher1);
			username.setText(username2.getText().toString());
			username.addTextChangedListener(watcher1);
		}

		// 文字改变后
		public void afterTextChanged(Editable s) {

		}
	};

	private void textWatch() {
		username.addTextChangedListener(watcher1);
		username2.addTextChangedListener(watcher2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows the same path as the back button: leave the details page first,
			// then close.
			back.performClick();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message numbers: 0 means the code reply is usable, 1 means the request failed, 2 means the
	 * reply contains the no_correct text, and 3 and 4 carry the status check result, which
	 * disables or enables the code button.
	 */
	@SuppressLint("HandlerLeak")
	public class GetCodeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getCode();
				break;
			case 1:
				Toast.makeText(
						getApplication(),
						getResources().getString(R.string.failed_to_getcode),
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(
						getApplication(),
						getResources()
								.getString(R.string.phoneformat_mistake),
						Toast.LENGTH_LONG).show();

				break;
			case 3:
				// Disabling the button blocks code requests for a name whose status check answered
				// "0".
				code.setBackgroundResource(R.drawable.order_content_btn04);
				code.setClickable(false);
				Toast.makeText(
						reActivity,
						username.getText().toString()
								+ getResources().getString(
										R.string.phone_had_regist),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				code.setBackgroundResource(R.drawable.order_content_btn05);
				code.setClickable(true);
				Toast.makeText(
						reActivity,
						username.getText().toString()
								+ getResources().getString(
										R.string.phone_can_regist),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	public class getcodeclass extends Thread {
		@Override
		public void run() {
			// Replaces codeinfo before posting a message, so getCode reads this reply; the
			// username is sent trimmed.
			codeinfo = Parse.parseCode(HttpTookit.doGet(
					UrlAddr.getCode(username.getEditableText().toString()
							.trim()), true));
			if (codeinfo == null) {
				getcodehandler.sendEmptyMessage(1);
			} else {
				// A first element containing the no_correct text is treated as a refusal before
				// getCode ever tries to parse it as a number.
				if (codeinfo.get(0).contains(
						getResources().getString(R.string.no_correct))) {
					getcodehandler.sendEmptyMessage(2);
				} else {
					getcodehandler.sendEmptyMessage(0);
				}

			}
		}
	}

	/**
	 * Sends the cn registration with all fields, with gender 1 if male is checked and 2 otherwise.
	 * Message 0 goes first so that MyHandler has a dialog to cancel on each later message.
	 */
	private class thread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			String result = HttpTookit.doGet(
					UrlAddr.register(
							username.getText().toString(),
							psw.getText().toString(),
							phone.getText().toString(),
							"",
							mobile.getText().toString(),
							qq.getText().toString(),
							identity.getText().toString(),
							brithday.getText().toString(),
							address.getText().toString(),
							business.getText().toString(),
							(group.getCheckedRadioButtonId() == R.id.male) ? 1
									: 2), true);
			if (result == null) {
				handler.sendEmptyMessage(1);
			} else {
				bean = Parse.pRegist(result);
				if (bean == null) {
					handler.sendEmptyMessage(1);
				} else {
					// A nonzero total counts as success, and message 2 closes the screen. Zero
					// sends message 3, which keeps the screen open and shows bean.error.
					if (bean.total != 0) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	/**
	 * Email-mode registration, following the same flow as thread but sending gender as a string.
	 */
	private class tw_thread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			String result = HttpTookit.doGet(
					UrlAddr.registEmail(
							tw_email.getText().toString(),
							psw.getText().toString(),
							"",
							mobile.getText().toString(),
							qq.getText().toString(),
							identity.getText().toString(),
							brithday.getText().toString(),
							address.getText().toString(),
							business.getText().toString(),
							(group.getCheckedRadioButtonId() == R.id.male) ? "1"
									: "2"), true);
			if (result == null) {
				handler.sendEmptyMessage(1);
			} else {
				bean = Parse.pRegist(result);
				if (bean == null) {
					handler.sendEmptyMessage(1);
				} else {
					// Here only a total above 0 counts as success; zero or a negative total gives
					// message 3.
					if (bean.total > 0) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the activity reachable. dialog
	 * is shared across messages: 0 creates and shows it and 1 to 4 cancel it, so 0 must arrive
	 * first.
	 */
	private static class MyHandler extends Handler {
		WeakReference<RegistActivity> mActivity;
		LoadingDialog dialog;

		MyHandler(RegistActivity activity) {
			mActivity = new WeakReference<RegistActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegistActivity activity = mActivity.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error,
						Toast.LENGTH_SHORT).show();
				// After a successful registration, shows the server text and closes the screen.
				activity.finish();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dialog.cancel();
				Toast.makeText(activity, errors, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Asks whether the current username is registered. A reply of "0" sends 3 and any other reply
	 * sends 4; a null reply sends nothing, leaving the code button as it was.
	 */
	private class getRegisterStatus extends Thread {
		@Override
		public void run() {
			String msg = Parse.parseRegisterStatus(HttpTookit.doGet(UrlAddr
					.getRegisterStatus(username.getText().toString()), true));
			if (msg != null) {
				if (msg.equals("0")) {
					getcodehandler.sendEmptyMessage(3);
				} else {
					getcodehandler.sendEmptyMessage(4);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each time the username reaches exactly 11 characters a new status check starts, so
		// retyping the last character starts another one.
		if (username.getText().length() == 11) {
			new getRegisterStatus().start();
		}
	}
}
