/*
 * Shows a BottomPage6 fragment inside the bottom layout. The back key only reaches default
 * handling when fragments are on the back stack.
 */
package com.quavifen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quavifen.fragment.BottomPage6;
import com.quavifen.ytsl.R;

public class Bottom6Activity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragmentcontent, new BottomPage6());
		ft.commit();
	}
	//按返回键清除碎片
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Returning false without calling super means this activity does nothing with back
			// when no fragments are stacked.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (getSupportFragmentManager().getBackStackEntryCount() > 0))
			{
				return super.onKeyDown(keyCode, event);
			}
			return false;
		}
}
