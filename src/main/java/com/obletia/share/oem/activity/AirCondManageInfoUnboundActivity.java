/*
 * Unbinds one air conditioner from the account. onCreate finds the unit by the record ID in the
 * "info" bundle, and Init fills in name, registration code and main user, hiding the verification
 * code row for non-main units. onSaveClick sends the record ID and the typed code as request 5124.
 * processData shows the server's message and, on code 0, deletes the local record before closing.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息管理-解除绑定
 *
 *
 */
public class AirCondManageInfoUnboundActivity extends BaseActivity {
	TextView tv_name, tv_regcode, tv_mainuser;
	EditText et_vefcode;
	TableRow tr_vefcode;
	String strRecodeID;
	CloudAircon m_aricond;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircondmanage_info_unbound);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle bundle = getIntent().getBundleExtra("info");
		// A missing "info" bundle makes this line throw, so every caller must pass it.
		strRecodeID = bundle.getString("ID");

		m_aricond = APP.getAirconManager().getAirconByRecordID(
				strRecodeID);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_regcode = (TextView) findViewById(R.id.tv_regcode);
		tv_mainuser = (TextView) findViewById(R.id.tv_mainuser);
		et_vefcode = (EditText) findViewById(R.id.et_vefcode);
		tr_vefcode = (TableRow) findViewById(R.id.tr_vefcode);

		Init();
	}

	private void Init() {
		tv_name.setText(m_aricond.getAirconName());
		tv_regcode.setText(m_aricond.getRegCode());
		tv_mainuser.setText(m_aricond.getSuser());

		if (m_aricond.isMain()) {

		} else {
			tr_vefcode.setVisibility(View.GONE);
		}
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		switch (cmdReq) {
		case 3: {
		}
			break;
		case 5124: {
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.get_data_error),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jso = (JSONObject) obj;
					JSONObject result = (JSONObject) jso.get("result");
					int nCode = result.getInt("code");
					if (nCode == 0) {
						String resultCT = result.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								result.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
						// The local entry is removed only after the server reports code 0, so a
						// failed unbind leaves it in place.
						APP.getAirconManager().delAirconInfo(strRecodeID);

						finish();
					} else {
						String resultCD = result.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								result.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			break;

		}
	}

	public void onSaveClick(View v) {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("aircondid", this.strRecodeID);
		// For non-main units the row is hidden, yet the field's current text is still sent, and it
		// stays empty unless something was typed into it.
		mapParam.put("vefcode", et_vefcode.getText().toString());
		getAsyncData(5124, mapParam);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the name and code extras that AircondSearchDialog returns with result code 10001.
		if (10001 == resultCode) {
			data.getExtras().getString("name");
			data.getExtras().getString("code");
		}
	}
}
