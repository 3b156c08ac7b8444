package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 版权信息
 * Shows the copyright page; its text is part of the layout.
 */
public class CopyrightActivity extends ExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyright);

		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(R.string.name_services_copyright);
	}

	public void onTopBarReturnClick(View v) {
		finish();
	}
}
