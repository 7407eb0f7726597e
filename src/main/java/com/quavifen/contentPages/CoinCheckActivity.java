/*
 * Shows two paged server logs, the coin (funds) log and the score (integral) log, in two pull-down
 * lists switched by a radio group, with a header line giving the user's total from a separate
 * user-info request. onCreate wires each list's refresh and load-more callbacks to start a fresh
 * CoinTask or ScoreTask, then checks the coin tab, which starts the first coin load through
 * onCheckedChanged. Each tab loads its first page only the first time it is shown. Each task reads
 * its list's mode field to ask for page 1 on refresh or the page after the rows the adapter
 * already holds, then passes the result to the adapter and sets the list's more flag. Both tasks
 * share one loading-dialog field, and the header text is built both in onCheckedChanged and in
 * InfoTask, whichever runs after info arrives.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.CoinAdapter;
import com.quavifen.adapter.ScoreAdapter;
import com.quavifen.bean.CoinBean;
import com.quavifen.bean.ScoreBean;
import com.quavifen.bean.UserInfoBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.PullDownListView;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

//金币查询
public class CoinCheckActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup page;
	private TextView tips;
	
	private PullDownListView coinList;
	private ListView _coinList;
	private CoinAdapter coinAdapter;
	/**
	 * MODE_LOAD or MODE_REFRESH; written just before a CoinTask starts and read by that task in
	 * doInBackground and onPostExecute, not captured when the task is created.
	 */
	private int coin_mode;
	/**
	 * Set the first time the coin tab is shown, so switching tabs back and forth does not fetch
	 * the first page again.
	 */
	private boolean coin_loaded = false;
	/**
	 * Latest coin request; each new request cancels it first, so the older task's onPostExecute
	 * does not also deliver rows to the adapter.
	 */
	private CoinTask coinTask;
	
	private PullDownListView scoreList;
	private ListView _scoreList;
	private ScoreAdapter scoreAdapter;
	private int score_mode;
	private boolean score_loaded = false;
	private ScoreTask scoreTask;
	
	/**
	 * Null until InfoTask returns a parsed result; while it is null the header line is hidden.
	 */
	private UserInfoBean info;
	
	/**
	 * Shared by CoinTask and ScoreTask; each task closes whatever dialog is showing before it may
	 * open its own.
	 */
	private LoadingDialog dialog;
	/**
	 * Rows per page; the next page index is also derived from the adapter's row count divided by
	 * this.
	 */
	private final static int pagesize = 10;
	private final static int MODE_LOAD = 1;
	private final static int MODE_REFRESH = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_check);
		
		findViewById(R.id.back).setOnClickListener(this);
		page = (RadioGroup)findViewById(R.id.page);
		page.setOnCheckedChangeListener(this);
		tips = (TextView)findViewById(R.id.tips);
		
		coinList = (PullDownListView)findViewById(R.id.coinList);
		// Pull to refresh asks for page 1 again; load-more asks for the page after the rows
		// already loaded.
		coinList.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			public void onRefresh() {
				if(coinTask != null)
				{
					coinTask.cancel(true);
				}
				coin_mode = MODE_REFRESH;
				coinTask = new CoinTask();
				coinTask.execute();
			}

			public void onLoadMore() {
				if(coinTask != null)
				{
					coinTask.cancel(true);
				}
				coin_mode = MODE_LOAD;
				coinTask = new CoinTask();
				coinTask.execute();
			}
		});
		_coinList = coinList.mListView;
		coinAdapter = new CoinAdapter(this);
		_coinList.setAdapter(coinAdapter);
		
		scoreList = (PullDownListView)findViewById(R.id.scoreList);
		scoreList.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			public void onRefresh() {
				if(scoreTask != null)
				{
					scoreTask.cancel(true);
				}
				score_mode = MODE_REFRESH;
				scoreTask = new ScoreTask();
				scoreTask.execute();
			}

			public void onLoadMore() {
				if(scoreTask != null)
				{
					scoreTask.cancel(true);
				}
				score_mode = MODE_LOAD;
				scoreTask = new ScoreTask();
				scoreTask.execute();
			}
		});
		_scoreList = scoreList.mListView;
		scoreAdapter = new ScoreAdapter(this);
		_scoreList.setAdapter(scoreAdapter);
		
		// Checking the coin tab fires onCheckedChanged, which starts the first coin page; info is
		// still null at this point, so the header stays hidden until InfoTask fills it in.
		page.check(R.id.coin);
		new InfoTask().execute();
	}

	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId)
		{
		case R.id.coin:
			if(info != null)
			{
				String str = getResources().getString(R.string.total_funds) + info.funds;
		    	SpannableString string = new SpannableString(str);
		    	// Characters 0 to 4 take the pay_text colour, and everything from index 5 to the
		    	// end, which includes the appended funds value, takes the fixed ARGB colour.
		    	string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_text)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	string.setSpan(new ForegroundColorSpan(0xff1abcff), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	tips.setVisibility(View.VISIBLE);
				tips.setText(string);
			}
			else
			{
				tips.setVisibility(View.GONE);
			}
			coinList.setVisibility(View.VISIBLE);
			scoreList.setVisibility(View.GONE);
			
			if(!coin_loaded)
			{
				coin_loaded = true;
				coin_mode = MODE_LOAD;
				coinTask = new CoinTask();
				coinTask.execute();
			}
			break;
		case R.id.score:
			if(info != null)
			{
				// Same two-colour header as the coin tab, built from the integral total instead of
				// funds.
				String str = getResources().getString(R.string.total_integral) + info.integral;
		    	SpannableString string = new SpannableString(str);
		    	string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_text)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	string.setSpan(new ForegroundColorSpan(0xff1abcff), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	tips.setVisibility(View.VISIBLE);
				tips.setText(string);
			}
			else
			{
				tips.setVisibility(View.GONE);
			}
			coinList.setVisibility(View.GONE);
			scoreList.setVisibility(View.VISIBLE);
			// The score list is fetched only on the first visit to this tab, not when the activity
			// opens.
			if(!score_loaded)
			{
				score_loaded = true;
				score_mode = MODE_LOAD;
				scoreTask = new ScoreTask();
				scoreTask.execute();
			}
			break;
		}
	}
	
	private class InfoTask extends AsyncTask<Object, Void, UserInfoBean>
    {
		/**
		 * A uid of 0 is sent when no user is logged in.
		 */
		protected UserInfoBean doInBackground(Object... params) {
			int uid = 0;
			if(App.getInstance().getUser_2() != null)
			{
				uid = App.getInstance().getUser_2().uid;
			}
			return Parse.pUserinfo(HttpTookit.doGet(UrlAddr.getInfo(uid), true));
		}

		protected void onPostExecute(UserInfoBean result) {
			// This can run after the user has already picked a tab, so it renders the header for
			// whichever tab is checked now; if the fetch failed, info stays null and the header
			// keeps the state onCheckedChanged gave it.
			info = result;
			if(info != null)
			{
				switch(page.getCheckedRadioButtonId())
				{
				case R.id.coin:
					String str = getResources().getString(R.string.total_funds) + info.funds;
			    	SpannableString string = new SpannableString(str);
			    	string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_text)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	string.setSpan(new ForegroundColorSpan(0xff1abcff), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	tips.setVisibility(View.VISIBLE);
					tips.setText(string);
					break;
				case R.id.score:
					str = getResources().getString(R.string.total_integral) + info.integral;
			    	string = new SpannableString(str);
			    	string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_text)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	string.setSpan(new ForegroundColorSpan(0xff1abcff), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	tips.setVisibility(View.VISIBLE);
					tips.setText(string);
					break;
				default:
					tips.setVisibility(View.GONE);
					tips.setText("");
					break;
				}
			}
		}
    }
	
	private class CoinTask extends AsyncTask<Object, Void, ArrayList<CoinBean>>
    {
		protected void onPreExecute() {
			if(dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
			// The blocking dialog appears only for a load, not a refresh, and only while the
			// adapter holds fewer than pagesize rows: with 0 to 9 rows count/10 is 0, so the first
			// page shows it, while with 10 or more it does not.
			if(coin_mode != MODE_REFRESH && coinAdapter.getCount()/pagesize == 0)
			{
				coinList.setMore(false);
				dialog = new LoadingDialog(CoinCheckActivity.this);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

		protected ArrayList<CoinBean> doInBackground(Object... params) {
			int uid = 0;
			if(App.getInstance().getUser_2() != null)
			{
				uid = App.getInstance().getUser_2().uid;
			}
			int pageindex;
			if(coin_mode == MODE_REFRESH)
			{
				pageindex = 1;
			}
			else
			{
				// Next page after those already shown: with 0 rows this is 0/10 + 1 = 1, and with
				// 20 rows it is 20/10 + 1 = 3.
				pageindex = coinAdapter.getCount()/pagesize + 1;
			}
			// Both tabs use the same scorelog request; the coin list passes 1 as its first
			// argument where the score list passes 0.
			return Parse.pCoin(HttpTookit.doGet(UrlAddr.scorelog(1, uid, pagesize, pageindex), true));
		}

		protected void onPostExecute(ArrayList<CoinBean> result) {
			// The dialog is closed on success and on failure alike.
			if(dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
			// Refresh passes true and load-more passes false to the adapter; a null result means
			// the request or parsing failed, so only a toast is shown and the adapter is not
			// touched.
			if(coin_mode == MODE_REFRESH)
			{
				if(result != null)
				{
					coinAdapter.notifyDataSetChanged(result, true);
					// A short page means the server has no more rows: 7 rows turns more off, while
					// exactly 10 leaves it on, and the next load may then return an empty page.
					if(result.size() < pagesize)
					{
						coinList.setMore(false);
					}
					else
					{
						coinList.setMore(true);
					}
				}
				else
				{
					Toast.makeText(CoinCheckActivity.this, getResources().getString(R.string.failed_refresh), Toast.LENGTH_SHORT).show();
				}
				// Called whether or not the refresh succeeded, so the list is told the refresh is
				// over in both cases.
				coinList.onRefreshComplete();
			}
			else
			{
				if(result != null)
				{
					coinAdapter.notifyDataSetChanged(result, false);
					if(result.size() < pagesize)
					{
						coinList.setMore(false);
					}
					else
					{
						coinList.setMore(true);
					}
				}
				else
				{
					Toast.makeText(CoinCheckActivity.this, getResources().getString(R.string.failed_loading), Toast.LENGTH_SHORT).show();
				}
				coinList.onLoadMoreComplete();
			}
		}

		/**
		 * A cancelled task skips onPostExecute, so any dialog it opened is closed here instead.
		 */
		protected void onCancelled() {
			if(dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
		}
    }
	
	private class ScoreTask extends AsyncTask<Object, Void, ArrayList<ScoreBean>>
    {
		/**
		 * Mirrors CoinTask for the score list, using score_mode, scoreAdapter and scoreList in
		 * place of the coin fields.
		 */
		protected void onPreExecute() {
			if(dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
			if(score_mode != MODE_REFRESH && scoreAdapter.getCount()/pagesize == 0)
			{
				scoreList.setMore(false);
				dialog = new LoadingDialog(CoinCheckActivity.this);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

		protected ArrayList<ScoreBean> doInBackground(Object... params) {
			int uid = 0;
			if(App.getInstance().getUser_2() != null)
			{
				uid = App.getInstance().getUser_2().uid;
			}
			int pageindex;
			if(score_mode == MODE_REFRESH)
			{
				pageindex = 1;
			}
			else
			{
				// Same page arithmetic as the coin list, applied to the score adapter's row count.
				pageindex = scoreAdapter.getCount()/pagesize + 1;
			}
			return Parse.pScore(HttpTookit.doGet(UrlAddr.scorelog(0, uid, pagesize, pageindex), true));
		}

		protected void onPostExecute(ArrayList<ScoreBean> result) {
			if(dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
			if(score_mode == MODE_REFRESH)
			{
				if(result != null)
				{
					scoreAdapter.notifyDataSetChanged(result, true);
					if(result.size() < pagesize)
					{
						scoreList.setMore(false);
					}
					else
					{
						scoreList.setMore(true);
					}
				}
				else
				{
					Toast.makeText(CoinCheckActivity.this, getResources().getString(R.string.failed_refresh), Toast.LENGTH_SHORT).show();
				}
				scoreList.onRefreshComplete();
			}
			else
			{
				if(result != null)
				{
					scoreAdapter.notifyDataSetChanged(result, false);
					if(result.size() < pagesize)
					{
						scoreList.setMore(false);
					}
					else
					{
						scoreList.setMore(true);
					}
				}
				else
				{
					Toast.makeText(CoinCheckActivity.this, getResources().getString(R.string.failed_loading), Toast.LENGTH_SHORT).show();
				}
				scoreList.onLoadMoreComplete();
			}
		}

		protected void onCancelled() {
			if(dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
		}
    }
}
