/*
 * Lets the user pick a work mode and a temperature for one air conditioner and send them as a lock
 * request. onCreate looks the unit up by the record ID in the "info" bundle, fills the header
 * views, and ties a 0–100 seek bar to the 16–32 range, and every temperature change is drawn as
 * two digit images. onFuncGroup1Click sets m_workmode from the position of the tapped button.
 * onLockClick posts mode and temperature as request 5126, and processData shows the server's
 * message, closing the screen when the code is 0.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息管理-状态锁定
 *
 *
 */
public class AirCondManageInfoStatusLockActivity extends BaseActivity {
	/**
	 * Views for name, registration code and main user, filled by Init.
	 */
	TextView tv_name, tv_regcode, tv_mainuser;
	EditText et_vefcode;
	TableRow tr_vefcode;
	String strRecodeID;
	CloudAircon m_aricond;

	SeekBar skb_temp;
	LinearLayout lay_temp1, lay_temp2;
	/**
	 * Temperature range the seek bar covers; the progress formula keeps m_temp between temp_min
	 * and temp_max, and it starts at 25.
	 */
	int temp_max = 32;
	int temp_min = 16;
	int m_temp = 25;

	/**
	 * Mode buttons in the order onCreate adds them; a button's index in this list becomes the work
	 * mode sent with the lock.
	 */
	ArrayList<TextView> arrFunc1 = new ArrayList<TextView>();

