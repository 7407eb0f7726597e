/*
 * Pages through the user's feedback list ten entries at a time in a pull-down list. Each
 * pull-to-refresh or load-more cancels the running DataTask, sets mode and starts a new task. A
 * refresh asks for page 1, while a load asks for the page after the rows already held. A loading
 * dialog appears only while less than one full page is held, and load-more is turned off whenever
 * a reply has fewer than ten rows.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quavifen.adapter.AdviceAdapter;
import com.quavifen.bean.AdviceListBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.PullDownListView;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class AdviceListActivity extends Activity implements View.OnClickListener, PullDownListView.OnRefreshListioner {
	private LoadingDialog      dialog;
	private int                mode;
	/**
	 * The page size sent to the server, also used to work out the next page index.
	 */
	private static final int   pagesize      = 10;
	private static final int   MODE_LOAD     = 1;
	private static final int   MODE_REFRESH  = 2;
	private AdviceAdapter      adapter;
	private DataTask           task;
	private PullDownListView   mPullDownListView;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advice_list);
		findViewById(R.id.back).setOnClickListener(this);
		mPullDownListView = (PullDownListView) findViewById(R.id.list);
		mPullDownListView.setRefreshListioner(this);
		list=mPullDownListView.mListView;
		adapter = new AdviceAdapter(this);
		list.setAdapter(adapter);
		mode = MODE_LOAD;
		task = new DataTask();
		// The first load starts in load mode with an empty adapter, so it fetches page 1 with the
		// dialog shown.
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (task != null) {
			// Cancelling runs onCancelled on the old task instead of onPostExecute, so that is
			// where its indicator gets stopped.
			task.cancel(true);
		}
		mode = MODE_REFRESH;
		task = new DataTask();
		task.execute();
	}

	@Override
	public void onLoadMore() {
		if (task != null) {
			task.cancel(true);
		}
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	private class DataTask extends AsyncTask<Object, Void, ArrayList<AdviceListBean>> {
		// The mode this task was started in; mode itself changes when a newer task cancels it.
		private final int taskMode = mode;

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (mode != MODE_REFRESH) {
				// True only while the adapter holds fewer than ten items, for example on the first
				// load.
				if (adapter.getCount() / pagesize == 0) {
					mPullDownListView.setMore(false);
					dialog = new LoadingDialog(AdviceListActivity.this);
					dialog.show();
				}
			}
		}

		@Override
		protected ArrayList<AdviceListBean> doInBackground(Object... params) {
			int uid = 0;
			if (App.getInstance().getUser_2() != null) {
				uid = App.getInstance().getUser_2().uid;
			}
			int pageindex;
			if (mode == MODE_REFRESH) {
				pageindex = 1;
			} else {
				// Pages are counted in whole tens: 23 held items give 23 / 10 + 1 = page 3, 20
				// also give page 3, and 0 give page 1.
				pageindex = (adapter.getCount() / pagesize) + 1;
			}
			String result = HttpTookit.doGet(UrlAddr.adviceList(uid, pagesize, pageindex), true);
			return Parse.pAdviveList(result);
		}

		@Override
		protected void onPostExecute(ArrayList<AdviceListBean> result) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (mode == MODE_REFRESH) {
				if (result != null) {
					// A refresh passes true to the adapter and a load passes false.
					adapter.notifyDataSetChanged(result, true);
					// A short page means no more rows are expected, so load-more is turned off; a
					// full page of ten leaves it on.
					if (result.size() < pagesize) {
						mPullDownListView.setMore(false);
					} else {
						mPullDownListView.setMore(true);
					}
				} else {
					// On failure the rows already shown stay as they are and only the refresh
					// indicator stops.
					Toast.makeText(AdviceListActivity.this, getResources().getString(R.string.AdviceListActivity_1), Toast.LENGTH_SHORT).show();
				}
				mPullDownListView.onRefreshComplete();
			} else {
				if (result != null) {
					adapter.notifyDataSetChanged(result, false);
					if (result.size() < pagesize) {
						mPullDownListView.setMore(false);
					} else {
						mPullDownListView.setMore(true);
					}
				} else {
					Toast.makeText(AdviceListActivity.this, getResources().getString(R.string.AdviceListActivity_2), Toast.LENGTH_SHORT).show();
				}
				mPullDownListView.onLoadMoreComplete();
			}
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// As in onPostExecute, the list indicator of this task's kind stops.
			if (taskMode == MODE_REFRESH) {
				mPullDownListView.onRefreshComplete();
			} else {
				mPullDownListView.onLoadMoreComplete();
			}
		}
	}
}
