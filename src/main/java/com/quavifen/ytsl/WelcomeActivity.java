/*
 * Shows a centred splash icon, sets App.language from the default locale and, one second later,
 * routes on and finishes. It opens GuideActivity on the first launch of each app version;
 * otherwise it opens CityActivity when no city is saved and MainActivity when one is. The back key
 * ends the process.
 */
package com.quavifen.ytsl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

public class WelcomeActivity extends Activity
{
	private SharedPreferences preferences;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String lang = Locale.getDefault().getDisplayName();

		// A display name containing both strings selects zh-cn and one with only the first selects
		// zh-tw; other locales leave App.language unchanged.
		if (lang.contains("中文") && lang.contains("中国"))
		{
			App.language = "&lang=zh-cn";
		}
		else if (lang.contains("中文") && !lang.contains("中国"))
		{
			App.language = "&lang=zh-tw";
		}

		getWindow().getDecorView().setBackgroundResource(R.drawable.welcome_bg);
		LinearLayout lay = new LinearLayout(this);
		lay.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(this);
		image.setBackgroundResource(R.drawable.welcome_icon);
		lay.addView(image);
		this.setContentView(lay);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				preferences = getSharedPreferences("version", MODE_PRIVATE);

				// The key includes the version and defaults to true, so a version with no stored
				// key counts as a first launch. Storing false before opening the guide makes it
				// show once per version.
				if (preferences.getBoolean(
						"version" + App.getInstance().getVersion(), true))
				{
					preferences
							.edit()
							.putBoolean(
									"version"
											+ App.getInstance().getVersion(),
									false).commit();
					startActivity(new Intent(WelcomeActivity.this,
							GuideActivity.class));
				}
				else
				{
					if (App.getInstance().getCity() == null)
					{
						startActivity(new Intent(WelcomeActivity.this,
								CityActivity.class));
					}
					else
					{
						startActivity(new Intent(WelcomeActivity.this,
								MainActivity.class));
					}
				}

				WelcomeActivity.this.finish();
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Ends the process at once, so the pending routing never runs.
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A recreated splash (e.g. after rotation) routes with its own delay; this one's is dropped.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
