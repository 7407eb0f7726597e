/*
 * Nearby-shop list screen that drives a NearbyListFragment from a search bar and three filter
 * tabs. The search type is chosen in a popup: shop sets tag 1 and goods sets tag 2. Tapping the
 * classify, area or sort tab shows that tab's FilterView in the filter_view panel. A filter pick
 * stores its value as the tab's tag, clears the keyword and tells the fragment. The launching
 * intent's "action" extra can seed the keyword or the category. The first onResume sends all
 * current tags and the keyword to the fragment in one ChangeAll call.
 */
package com.quavifen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavifen.contentPages.NearbyListFragment;
import com.quavifen.widget.FilterView;
import com.quavifen.ytsl.R;

public class Bottom2Activity extends FragmentActivity implements
		OnClickListener, OnTouchListener, OnCheckedChangeListener {
	/**
	 * Values of the intent's "action" extra; a missing extra reads as -1 and matches neither.
	 */
	public static final int ACTION_KEYWORDS = 1, ACTION_CLASSIFY = 2;

	private NearbyListFragment fragment;

	private PopupWindow popupWindow;
	private RadioButton classify, area, sort;
	private CheckBox searchType, map;
	private Button searchBtn;
	private EditText searchEt;
	private RadioGroup group;
	private LinearLayout filter_view;
	private View searchView, typeView, shop, goods;
	private TextView title;
	private FilterView filter01, filter02, filter03;
	private OnFilterChangedListener filterChangedListener;
	/**
	 * Makes the full ChangeAll query in onResume run only once, on the first resume.
	 */
	private boolean alreadyLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		int action = getIntent().getIntExtra("action", -1);

		findViewById(R.id.imgTitle).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.fujingshanjia));
		findViewById(R.id.city).setVisibility(View.GONE);
		map = (CheckBox) findViewById(R.id.map);
		map.setVisibility(View.VISIBLE);
		map.setOnCheckedChangeListener(this);
		findViewById(R.id.search).setOnClickListener(this);

		searchView = findViewById(R.id.searchView);
		searchType = (CheckBox) findViewById(R.id.searchType);
		searchType.setOnCheckedChangeListener(this);
		searchEt = (EditText) findViewById(R.id.searchEt);

		searchType.setText(getResources().getString(R.string.anshanjia));
		// Each search reads this tag with Integer.parseInt(getTag().toString()), so it must always
		// hold 1 or 2.
		searchType.setTag(1);
		
		if(action == ACTION_KEYWORDS){
			searchEt.setText(getIntent().getStringExtra("keywords"));
		}

		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);

		// The popup offers the shop and goods choices for searchType.
		typeView = getLayoutInflater().inflate(R.layout.popup, null);
		shop = (TextView) typeView.findViewById(R.id.shop);
		shop.setOnClickListener(this);
		goods = (TextView) typeView.findViewById(R.id.goods);
		goods.setOnClickListener(this);
		popupWindow = new PopupWindow(typeView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Unchecking on dismiss lets the next check of searchType open the popup again.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				searchType.setChecked(false);
			}
		});

		group = (RadioGroup) findViewById(R.id.filter_group);
		// filter_view and the three FilterViews are assigned later in onCreate; this listener only
		// runs after the tabs are touched. clearCheck reports -1, which empties and hides the
		// panel.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.classify:
					filter_view.removeAllViews();
					filter_view.addView(filter01);
					break;
				case R.id.area:
					filter_view.removeAllViews();
					filter_view.addView(filter02);
					break;
				case R.id.sort:
					filter_view.removeAllViews();
					filter_view.addView(filter03);
					break;
				case -1:
					filter_view.removeAllViews();
					break;
				}
				filter_view.setVisibility(checkedId == -1 ? View.GONE
						: View.VISIBLE);
			}
		});
		classify = (RadioButton) findViewById(R.id.classify);
		// Tab toggling is done by hand in onTouch, so tapping an open tab closes it.
		classify.setOnTouchListener(this);
		area = (RadioButton) findViewById(R.id.area);
		area.setOnTouchListener(this);
		sort = (RadioButton) findViewById(R.id.sort);
		sort.setOnTouchListener(this);

		filter_view = (LinearLayout) findViewById(R.id.filter_view);
		filter_view.setOnClickListener(this);

		// The type numbers match the init calls below: 1 for classify, 2 for area, 3 for sort.
		// Each case stores the picked value as the tab's tag and tells the fragment. Clearing the
		// check then closes the panel.
		filterChangedListener = new OnFilterChangedListener() {

			public void onFilterChanged(int type, int value, String result) {
				switch (type) {
				case 2:
					area.setText(result);
					area.setTag(value);
					if (fragment != null) {
						searchEt.setText("");
						fragment.ChangeArea(value);
					}
					break;
				case 1:
					classify.setText(result);
					classify.setTag(value);
					if (fragment != null) {
						searchEt.setText("");
						fragment.ChangeClassify(value);
					}
					break;
				case 3:
					sort.setText(result);
					sort.setTag(value);
					if (fragment != null) {
						searchEt.setText("");
						fragment.ChangeSort(value);
					}
					break;
				}
				group.clearCheck();
			}

			public void onDistanceChanged(int distance) {
				searchEt.setText("");
				if (fragment != null) {
					fragment.ChangeDistance(distance);
				}
				group.clearCheck();
			}
		};

		filter01 = (FilterView) getLayoutInflater().inflate(R.layout.filter,
				null);
		filter01.init(1, filterChangedListener);
		// Example: action 2 with name and id extras labels the tab, stores the id (or -1) as its
		// tag and preselects it in filter01.
		if (action == ACTION_CLASSIFY) {
			classify.setText(getIntent().getStringExtra("name"));
			classify.setTag(getIntent().getIntExtra("id", -1));
			filter01.setClassify(Integer.parseInt(classify.getTag().toString()));
		}
		filter02 = (FilterView) getLayoutInflater().inflate(R.layout.filter,
				null);
		filter02.init(2, filterChangedListener);
		filter03 = (FilterView) getLayoutInflater().inflate(R.layout.filter,
				null);
		filter03.init(3, filterChangedListener);

		// Added after all views exist so that its first ChangeAll in onResume can read every tag.
		fragment = new NearbyListFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragmentcontent, fragment);
		ft.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Toggles the search bar between shown and gone.
			if (!searchView.isShown()) {
				searchView.setVisibility(View.VISIBLE);
			} else {
				searchView.setVisibility(View.GONE);
			}
			break;
		case R.id.searchBtn:
			fragment.ChangeKey(Integer.parseInt(searchType.getTag().toString()), searchEt.getText().toString());
			break;
		// A tap on the panel around the filter closes it.
		case R.id.filter_view:
			group.clearCheck();
			break;
		case R.id.shop:
			searchType.setText(getResources().getString(R.string.anshanjia));
			searchType.setTag(1);
			popupWindow.dismiss();
			searchType.setChecked(false);
			break;
		case R.id.goods:
			searchType.setText(getResources().getString(R.string.anshanping));
			searchType.setTag(2);
			popupWindow.dismiss();
			searchType.setChecked(false);
			break;
		}
	}

	/**
	 * Consuming ACTION_DOWN keeps the RadioButton's own click from toggling it a second time;
	 * other actions return false.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.classify:
				if (classify.isChecked()) {
					group.clearCheck();
				} else {
					group.check(R.id.classify);
				}
				break;
			case R.id.area:
				if (area.isChecked()) {
					group.clearCheck();
				} else {
					group.check(R.id.area);
				}
				break;
			case R.id.sort:
				if (sort.isChecked()) {
					group.clearCheck();
				} else {
					group.check(R.id.sort);
				}
				break;
			}
			result = true;
			break;
		}
		return result;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.searchType:
			if (isChecked) {
				popupWindow.showAsDropDown(searchType);
			}
			break;
		case R.id.map:
			// Closes any open filter panel before the fragment flips its view.
			if (group.getCheckedRadioButtonId() != -1) {
				group.clearCheck();
			}
			fragment.flipTransition();
		}
	}

	/**
	 * type is 1, 2 or 3 as given to FilterView.init; value becomes the tab tag and result its
	 * label.
	 */
	public interface OnFilterChangedListener {
		public void onFilterChanged(int type, int value, String result);

		public void onDistanceChanged(int distance);
	}

	/**
	 * Lets the keyword search be re-applied from the current intent: it resets the type to shop
	 * (tag 1) and runs the search. The label here is a literal string, not the string resource
	 * used in onCreate.
	 */
	public void ChangeKey() {
		searchType.setText("按商家");
		searchType.setTag(1);
		searchEt.setText(getIntent().getStringExtra("keywords"));
		if(fragment != null){
			fragment.ChangeKey(1, searchEt.getText().toString());
		}
	}
	
	/**
	 * Re-reads the "name" and "id" extras like the ACTION_CLASSIFY branch of onCreate, and also
	 * tells the fragment.
	 */
	public void ChangeClassify() {
		classify.setText(getIntent().getStringExtra("name"));
		classify.setTag(getIntent().getIntExtra("id", -1));
		filter01.setClassify(Integer.parseInt(classify.getTag().toString()));
		if(fragment != null){
			fragment.ChangeClassify(Integer.parseInt(classify.getTag().toString()));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (getSupportFragmentManager().getBackStackEntryCount() > 0))
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	protected void onResume(){
		super.onResume();
		if(!alreadyLoad){
			alreadyLoad = true;
			// All four tags must print as integers or parseInt throws NumberFormatException. Only
			// searchType, and classify under ACTION_CLASSIFY, get one in this class.
			fragment.ChangeAll(Integer.parseInt(classify.getTag().toString()), Integer.parseInt(area.getTag().toString()), Integer.parseInt(sort.getTag().toString()), Integer.parseInt(searchType.getTag().toString()), searchEt.getText().toString());
		}
	}
	
	protected void onPause(){
		super.onPause();
		// Closes any open filter panel so it is not left showing when the screen returns.
		if (group.getCheckedRadioButtonId() != -1) {
			group.clearCheck();
		}
	}
}
