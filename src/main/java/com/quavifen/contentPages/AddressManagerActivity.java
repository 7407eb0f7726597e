/*
 * Shows the signed-in user's addresses and reloads them from the server every time the screen
 * resumes, so changes made in the editor appear on return. The "type" extra picks the mode. In
 * select mode a row tap returns the chosen AddressBean as the "address" result and closes;
 * otherwise a row tap opens AddressAddActivity with that bean and its uaid. A worker thread
 * fetches the list and passes it through MyHandler, which swaps it in and attaches a new adapter
 * on the main thread.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.AddressBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddressManagerActivity extends Activity implements View.OnClickListener {
	private ListView                  list;
	/**
	 * MyHandler code 2 replaces this list rather than changing it in place; the adapter and click
	 * handlers always read the current field.
	 */
	private ArrayList<AddressBean>      arrayList = new ArrayList<AddressBean>();
	private MyHandler                 handler   = new MyHandler(this);
	public static final int           TYPE_MANAGE   = 1;
	public static final int           TYPE_SELECT   = 2;
	/**
	 * Holds TYPE_MANAGE or TYPE_SELECT; any other value behaves like manage for row taps but shows
	 * the edit button.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		// Falls back to manage mode when the caller sends no type.
		type=getIntent().getIntExtra("type", TYPE_MANAGE);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, which equals the index into arrayList because the
				// adapter maps positions to indices one to one.
				if(type==TYPE_SELECT){
					Intent intent = new Intent();
					intent.putExtra("address", arrayList.get(arg2));
					// RESULT_OK with the bean lets the calling activity read the picked address
					// from its result.
					AddressManagerActivity.this.setResult(RESULT_OK, intent);
					AddressManagerActivity.this.finish();
				}else{
					Intent intent = new Intent(AddressManagerActivity.this, AddressAddActivity.class);
					intent.putExtra("array", arrayList.get(arg2));
					intent.putExtra("uaid", arrayList.get(arg2).uaid);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate.
		new thread().start();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			Intent intent = new Intent(AddressManagerActivity.this, AddressAddActivity.class);
			// No "array" extra is sent, so the editor opens with empty fields.
			intent.putExtra("uaid", 0);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Static, with a weak reference to the activity. Codes: 0 shows loading, 1 means the list
	 * could not be parsed, 2 means it loaded (obj) and a fresh adapter is attached. Codes 1 and 2
	 * cancel the dialog made by 0.
	 */
	private static class MyHandler extends Handler {
		WeakReference<AddressManagerActivity> reference;
		private LoadingDialog                 dialog;

		public MyHandler(AddressManagerActivity activity) {
			reference = new WeakReference<AddressManagerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddressManagerActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				// A reload started while another still runs shares the dialog already shown.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new LoadingDialog(activity);
					dialog.show();
				}
				break;
			case 1:
				dialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.cancel();
				activity.arrayList = (ArrayList<AddressBean>) msg.obj;
				activity.list.setAdapter(activity.new listAdapter());
				break;
			}
		}

	}

	private class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are row positions; the bean supplies no stable id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Each row is inflated once and then reused through the ViewHolder stored as its
				// tag.
				convertView = LayoutInflater.from(AddressManagerActivity.this).inflate(R.layout.address_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
				viewHolder.edit = (Button) convertView.findViewById(R.id.edit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(arrayList.get(position).receivename);
			// A label string is followed by province, city, county and street, joined with no
			// separator.
			viewHolder.address.setText(getResources().getString(R.string.order05) + arrayList.get(position).province + arrayList.get(position).city + arrayList.get(position).county + arrayList.get(position).address);
			viewHolder.phone.setText(getResources().getString(R.string.regist09) + arrayList.get(position).mobilephone);

			// A new listener on every bind keeps the position correct when a recycled row is bound
			// again.
			viewHolder.edit.setOnClickListener(new itemclick(position));
			// In select mode a row tap returns the address, so this button is the way into the
			// editor; in manage mode a row tap already opens the editor and the button is hidden.
			viewHolder.edit.setVisibility(type==TYPE_MANAGE?View.GONE:View.VISIBLE);

			return convertView;
		}

		private class ViewHolder {
			TextView name, address, phone;
			Button   edit;

		}

		/**
		 * Opens the editor for the row it was made for, with the same extras as a row tap in
		 * manage mode.
		 */
		private class itemclick implements View.OnClickListener 
		{
			int position;

			public itemclick(int position) {
				this.position = position;

			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressManagerActivity.this, AddressAddActivity.class);
				intent.putExtra("array", arrayList.get(position));
				intent.putExtra("uaid", arrayList.get(position).uaid);
				startActivity(intent);
			}
		}
	}

	private class thread extends Thread {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);

			// The reply is parsed into a list of its own, which message 2 hands to the main thread
			// with a fresh adapter. Until then the attached adapter keeps reading the old list, and
			// a failed reload leaves it as it was.
			ArrayList<AddressBean> beans = Parse.pAddress(HttpTookit.doGet(UrlAddr.getAddress(App.getInstance().getUser_2().uid, 0), true));

			if (beans != null) {
				handler.obtainMessage(2, beans).sendToTarget();
			} else {
				handler.sendEmptyMessage(1);
			}

		}
	}
}
