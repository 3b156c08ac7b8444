/*
 * Shows four fan speed rows for the air conditioner currently selected in APP and sends the speed
 * the user picks as an asynchronous request. ReflashView reads the unit's speed and highlights the
 * matching row through SetSelect, which is the only place the two row looks are applied. A click
 * first asks APP.CheckOP whether operation 109 is allowed, then highlights the clicked row and
 * sends request 4359 with the unit id and the speed. Because onResume registers the activity with
 * APP, notifications redraw the rows, and any response in processData closes the dialog.
 */
package com.obletia.share.oem.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.BlowinginMode;
import com.obletia.icongo.android.model.util.OPRule;
import com.obletia.icongo.android.model.util.VerticalTextView;

import java.util.HashMap;
import java.util.Map;

public class WindSpeedDialog extends BaseActivity implements IMsgNotify {

	private CairconApplication m_app;

	private LinearLayout layout;

	LinearLayout lay_disu = null;
	VerticalTextView vtv_disu = null;
	LinearLayout lay_zhongsu = null;
	VerticalTextView vtv_zhongsu = null;
	LinearLayout lay_gaosu = null;
	VerticalTextView vtv_gaosu = null;
	LinearLayout lay_ziran = null;
	VerticalTextView vtv_ziran = null;
	private CloudAircon m_Aircon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wind_speed_dialog);
		if (savedInstanceState != null) {
			// Only logs that the activity is being recreated; no saved state is restored.
			Log.v("InstanceState", getClass().getName().replace("com.obletia.icongo.android.controller.activity", "")+ ":-------------savedInstanceState is Not NULL-----");
		}
		// 布局大小
		RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
		// Fills the parent but keeps a top margin of APP.getMenuHeight(), so the content starts
		// below that height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, APP.getMenuHeight(), 0, 0);
		lay_content.setLayoutParams(lp);

		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		// Clicks on the dialog body only show a hint toast, and the dialog stays open, because the
		// clickable layout takes the touch before it can reach onTouchEvent.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.prompt_click_window_cancel), Toast.LENGTH_SHORT).show();
			}
		});

		// 初始化
		lay_disu = (LinearLayout) findViewById(R.id.lay_disu);
		vtv_disu = (VerticalTextView) findViewById(R.id.vtv_disu);
		lay_zhongsu = (LinearLayout) findViewById(R.id.lay_zhongsu);
		vtv_zhongsu = (VerticalTextView) findViewById(R.id.vtv_zhongsu);
		lay_gaosu = (LinearLayout) findViewById(R.id.lay_gaosu);
		vtv_gaosu = (VerticalTextView) findViewById(R.id.vtv_gaosu);
		lay_ziran = (LinearLayout) findViewById(R.id.lay_ziran);
		vtv_ziran = (VerticalTextView) findViewById(R.id.vtv_ziran);

		// Must run after the views above are found, because SetSelect writes to them.
		ReflashView();

	}

	@Override
	public void processData(int cmdReq, Object obj) {
		// 4359 is the request code sent by onWindSeedClick, so the rows are redrawn from APP's
		// unit before the dialog closes.
		if (4359 == cmdReq) {
			ReflashView();
			finish();
		}

		// Runs for every request code, including 4359, so any response ends the dialog.
		finish();

	}

	/**
	 * Also stores the selected unit in m_Aircon, which onWindSeedClick needs to be non-null; with
	 * no selected unit the rows keep their current look.
	 */
	private void ReflashView() {
	    m_Aircon = APP.getCurrentSelectedAircon();
		if (m_Aircon != null) {
			BlowinginMode windspeed = m_Aircon.getWindSpeedMode();

			// A null speed clears all four rows, each of the four listed modes highlights exactly
			// one row, and any other mode leaves the rows as they are.
			if (windspeed == null) {

				SetSelect(vtv_disu, lay_disu, false);
				SetSelect(vtv_zhongsu, lay_zhongsu, false);
				SetSelect(vtv_gaosu, lay_gaosu, false);
				SetSelect(vtv_ziran, lay_ziran, false);
			} else {
				switch (windspeed) {
					case LOW: {
						SetSelect(vtv_disu, lay_disu, true);
						SetSelect(vtv_zhongsu, lay_zhongsu, false);
						SetSelect(vtv_gaosu, lay_gaosu, false);
						SetSelect(vtv_ziran, lay_ziran, false);
					}
					break;
					case MIDDLE: {
						SetSelect(vtv_disu, lay_disu, false);
						SetSelect(vtv_zhongsu, lay_zhongsu, true);
						SetSelect(vtv_gaosu, lay_gaosu, false);
						SetSelect(vtv_ziran, lay_ziran, false);
					}
					break;
					case HIGH: {
						SetSelect(vtv_disu, lay_disu, false);
						SetSelect(vtv_zhongsu, lay_zhongsu, false);
						SetSelect(vtv_gaosu, lay_gaosu, true);
						SetSelect(vtv_ziran, lay_ziran, false);
					}
					break;
					case AUTOMATIC: {
						SetSelect(vtv_disu, lay_disu, false);
						SetSelect(vtv_zhongsu, lay_zhongsu, false);
						SetSelect(vtv_gaosu, lay_gaosu, false);
						SetSelect(vtv_ziran, lay_ziran, true);
					}
					break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Selected rows get the white text colors and the on background, and others get the blue text
	 * colors and the plain background; a null color list skips only the text color.
	 */
	private void SetSelect(VerticalTextView vtv, LinearLayout lay, boolean enable) {
		Resources resource = getBaseContext().getResources();
		if (enable) {
			ColorStateList csl = resource.getColorStateList(R.color.swing_opt_selected_white);
			if (csl != null) {
				vtv.setTextColor(csl);
			}
			lay.setBackgroundResource(R.drawable.wind_direct_btn_bg_on);
		}
		else {
			ColorStateList csl = resource.getColorStateList(R.color.swing_opt_normal_blue);
			if (csl != null) {
				vtv.setTextColor(csl);
			}
			lay.setBackgroundResource(R.drawable.wind_direct_btn_bg);
		}

	}

	/*
	 * 触屏事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch that no child view consumes closes the dialog.
		finish();

		return true;
	}

	public void onWindSeedClick(View v) {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		BlowinginMode mSpeed = null;
		// With no unit stored by the last ReflashView, the click does nothing.
		if (m_Aircon != null) {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 109;
			// The check runs before any highlight, so a refused operation shows APP's error
			// message and leaves the rows and the unit unchanged.
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
			if(!ruleRet.bOperable)
			{
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
					Toast.LENGTH_SHORT).show();
				return;
			}
			// Rows are highlighted before the request is sent, not after a reply; a view that
			// matches none of the four leaves mSpeed null and sends that.
			VerticalTextView vtv = (VerticalTextView) v;

			if (vtv == vtv_disu) {
				SetSelect(vtv_disu, lay_disu, true);
				SetSelect(vtv_zhongsu, lay_zhongsu, false);
				SetSelect(vtv_gaosu, lay_gaosu, false);
				SetSelect(vtv_ziran, lay_ziran, false);
				mSpeed = BlowinginMode.LOW;

			} else if (vtv == vtv_zhongsu) {
				SetSelect(vtv_disu, lay_disu, false);
				SetSelect(vtv_zhongsu, lay_zhongsu, true);
				SetSelect(vtv_gaosu, lay_gaosu, false);
				SetSelect(vtv_ziran, lay_ziran, false);
				mSpeed = BlowinginMode.MIDDLE;

			} else if (vtv == vtv_gaosu) {
				SetSelect(vtv_disu, lay_disu, false);
				SetSelect(vtv_zhongsu, lay_zhongsu, false);
				SetSelect(vtv_gaosu, lay_gaosu, true);
				SetSelect(vtv_ziran, lay_ziran, false);
				mSpeed = BlowinginMode.HIGH;

			}  else if (vtv == vtv_ziran) {
				SetSelect(vtv_disu, lay_disu, false);
				SetSelect(vtv_zhongsu, lay_zhongsu, false);
				SetSelect(vtv_gaosu, lay_gaosu, false);
				SetSelect(vtv_ziran, lay_ziran, true);
				mSpeed = BlowinginMode.AUTOMATIC;
			}
			mapParam.put("id", m_Aircon.getID());
			mapParam.put("speed", mSpeed);
			getAsyncData(4359, mapParam);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume so that APP's notifications are delivered to onMsgNotify.
		APP.setMsgNotify(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("WindSpeedDialog", "onDestroy");
	}

	@Override
	public void onMsgNotify(int error, Object o) {
		// Ignores the error code and the payload and simply redraws from APP's current unit.
		m_Aircon = APP.getCurrentSelectedAircon();
		ReflashView();
	}
}
