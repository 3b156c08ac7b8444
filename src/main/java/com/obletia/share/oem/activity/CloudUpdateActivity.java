/*
 * Shows the selected air conditioner's name, registration code, address, status line and current
 * weather, with a checkbox for its auto-update setting that can be sent to the server. State comes
 * from the APP object: onResume registers this activity for callbacks, reloads the selected unit
 * and requests its data. Replies arrive in processData and pushed messages in onMsgNotify, and
 * both redraw through ReflashView. Which parts appear depends on the "priCodes" preference read in
 * onCreate, and onDestroy clears the callback registration.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.CommResConvert;
import com.obletia.icongo.android.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUpdateActivity extends BaseActivity implements IMsgNotify {
	/**
	 * Passed to ReflashView: only REFRESH_CB copies the unit's stored setting into the checkbox,
	 * so a pushed update sent with NO_REFRESH_CB leaves an unsent tick as it is.
	 */
	private final int REFRESH_CB = 1;//刷新复选框
	private final int NO_REFRESH_CB = 0;
	private CloudAircon m_Aircon = null;
	private CheckBox cb_auto;
	TextView tvMachineName = null;
	TextView tvStatus = null;
	TextView tv_name = null;
	TextView tv_regcode = null;
	TextView tv_addr = null;
	/**
	 * Set from the unit's update setting in ReflashView and from the checkbox when OK is pressed.
	 */
	boolean m_bAuto = true;
	ImageView imgv_title_weather = null;
	TextView tv_weather_tmp_Now = null;
	TextView tv_weather_tmp_Range = null;
	/**
	 * Last status text shown; ReflashStatus calls setText only when the new text differs, and the
	 * empty start value makes the first refresh always set it.
	 */
	CharSequence statusContent_last = "";
	private String priCodes;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloundupdate);
		
		// With no stored value, "AC_UP,AC_DI" hides the weather panel and the custom line but
		// keeps the diagnosis line. All checks use contains, so a code only has to appear
		// somewhere in the string.
		priCodes = (String) SPUtils.get(this, "priCodes", "AC_UP,AC_DI");

        if (!priCodes.contains("AC_WEA")) {        	// 权限控制
        	RelativeLayout rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
        	rl_weather.setVisibility(View.GONE);
		}

		imgv_title_weather = (ImageView) findViewById(R.id.imgv_title_weather);
		tv_weather_tmp_Now = (TextView) findViewById(R.id.tv_weather_tmp_Now);
		tv_weather_tmp_Range = (TextView) findViewById(R.id.tv_weather_tmp_Range);
		
		cb_auto = (CheckBox) findViewById(R.id.cb_auto);
		tvStatus = (TextView)findViewById(R.id.tv_status);
		tvMachineName = (TextView)findViewById(R.id.tv_machine_name);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_regcode = (TextView)findViewById(R.id.tv_regcode);
		tv_addr = (TextView)findViewById(R.id.tv_addr);
		ReflashView(REFRESH_CB);
		InitWeather();
	}
	
	/**
	 * Reads the weather JSON cached in APP and expects result.code 0 plus a content array, of
	 * which only the first entry is used. For example, temp "26", tempLow "22" and tempHigh "30"
	 * show "26℃" and "22/30℃". A nonzero code shows errmsg in a toast, and a parse error is logged
	 * and leaves the views unchanged.
	 */
	private void InitWeather() {
		if (APP.getWeather() != null) {
			try {
				JSONObject jsonRet = APP.getWeather();
				JSONObject jsonObj = jsonRet.getJSONObject("result");
				int code = jsonObj.getInt("code");
				if (code != 0) {
					String msg = jsonObj.getString("errmsg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				} else {
					JSONArray jsonWeathers = jsonRet.getJSONArray("content");
					if (jsonWeathers.length() != 0) {
						JSONObject j_weather0 = (JSONObject) jsonWeathers
								.opt(0);
						tv_weather_tmp_Now.setText((j_weather0.getString("temp")
								+ "℃"));
						tv_weather_tmp_Range.setText(j_weather0
								.getString("tempLow")
								+ "/"
								+ j_weather0.getString("tempHigh")
								+ "℃");
						// The icon is loaded last, in its own catch, so a missing asset still
						// leaves the temperatures on screen.
						try {
							imgv_title_weather.setImageBitmap(APP.getImageFromAssetsFile("weather/"
									+ j_weather0.getString("imge")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for pushed messages before asking for data, so the replies reach this screen.
		// With no unit selected, nothing is refreshed or requested.
		APP.setMsgNotify(this);
		m_Aircon = APP.getCurrentSelectedAircon();
		
		if(m_Aircon != null) {
			ReflashView(REFRESH_CB);
			InitWeather();
			getAsyncData(4864, m_Aircon.getID());
		}
	}

	public void OnFrant() {
		

	}

	/**
	 * 5888 re-reads the cached weather, or shows a toast when obj is null. 4865 answers
	 * OnOKBtnClick: a null reply shows a toast and returns without redrawing, code 0 reports
	 * success and sends request 30001, and any other code reports failure with errmsg. All other
	 * requests only reach the redraw at the end.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		if (5888 == cmdReq) {
			if (obj != null) {
				InitWeather();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.get_weather_failure),
						Toast.LENGTH_SHORT).show();
			} 
		} else if(4865 == cmdReq) {
			if (obj == null) {
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.data_return_error),
						Toast.LENGTH_LONG).show();
				return;
			}
			
			try {
				JSONObject jResultObj = (JSONObject) obj;
				int cmd = jResultObj.getInt("cmd");
				int code = jResultObj.getInt("code");
				// errmsg must be present even on success; org.json throws when the key is missing,
				// which lands in the failure toast below.
				String msg = jResultObj.getString("errmsg");
				if(code == 0) {
					Toast.makeText(getApplicationContext(), getResources()
							.getString(R.string.set_success),
							Toast.LENGTH_LONG).show();
					getAsyncData(30001, m_Aircon.getID());
				} else {
					Toast.makeText(getApplicationContext(), getResources()
							.getString(R.string.set_failure)
							+ ":" + msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.set_failure), Toast.LENGTH_LONG)
						.show();
			}
		}
		
		// Copies the unit's stored update setting back into the checkbox after every reply that
		// reaches this line.
		ReflashView(REFRESH_CB);
	}
	
	/**
	 * Returns an HTML fragment: the label and a colon in blue, then the value in orange, then four
	 * non-breaking spaces as a separator. For example ("Mode", "Cool") gives "Mode:" followed by
	 * "Cool".
	 */
	private String FormatStatus(String strUnit, String strValue)
	{
		String Unit = "<font color=\"#0788C4\">" + strUnit + ":" + "</font>";
		String Value = "<font color=\"#EF6409\">" + strValue + "</font>"  + "&nbsp;&nbsp;&nbsp;&nbsp;";

		return Unit + Value;
	}
	
	/**
	 * 刷新机型相关控件
	 */
	private void ReflashView(int isRefreshCB) {
		// Reads the selection from APP again, so calls from onResume, processData and onMsgNotify
		// all show the current unit.
		m_Aircon = APP.getCurrentSelectedAircon();

		if(m_Aircon != null) {			
			String name = m_Aircon.getAirconName();
			// Shortens the header name with APP.getSubString to 15 for locales containing "en" and
			// to 6 otherwise; tv_name gets the full name.
			if(((BaseActivity)this).locale.contains("en")){
				tvMachineName.setText(APP.getSubString(name, 15));
			}else{
				tvMachineName.setText(APP.getSubString(name, 6));
			}
			tv_name.setText(name);
			String regcode = m_Aircon.getRegCode();
			if(regcode == null) {
				regcode = m_Aircon.getID();
			}
			// The address is addr_name plus "/" plus the location. A null or empty addr_name
			// leaves only the location, and a location equal to the text "null" is dropped, so
			// "Home" and "Bedroom" give "Home/Bedroom".
			String strAddr = "";
			tv_regcode.setText(regcode);
			if (m_Aircon.getAddr_name() != null) {
				String addr_name = m_Aircon.getAddr_name();
				if (!addr_name.equals("")) {
					strAddr = addr_name + "/";
				}
			}
			if(!m_Aircon.getAirconLoacation().equals("null")) {
				strAddr = strAddr + m_Aircon.getAirconLoacation();
			}
			tv_addr.setText(strAddr);
			
			ReflashStatus();
			
			// A setting of 1 means auto-update is on; any other value means off.
			if(m_Aircon.getUpdateSettings() == 1) {
				m_bAuto = true;
			} else {
				m_bAuto = false;
			}
			if (isRefreshCB == REFRESH_CB) {
				cb_auto.setChecked(m_bAuto);
			}
		}
	}
	
	/**
	 * When the adaptive status is not 1, the mode text comes from the running mode if one is set.
	 * When it is 1, it comes from the cloud mode unless that is -1. Otherwise it stays
	 * "disenable".
	 */
	private void ReflashStatus() {
		String strwokrmode = getString(R.string.disenable);
		if (m_Aircon.getCadaptStatus() != 1) {
			// 未开启自适应
			if (m_Aircon.getAirconMode() != null) {
				strwokrmode = getString(CommResConvert
						.ConvRunningModeToRESID(m_Aircon.getAirconMode()));
			}
		} else {
			if (m_Aircon.getCloudMode() != -1) {
				strwokrmode = CommResConvert.ConvCloudModeToString(m_Aircon
						.getCloudMode());
			}
		}
		String strsleeprmode;
		if (m_Aircon.getSleepModeEnable() == 1) {
			// 睡眠模式开/关
			strsleeprmode = getString(R.string.enable);
		} else {
			strsleeprmode = getString(R.string.disenable);
		}
		
		String text1 = FormatStatus(getString(R.string.status_workmode_tag)
				, strwokrmode);
		String text2 = "";
		if (priCodes.contains("AC_CUS")) {	// 权限控制
			text2 = FormatStatus(getString(R.string.status_custom_tag)
					, strsleeprmode);
		}
		
		String text3 = "";
		if (priCodes.contains("AC_DI")) {	// 权限控制
			if (m_Aircon.getSelfCheck() == 1) {
				text3 = FormatStatus(getString(R.string.status_diagnosismode_tag)
						, getString(R.string.enable));
			} else {
				text3 = FormatStatus(getString(R.string.status_diagnosismode_tag)
						, getString(R.string.disenable));
			}
		}
				
		String text4 = FormatStatus(getString(R.string.status_indoorTmp_tag)
				, m_Aircon.getIndoorTemperature() + "℃");

		// The work mode and indoor temperature fragments always appear; the custom and diagnosis
		// fragments are empty strings unless their codes are present.
		CharSequence statusContent = Html.fromHtml(text1 + text2 + text3 + text4);
		
		if (!statusContent_last.toString().equals(statusContent.toString())) {
			tvStatus.setText(statusContent);
			statusContent_last = statusContent;
		}
	}

	/**
	 * Sends aircondid and autoupdate as 1 or 0 with request 4865; m_bAuto takes the checkbox value
	 * at once, and the server's answer is handled in processData.
	 */
	public void OnOKBtnClick(View v) {
		if (m_Aircon == null) {
			Toast.makeText(APP,
					getResources().getString(R.string.select_ac0),
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("aircondid", m_Aircon.getID());
			mapParam.put("autoupdate", cb_auto.isChecked() ? 1 : 0);
			m_bAuto = cb_auto.isChecked();
			getAsyncData(4865, mapParam);
		}
	}
	
	public void onTopBarWeatherClick(View v)
	{
		Intent intent = new Intent(this, WeatherPopDialog.class);
		startActivity(intent);
	}
	
	public void onAirCondSelectClick(View v) {
		Intent intent = new Intent(this, AirconditionsSelActivity.class);
		// The selection takes effect through onResume, which re-reads the selected unit when this
		// screen returns.
		startActivityForResult(intent, 65537);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		APP.setMsgNotify(null);
		Log.v("WindDirectDialog", "onDestroy");
	}
	
	/**
	 * For 110028, the notice text in result.msg is shown in a dialog only when code is 0 and
	 * mPublishShow is false. Any other message redraws without touching the checkbox.
	 */
	@Override
	public void onMsgNotify(int error, Object o) {
		if(error == 110028) {				// 系统公告
			
			try {
				JSONObject jRetObj = (JSONObject) o;
				JSONObject jResultObj = jRetObj.getJSONObject("result");

				String msg = jResultObj.getString("msg");
				int code = jResultObj.getInt("code");
				if (code == 0) {
					if (!mPublishShow) {
						String notice = getString(R.string.name_services_sys_notice);
			            pubDialog(notice, msg);
					}
				}

			} catch (JSONException e) {
				System.out.println("Json parse error1");
				e.printStackTrace();
			} catch (Exception e) {
				System.out.println("Json parse error2");
				e.printStackTrace();
			}
		} else {
			m_Aircon = APP.getCurrentSelectedAircon();
			ReflashView(NO_REFRESH_CB);
		}
	}
	
	/**
	 * Must be set before a menu click while a unit is selected, because onMenuClick calls it
	 * without a null check.
	 */
	private OnMenuCellBack mOnMenuCellBack;
	
	public void setmOnMenuCellBack(OnMenuCellBack mOnMenuCellBack) {
		this.mOnMenuCellBack = mOnMenuCellBack;
	}
	
	public void onMenuClick(View v) {
		if (m_Aircon == null) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.select_ac), Toast.LENGTH_LONG).show();
		} else {
			mOnMenuCellBack.toggleLeftMenu();
		}
	}

}
