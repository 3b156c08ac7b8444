/*
 * Collects a name and a code from two text fields and hands them back to the calling activity when
 * the search button is pressed.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 空调列表-查询对话框
 *
 *
 */
public class AircondSearchDialog extends ExActivity {

	EditText etName, etCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircond_search_dialog);

		etName = (EditText) findViewById(R.id.tv_name);
		etCode = (EditText) findViewById(R.id.tv_code);
	}

	public void OnSearchBtnClick(View v) {
		Intent resultIntent = new Intent();

		resultIntent.putExtra("name", etName.getText()
				.toString());
		resultIntent.putExtra("code", etCode.getText()
				.toString());

		// Callers check for 10001 in onActivityResult before they read the "name" and "code"
		// extras.
		setResult(10001, resultIntent);

		finish();
	}
}
