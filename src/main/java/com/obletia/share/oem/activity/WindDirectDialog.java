/*
 * Shows the inner and outer swing-wind settings of the aircon currently selected in the
 * application as highlighted option buttons, and sends a change request when one is tapped.
 * onCreate finds the buttons and calls ReflashView, which paints them from the CloudAircon state
 * through SetSelect. The click handlers first ask APP.CheckOP whether the operation is allowed,
 * highlight the tapped option at once, then issue request 4360 or 4361 through getAsyncData.
 * processData receives the reply and closes the dialog, while onMsgNotify repaints on
 * notifications once onResume has passed this activity to APP.setMsgNotify.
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
import com.obletia.icongo.android.model.util.OPRule;
import com.obletia.icongo.android.model.util.SwingWindMode;
import com.obletia.icongo.android.model.util.VerticalTextView;

import java.util.HashMap;
import java.util.Map;

public class WindDirectDialog extends BaseActivity implements IMsgNotify {

	private LinearLayout layout;
	
	/**
	 * Each option pairs a LinearLayout, whose background marks selection, with a VerticalTextView,
	 * whose text colour does; every SetSelect call in this class changes both halves of one pair
	 * together.
	 */
	LinearLayout lay_in_guding = null;
	VerticalTextView vtv_in_guding = null;
	LinearLayout lay_in_baifeng = null;
	VerticalTextView vtv_in_baifeng = null;
	LinearLayout lay_out_ziran = null;
	VerticalTextView vtv_out_ziran = null;
	LinearLayout lay_out_guding = null;
	VerticalTextView vtv_out_guding = null;
	LinearLayout lay_out_baifeng = null;
	VerticalTextView vtv_out_baifeng = null;
	
	private CairconApplication m_app;
	
	/**
	 * Stays null until ReflashView finds a selected aircon, and both click handlers return without
	 * doing anything while it is null.
	 */
	private CloudAircon m_Aircon = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wind_direct_dialog);
		
		// Pushes the content below the menu: the top margin is APP.getMenuHeight() pixels, the
		// other margins are zero, and both dimensions match the parent.
		RelativeLayout lay_content = (RelativeLayout)findViewById(R.id.lay_content);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, APP.getMenuHeight(), 0, 0);
		lay_content.setLayoutParams(lp);
		
		m_app = (CairconApplication) getApplication();
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		// Consumes taps inside the dialog body so they only show a hint and never reach
		// onTouchEvent, which would close the dialog.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击窗口内部时只弹出提示
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.prompt_click_window_cancel),
						Toast.LENGTH_SHORT).show();
			}
		});
		
		lay_in_guding = (LinearLayout)this.findViewById(R.id.lay_in_guding);
		vtv_in_guding = (VerticalTextView)this.findViewById(R.id.vtv_in_guding);
		lay_in_baifeng = (LinearLayout)this.findViewById(R.id.lay_in_baifeng);
		vtv_in_baifeng = (VerticalTextView)this.findViewById(R.id.vtv_in_baifeng);
		lay_out_ziran = (LinearLayout)this.findViewById(R.id.lay_out_ziran);
		vtv_out_ziran = (VerticalTextView)this.findViewById(R.id.vtv_out_ziran);
		lay_out_guding = (LinearLayout)this.findViewById(R.id.lay_out_guding);
		vtv_out_guding = (VerticalTextView)this.findViewById(R.id.vtv_out_guding);
		lay_out_baifeng = (LinearLayout)this.findViewById(R.id.lay_out_baifeng);
		vtv_out_baifeng = (VerticalTextView)this.findViewById(R.id.vtv_out_baifeng);
		
		// Runs only after all ten option views are found, because ReflashView writes to them.
		ReflashView();
	}

	/**
	 * Receives only touches that no child view consumed, so a tap outside the buttons and the
	 * dialog body closes the activity; returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击窗口外随意处，触发
		finish();
		return true;
	}

	/**
	 * Every response finishes the activity; for the two swing requests the view is repainted from
	 * the aircon first.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		// 4360：设置内风摆；4361：设置外风摆
		if((4360 == cmdReq) ||
				(4361 == cmdReq))
		{
			ReflashView();
			finish();
		}
		
		finish();
	}
	
	
	/**
	 * Re-reads the selected aircon from m_app and highlights one option per row. A null aircon
	 * leaves all views untouched. A null inner mode shows a toast and also skips the outer row,
	 * because the outer mode is read only inside the inner mode's else branch. An inner mode other
	 * than SWING_WIND or FIXED_WIND changes no inner button but still lets the outer row be
	 * painted.
	 */
	private void ReflashView()
	{
		m_Aircon = m_app.getCurrentSelectedAircon();
		if(m_Aircon == null)
			return;

		
		SwingWindMode in_swingmode = m_Aircon.getInnerSwingWindMode();
		if(null == in_swingmode)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_i_swing_failure), Toast.LENGTH_LONG).show();
		}
		else
		{
			switch(in_swingmode)
			{
			case SWING_WIND:
				SetSelect(vtv_in_guding, lay_in_guding, false);
				SetSelect(vtv_in_baifeng, lay_in_baifeng, true);
				break;
			case FIXED_WIND:
				SetSelect(vtv_in_guding, lay_in_guding, true);
				SetSelect(vtv_in_baifeng, lay_in_baifeng, false);
				break;
			}
		
			SwingWindMode out_swingmode = m_Aircon.getOuterSwingWindMode();
			if(null == out_swingmode)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_o_swing_failure), Toast.LENGTH_LONG).show();
			}
			else
			{
				switch(out_swingmode)
				{
				// Any outer mode not named below falls here and highlights the same ziran option
				// as NATURAL_WIND.
				default:
					SetSelect(vtv_out_guding, lay_out_guding, false);
					SetSelect(vtv_out_baifeng, lay_out_baifeng, false);
					SetSelect(vtv_out_ziran, lay_out_ziran, true);
					break;
				
				case NATURAL_WIND:
					SetSelect(vtv_out_guding, lay_out_guding, false);
					SetSelect(vtv_out_baifeng, lay_out_baifeng, false);
					SetSelect(vtv_out_ziran, lay_out_ziran, true);
					break;
					
				case SWING_WIND:
					SetSelect(vtv_out_guding, lay_out_guding, false);
					SetSelect(vtv_out_baifeng, lay_out_baifeng, true);
					SetSelect(vtv_out_ziran, lay_out_ziran, false);
					break;
					
				case FIXED_WIND:
					SetSelect(vtv_out_guding, lay_out_guding, true);
					SetSelect(vtv_out_baifeng, lay_out_baifeng, false);
					SetSelect(vtv_out_ziran, lay_out_ziran, false);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Paints one option as selected, with white text and the wind_direct_btn_bg_on background, or
	 * unselected, with blue text and the plain wind_direct_btn_bg; the text colour is left as it
	 * is if the colour list comes back null.
	 */
	private void SetSelect(VerticalTextView vtv, LinearLayout lay, boolean enable)
	{
		Resources resource = getBaseContext().getResources();
		
		if(enable)
		{
			ColorStateList csl = resource.getColorStateList(R.color.swing_opt_selected_white);
			if (csl != null) {
	        	vtv.setTextColor(csl);
			}
			
			lay.setBackgroundResource(R.drawable.wind_direct_btn_bg_on);
		}
		else
		{
			ColorStateList csl = resource.getColorStateList(R.color.swing_opt_normal_blue);
			if (csl != null) {
	        	vtv.setTextColor(csl);
			}
			
			lay.setBackgroundResource(R.drawable.wind_direct_btn_bg);
		}
	}
	
	
	
	/**
	 * Handles taps on the inner row; v is cast, so it must be a VerticalTextView. After the rule
	 * check the tapped option is highlighted before any reply arrives, and the request carries the
	 * aircon id and an int swing, 0 for vtv_in_guding and 1 for vtv_in_baifeng. A view matching
	 * neither changes no highlight and sends 0.
	 */
	public void onInSwingClick(View v)
	{
		Map<String, Object> mapParam = new HashMap<String, Object>();
		
		if(m_Aircon == null)
			return;

		OPRule ruleReq = new OPRule();
		ruleReq.OpType = 113;
		OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
		// A rule with bOperable false shows its errmsg and stops here, so nothing is highlighted
		// or sent.
		if(false == ruleRet.bOperable)
		{
			Toast.makeText(getApplicationContext(), ruleRet.errmsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		int swingvalue = 0;
		VerticalTextView vtv = (VerticalTextView)v;
		
		if(vtv == vtv_in_guding)
		{
			SetSelect(vtv_in_guding, lay_in_guding, true);
			SetSelect(vtv_in_baifeng, lay_in_baifeng, false);
			swingvalue = 0;
		}
		else if(vtv == vtv_in_baifeng)
		{
			SetSelect(vtv_in_guding, lay_in_guding, false);
			SetSelect(vtv_in_baifeng, lay_in_baifeng, true);
			swingvalue = 1;
		}
		
		mapParam.put("id", m_Aircon.getID());
		mapParam.put("swing", swingvalue);
		
		getAsyncData(4360, mapParam);
		
	}
	
	/**
	 * Handles outer-row taps like onInSwingClick, but it checks OpType 112 and sends the
	 * SwingWindMode enum itself as swing rather than an int. vtv_out_guding gives FIXED_WIND,
	 * vtv_out_baifeng gives SWING_WIND and vtv_out_ziran gives NATURAL_WIND; for any other view
	 * wMode stays null.
	 */
	public void onOutSwingClick(View v)
	{
		Map<String, Object> mapParam = new HashMap<String, Object>();
		
		SwingWindMode wMode = null;
		
		if(m_Aircon == null)
			return;

		OPRule ruleReq = new OPRule();
		ruleReq.OpType = 112;
		OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
		if(false == ruleRet.bOperable)
		{
			Toast.makeText(getApplicationContext(), ruleRet.errmsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		VerticalTextView vtv = (VerticalTextView)v;
		
		if(vtv == vtv_out_guding)
		{
			SetSelect(vtv_out_guding, lay_out_guding, true);
			SetSelect(vtv_out_baifeng, lay_out_baifeng, false);
			SetSelect(vtv_out_ziran, lay_out_ziran, false);
			
			wMode = SwingWindMode.FIXED_WIND;
			
		}
		else if(vtv == vtv_out_baifeng)
		{
			SetSelect(vtv_out_guding, lay_out_guding, false);
			SetSelect(vtv_out_baifeng, lay_out_baifeng, true);
			SetSelect(vtv_out_ziran, lay_out_ziran, false);
			
			wMode = SwingWindMode.SWING_WIND;
		}
		else if(vtv == vtv_out_ziran)
		{
			SetSelect(vtv_out_guding, lay_out_guding, false);
			SetSelect(vtv_out_baifeng, lay_out_baifeng, false);
			SetSelect(vtv_out_ziran, lay_out_ziran, true);
			
			wMode = SwingWindMode.NATURAL_WIND;
		}
		
		mapParam.put("id", m_Aircon.getID());
		mapParam.put("swing", wMode);
		
		getAsyncData(4361, mapParam);
	
	}
	
	/**
	 * Registers this activity with APP each time it returns to the foreground, so that onMsgNotify
	 * can repaint it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		APP.setMsgNotify(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v("WindDirectDialog", "onDestroy");
	}

	/**
	 * Repaints whatever the error value is; ReflashView then reloads the aircon from m_app itself
	 * in any case.
	 */
	@Override
	public void onMsgNotify(int error,Object obj) {
		// 重新获取当前选中的设备并刷新界面
		m_Aircon = APP.getCurrentSelectedAircon();
		ReflashView();
		
	}
}