	/**
	 * Work mode sent by onLockClick; 1 matches the second button, and modes 1 and 4 are the ones
	 * that keep the seek bar shown.
	 */
	int m_workmode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircondmanage_info_stauslock);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The caller must pass a bundle named "info" holding the record "ID"; without it
		// getBundleExtra returns null and the next line throws.
		Bundle bundle = getIntent().getBundleExtra("info");
		strRecodeID = bundle.getString("ID");

		m_aricond = APP.getAirconManager()
				.getAirconByRecordID(strRecodeID);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_regcode = (TextView) findViewById(R.id.tv_regcode);
		tv_mainuser = (TextView) findViewById(R.id.tv_mainuser);
		tr_vefcode = (TableRow) findViewById(R.id.tr_vefcode);
		// Init runs only after the three header views and the verification row are found, since it
		// writes to them.
		Init();

		arrFunc1.add((TextView) findViewById(R.id.tv_func_zidong));
		arrFunc1.add((TextView) findViewById(R.id.tv_func_zhileng));
		arrFunc1.add((TextView) findViewById(R.id.tv_func_chushi));
		arrFunc1.add((TextView) findViewById(R.id.tv_func_tongfeng));
		arrFunc1.add((TextView) findViewById(R.id.tv_func_zhire));

		lay_temp1 = (LinearLayout) findViewById(R.id.lay_temperature_1);
		lay_temp2 = (LinearLayout) findViewById(R.id.lay_temperature_2);

		skb_temp = (SeekBar) findViewById(R.id.skb_temp);
		// Progress 0–100 is a percentage of the temp_min..temp_max span, so several percentages
		// share one degree.
		skb_temp.setMax(100);
		// Called before the listener is attached, so this first setProgress does not rewrite
		// m_temp; with 25, progress becomes 9*100/16 = 56.
		SetTemp(m_temp);

		skb_temp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int temp = m_temp;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer maths: progress 50 gives 16 + 16*50/100 = 24, progress 100 gives 32, and
				// progress 56 gives 24 rather than 25.
				m_temp = temp_min + (temp_max - temp_min) * progress / 100;
				setTempView(m_temp);
			}
		});

	}

	/**
	 * Copies name, registration code and main user from the looked-up unit into the header, and
	 * hides the verification code row unless the unit is flagged as main.
	 */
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
		// Reply to the lock request sent by onLockClick; a null reply means no data came back.
		case 5126: {
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.get_data_error),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jso = (JSONObject) obj;
					JSONObject result = (JSONObject) jso.get("result");
					int nCode = result.getInt("code");
					// Code 0 counts as success, so errmsg is shown and the screen closes; any
					// other code shows errmsg and the screen stays open.
					if (nCode == 0) {
						String resultCT = result.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								result.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
						finish();
					} else {
						String resultCD = result.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								result.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// A reply without result, code or errmsg lands here and is only logged, with
					// no message to the user.
					e.printStackTrace();
				}
			}
		}
			break;

		}
	}

	public void onLockClick(View v) {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("aircondid", this.strRecodeID);
		mapParam.put("workMode", m_workmode);
		mapParam.put("acTemperature", m_temp);
		// The parameters go to getAsyncData under request number 5126, the same number processData
		// matches.
		mapParam.put("tmLock", 1);
		getAsyncData(5126, mapParam);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the result code AircondSearchDialog sets along with its name and code extras.
		if (10001 == resultCode) {
			data.getExtras().getString("name");
			data.getExtras().getString("code");
		}
	}

	/**
	 * Moves the seek bar to match a temperature and redraws the digits; values at or below
	 * temp_min pin the bar to 0.
	 */
	private void SetTemp(int temp) {
		if (temp > temp_min) {

			int t = temp - temp_min;
			int s = t * 100 / (temp_max - temp_min);
			skb_temp.setProgress(s);
		} else {
			skb_temp.setProgress(0);
		}
		setTempView(temp);
	}

	private void setTempView(int temp) {
		// Splits the value into tens and units, e.g. 25 gives images for 2 and 5; in the 16–32
		// range the tens digit is 1, 2 or 3.
		int n_hight = temp / 10;
		int n_low = temp % 10;

		lay_temp1.setBackgroundDrawable(getNumRes(n_hight));
		lay_temp2.setBackgroundDrawable(getNumRes(n_low));
	}

	/**
	 * Maps one decimal digit to its image; anything outside 0–9 falls back to the 0 image.
	 */
	private Drawable getNumRes(int n) {
		Drawable drawable = null;
		switch (n) {
		case 0:
			drawable = getResources().getDrawable(R.drawable.num000);
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.num100);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.num200);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.num300);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.num400);
			break;
		case 5:
			drawable = getResources().getDrawable(R.drawable.num500);
			break;
		case 6:
			drawable = getResources().getDrawable(R.drawable.num600);
			break;
		case 7:
			drawable = getResources().getDrawable(R.drawable.num700);
			break;
		case 8:
			drawable = getResources().getDrawable(R.drawable.num800);
			break;
		case 9:
			drawable = getResources().getDrawable(R.drawable.num900);
			break;
		default:
			drawable = getResources().getDrawable(R.drawable.num000);
			break;
		}
		return drawable;
	}

	public void onFuncGroup1Click(View v) {
		// With no unit loaded, this shows a prompt instead of changing the mode.
		if (m_aricond == null) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {
			TextView tvPressed = (TextView) v;
			TextView tv;
			for (int i = 0; i < arrFunc1.size(); i++) {
				tv = arrFunc1.get(i);
				if (tv == tvPressed) {
					tv.setBackgroundResource(R.drawable.func_btn_selected);
					// The list position is the mode value, so reordering arrFunc1 changes what
					// onLockClick sends.
					m_workmode = i;
					if (m_workmode == 1 || m_workmode == 4) {
						skb_temp.setVisibility(View.VISIBLE);
					} else {
						// Modes other than 1 and 4 hide the bar and reset the temperature to 25.
						m_temp = 25;
						SetTemp(m_temp);
						// Set again because SetTemp's setProgress can fire onProgressChanged,
						// which turns progress 56 back into 24.
						m_temp = 25;
						skb_temp.setVisibility(View.GONE);
					}
				} else {
					tv.setBackgroundResource(R.drawable.func_btn_not_selected);
				}

			}
		}
	}
}
