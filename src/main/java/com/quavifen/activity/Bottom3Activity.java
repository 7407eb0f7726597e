/*
 * Shows a BottomPage3 fragment inside the bottom layout and publishes this activity in
 * PUBLIC.activity. The back key only reaches default handling when fragments are on the back
 * stack.
 */
package com.quavifen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quavifen.fragment.BottomPage3;
import com.quavifen.us.PUBLIC;
import com.quavifen.ytsl.R;

public class Bottom3Activity extends FragmentActivity
{
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom);
		fragment = new BottomPage3();
		// A static field holds this activity and keeps it reachable after it is destroyed, until
		// something overwrites it.
		PUBLIC.activity = this;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragmentcontent, fragment);
		ft.commit();
	}
	
	//按返回键清除碎片
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false and skips super when no fragments are stacked.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (getSupportFragmentManager().getBackStackEntryCount() > 0))
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	protected void onPause()
	{
		super.onPause();
	}

}
