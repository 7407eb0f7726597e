/*
 * Shows the three-page first-run guide and then routes on. The dot image follows the pager's page.
 * When the pager finishes, or text03 is tapped, onFinish opens CityActivity if no city is saved
 * yet and MainActivity otherwise, then finishes this screen.
 */
package com.quavifen.ytsl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.quavifen.widget.GuidePager;
import com.quavifen.widget.GuidePager.OnFinishListener;
import com.quavifen.widget.GuidePager.OnPageChangeListener;

public class GuideActivity extends Activity implements OnPageChangeListener,
		OnFinishListener
{
	private GuidePager pager;
	private ImageView dots;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initView();
	}

	private void initView()
	{
		pager = (GuidePager) findViewById(R.id.pager);
		dots = (ImageView) findViewById(R.id.dots);

		pager.setOnPageChangeListener(this);
		pager.setOnFinishListener(this);
		
		findViewById(R.id.text03).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Goes through the pager so both ways of leaving take the same onFinish path.
					pager.performOnFinish();
				}
			});
	}

	@Override
	public void onPageChange(int position)
	{
		// Only positions 0 to 2 change the dots; any other position keeps the last image.
		switch (position)
		{
		case 0:
			dots.setImageResource(R.drawable.guide_dot01);
			break;
		case 1:
			dots.setImageResource(R.drawable.guide_dot02);
			break;
		case 2:
			dots.setImageResource(R.drawable.guide_dot03);
			break;
		}
	}

	@Override
	public void onFinish()
	{
		Intent intent = new Intent();

		if (App.getInstance().getCity() == null)
		{
			intent.setClass(GuideActivity.this, CityActivity.class);
		}
		else
		{
			intent.setClass(GuideActivity.this, MainActivity.class);
		}

		startActivity(intent);
		GuideActivity.this.finish();
	}
}
