/*
 * Lists the device's contacts that have at least one phone number, and lets the user filter them
 * by name and open an invite for one. When the activity is created, ContactTask reads the contacts
 * provider on a background thread behind a loading dialog that cannot be cancelled, then fills the
 * list. Typing in the search field, or pressing the search button, filters the shared contacts
 * list and swaps in a new adapter. Clearing the field restores the full list. Each row's button
 * opens InviterActivity in invite mode with that contact's first number, and the task is cancelled
 * in onDestroy.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.ContactBean;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class FriendManagerFragment extends Fragment implements View.OnClickListener,
		TextWatcher {
	private View view;
	/**
	 * Set in onAttach, and used as the context for dialogs, toasts, inflation and content queries.
	 */
	private Activity activity;
	/**
	 * Full contact list, filled by ContactTask. Filters only build new lists from it, so it stays
	 * complete.
	 */
	private ArrayList<ContactBean> contacts;
	private RelativeLayout layoutSearch;
	private EditText searchEt;
	private Button searchContacts;
	private ListView list;
	private ContactTask task;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.friend, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Started after initView, so the list view exists by the time onPostExecute sets its
		// adapter.
		task = new ContactTask();
		task.execute();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task!=null&&!task.isCancelled()){
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, and onCancelled
			// closes the dialog.
			task.cancel(true);
		}
	}

	private void initView() {
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);
		layoutSearch = (RelativeLayout) view.findViewById(R.id.layout_search);
		searchContacts = (Button) layoutSearch.findViewById(R.id.btn_search);
		searchEt = (EditText) layoutSearch.findViewById(R.id.searchEt);
		searchEt.addTextChangedListener(this);
		list = (ListView) view.findViewById(R.id.list);
		searchContacts.setOnClickListener(this);
	}
	private ArrayList<Integer> numforsearch=new ArrayList<Integer>();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.onBackPressed();
			break;
		case R.id.search:
			// Toggles the search bar each time the search icon is tapped.
			if (layoutSearch.isShown()) {
				layoutSearch.setVisibility(View.GONE);
			} else {
				layoutSearch.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_search:
			if(searchEt.getText().toString().equals("")){
				Toast.makeText(activity, getResources().getString(R.string.input_friends_name), Toast.LENGTH_LONG).show();
			}else{
				searchContact();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Matching is a case-sensitive substring test: "An" matches "Anna" but not "anna". An empty
	 * result is still set as the adapter, which blanks the list, and a toast is shown.
	 */
	private void searchContact() {
		ArrayList<ContactBean> contact = new ArrayList<ContactBean>();
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).name.contains(searchEt.getText().toString())) {
				contact.add(contacts.get(i));
			} 
		}
		if(contact.size()==0){
			Toast.makeText(activity, getResources().getString(R.string.none_this_contact), Toast.LENGTH_SHORT).show();
		}
		thisAdapter adapter = new thisAdapter(contact);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after onTextChanged for the same edit. When the field is emptied, it sets the full
		// list itself rather than the copy that onTextChanged built.
		if (searchEt.getText().toString().equals("")) {
			list.setAdapter(new thisAdapter(contacts));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters again on every keystroke, so the no-match toast can repeat while the user types.
		ArrayList<ContactBean> contact = new ArrayList<ContactBean>();
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).name.contains(searchEt.getText().toString())) {
				contact.add(contacts.get(i));
			} 	
		}
		if(contact.size()==0){
			Toast.makeText(activity, getResources().getString(R.string.none_this_contact), Toast.LENGTH_SHORT).show();
		}
		thisAdapter adapter = new thisAdapter(contact);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private class ContactTask extends AsyncTask<Object,Void,ArrayList<ContactBean>>{
		private LoadingDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		@Override
		protected ArrayList<ContactBean> doInBackground(Object... params) {
			// Replaced on the background thread each time the task runs.
			contacts = new ArrayList<ContactBean>();
			ContentResolver cr = activity.getContentResolver();
			// One query for all contacts, then one Phone query per contact selected by its
			// CONTACT_ID.
			Cursor contactCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			while (contactCursor.moveToNext()) {
				ContactBean contact = new ContactBean();
				contact.phones = new ArrayList<String>();
				int nameFieldColumnIndex = contactCursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				contact.name = contactCursor.getString(nameFieldColumnIndex);
				String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
						+ "=" + contactId, null, null);
				while (phoneCursor.moveToNext()) {
					int numberFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					contact.phones.add(phoneCursor.getString(numberFieldColumnIndex));
				}
				phoneCursor.close();
				// Keeping only contacts with numbers guarantees that phones.get(0) in phoneOnClick
				// has an entry.
				if (contact.phones.size() > 0) {
					contacts.add(contact);
				}
			}
			contactCursor.close();
			return contacts;
		}
		@Override
		protected void onPostExecute(ArrayList<ContactBean> result) {
			dialog.cancel();
			// When no contacts are found, no adapter is set and only a toast is shown.
			if(result.size()==0){
				Toast.makeText(activity, getResources().getString(R.string.none_contact), Toast.LENGTH_SHORT).show();
			}else{
				list.setAdapter(new thisAdapter(result));
			}
		}
		@Override
		protected void onCancelled() {
			dialog.cancel();
		}
	}

	private class thisAdapter extends BaseAdapter {
		/**
		 * This shadows the fragment's full list, so row positions index into the list actually
		 * shown, which may be filtered.
		 */
		private ArrayList<ContactBean> contacts;

		public thisAdapter(ArrayList<ContactBean> contacts) {
			this.contacts = contacts;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given, and caches its children in a
			// ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.phone_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.btn = (Button) convertView.findViewById(R.id.btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(contacts.get(position).name);
			// A new listener is set on each bind, because recycled rows would otherwise keep an
			// earlier position.
			viewHolder.btn.setOnClickListener(new phoneOnClick(position));
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			Button btn;
		}

		private class phoneOnClick implements View.OnClickListener {
			int mPosition;

			private phoneOnClick(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, InviterActivity.class);
				intent.putExtra("type", InviterActivity.TYPE_INVITE);
				intent.putExtra("mobile", contacts.get(mPosition).phones.get(0));
				startActivity(intent);
			}
		}
	}

}
