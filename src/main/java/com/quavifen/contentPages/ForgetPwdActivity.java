/*
 * Lets a user reset a password in one of two modes, chosen by tapping the cn or tw panel; the cn
 * mode shows the username row, the password row and the get-code button, and the tw mode hides
 * them. The get-code button starts a worker thread that fetches and parses a code, then posts a
 * status to GetCodeHandler; on success getCode keeps the code and runs a 60-second countdown in
 * the Chronometer in place of the button. Submit starts another worker that posts 0 to MyHandler
 * to show a loading dialog, sends the reset request, then posts a result that closes the dialog
 * and shows a toast. The workers write codeinfo and bean, and the handlers read them afterwards on
 * the main thread.
 */
package com.quavifen.contentPages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ForgetPwdActivity extends Activity implements View.OnClickListener{
	private RelativeLayout cn,tw;
	private LinearLayout lin_psw,lin_code,lin_username;
	private Button submit, code;
	private Chronometer clock;
	private RegistBean bean;
	private EditText username,email,pwd;
	private TextView tv;
	/**
	 * Parsed code response: getCode reads entry 0 as a count and entry 1 as the code, while
	 * getcodeclass checks entry 0 for the no_correct text.
	 */
	private ArrayList<String> codeinfo = new ArrayList<String>();
	/**
	 * Built in a field initializer during activity construction, so it binds to the main thread's
	 * looper and its handleMessage runs on the UI thread.
	 */
	private GetCodeHandler getcodehandler = new GetCodeHandler();
	/**
	 * Holds the activity only through a weak reference.
	 */
	private MyHandler handler = new MyHandler(this);
	
	private String tempCode = "";
	/**
	 * Countdown length and remaining seconds, both set by initTimer and decremented once per
	 * Chronometer tick.
	 */
	private long timeTotalInS = 0;
	private long timeLeftInS = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		initView();
	}
	private void initView() {
		cn= (RelativeLayout) findViewById(R.id.cn);
		tw= (RelativeLayout) findViewById(R.id.tw);
		lin_psw=(LinearLayout) findViewById(R.id.lin_psw);
		lin_code=(LinearLayout) findViewById(R.id.lin_code);
		lin_username=(LinearLayout) findViewById(R.id.lin_username);
		tv=(TextView) lin_code.findViewById(R.id.code_text);
		code=(Button) findViewById(R.id.forget_getcode);
		clock=(Chronometer) findViewById(R.id.forget_clock);
		username=(EditText) findViewById(R.id.username);
		email=(EditText) findViewById(R.id.email);
		pwd=(EditText) findViewById(R.id.pwd);
		submit=(Button) findViewById(R.id.submit);
		findViewById(R.id.back).setOnClickListener(this);
		cn.setOnClickListener(this);
		tw.setOnClickListener(this);
		code.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cn:
			// The cn mode shows every input row and the code button. The tw branch below reverses
			// this and uses different hint and label texts.
			username.requestFocus();
			lin_username.setVisibility(View.VISIBLE);
			tv.setText(getResources().getString(R.string.yanzhengma2));
			email.setHint(getResources().getString(R.string.regist_hint2));
			lin_psw.setVisibility(View.VISIBLE);
			code.setVisibility(View.VISIBLE);
			cn.setBackgroundResource(R.drawable.swap_cn_h);
			tw.setBackgroundResource(R.drawable.swap_tw);
			break;
		case R.id.tw:
			lin_username.setVisibility(View.GONE);
			email.setHint(getResources().getString(R.string.regist_hint11));
			tv.setText(getResources().getString(R.string.login03));
			lin_psw.setVisibility(View.GONE);
			code.setVisibility(View.GONE);
			cn.setBackgroundResource(R.drawable.swap_cn);
			tw.setBackgroundResource(R.drawable.swap_tw_h);
			break;
		case R.id.forget_getcode://获取验证码
			// The request runs on a worker thread, and its outcome reaches the UI only through
			// GetCodeHandler.
			new getcodeclass().start();
			break;
		case R.id.submit:
			new thread().start();
			break;
		default:
			break;
		}
	}
	public class getcodeclass extends Thread{
		@Override
		public void run() {
			// What gets posted: 1 when parsing returns null, 2 when entry 0 contains the
			// no_correct text, and 0 otherwise.
			codeinfo = Parse.parseCode(
					HttpTookit.doGet(UrlAddr.getCode(username.getEditableText().toString().trim()), true));
			if (codeinfo == null) {
				getcodehandler.sendEmptyMessage(1);
			} else {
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
	 * Runs on the main thread after status 0. For example, entry 0 of "1" gives 1 > 0, so entry 1
	 * is kept and a 60-tick countdown starts. A non-numeric entry 0 throws NumberFormatException,
	 * which is caught and shown as a toast.
	 */
	public void getCode(){
		try {
				if(Integer.valueOf(codeinfo.get(0))>0){
					tempCode=codeinfo.get(1);
					initTimer(60*1);
					clock.setFormat("ss");
					clock.setEnabled(true);
					clock.setVisibility(View.VISIBLE);
					// The button is hidden while the clock runs and is shown again when the
					// countdown ends, so a new code cannot be requested mid-countdown.
					code.setVisibility(View.GONE);
					clock.start();
				}else{
					Toast.makeText(this, "验证码获取失败，请重新获取 ", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
	}
	public void initTimer(long timeTotal) {
		timeTotalInS = timeTotal;
		timeLeftInS = timeTotalInS;
		clock.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// Starting from 60, the 60th tick brings the count to 0 and shows "00".
						// The 61st tick lands here, stops the clock and brings the button back.
						if (timeLeftInS <= 0) {
							// finish
							clock.stop();
							clock.setEnabled(false);
							clock.setVisibility(View.GONE);
							code.setVisibility(View.VISIBLE);
						} else {
							// processing
							timeLeftInS--;
							// Chronometer draws its own elapsed time before it calls this
							// listener, so setting the text here replaces that with the seconds
							// left.
							refreshTimeLeft();
							// Pads single digits so the display stays two characters wide, for
							// example 9 becomes "09".
							if(timeLeftInS<10){
								clock.setText("0"+timeLeftInS);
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
		
	}
	private class thread extends Thread{
		@Override
		public void run() {
			// Message 0 is queued before any result message on the same handler, so the loading
			// dialog exists before one of them cancels it.
			handler.sendEmptyMessage(0);
			// The username row is visible only in cn mode, which sends username then email. The
			// other mode sends the email field first and the username field second. The password
			// is not trimmed.
			if(lin_username.getVisibility()==View.VISIBLE){
				bean= Parse.pRegist(HttpTookit.doGet(UrlAddr.resetPwd(username.getText().toString().trim(), 
						email.getText().toString().trim(), pwd.getText().toString()), true));
			}else{
				bean= Parse.pRegist(HttpTookit.doGet(UrlAddr.resetPwd(email.getText().toString().trim(), 
						username.getText().toString().trim(), pwd.getText().toString()), true));
			}
			if(bean==null){
				handler.sendEmptyMessage(1);
			}else{
				// total 0 maps to -1, which shows bean.error; total 1 maps to 2, which is the
				// success case.
				switch (bean.total) {
				case 0:
					handler.sendEmptyMessage(-1);
					break;
				case 1:
					handler.sendEmptyMessage(2);
					break;

				default:
					break;
				}
			}
		}
	}
	//Handler
	@SuppressLint("HandlerLeak") private class GetCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getCode();
				break;
			case 1:
				Toast.makeText(getApplication(),
						App.getInstance().getResources().getString(R.string.failed_to_getcode), Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				Toast.makeText(getApplication(),
						App.getInstance().getResources().getString(R.string.phoneformat_mistake), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}

	}
    private static class MyHandler extends Handler{
        /**
         * Created by message 0 and cancelled by -1, 1 and 2.
         */
        private LoadingDialog dialog;
        WeakReference<ForgetPwdActivity> reference;
        
        public MyHandler(ForgetPwdActivity activity){
            reference = new WeakReference<ForgetPwdActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            ForgetPwdActivity activity = reference.get();
            switch (msg.what) {
                case -1:
                	dialog.cancel();
            		Toast.makeText(activity, activity.bean.error,Toast.LENGTH_SHORT).show();
                    break;
				case 0:
					dialog = new LoadingDialog(activity);
					dialog.show();
					break;
                case 1:
                	dialog.cancel();
                    Toast.makeText(activity,
                    		App.getInstance().getResources().getString(R.string.failed_to_commit), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                	dialog.cancel();
            		Toast.makeText(activity, App.getInstance().getResources().getString(R.string.succee_to_commit),Toast.LENGTH_SHORT).show();
            		// Closes the screen only after a successful reset.
            		activity.finish();
                    break;
                default:
                    break;
            }
        }
        
    }
}
