/*
 * A small popup placed at given window coordinates without dimming the screen behind it; each of
 * its two options shows a short toast and closes it.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class PopupDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private int x, y;

	public PopupDialog(Context context, int x, int y) {
		super(context, R.style.popupDialog);
		this.x = x;
		this.y = y;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With LEFT | TOP gravity, lp.x and lp.y are offsets from the window's top-left corner.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = x;
		lp.y = y;
		// 0.0 keeps the content behind fully visible.
		lp.dimAmount = 0.0f;

		getWindow().setAttributes(lp);
		// Tapping outside closes the popup.
		setCanceledOnTouchOutside(true);

		findViewById(R.id.shop).setOnClickListener(this);
		findViewById(R.id.goods).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop:
			Toast.makeText(context, App.getInstance().getResources().getString(R.string.anshanjia), Toast.LENGTH_SHORT).show();
			cancel();
			break;
		case R.id.goods:
			Toast.makeText(context,  App.getInstance().getResources().getString(R.string.anshanping), Toast.LENGTH_SHORT).show();
			cancel();
			break;
		}
	}
}
