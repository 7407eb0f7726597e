/*
 * Shows a paged article list that loads more items as the user scrolls. Each worker thread fetches
 * page currentPage of pageSize items and reports to the main-thread handler. Message 1 attaches
 * the footer and adapter and shows a dialog for the first page, and message 2 shows the footer's
 * loading row for later pages. Messages 3 and 4 report first-page and later-page failures, and
 * message 5 appends a page. loading_flag keeps only one fetch running at a time, and finish_flag
 * stops further loads once a short page arrives. Tapping a row opens ArticleDetailActivity with
 * that article's id and pic.
 */
package com.quavifen.contentPages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavifen.adapter.ArticleListAdapter;
import com.quavifen.bean.ArticleListBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class ArticleListFragment extends Fragment implements View.OnClickListener
{
	private ListView mListView;

	private ArticleListAdapter adapter;

	/**
	 * Holds every page loaded so far and is the list given to the adapter, so row positions index
	 * it directly.
	 */
	private ArrayList<ArticleListBean> arrayList = new ArrayList<ArticleListBean>();

	/**
	 * The latest page, set on the worker thread and appended by the handler in case 5.
	 */
	private ArrayList<ArticleListBean> arrayListNew;

	private LoadingDialog dialog;

	private static final int pageSize = 10;

	/**
	 * Zero-based page index that grows only on success, so a failed page is requested again with
	 * the same index.
	 */
	private int currentPage = 0;

	private LinearLayout loading_layout;

	private LinearLayout loading_item;

	private LinearLayout error_item;

	private View view;

	/**
	 * True while a fetch is running; it starts true because initView launches the first fetch
	 * itself.
	 */
	private boolean loading_flag = true;

	private boolean finish_flag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept and reused, so initView and its first fetch run only once per
		// fragment instance.
		if (view == null)
		{
			view = inflater.inflate(R.layout.article_list, null);
			initView();
		}
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView()
	{
		view.findViewById(R.id.back).setOnClickListener(this);

		mListView = (ListView) view.findViewById(R.id.list);

		adapter = new ArticleListAdapter(getActivity(), arrayList);

		loading_flag = true;

		// The footer holds a loading row and an error row, and the handler shows only one of them
		// at a time.
		loading_layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_load_item, null);
		loading_item = (LinearLayout) loading_layout.findViewById(R.id.loading);
		error_item = (LinearLayout) loading_layout.findViewById(R.id.error);
		// Retries the page that failed, since currentPage did not advance.
		error_item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loading_flag = true;
				new thread().start();
			}
		});
		new thread().start();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
				intent.putExtra("id", arrayList.get(position).id);
				intent.putExtra("pic", arrayList.get(position).pic);
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

				// This holds when the last row, counting the footer, is visible; e.g. 10 articles
				// plus the footer give totalItemCount 11. The flags stop repeated scroll callbacks
				// from starting duplicate fetches.
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{

					if (!loading_flag && !finish_flag)
					{
						loading_flag = true;
						new thread().start();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	private class thread extends Thread
	{
		public void run()
		{
			// The first page uses a full-screen dialog; later pages use the footer's loading row.
			if (currentPage == 0)
				handler.sendEmptyMessage(1);
			else
				handler.sendEmptyMessage(2);
			String json = HttpTookit.doGet(UrlAddr.articleList(3, "", pageSize, currentPage), true);
			arrayListNew = Parse.pArticleList(json);
			if (arrayListNew == null)
			{
				if (currentPage == 0)
					handler.sendEmptyMessage(3);
				else
					handler.sendEmptyMessage(4);
			} else
				handler.sendEmptyMessage(5);
		}
	};

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// The footer is added once, before the adapter, as older Android versions require. It
				// is not selectable, so tapping it opens no article.
				if (mListView.getFooterViewsCount() <= 0)
				{
					mListView.addFooterView(loading_layout, null, false);
					mListView.setAdapter(adapter);
				}
				dialog = new LoadingDialog(getActivity());
				dialog.show();
				break;
			case 2:
				loading_item.setVisibility(View.VISIBLE);
				error_item.setVisibility(View.GONE);
				break;
			case 3:// 首页加载失败时隐藏列表
				// The dialog exists here because case 1 ran for this first-page fetch.
				dialog.cancel();
				mListView.setVisibility(View.GONE);
				loading_flag = false;
				break;
			case 4:
				loading_item.setVisibility(View.GONE);
				error_item.setVisibility(View.VISIBLE);
				loading_flag = false;
				break;
			case 5:
				dialog.cancel();
				// Example: page 0 returns 10 items, so currentPage becomes 1 and the next scroll
				// requests page 1. If that returns 4 items (fewer than 10), the footer is removed
				// and finish_flag ends loading.
				currentPage++;
				loading_flag = false;
				arrayList.addAll(arrayListNew);
				adapter.notifyDataSetChanged(arrayList);
				if (arrayListNew.size() < pageSize)
				{
					if (mListView.getFooterViewsCount() > 0)
					{
						mListView.removeFooterView(loading_layout);
					}
					finish_flag = true;
				}
				mListView.setVisibility(View.VISIBLE);
				// Puts the footer back into its loading state in case an earlier failure left the
				// error row showing.
				loading_item.setVisibility(View.VISIBLE);
				error_item.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
