/*
 * Reads the start date from the launch intent into a DatePicker and answers through setResult
 * before finishing. The caller tells OK from cancel by the set extra, not by the result code.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

/**
 * Dialog-style screen for picking a date. It starts at the extras year, month (zero-based, as
 * Calendar) and day, and always finishes with result code 5000: OK returns set 1 with the picked
 * year, month (zero-based) and day, cancel returns set 0.
 */
public class DatePickPopDialog extends Activity {

	private static final int RESULT_DATE = 5000;

	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydatepicker);

		datePicker = (DatePicker) findViewById(R.id.datePicker);
		Intent intent = getIntent();
		// Missing extras fall back to 1 January 1980; month 0 is January.
		int year = intent.getIntExtra("year", 1980);
		int month = intent.getIntExtra("month", 0);
		int day = intent.getIntExtra("day", 1);
		datePicker.updateDate(year, month, day);

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taking focus off the picker makes it take in a value still being typed into one
				// of its fields before the date is read.
				datePicker.clearFocus();
				Intent data = new Intent();
				data.putExtra("set", 1);
				data.putExtra("year", datePicker.getYear());
				data.putExtra("month", datePicker.getMonth());
				data.putExtra("day", datePicker.getDayOfMonth());
				setResult(RESULT_DATE, data);
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// Cancel sends only set, without year, month or day extras.
				data.putExtra("set", 0);
				setResult(RESULT_DATE, data);
				finish();
			}
		});
	}
}
