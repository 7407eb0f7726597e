/*
 * Shows the signed-in member's profile in editable fields and sends edits back to the server.
 * onCreate wires the views and starts infoThread, which fetches and parses the profile into info
 * off the main thread. submitThread reads every field, sends them with the area ids and parses the
 * reply into bean. Both threads report only through handler message codes: 0 opens the loading
 * dialog and 1 to 4 close it, so views are touched only on the main thread. The area ids are
 * shared state, written by the city dialog's dismiss listener and read by submitThread.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavifen.bean.RegistBean;
import com.quavifen.bean.UserInfoBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.CityDialog;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.Calendar;

/**
 * 个人资料（会员中心头部打开）：取会员信息显示，修改后提交，也从这里进修改密码。
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	private TextView username;
	private ImageView photo;
	private EditText realname, email, mobile, qq, identity, brithday, areaEdit, address, business;
	private RadioGroup group;
	private CityDialog cityDialog;
	/**
	 * Filled by infoThread before it posts its result; the handler reads it only in case 2, which
	 * is sent only when it is non-null.
	 */
	private UserInfoBean info;
	/**
	 * Set by submitThread; total 1 means the change was accepted, and error holds the server text
	 * shown in either outcome.
	 */
	private RegistBean bean;
	// 没重选地区时发空，服务端不改原来的地区
	private String areaid1 = "", areaid2 = "", areaid3 = "";

	/**
	 * Created on the main thread, so messages posted from the threads run there. The dialog field
	 * lives across messages: case 0 creates it and every other case cancels it, which is why each
	 * thread sends 0 first.
	 */
	private Handler handler = new Handler() {
		private LoadingDialog dialog;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(UserInfoActivity.this);
				dialog.show();
				break;
			case 1: // 网络或解析出错
				dialog.cancel();
				Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 2: // 显示资料
				dialog.cancel();
				username.setText(info.username);
				ImageLoader.getInstance().displayImage(info.icon, photo);
				realname.setText(info.realname);
				email.setText(info.email);
				// Any sex value other than "2", including null, checks the male button.
				group.check("2".equals(info.sex) ? R.id.female : R.id.male);
				mobile.setText(info.mobile);
				qq.setText(info.qq);
				identity.setText(info.idcard);
				brithday.setText(info.birthtime);
				areaEdit.setText(info.area);
				address.setText(info.linkaddress);
				business.setText(info.industry);
				break;
			case 3: // 修改成功
				dialog.cancel();
				Toast.makeText(UserInfoActivity.this, bean.error, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 4: // 修改失败
				dialog.cancel();
				Toast.makeText(UserInfoActivity.this, bean.error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.editpsw).setOnClickListener(this);
		findViewById(R.id.brithLayout).setOnClickListener(this);
		findViewById(R.id.area).setOnClickListener(this);
		username = (TextView) findViewById(R.id.username);
		photo = (ImageView) findViewById(R.id.photo);
		realname = (EditText) findViewById(R.id.realname);
		email = (EditText) findViewById(R.id.email);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		mobile = (EditText) findViewById(R.id.mobile);
		qq = (EditText) findViewById(R.id.qq);
		identity = (EditText) findViewById(R.id.identity);
		brithday = (EditText) findViewById(R.id.brithday);
		brithday.setOnClickListener(this);
		areaEdit = (EditText) findViewById(R.id.areaEdit);
		areaEdit.setOnClickListener(this);
		address = (EditText) findViewById(R.id.address);
		business = (EditText) findViewById(R.id.business);
		// Built once and reused; each area click registers its dismiss listener again before
		// showing it.
		cityDialog = new CityDialog(this, this);
		new infoThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.editpsw:
			startActivity(new Intent(this, EditPswActivity.class));
			break;
		case R.id.brithday:
		case R.id.brithLayout:
			// The picker opens at today's date, not at the birthday already in the field.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months are zero-based, hence +1, and parts are not padded: 5
					// March 1990 becomes "1990-3-5".
					brithday.setText(year + "-" + (month + 1) + "-" + day);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.area:
		case R.id.areaEdit:
			// 关掉地区选择框时取它选中的省、市、区
			cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					areaEdit.setText(cityDialog.province + cityDialog.cityName + cityDialog.cityAreaName);
					// Concatenation turns each selected id into the string form sent by
					// submitThread.
					areaid1 = cityDialog.provinceId + "";
					areaid2 = cityDialog.cityNameID + "";
					areaid3 = cityDialog.cityAreaID + "";
				}
			});
			cityDialog.show();
			break;
		case R.id.submit:
			new submitThread().start();
			break;
		}
	}

	private class infoThread extends Thread {
		public void run() {
			handler.sendEmptyMessage(0);
			// The request uses the current user's uid; a null parse result means the fetch or
			// parse failed and selects code 1.
			info = Parse.pUserinfo(HttpTookit.doGet(UrlAddr.getInfo(App.getInstance().getUser_2().uid), true));
			handler.sendEmptyMessage(info == null ? 1 : 2);
		}
	}

	private class submitThread extends Thread {
		public void run() {
			handler.sendEmptyMessage(0);
			// Sex goes out as 1 for the male button and 2 otherwise; the birthday is the only
			// field sent untrimmed, and the area ids stay empty unless an area was picked.
			String result = HttpTookit.doGet(UrlAddr.userInfo(App.getInstance().getUser_2().uid,
					email.getText().toString().trim(), group.getCheckedRadioButtonId() == R.id.male ? 1 : 2,
					realname.getText().toString().trim(), mobile.getText().toString().trim(), qq.getText().toString().trim(),
					identity.getText().toString().trim(), brithday.getText().toString(), address.getText().toString().trim(),
					business.getText().toString().trim(), areaid1, areaid2, areaid3), true);
			bean = Parse.pRegist(result);
			// A null bean selects the generic error; otherwise total 1 shows the server message
			// and closes (3), and any other total shows it and stays open (4).
			if (bean == null)
				handler.sendEmptyMessage(1);
			else
				handler.sendEmptyMessage(bean.total == 1 ? 3 : 4);
		}
	}
}
