/*
 * Collects shipping details in a dialog-style activity and hands them back to the caller as result
 * extras. The caller picks one of three modes with the int extra "sendmode": it decides which
 * layout is inflated and which fields go back. Modes 2 and 3 prefill a date field with today's
 * date; tapping that field opens a TimePickerDialog on it. The send button returns every value as
 * a String extra with RESULT_OK, and the email choice travels as "1" or "0".
 */
package com.quavifen.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendModeDialog extends Activity implements OnClickListener{
	/**
	 * sendmode stays fixed after onCreate and selects both the layout and the extras returned;
	 * isemail is 0 or 1.
	 */
	private int sendmode=0,isemail=0;
	private EditText eMan,eName,eNumber,remark;
	private EditText eTime;
	private Button back,send;
	private CheckBox isEmail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set on every creation of this screen, before any view work, even if the user later
		// leaves with the back button.
		App.sendgoodsback=true;
		// requestWindowFeature must run before setContentView, which happens inside
		// setContentViews, and initview must follow it because it looks views up in the inflated
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendmode=getIntent().getIntExtra("sendmode", 0);
		setContentViews(sendmode);
		initview();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Back, send, sendEmail and message must exist in every mode's layout, since their listeners
	 * are attached without null checks.
	 */
	private void initview(){
		back=(Button)findViewById(R.id.back);
		send=(Button)findViewById(R.id.send);
		eMan=(EditText)findViewById(R.id.expressMan);
		eName=(EditText)findViewById(R.id.expressName);
		eNumber=(EditText)findViewById(R.id.expressNumber);
		remark=(EditText)findViewById(R.id.message);
		isEmail=(CheckBox)findViewById(R.id.sendEmail);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		isEmail.setOnClickListener(this);
	}

	/**
	 * Only modes 1 to 3 set a layout; any other value leaves the activity without content, so the
	 * lookups in initview find no views.
	 */
	public void setContentViews(int sendmode){
		switch (sendmode) {
		case 1:
			setContentView(R.layout.sendmode_dialog1);
			break;
		case 2:
			setContentView(R.layout.sendmode_dialog2);
			eTime=(EditText)findViewById(R.id.sendTime);
			// Fixed pattern and locale keep the text as four-digit year, month and day joined by
			// hyphens, whatever the device locale is.
			eTime.setText(new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date(System.currentTimeMillis())));
			eTime.setOnClickListener(this);
			break;
		case 3:
			setContentView(R.layout.sendmode_dialog3);
			eTime=(EditText)findViewById(R.id.sendTime);
			eTime.setText(new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date(System.currentTimeMillis())));
			eTime.setOnClickListener(this);
			break;
		default:
			break;
		}		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			// 界面重建后框的勾选会恢复而 isemail 不会，以框为准
			isemail=isEmail.isChecked()?1:0;
			// Mode 1 returns only email and remark; mode 2 adds eMan and eTime; mode 3 also adds
			// eName and eNumber.
			switch (sendmode) {
			case 1:
				Intent intent=new Intent();
				// Concatenation turns the int into the strings "1" or "0", which is what the
				// caller receives.
				intent.putExtra("email", isemail+"");
				intent.putExtra("remark", remark.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 2:
				Intent intent2=new Intent();
				intent2.putExtra("email", isemail+"");
				intent2.putExtra("eMan", eMan.getText().toString());
				intent2.putExtra("eTime", eTime.getText().toString());
				intent2.putExtra("remark", remark.getText().toString());
				setResult(RESULT_OK, intent2);
				finish();
				break;
			case 3:
				Intent intent3=new Intent();
				intent3.putExtra("email", isemail+"");
				intent3.putExtra("eMan", eMan.getText().toString());
				intent3.putExtra("eName", eName.getText().toString());
				intent3.putExtra("eTime", eTime.getText().toString());
				intent3.putExtra("eNumber", eNumber.getText().toString());
				intent3.putExtra("remark", remark.getText().toString());
				setResult(RESULT_OK, intent3);
				finish();
				break;
			default:
				break;
			}
			break;
		case R.id.sendTime:
			// 发货日期后面选上时分
			new TimePickerDialog(this, eTime).show();
			break;
		case R.id.sendEmail:
			// Each tap flips isemail, starting from 0; send reads the box's own checked state again.
			if(isemail==0){
				isemail=1;
			}else{
				isemail=0;
			}
			break;
		default:
			break;
		}
	}

}
