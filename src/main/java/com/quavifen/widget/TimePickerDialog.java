package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.quavifen.ytsl.R;

public class TimePickerDialog extends Dialog {

	public TimePickerDialog(Context context) {
		super(context, R.style.popupDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepick);
	}
}
