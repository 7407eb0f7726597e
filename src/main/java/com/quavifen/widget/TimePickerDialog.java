/*
 * Dialog with a 24-hour TimePicker; on submit it rewrites the time part of the caller's TextView
 * and closes.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavifen.ytsl.R;

import java.util.Locale;

/**
 * 选时分：确定后把 "HH:mm" 接在 time 里的日期（yyyy-MM-dd）后面。
 */
public class TimePickerDialog extends Dialog {
	private TextView time;

	public TimePickerDialog(Context context, TextView time) {
		super(context, R.style.popupDialog);
		this.time = time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepick);
		final TimePicker picker = (TimePicker) findViewById(R.id.timer);
		picker.setIs24HourView(true);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the text before the first space and appends the picked time; for example,
				// hour 9 and minute 5 give " 09:05". A text with no space is kept whole, with the
				// time added after it. The fixed locale keeps the digit format independent of the
				// device setting.
				time.setText(time.getText().toString().split(" ")[0]
						+ String.format(Locale.CHINA, " %02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute()));
				dismiss();
			}
		});
	}
}
