/*
 * A two-level filter panel for classify, area or sort modes, whose behaviour is chosen by init.
 * The left list, filter_list01, holds parent rows and the right list, filter_list02, holds child
 * rows. Clicking a parent shows its cached children from childs, or starts a ClassifyTask or
 * AreaTask when none are cached. Tasks fetch over HTTP in the background, then fill the parent
 * list with totals (root load) or fill the child list, caching the result. Chosen ids and names,
 * and distance changes, go to the Bottom2Activity listener. init must run after the layout's child
 * views exist.
 */
package com.quavifen.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quavifen.activity.Bottom2Activity;
import com.quavifen.adapter.FilterAdapter;
import com.quavifen.adapter.FilterAreaAdapter;
import com.quavifen.adapter.FilterClassifyAdapter;
import com.quavifen.adapter.FilterSortAdapter;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.FilterClassifyBean;
import com.quavifen.bean.FilterSortBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.util.ArrayList;

public class FilterView extends LinearLayout {

	/**
	 * Mode values passed to init; each selects a branch in init and in both click handlers.
	 */
	public static final int FILTER_CLASSIFY = 1;
	public static final int FILTER_AREA = 2;
	public static final int FILTER_SORT = 3;

	private int filterType;
	private FilterAdapter filter_adapter01;
	private FilterAdapter filter_adapter02;
	private RadioGroup group;
	private View line, content01, content02;
	private ListView filter_list01;
	private ListView filter_list02;

	/**
	 * Child lists cached by parent id. A failed load stores null, so the next click on that parent
	 * sees a miss and fetches again.
	 */
	private SparseArray<ArrayList<?>> childs;
	/**
	 * True for a parent id while its task runs, so repeated clicks don't start duplicate loads;
	 * SparseBooleanArray.get returns false for ids never stored.
	 */
	private SparseBooleanArray child_loading;

