/*
 * Lets the user pick or type the server URL and shows read-only app details: version, version
 * code, stored language, support contacts, and OEM and client types. The URL last saved under
 * "url" in the profileset preferences fills the text field. It also selects the matching spinner
 * entry, if there is one. Choosing a spinner entry copies it into the field, and onSaveUrlClick
 * stores the field and passes it to the application.
 */
package com.obletia.share.oem.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletia.icongo.android.model.net.AppUpdateConfig;
import com.obletia.icongo.android.util.SPUtils;

//设置服务器地址
public class SetUrlActivity extends ExActivity {

	private EditText eturl;
	private Spinner sp_server;
	private ArrayAdapter<CharSequence> adp_server;
	private TextView tv_oem_type;
	private TextView tv_client_type;

	TextView tv_v_code_val = null;
	private TextView tv_app_version;
	/**
	 * Static, so the value picked with the zh and en buttons stays set for the process; this
	 * screen only displays it.
	 */
	public static String app_locate = "zh";
	private TextView tv_app_locate;
	private TextView tv_app_sup_sms;
	private TextView tv_app_sup_email;
	private SharedPreferences sp;
	protected CairconApplication APP = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_url);

		APP = (CairconApplication) getApplication();// 目的获得application对象
		sp = this.getSharedPreferences("profileset", MODE_PRIVATE);
		eturl = (EditText) findViewById(R.id.et_url);
		String strUrl = sp.getString("url", null);
		if (strUrl != null)
			eturl.setText(strUrl);

		tv_v_code_val = (TextView) findViewById(R.id.tv_v_code_val);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		tv_app_locate = (TextView) findViewById(R.id.tv_app_locate);
		tv_app_sup_sms = (TextView) findViewById(R.id.tv_app_sup_sms);
		tv_app_sup_email = (TextView) findViewById(R.id.tv_app_sup_email);
		tv_oem_type = (TextView) findViewById(R.id.tv_oem_type);
		tv_client_type = (TextView) findViewById(R.id.tv_client_type);

		tv_app_version.setText(getResources().getString(R.string.app_version));

		// Shows the stored language setting, or the text null when none is stored.
		String language = (String) SPUtils.get(
				SetUrlActivity.this, "language", "null");

		tv_app_locate.setText(language);

		tv_app_sup_sms.setText(getResources()
				.getString(R.string.app_sup_sms));
		tv_app_sup_email.setText(getResources().getString(
				R.string.app_sup_email));
		tv_oem_type.setText(getResources().getString(R.string.oem_type));
		tv_client_type
				.setText(getResources().getString(R.string.client_type));

		sp_server = (Spinner) findViewById(R.id.sp_server);
		sp_server.setPrompt(getResources().getString(R.string.select_server));
		adp_server = ArrayAdapter.createFromResource(this, R.array.server_list,
				android.R.layout.simple_spinner_item);
		adp_server
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_server.setAdapter(adp_server);
		// Selects the spinner entry equal to the saved URL; a URL that is not in the list leaves
		// the first entry selected.
		if (strUrl != null) {
			for (int i = 0; i < adp_server.getCount(); i++) {
				if (adp_server.getItem(i).equals(strUrl)) {
					sp_server.setSelection(i);
					break;
				}
			}
		}
		sp_server.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// True until the first selection callback has been handled.
			private boolean initial = true;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The first callback comes from layout, not the user; keep a loaded URL.
				if (initial) {
					initial = false;
					// Example: the saved URL is not in the list and fills the field, so the first
					// callback for entry 0 is ignored and the saved URL stays. With no saved URL
					// the field is empty and entry 0 is copied in.
					if (eturl.length() > 0)
						return;
				}
				eturl.setText(sp_server.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		int current_ver = AppUpdateConfig.getVerCode(this);
		tv_v_code_val.setText(current_ver + "");

		findViewById(R.id.btn_zh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only updates the static value and its label; nothing is written to
						// preferences.
						app_locate = "zh";
						tv_app_locate.setText(app_locate);
					}
				});
		findViewById(R.id.btn_en).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						app_locate = "en";
						tv_app_locate.setText(app_locate);
					}
				});

	}

	/**
	 * Saves the field to preferences, where onCreate reads it next time. It then passes the URL to
	 * the application before InitHttp is called, and closes the screen.
	 */
	public void onSaveUrlClick(View v) {

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("url", eturl.getText().toString());
		editor.commit();
		CairconApplication APP = (CairconApplication) getApplication();
		APP.setServerURL(eturl.getText().toString());
		APP.InitHttp();
		this.finish();

	}

}
