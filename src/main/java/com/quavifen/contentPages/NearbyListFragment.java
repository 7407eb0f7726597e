/*
 * Shows nearby shops or goods as a paged pull-down list and, on the other face of a ViewFlipper,
 * as markers on a Baidu map. Each filter, refresh or load-more call cancels any running DataTask
 * and starts a new one. The task reads the shared fields mode, pageindex and the filter values to
 * build the request, then fills the adapter. It then rebuilds the map overlay from every adapter
 * item plus the user's own position. Tapping a marker shows a label view, and tapping the label
 * opens ShopDetailsActivity through the shared OnNameClickListener.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavifen.adapter.NearbyListAdapter;
import com.quavifen.bean.NearbyListBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.AnimationFactory;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.PullDownListView;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class NearbyListFragment extends Fragment implements
		PullDownListView.OnRefreshListioner {

	private static final int MODE_LOAD = 1;
	private static final int MODE_REFRESH = 2;
	/**
	 * Items asked for per page; a page with fewer items than this is taken as the last one.
	 */
	private static final int pagesize = 10;

	/**
	 * Set just before each task starts and read by all three DataTask callbacks. MODE_REFRESH
	 * refetches page 1 and replaces the list; MODE_LOAD fetches the next page and appends it.
	 */
	private int mode;
	private int classid, cityid, order, type, distance;
	private String title;
	private NearbyListAdapter adapter;
	private DataTask task;
	/**
	 * Number of pages now in the adapter. 0 means the list is being rebuilt from scratch, which
	 * onPreExecute treats as a first load.
	 */
	private int pageindex;
	
	private Activity mActivity;
	private PullDownListView mPullDownListView;
	private ListView mListView;
	private LoadingDialog dialog;
	private ViewFlipper viewFlipper;
	private View view;
	private MapView mMapView;
	/**
	 * Replaced after every finished load; tap handling reads it through getItem.
	 */
	private NearbyOverlay overlay;
	private TextView name_shop;
	private TextView name_good;
	private TextView location;
	/**
	 * One listener shared by both label views; its id is the target shop, and "-1" means the label
	 * leads nowhere.
	 */
	private OnNameClickListener onNameClickListener;
	/**
	 * Reused for every label placement; only its point is changed per tap.
	 */
	private MapView.LayoutParams params;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated hierarchy is kept in a field, so a later onCreateView returns the same
		// views and map instead of building them again.
		if (view == null) {
			view = inflater.inflate(R.layout.nearby_list, null);
			viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
			mPullDownListView = (PullDownListView) view.findViewById(R.id.list);
			mPullDownListView.setRefreshListioner(this);
			mListView = mPullDownListView.mListView;

			adapter = new NearbyListAdapter(mActivity);
			mListView.setAdapter(adapter);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(mActivity,
									ShopDetailsActivity.class);
							// List positions run one ahead of adapter indices here, so position 1
							// opens adapter item 0.
							intent.putExtra("id", adapter.getItem(position - 1).id + "");
							startActivity(intent);
						}
					});

			mMapView = (MapView) view.findViewById(R.id.map);
			mMapView.setBuiltInZoomControls(true);
			mMapView.getController().enableClick(true);
			mMapView.getController().setZoom(14);
			// GeoPoint takes integer microdegrees, so a latitude of 31.2 becomes 31200000.
			mMapView.getController().setCenter(
					new GeoPoint((int) (App.getInstance().lat * 1e6),
							(int) (App.getInstance().lng * 1e6)));

			// Created now so that onPostExecute has an overlay to clear on the very first load.
			overlay = new NearbyOverlay(getResources().getDrawable(R.drawable.map_icon_shop), mMapView);
			onNameClickListener = new OnNameClickListener("-1");

			name_shop = new TextView(getActivity());
			name_shop.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.more_arrow), null);
			name_shop.setGravity(Gravity.CENTER_VERTICAL);
			name_shop.setTextColor(Color.BLACK);
			name_shop.setBackgroundResource(R.drawable.map_box);
			name_shop.setOnClickListener(onNameClickListener);

			name_good = new TextView(getActivity());
			name_good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bag_icon), null, null, null);
			name_good.setGravity(Gravity.CENTER_VERTICAL);
			name_good.setTextColor(Color.BLACK);
			name_good.setBackgroundResource(R.drawable.map_box);
			name_good.setOnClickListener(onNameClickListener);
			
			// bottom-center aligned, 32px above the point
			params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0, -32, 81);
			
			location = (TextView)view.findViewById(R.id.location);
			// Stores the location TextView on the App instance.
			App.getInstance().location = location;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Child 1 of the flipper is the map face; the map is only made visible while that face is
		// showing.
		if (viewFlipper.getDisplayedChild() == 1) {
			mMapView.setVisibility(View.VISIBLE);
		} else {
			mMapView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		mMapView.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
		mMapView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.destroy();
		mMapView.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mMapView.setVisibility(View.GONE);
	}

	// 刷新操作
	@Override
	public void onRefresh() {
		// Cancelling the old task keeps its result out of the list, because a cancelled AsyncTask
		// does not run onPostExecute.
		if (task != null) {
			task.cancel(true);
		}
		mode = MODE_REFRESH;
		task = new DataTask();
		task.execute();
	}

	// 加载更多操作
	@Override
	public void onLoadMore() {
		if (task != null) {
			task.cancel(true);
		}
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	/**
	 * Changes the type and uses the key as the title, keeping the other filters. Resetting
	 * pageindex with MODE_LOAD makes the task clear the list and fetch page 1.
	 */
	public void ChangeKey(int type, String key) {
		if (task != null) {
			task.cancel(true);
		}
		this.type = type;
		title = key;
		pageindex = 0;
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	public void ChangeClassify(int classid) {
		if (task != null) {
			task.cancel(true);
		}
		this.classid = classid;
		title = "";
		pageindex = 0;
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	public void ChangeArea(int cityid) {
		if (task != null) {
			task.cancel(true);
		}
		this.cityid = cityid;
		// Picking an area resets distance to -1, while ChangeDistance leaves cityid as it was.
		distance = -1;
		title = "";
		pageindex = 0;
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	public void ChangeDistance(int distance) {
		if (task != null) {
			task.cancel(true);
		}
		this.distance = distance;
		title = "";
		pageindex = 0;
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	public void ChangeSort(int order) {
		if (task != null) {
			task.cancel(true);
		}
		this.order = order;
		title = "";
		pageindex = 0;
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	/**
	 * Replaces every filter at once, with distance reset to -1, and restarts from page 1.
	 */
	public void ChangeAll(int classify, int area, int sort, int type,
			String title) {
		if (task != null) {
			task.cancel(true);
		}
		this.classid = classify;
		this.cityid = area;
		this.order = sort;
		this.distance = -1;
		this.type = type;
		this.title = title;
		pageindex = 0;
		mode = MODE_LOAD;
		task = new DataTask();
		task.execute();
	}

	public void flipTransition() {
		// Face 0 is the list, so this flips to the map and shows it; otherwise it flips back and
		// hides the map.
		if (viewFlipper.getDisplayedChild() == 0) {
			AnimationFactory.flipTransition(viewFlipper,
					AnimationFactory.FlipDirection.LEFT_RIGHT);
			mMapView.setVisibility(View.VISIBLE);
		} else {
			AnimationFactory.flipTransition(viewFlipper,
					AnimationFactory.FlipDirection.RIGHT_LEFT);
			mMapView.setVisibility(View.GONE);
		}
	}

	// 内部类
	private class DataTask extends
			AsyncTask<Object, Integer, ArrayList<NearbyListBean>> {
		@Override
		protected void onPreExecute() {
			// Closes any dialog left open by a task that was cancelled before it finished.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// Only a fresh first load empties the list, turns off load-more and shows the dialog.
			// A refresh or a next-page load keeps the current items on screen.
			if (mode == MODE_LOAD && pageindex == 0) {
				mPullDownListView.setMore(false);
				adapter.newPage(null);
				dialog = new LoadingDialog(mActivity);
				dialog.show();
			}
		}

		@Override
		protected ArrayList<NearbyListBean> doInBackground(Object... params) {
			// A refresh always asks for page 1; a load asks for pageindex + 1, so after two loaded
			// pages it asks for page 3.
			return Parse.pNearbyList(HttpTookit.doGet(UrlAddr.shopList2(classid, cityid, order, type, title, distance, 
					App.getInstance().lng, App.getInstance().lat, pagesize, (mode == MODE_REFRESH ? 1 : pageindex + 1)), true));
		}

		@Override
		protected void onPostExecute(ArrayList<NearbyListBean> result) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}

			// A null result means the fetch or parse failed. The list is left as it was and only a
			// toast is shown, but the pull view is still told the operation finished.
			if (mode == MODE_LOAD) {
				if (result != null) {
					adapter.addPage(result);
					pageindex++;
					// With a page size of 10, a result of 7 items turns load-more off, and a full
					// 10 keeps it on.
					if (result.size() < pagesize) {
						mPullDownListView.setMore(false);
					} else {
						mPullDownListView.setMore(true);
					}
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.failed_loading),
							Toast.LENGTH_SHORT).show();
				}
				mPullDownListView.onLoadMoreComplete();
			} else {
				if (result != null) {
					adapter.newPage(result);
					pageindex = 1;
					if (result.size() < pagesize) {
						mPullDownListView.setMore(false);
					} else {
						mPullDownListView.setMore(true);
					}
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.failed_refresh),
							Toast.LENGTH_SHORT).show();
				}
				mPullDownListView.onRefreshComplete();
			}

			// The overlay and both labels are rebuilt from scratch after each load, using the shop
			// icon when type is 1 and the goods icon otherwise.
			overlay.removeAll();
			mMapView.getOverlays().clear();
			mMapView.removeView(name_shop);
			mMapView.removeView(name_good);
			if(type == 1){
				overlay = new NearbyOverlay(getResources().getDrawable(R.drawable.map_icon_shop), mMapView);
			} else {
				overlay = new NearbyOverlay(getResources().getDrawable(R.drawable.map_icon_good), mMapView);
			}
			// Markers are added in adapter order, so marker index i matches adapter item i in
			// onTap.
			for (int i = 0; i < adapter.getCount(); i++) {
				int latE6 = (int) (adapter.getItem(i).lat * 1e6);
				int lngE6 = (int) (adapter.getItem(i).lng * 1e6);
				GeoPoint pt = new GeoPoint(latE6, lngE6);
				overlay.addItem(new OverlayItem(pt, "", ""));
			}
			int latE6 = (int) (App.getInstance().lat * 1e6);
			int lngE6 = (int) (App.getInstance().lng * 1e6);
			GeoPoint pt = new GeoPoint(latE6, lngE6);
			// The user's own position is added after every list item, so its index equals
			// adapter.getCount(). onTap then falls into its else branch for it.
			OverlayItem myposition = new OverlayItem(pt, "", "");
			myposition.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
			overlay.addItem(myposition);
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
		}
	}
	
	private class NearbyOverlay extends ItemizedOverlay<OverlayItem>{
		public NearbyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// Indices inside the adapter range are list items and show either the shop name or the
			// goods count; any other index is the own-position marker.
			if(index > -1 && index < adapter.getCount()){
				if(type == 1){
					onNameClickListener.setId(adapter.getItem(index).id + "");
					name_shop.setText(adapter.getItem(index).name);
					params.point = getItem(index).getPoint();
					mMapView.addView(name_shop, params);
				} else {
					onNameClickListener.setId(adapter.getItem(index).id + "");
					name_good.setText(adapter.getItem(index).goodsCount + getResources().getString(R.string.geshop));
					params.point = getItem(index).getPoint();
					mMapView.addView(name_good, params);
				}
			} else {
				// Setting the id to "-1" makes clicks on the "my location" label do nothing.
				onNameClickListener.setId("-1");
				name_shop.setText(getResources().getString(R.string.mylocation));
				params.point = getItem(index).getPoint();
				mMapView.addView(name_shop, params);
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// A tap anywhere on the map hides both labels. Returning false leaves the tap to the
			// map's other handling.
			mMapView.removeView(name_shop);
			mMapView.removeView(name_good);
			return false;
		}
	}
	
	/**
	 * Holds the id of the item whose label was tapped last, set by onTap before the label is
	 * shown.
	 */
	private class OnNameClickListener implements View.OnClickListener {
		private String id;

		public OnNameClickListener(String id) {
			this.id = id;
		}
		
		@Override
		public void onClick(View v) {
			// For a real id, both labels are removed before the details page opens.
			if(!id.equals("-1")){
				mMapView.removeView(name_shop);
				mMapView.removeView(name_good);
				Intent intent = new Intent(mActivity, ShopDetailsActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
		
		public void setId(String id){
			this.id = id;
		}
	}

}
