/*
 * Lets the user pick a city from a server list, with row 0 of the list reserved for the city found
 * by location lookup. onCreate reserves that row, adds a letter-overlay window, then starts
 * DataThread and LocateThread. DataThread loads, sorts and indexes the list, and LocateThread
 * fills row 0. Both write the shared cities list under its lock and post DataHandler codes to the
 * main thread, which switch between the loading, error, empty and data views or refresh the
 * adapter. Typing filters the rows, the letter bar jumps to a section, and picking a city stores
 * it, reports it to the server and returns to MainActivity.
 */
package com.quavifen.ytsl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.CityAdapter;
import com.quavifen.bean.CityBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LetterView;
import com.quavifen.widget.LetterView.OnLetterChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CityActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnLetterChangeListener, TextWatcher, Runnable
{
	/**
	 * Milliseconds the letter overlay stays visible after the last letter change before run()
	 * hides it.
	 */
	private static final long DELAY = 1500;

	private TextView title;
	private ImageButton back;

	private InputMethodManager imm;

	private View loading;
	private View error;
	private View data;
	private View nodata;

	private EditText keyword;

	// The locating and loading threads change cities too, so every use holds its lock.
	private ArrayList<CityBean> cities;
	private CityAdapter adapter;
	private ListView list;

	private LetterView letter;
	private WindowManager manager;
	private TextView overlay;

	/**
	 * Maps each section letter to the first list position of its cities; only a successful
	 * DataThread builds it, so it is null until then.
	 */
	private HashMap<String, Integer> section;
	private Handler handler = new Handler();

	private int current_id;
	private String current_city;

	public String citys = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);

		title = (TextView) this.findViewById(R.id.title);
		back = (ImageButton) this.findViewById(R.id.back);

		// Without an "id" extra current_id is 0, so in Go any picked city whose id is not 0 counts
		// as a change.
		current_id = this.getIntent().getIntExtra("id", 0);
		current_city = this.getIntent().getStringExtra("city");

		if (current_id > 0 && current_city != null)
		{
			title.setText(String.format(getString(R.string.city_title02),
					current_city));
			back.setVisibility(View.VISIBLE);
		}
		else
		{
			title.setText(getString(R.string.city_title01));
			back.setVisibility(View.GONE);

		}

		back.setOnClickListener(this);

		loading = this.findViewById(R.id.loading);
		nodata = this.findViewById(R.id.nodata);
		error = this.findViewById(R.id.error);
		data = this.findViewById(R.id.data);

		error.setOnClickListener(this);

		keyword = (EditText) this.findViewById(R.id.keyword);
		keyword.addTextChangedListener(this);

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		cities = new ArrayList<CityBean>();
		// Reserves row 0 for the located city before any data arrives; null there means no
		// location yet, and tapping it starts a new lookup.
		cities.add(null);

		list = (ListView) this.findViewById(R.id.list);
		adapter = new CityAdapter(this, cities);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		letter = (LetterView) this.findViewById(R.id.letter);
		letter.setOnLetterChangeListener(this);

		manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.GONE);
		// The overlay is a separate window that takes neither focus nor touches, so the letter bar
		// and list below keep receiving input while it shows.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		// Paired with removeView in onDestroy; without it the window would outlive the activity.
		manager.addView(overlay, params);

		new DataThread().start();
		new LocateThread().start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Hides the soft keyboard so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(keyword.getApplicationWindowToken(), 0);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		manager.removeView(overlay);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		case R.id.error:
			// Retries the list download; the error view only shows after a failed download, when
			// nothing was added to cities.
			new DataThread().start();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		CityBean bean = (CityBean) adapter.getItem(position);

		// Row 0 values: null starts a lookup, cityid -1 means a lookup is running, cityid 0 means
		// the located name matched no listed city, and anything else is a real city. Example: a
		// lookup that got a name but an empty match list leaves a bean with cityid 0, so a tap
		// only shows the city_none toast.
		if (position == 0)
		{
			if (bean == null)
			{
				new LocateThread().start();
			}
			else if (bean != null && bean.cityid == -1)
			{
				Toast.makeText(CityActivity.this, R.string.locating,
						Toast.LENGTH_SHORT).show();
			}
			else if (bean != null && bean.cityid == 0)
			{
				Toast.makeText(CityActivity.this, R.string.city_none,
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Go(bean);
			}
		}
		else
		{
			Go(bean);
		}
	}

	@Override
	public void onLetterChange(String letter)
	{
		// Letters with no cities have no entry, so touching them changes nothing.
		if (section.get(letter) != null)
		{
			list.setSelection(section.get(letter));

			overlay.setText(letter);
			overlay.setVisibility(View.VISIBLE);

			// Removing the pending hide first restarts the 1500 ms timer, so sliding across
			// letters keeps the overlay up until 1.5 s after the last change.
			handler.removeCallbacks(this);
			handler.postDelayed(this, DELAY);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Row 0 always stays. The other rows are the cities whose name or abc contains the typed
		// text, so an empty box shows them all. cities itself stays whole.
		String key = s.toString().toLowerCase();
		ArrayList<CityBean> found = new ArrayList<CityBean>();
		synchronized (cities)
		{
			for (int i = 0; i < cities.size(); i++)
			{
				CityBean city = cities.get(i);
				// i == 0 is tested first, so a null row 0 is never dereferenced. Example: key "be"
				// matches an abc of "Beijing" because both sides are lowercased there.
				if (i == 0 || city.name.contains(key)
						|| city.abc.toLowerCase().contains(key))
				{
					found.add(city);
				}
			}
		}
		adapter.notifyDataSetChanged(found);
	}

	@Override
	public void run()
	{
		// Posted by onLetterChange through handler to hide the letter overlay.
		overlay.setVisibility(View.GONE);
	}

	/**
	 * Position -1 returns the "-1" sentinel, which never equals a real section. This makes index 0
	 * always start a section, keyed by LetterView.letters[0].
	 */
	private String getSection(int position)
	{
		if (position < 0)
		{
			return "-1";
		}
		else if (position == 0)
		{
			return LetterView.letters[0];
		}

		// For other positions the section is whatever LetterView.getSection makes of that city's
		// abc.
		return LetterView.getSection(cities.get(position).abc);
	}

	private void Go(CityBean bean)
	{
		// The choice is always saved to App, even when it equals the current city.
		App.getInstance().setCity(bean);
		// Only a different city is reported to the server and reopens MainActivity, with
		// FLAG_ACTIVITY_CLEAR_TOP clearing activities above an existing one; either way this
		// screen finishes.
		if (current_id != bean.cityid)
		{
			new PushThread(bean.cityid).start();
			Intent intent = new Intent(CityActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		CityActivity.this.finish();

	}

	/**
	 * Sends the device id, the chosen area id and the device model to the server in the
	 * background; the response is not read.
	 */
	private class PushThread extends Thread
	{
		private int areaid;

		private PushThread(int areaid)
		{
			this.areaid = areaid;
		}

		@Override
		public void run()
		{
			HttpTookit.doGet(
					UrlAddr.pushUser(App.getInstance().getDeviceId_2(), areaid,
							Build.MODEL), true);
		}
	}

	/**
	 * Marks row 0 as locating with a cityid -1 bean, asks the location service for a city name,
	 * strips the R.string.shi text and looks the name up in the city list. Row 0 then becomes the
	 * first match, a cityid 0 bean holding the name when the lookup returns an empty list, or null
	 * when either request fails.
	 */
	private class LocateThread extends Thread
	{

		@Override
		public void run()
		{
			CityBean locate = null;

			CityBean bean = new CityBean();
			bean.cityid = -1;
			synchronized (cities)
			{
				cities.set(0, bean);
			}
			// Refreshes the list so row 0 shows the locating state while the requests run.
			handler.post(new DataHandler(5));

			String cityName = Parse.ParseLocation(HttpTookit.doGet(
					UrlAddr.GetLocation(), false));
			citys = App.msg;
			if (cityName != null)
			{
				handler.post(new DataHandler(6));
				// replaceAll takes the resource string as a regular expression and drops every
				// match before the name is looked up.
				cityName = cityName.replaceAll(
						CityActivity.this.getResources().getString(R.string.shi),
						"");
				ArrayList<CityBean> beans = Parse.parseCityList(HttpTookit.doGet(
						UrlAddr.getCity(0, cityName), true));

				if (beans != null && beans.size() > 0)
				{
					locate = beans.get(0);

				}
				else if (beans != null && beans.size() == 0)
				{
					locate = new CityBean();
					locate.cityid = 0;
					locate.name = cityName;
				}
			}
			synchronized (cities)
			{
				cities.set(0, locate);
			}
			handler.post(new DataHandler(5));
		}
	}

	/**
	 * Shows the loading view, downloads and parses the full city list, appends it after row 0 and
	 * rebuilds section. A null result shows the error view, an empty list the no-data view, and
	 * any other result the data view.
	 */
	private class DataThread extends Thread
	{
		@Override
		public void run()
		{
			handler.post(new DataHandler(1));

			ArrayList<CityBean> tuan_cities = Parse.parseCityList(HttpTookit.doGet(
					UrlAddr.getCity(0, null), true));

			if (tuan_cities != null)
			{
				// Sorting by abc keeps each letter's cities together, so one section entry per
				// letter is enough. Example: if positions 1 and 2 map to "A" and 3 to "B", section
				// becomes {letters[0]:0, "A":1, "B":3}.
				Collections.sort(tuan_cities, new SortByAbc());
				synchronized (cities)
				{
					cities.addAll(tuan_cities);

					section = new HashMap<String, Integer>();
					// getSection(i) reads cities by position, so this loop stays inside the lock
					// and runs only after addAll.
					for (int i = 0; i < cities.size(); i++)
					{
						String prev = getSection(i - 1);
						String next = getSection(i);

						if (!prev.equals(next))
						{
							section.put(next, i);
						}
					}
				}

				// Posted before the view switch, and handler runs posts in order, so the adapter
				// already holds the rows when the data view appears.
				handler.post(new DataHandler(5));

				if (tuan_cities.size() == 0)
				{
					handler.post(new DataHandler(3));
				}
				else
				{
					handler.post(new DataHandler(4));
				}
			}
			else
			{
				handler.post(new DataHandler(2));
			}
		}
	}

	/**
	 * Runs on the main thread through handler, so the worker threads change views only through it.
	 * Codes 1 to 4 each show exactly one of the loading, error, no-data and data views; code 5
	 * hands the current cities to the adapter under the lock.
	 */
	private class DataHandler implements Runnable
	{
		private int what;

		private DataHandler(int what)
		{
			this.what = what;
		}

		@Override
		public void run()
		{
			switch (what)
			{
			case 1:
				loading.setVisibility(View.VISIBLE);
				error.setVisibility(View.GONE);
				nodata.setVisibility(View.GONE);
				data.setVisibility(View.GONE);
				break;
			case 2:
				loading.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				data.setVisibility(View.GONE);
				break;
			case 3:
				loading.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				data.setVisibility(View.GONE);
				break;
			case 4:
				loading.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				nodata.setVisibility(View.GONE);
				data.setVisibility(View.VISIBLE);
				break;
			case 5:
				synchronized (cities)
				{
					adapter.notifyDataSetChanged(cities);
				}
				break;
			}
		}
	}

	/**
	 * Orders cities by abc with String.compareTo, which is case-sensitive, so every uppercase
	 * letter sorts before every lowercase one.
	 */
	private class SortByAbc implements Comparator<CityBean>
	{
		@Override
		public int compare(CityBean city1, CityBean city2)
		{
			return city1.abc.compareTo(city2.abc);
		}
	}

}
