/*
 * Collects a feedback message with an optional name and mobile number and sends them in one GET
 * from a worker thread. The thread reports back by posting dataHandler runnables through a
 * Handler. Code 0 shows the loading dialog, 1 cancels it with an error toast, and 2 cancels it,
 * confirms and goes back. A user id of 0 is sent when no one is signed in.
 */
package com.quavifen.contentPages;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class AdviceFragment extends Fragment implements View.OnClickListener {
	private EditText   realname, message, mobile;
	private RegistBean bean;
	private View       view;
	private LoadingDialog dialog;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that created it, normally
	 * the main one.
	 */
	private Handler  handler=new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.adavice, null);
		
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up here, after onCreateView has stored the inflated layout.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.submit).setOnClickListener(this);
		realname = (EditText) view.findViewById(R.id.realname);
		message = (EditText) view.findViewById(R.id.message);
		mobile = (EditText) view.findViewById(R.id.mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		case R.id.submit:

			// Only the message is required; the name and mobile fields may be empty.
			if (message.getText().length() == 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.AdviceFragment_2), Toast.LENGTH_SHORT).show();
				return;
			}
			new thread().start();

			break;
		}
	}

	/**
	 * Runs on the handler's thread. Codes 1 and 2 cancel the dialog that code 0 creates, and the
	 * worker always posts code 0 first.
	 */
	private class dataHandler implements Runnable {
		private int what;

		private dataHandler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0:

				dialog = new LoadingDialog(getActivity());
				dialog.show();

				break;
			case 1:
				dialog.cancel();

				Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

				break;
			case 2:
				dialog.cancel();

				Toast.makeText(getActivity(), App.getInstance().getResources().getString(R.string.succee_to_commit), Toast.LENGTH_SHORT).show();

				getActivity().onBackPressed();

				break;

			}
		}
	}

	private class thread extends Thread {
		int uid;

		@Override
		public void run() {
			handler.post(new dataHandler(0));
			if (App.getInstance().getUser_2() == null) {
				uid = 0;
			} else {
				uid = App.getInstance().getUser_2().uid;
			}

			String reslut = HttpTookit.doGet(UrlAddr.advice(uid, realname.getText().toString(), mobile.getText().toString(), message.getText().toString()), true);
			bean = Parse.pRegist(reslut);
			if (bean == null) {
				handler.post(new dataHandler(1));
			} else {
				// A total of 0 gets the same toast as an unparsable reply.
				switch (bean.total) {
				case 0:

					handler.post(new dataHandler(1));

					break;
				case 1:
					handler.post(new dataHandler(2));
					break;
				}
			}
		}
	}
}
