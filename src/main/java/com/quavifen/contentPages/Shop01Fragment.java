/*
 * Shows a pull-down list of shops for the current city and location, fetched from
 * UrlAddr.shopList2 one page of pagesize items at a time. Refresh fetches page 1 and replaces the
 * shown items; load-more fetches the next page and appends it. Each worker thread stores the
 * parsed page in arrayList and posts a dataHandler to the main thread. The dataHandler copies the
 * page into arrayListAll, hands that to the adapter and switches load-more on or off by page size.
 * A tap selects one row, and getSelect returns that row's item.
 */
package com.quavifen.contentPages;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavifen.adapter.WishAdapter;
import com.quavifen.bean.NearbyListBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.PullDownListView;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class Shop01Fragment extends ShopFragment implements PullDownListView.OnRefreshListioner{
	private View view;
	private PullDownListView mPullDownView;
	private ListView mListView;
	private WishAdapter adapter;
	/**
	 * The last fetched page; the worker threads replace this reference with each parsed result,
	 * which dataHandler then copies into arrayListAll.
	 */
	private ArrayList<NearbyListBean> arrayList = new ArrayList<NearbyListBean>();
	/**
	 * Every item shown so far; its size also sets the next page number for load-more.
	 */
	private ArrayList<NearbyListBean> arrayListAll = new ArrayList<NearbyListBean>();
	private int pagesize =10;
	private Handler handler = new Handler();
	private Handler mHandler = new Handler();
	private LoadingDialog dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop01, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		// Fetches the first page only when no page is held yet.
		if (arrayList.size() == 0) {
			onRefresh();
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		mPullDownView = (PullDownListView) view.findViewById(R.id.sreach_list);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;
		adapter = new WishAdapter(getActivity(), arrayList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before it is compared with the
				// adapter's selection; tapping the selected row again changes nothing.
				position = position-1;
				if (position != adapter.select) {
					adapter.select = position;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			public void run() {
				arrayList.clear();
				new thread().start();
				mPullDownView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new loadMoreThread().start();
				mPullDownView.onLoadMoreComplete();
			}
		});
	}

	@Override
	public NearbyListBean getSelect() {
		// Returns null when the selection index is not a valid row, for example a negative index
		// or one past the end after a refresh left fewer items.
		return (adapter.select >=0 && adapter.select < adapter.getCount())?(NearbyListBean) adapter.getItem(adapter.select):null;
	}

	private class thread extends Thread {
		public void run() {
			handler.post(new dataHandler(0));
			String result = HttpTookit.doGet(UrlAddr.shopList2(0, App.getInstance().getCity().cityid, 0, 1, "", -1, App.getInstance().lng, App.getInstance().lat, pagesize, 1), true);
			if (result == null) {
				handler.post(new dataHandler(1));
			} else {
				// Sorts the page by size with pagesize 10: 0 items posts 2, 1 to 9 posts 3, and 10
				// or more posts 4, the only case that leaves load-more on.
				arrayList = Parse.pNearbyList(result);
				if (arrayList.size() == 0) {// 0条数据
					handler.post(new dataHandler(2));
				} else if (arrayList.size() < pagesize) {// 有数据但是不足一页
					handler.post(new dataHandler(3));
				}else {//有数据并且满一页
					handler.post(new dataHandler(4));
				}
			}
		};
	}

	private class loadMoreThread extends Thread {
		@Override
		public void run() {
			handler.post(new dataHandler(0));
			String result = HttpTookit.doGet(UrlAddr.shopList2(0, App.getInstance().getCity().cityid, 0, 1, "", -1,
					App.getInstance().lng, App.getInstance().lat, pagesize, arrayListAll.size()/pagesize+1), true);
			if (result == null) {
				handler.post(new dataHandler(5));
			} else {
				arrayList = Parse.pNearbyList(result);
				if (arrayList.size() == 0) {// 0条数据
					// Both an empty and a short page post 6, which appends them and turns
					// load-more off; only a full page posts 7.
					handler.post(new dataHandler(6));
				} else if (arrayList.size() < pagesize) {// 有数据但是不足一页
					handler.post(new dataHandler(6));
				}else {//有数据并且满一页
					handler.post(new dataHandler(7));
				}
			}
		}
	}

	/**
	 * Posted to the main-thread handler. Codes 0 to 4 serve refresh: the first page starts arrayListAll.
	 * Codes 5 to 7 serve load-more and add the next page to it.
	 */
	private class dataHandler implements Runnable {
		private int what;

		private dataHandler(int what) {
			this.what = what;
		}

		public void run() {
			switch (what) {
			case 0://loading
				dialog = new LoadingDialog(getActivity());
				dialog.show();
				// Load-more is turned off while a request runs; each later code sets it again,
				// except 1, which leaves it off.
				mPullDownView.setMore(false);
				break;
				
			case 1://failed
				dialog.cancel();
				Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
				
			case 2://nodata
				dialog.cancel();
				Toast.makeText(getActivity(), getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
				mPullDownView.setMore(false);
				arrayListAll.clear();
				arrayListAll.addAll(arrayList);
				adapter.notifyDataSetChanged(arrayListAll);
				break;
				
			case 3://data but cannot load more
				dialog.cancel();
				mPullDownView.setMore(false);
				arrayListAll.clear();
				arrayListAll.addAll(arrayList);
				adapter.notifyDataSetChanged(arrayListAll);
				break;
				
			case 4://data and can load more
				dialog.cancel();
				mPullDownView.setMore(true);
				arrayListAll.clear();
				arrayListAll.addAll(arrayList);
				adapter.notifyDataSetChanged(arrayListAll);
				break;
				
			case 5://load more failed
				dialog.cancel();
				// A failed load-more keeps arrayListAll unchanged and turns load-more back on so
				// the same next page can be requested again.
				mPullDownView.setMore(true);
				adapter.notifyDataSetChanged(arrayListAll);
				break;
				
			case 6://load more finished
				dialog.cancel();
				mPullDownView.setMore(false);
				arrayListAll.addAll(arrayList);
				adapter.notifyDataSetChanged(arrayListAll);
				break;
				
			case 7://load more
				dialog.cancel();
				mPullDownView.setMore(true);
				arrayListAll.addAll(arrayList);
				adapter.notifyDataSetChanged(arrayListAll);
				break;
			}
		}
	}
}
