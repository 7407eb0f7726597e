/*
 * Edits or creates a shipping address. When an AddressBean arrives as the "array" extra, the form
 * is filled from it. The area is picked in a CityDialog that keeps the chosen ids on itself, and
 * submit sends every field in one GET on a worker thread. Results come back to the main thread as
 * MyHandler message codes, which show and cancel a loading dialog and close the screen on success.
 * While the shared area list in App is empty, each resume starts a fetch for it.
 */
package com.quavifen.contentPages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quavifen.bean.AddressBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.CityDialog;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class AddressAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled by the submit thread and read by MyHandler for the server's message text; codes 2 and
	 * 3 are only sent after it is set non-null.
	 */
	private RegistBean       bean;
	private EditText         user, address, postal, phone, areaEdit;
	private CheckBox         box;
	private CityDialog       cityDialog;
	/**
	 * Created with the field initializers on the thread that builds the activity; it carries the
	 * submit progress codes 0 to 3.
	 */
	private MyHandler        handler2 = new MyHandler(this);
	/**
	 * Holds only the one bean passed in, and index 0 may be null.
	 */
	private ArrayList<AddressBean> arrayList = new ArrayList<AddressBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the screen is opened to add an address, only "uaid" is sent, so getSerializable
		// gives null and a null element is stored here.
		arrayList.add((AddressBean) getIntent().getExtras().getSerializable("array"));
		setContentView(R.layout.address_add);
		// Created before initView so the stored province, city and county ids can be written into
		// it.
		cityDialog = new CityDialog(this, this);
		initView();
	}

	@Override
	protected void onResume() {
		// The list lives in App and is shared across screens, so the fetch only runs when nothing
		// has filled it yet.
		if (App.getInstance().areaBeans.size() == 0) {
			Thread thread = new Thread(runnableArea);
			thread.start();
		}

		super.onResume();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.area).setOnClickListener(this);
		user = (EditText) findViewById(R.id.user);
		areaEdit = (EditText) findViewById(R.id.areaEdit);
		areaEdit.setOnClickListener(this);
		address = (EditText) findViewById(R.id.address);
		postal = (EditText) findViewById(R.id.postal);
		phone = (EditText) findViewById(R.id.phone);
		box = (CheckBox) findViewById(R.id.box);
		// Null when adding a new address; the fields then stay empty and the dialog ids keep their
		// initial values.
		if (arrayList.get(0) != null) {
			user.setText(arrayList.get(0).receivename);
			address.setText(arrayList.get(0).address);
			postal.setText(arrayList.get(0).postalcode);
			phone.setText(arrayList.get(0).mobilephone);
			box.setChecked(arrayList.get(0).iddefault);
			// The names are joined with no separator, the same way the dismiss listener joins them
			// after a new choice.
			areaEdit.setText(arrayList.get(0).province + arrayList.get(0).city + arrayList.get(0).county);
			// Seeding the ids lets an address be submitted unchanged without reopening the picker;
			// parseInt throws if a stored id is not a number.
			cityDialog.provinceId = Integer.parseInt(arrayList.get(0).provinceid);
			cityDialog.cityNameID = Integer.parseInt(arrayList.get(0).cityid);
			cityDialog.cityAreaID = Integer.parseInt(arrayList.get(0).countyid);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The checks run in form order and stop at the first empty field, so each tap shows
			// only one toast.
			if (user.getText().toString().trim().length() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.AddressAddActivity_1), Toast.LENGTH_SHORT).show();
				return;
			}
			if (areaEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.AddressAddActivity_2), Toast.LENGTH_SHORT).show();
				return;
			}
			if (address.getText().toString().trim().length() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.AddressAddActivity_3), Toast.LENGTH_SHORT).show();
				return;
			}
			if (postal.getText().toString().trim().length() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.AddressAddActivity_4), Toast.LENGTH_SHORT).show();
				return;
			}
			if (phone.getText().toString().trim().length() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.AddressAddActivity_5), Toast.LENGTH_SHORT).show();
				return;
			}
			// The request runs off the main thread, and the thread reads every field value at the
			// moment it sends.
			new thread().start();
			break;
		case R.id.area:
		// Tapping the label or the field opens the same picker.
		case R.id.areaEdit:
			setAreaCity();
			break;

		}
	}

	Runnable runnableArea = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread; a null reply sends no message, so nothing is shown.
			String string = HttpTookit.doGet(UrlAddr.getArea(392), true);
			if (string != null) {
				Message message = new Message();
				// The reply is parsed twice, once to test it and once to store it.
				if (Parse.parseArea(string) != null) {
					App.getInstance().areaBeans = Parse.parseArea(string);
					message.arg1 = 1;
				} else {
					message.arg1 = 2;
				}
				handler.sendMessage(message);
			}
		}
	};
	Runnable runnableCity = new Runnable() {

		@Override
		public void run() {
			for (int i = 0; i < App.areaBeans.size(); i++) {
				String string = HttpTookit.doGet(UrlAddr.getArea(i + 1), true);
				if (string != null) {
					if (Parse.parseArea(string) != null) {
						App.getInstance().areaBeans.get(i).areaBeans = Parse.parseArea(string);
					}
				}
			}
			Thread thread = new Thread(runnableCity);
			thread.start();
		}
	};
	/**
	 * arg1 1 means the area list was stored and needs no action here; 2 shows a toast.
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:

				break;

			case 2:
				Toast.makeText(AddressAddActivity.this, getResources().getString(R.string.AddressAddActivity_6), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void setAreaCity() {
		// The listener is set before show so the field is refreshed when the dialog closes.
		cityDialog.setOnDismissListener(onDismissListener);
		cityDialog.show();
	}

	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Reads whatever names the dialog holds when it closes, whether or not a new choice
			// was made.
			areaEdit.setText(cityDialog.province + cityDialog.cityName + cityDialog.cityAreaName);
		}
	};

	/**
	 * Static with a weak reference so queued messages do not hold the activity. Code 0 creates the
	 * loading dialog that codes 1 to 3 cancel, so 0 must be handled first. Code 1 means no
	 * parsable reply, 2 shows the server's error text, and 3 shows it and closes the screen.
	 */
	private static class MyHandler extends Handler {
		WeakReference<AddressAddActivity> reference;
		private LoadingDialog             dialog;

		public MyHandler(AddressAddActivity activity) {
			reference = new WeakReference<AddressAddActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddressAddActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				dialog = new LoadingDialog(activity);
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.cancel();
				Toast.makeText(activity, activity.bean.error, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		}

	}

	private class thread extends Thread {

		@Override
		public void run() {
			handler2.sendEmptyMessage(0);
			// uaid is 0 when the extra is absent, the default flag is sent as 1 or 0, and one
			// argument is an empty string.
			String string = HttpTookit.doGet(UrlAddr.setAddress(getIntent().getIntExtra("uaid", 0), cityDialog.provinceId, cityDialog.cityNameID, cityDialog.cityAreaID, address.getText().toString().trim(), App.getInstance().getUser_2().uid, user.getText().toString().trim(), postal.getText().toString().trim(), "", phone.getText().toString().trim(), box.isChecked() ? 1 : 0), true);
			bean = Parse.pRegist(string);
			if (bean == null) {
				handler2.sendEmptyMessage(1);
			} else {
				// A total of 0 reports failure and 1 success; any other value sends no message, so
				// the loading dialog stays up.
				switch (bean.total) {
				case 0:
					handler2.sendEmptyMessage(2);
					break;

				case 1:
					handler2.sendEmptyMessage(3);
					break;
				}
			}

		}
	}
}