	private DistanceView distance;
	private Bottom2Activity.OnFilterChangedListener listener;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Finds the child views and wires the listeners before setting filterType and listener,
	 * because the simulated clicks below run the list handlers, which read both fields.
	 */
	public void init(int filter, Bottom2Activity.OnFilterChangedListener onFilterChangedListener) {
		line = findViewById(R.id.line);
		content01 = findViewById(R.id.content01);
		content02 = findViewById(R.id.content02);
		group = (RadioGroup) findViewById(R.id.group);
		// The two tabs swap which content panel is visible; they only matter in area mode, since
		// the other modes hide the group.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.filter01:
					content01.setVisibility(View.VISIBLE);
					content02.setVisibility(View.GONE);
					break;
				case R.id.filter02: // 距离
					content01.setVisibility(View.GONE);
					content02.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// distance is assigned further down in init, before any touch can arrive, so reading it
		// here is fine.
		content02.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return distance.onTouchEvent(event);
			}
		});
		filter_list01 = (ListView) findViewById(R.id.filter_list01);
		filter_list01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getSelection returns the selected id, which is compared below with the clicked
				// parent's id, so tapping the already-selected parent skips a reload.
				int before = filter_adapter01.getSelection();
				switch (filterType) {
				case FILTER_CLASSIFY:
					FilterClassifyBean parent_classify = (FilterClassifyBean) filter_adapter01.getItem(position);
					filter_adapter01.setSelection(position, parent_classify.id);
					// Row 0 acts as the whole-level entry: the child list is emptied, its
					// selection is reset to -1, and the parent is reported at once.
					if (position == 0) {
						((FilterClassifyAdapter) filter_adapter02).notifyDataSetChanged(null, null);
						filter_adapter02.setSelection(-1, parent_classify.id);
						if (listener != null) {
							listener.onFilterChanged(filterType, parent_classify.id, parent_classify.name);
						}
					} else if (position != 0 && before != parent_classify.id) {
						// The bean renamed to group_area_all is the one from
						// FilterClassifyBean.copy, not the row's own bean, and it becomes the
						// header row of the child list.
						parent_classify = FilterClassifyBean.copy(parent_classify);
						parent_classify.name = getContext().getString(R.string.group_area_all);
						ArrayList<FilterClassifyBean> child_classify = (ArrayList<FilterClassifyBean>) childs
								.get(parent_classify.id);
						((FilterClassifyAdapter) filter_adapter02).notifyDataSetChanged(parent_classify, child_classify);
						// On a cache miss the child list first shows only the header, and a load
						// starts unless one for this id is still running.
						if (child_classify == null) {
							if (!child_loading.get(parent_classify.id)) {
								new ClassifyTask(parent_classify.id).execute();
							}
						}
					}
					break;
				case FILTER_AREA:
					CityBean parent_city = (CityBean) filter_adapter01.getItem(position);
					filter_adapter01.setSelection(position, parent_city.cityid);
					if (position == 0) {
						((FilterAreaAdapter) filter_adapter02).notifyDataSetChanged(null, null);
						filter_adapter02.setSelection(-1, parent_city.cityid);
						// Choosing the whole area drops any distance filter, so the two don't
						// apply together.
						distance.clearDistance();
						if (listener != null) {
							listener.onFilterChanged(filterType, parent_city.cityid, parent_city.name);
						}
					} else if (position != 0 && before != parent_city.cityid) {
						// Same flow as the classify branch, keyed by cityid instead of id.
						parent_city = CityBean.copy(parent_city);
						parent_city.name = getContext().getString(R.string.group_area_all);
						ArrayList<CityBean> child_city = (ArrayList<CityBean>) childs.get(parent_city.cityid);
						((FilterAreaAdapter) filter_adapter02).notifyDataSetChanged(parent_city, child_city);
						if (child_city == null) {
							if (!child_loading.get(parent_city.cityid)) {
								new AreaTask(parent_city.cityid).execute();
							}
						}
					}
					break;
				}
			}
		});
		filter_list02 = (ListView) findViewById(R.id.filter_list02);
		filter_list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (filterType) {
				case FILTER_CLASSIFY:
					FilterClassifyBean classify = (FilterClassifyBean) filter_adapter02.getItem(position);
					filter_adapter02.setSelection(position, classify.id);
					if (listener != null) {
						if (position == 0) {
							// Child row 0 is the header standing for the whole parent. Example:
							// with parent id 5 selected, tapping row 0 reports id 5 and the
							// parent's own name, not the header text.
							classify = (FilterClassifyBean) filter_adapter01.getItem(filter_adapter01.getCurrent());
						}
						listener.onFilterChanged(filterType, classify.id, classify.name);
					}
					break;
				case FILTER_AREA:
					CityBean city = (CityBean) filter_adapter02.getItem(position);
					filter_adapter02.setSelection(position, city.cityid);
					// Choosing a specific area also drops any distance filter.
					distance.clearDistance();
					if (listener != null) {
						if (position == 0) {
							city = (CityBean) filter_adapter01.getItem(filter_adapter01.getCurrent());
						}
						listener.onFilterChanged(filterType, city.cityid, city.name);
					}
					break;
				case FILTER_SORT:
					FilterSortBean sort = (FilterSortBean) filter_adapter02.getItem(position);
					filter_adapter02.setSelection(position, sort.id);
					if (listener != null) {
						listener.onFilterChanged(filterType, sort.id, sort.name);
					}
					break;
				}
			}
		});
		distance = (DistanceView) findViewById(R.id.distance);
		distance.setOnDistanceChangedListener(new DistanceView.OnDistanceChangedListener() {

			@Override
			public void onDistanceChanged(int distance) {
				if (listener != null) {
					listener.onDistanceChanged(distance);
				}
			}
		});
		// These two must be set before the performItemClick calls below, whose handlers switch on
		// filterType and report to listener.
		filterType = filter;
		listener = onFilterChangedListener;
		switch (filterType) {
		case FILTER_CLASSIFY:
			group.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			childs = new SparseArray<ArrayList<?>>();
			child_loading = new SparseBooleanArray();
			FilterClassifyBean classify = new FilterClassifyBean();
			classify.name = getContext().getString(R.string.group_classify);
			filter_adapter01 = new FilterClassifyAdapter(getContext(), classify, false);
			filter_list01.setAdapter(filter_adapter01);
			filter_adapter02 = new FilterClassifyAdapter(getContext(), null, true);
			filter_list02.setAdapter(filter_adapter02);
			// Simulates a tap on row 0 to set the first selection and send the initial filter to
			// the listener.
			filter_list01.performItemClick(null, 0, 0);
			// Loads the top level; ClassifyTask.onPostExecute treats id 0 as the top level.
			new ClassifyTask(classify.id).execute();
			break;
		case FILTER_AREA:
			group.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			childs = new SparseArray<ArrayList<?>>();
			child_loading = new SparseBooleanArray();
			// The app's current city is the root here; AreaTask recognises the root by comparing
			// its id with that city's cityid.
			CityBean city = App.getInstance().getCity();
			city = CityBean.copy(city);
			city.name = getContext().getString(R.string.group_area);
			filter_adapter01 = new FilterAreaAdapter(getContext(), city, false);
			filter_list01.setAdapter(filter_adapter01);
			filter_adapter02 = new FilterAreaAdapter(getContext(), null, true);
			filter_list02.setAdapter(filter_adapter02);
			filter_list01.performItemClick(null, 0, 0);
			new AreaTask(city.cityid).execute();
			break;
		case FILTER_SORT:
			group.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			// Pairs the two resource arrays by index; sort_name needs at least as many entries as
			// sort_id, or indexing throws.
			ArrayList<FilterSortBean> sort_list = new ArrayList<FilterSortBean>();
			int[] sort_id = getContext().getResources().getIntArray(R.array.sort_id);
			String[] sort_name = getContext().getResources().getStringArray(R.array.sort_name);
			FilterSortBean bean;
			for (int i = 0; i < sort_id.length; i++) {
				bean = new FilterSortBean();
				bean.id = sort_id[i];
				bean.name = sort_name[i];
				sort_list.add(bean);
			}
			filter_adapter02 = new FilterSortAdapter(getContext(), sort_list);
			filter_list02.setAdapter(filter_adapter02);
			// Selects the first sort option and reports it to the listener.
			filter_list02.performItemClick(null, 0, 0);
			break;
		}
		// Starts on the first tab, so content01 is shown and content02 hidden.
		group.check(R.id.filter01);
	}

	/**
	 * Marks an id as selected without a row position (-1); does nothing outside classify mode or
	 * before init.
	 */
	public void setClassify(int id) {
		if (filterType == FILTER_CLASSIFY && filter_adapter01 != null) {
			filter_adapter01.setSelection(-1, id);
		}
	}

	private class ClassifyTask extends AsyncTask<Object, Integer, ArrayList<FilterClassifyBean>> {

		private int id;

		private ClassifyTask(int id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// Only child loads (id > 0) are tracked; the top-level load is not.
			if (id > 0) {
				child_loading.append(id, true);
			}
		}

		@Override
		protected ArrayList<FilterClassifyBean> doInBackground(Object... params) {
			// Runs off the UI thread; the result may be null, which onPostExecute handles.
			return Parse.pShopClassifyList(HttpTookit.doGet(UrlAddr.shopClass(id, 0,
					App.getInstance().getCity().cityid), true));
		}

		@Override
		protected void onPostExecute(ArrayList<FilterClassifyBean> result) {
			if (result != null) {
				// Top level: each item's num is summed into row 0 of the parent list. Example:
				// counts 4, 0 and 7 make row 0 show 11.
				if (id == 0) {
					// id=0是第一层
					int count = 0;
					for (int i = 0; i < result.size(); i++) {
						count += result.get(i).num;
					}
					((FilterClassifyAdapter) filter_adapter01).getItem(0).num = count;
					((FilterClassifyAdapter) filter_adapter01).notifyDataSetChanged(result);
				} else if (id > 0) {
					// Shows the children only if their parent is still selected, since the user
					// may have moved on while loading; the result is cached below either way.
					if (filter_adapter01.getSelection() == id) {
						((FilterClassifyAdapter) filter_adapter02).notifyDataSetChanged(result);
					}
				}
			}
			// Caches even a null result and clears the loading flag, so a later click can retry.
			if (id > 0) {
				childs.append(id, result);
				child_loading.append(id, false);
			}
		}
	}

	private class AreaTask extends AsyncTask<Object, Integer, ArrayList<CityBean>> {

		private int id;

		private AreaTask(int id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The current city plays the role that id 0 plays in ClassifyTask: its load is not
			// tracked as a child load.
			if (id != App.getInstance().getCity().cityid) {
				child_loading.append(id, true);
			}
		}

		@Override
		protected ArrayList<CityBean> doInBackground(Object... params) {
			return Parse.parseCityList(HttpTookit.doGet(UrlAddr.getCity(id, null), true));
		}

		@Override
		protected void onPostExecute(ArrayList<CityBean> result) {
			if (result != null) {
				// Current city: the district counts are summed into row 0, as in ClassifyTask.
				if (id == App.getInstance().getCity().cityid) {
					// 当前城市：汇总各区数量
					int count = 0;
					for (int i = 0; i < result.size(); i++) {
						count += result.get(i).num;
					}
					((FilterAreaAdapter) filter_adapter01).getItem(0).num = count;
					((FilterAreaAdapter) filter_adapter01).notifyDataSetChanged(result);
				} else if (id != App.getInstance().getCity().cityid) {
					if (filter_adapter01.getSelection() == id) {
						((FilterAreaAdapter) filter_adapter02).notifyDataSetChanged(result);
					}
				}
			}
			// Children of any other city are cached and unmarked as loading, including a null
			// result.
			if (id != App.getInstance().getCity().cityid) {
				childs.append(id, result);
				child_loading.append(id, false);
			}
		}
	}
}
