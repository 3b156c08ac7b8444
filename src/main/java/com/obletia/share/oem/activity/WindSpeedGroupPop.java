/*
 * Lets the user change the fan speed for a group of units, working from state strings passed in by
 * the starting activity instead of from a single unit object. initData copies a group id and eight
 * state strings from the Intent, and ReflashView highlights the speed rows from the fsbt string. A
 * click sends request 50007 with the group id, an operation type and value, and all eight strings.
 * processData replaces the strings from a successful reply, returns them to the caller as the
 * activity result and closes.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.VerticalTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风速设置对话框
 */
public class WindSpeedGroupPop extends BaseActivity  {

	private CairconApplication m_app;


	LinearLayout lay_disu = null;
	VerticalTextView vtv_disu = null;
	LinearLayout lay_zhongsu = null;
	VerticalTextView vtv_zhongsu = null;
	LinearLayout lay_gaosu = null;
	VerticalTextView vtv_gaosu = null;
	LinearLayout lay_ziran = null;
	VerticalTextView vtv_ziran = null;
	private CloudAircon m_Aircon = null;

	private String groupId;
	/**
	 * Defaults only; initData overwrites each one from the Intent, with null when an extra is
	 * absent.
	 */
	private String kgbt="2";
	private String wdbt="1";
	private String msbt="11111";
	private String qlbt="1";
	private String zybfbt="11";
	private String sxbfbt="111";
	private String fsbt="1111";
	private String wd="25";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_pop_dialog);
		// Order matters: the views must be found and fsbt read from the Intent before ReflashView
		// uses them.
		initView();
		initData();
		ReflashView();

	}
	
	private void initData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		kgbt = intent.getStringExtra("kgbt");
		wdbt = intent.getStringExtra("wdbt");
		msbt = intent.getStringExtra("msbt");
		qlbt = intent.getStringExtra("qlbt");
		zybfbt = intent.getStringExtra("zybfbt");
		sxbfbt = intent.getStringExtra("sxbfbt");
		fsbt = intent.getStringExtra("fsbt");
		wd = intent.getStringExtra("wd");
	}

	private void initView() {
		RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, APP.getMenuHeight(), 0, 0);
		lay_content.setLayoutParams(lp);
		
		lay_disu = (LinearLayout) findViewById(R.id.lay_disu);
		vtv_disu = (VerticalTextView) findViewById(R.id.vtv_disu);
		lay_zhongsu = (LinearLayout) findViewById(R.id.lay_zhongsu);
		vtv_zhongsu = (VerticalTextView) findViewById(R.id.vtv_zhongsu);
		lay_gaosu = (LinearLayout) findViewById(R.id.lay_gaosu);
		vtv_gaosu = (VerticalTextView) findViewById(R.id.vtv_gaosu);
		lay_ziran = (LinearLayout) findViewById(R.id.lay_ziran);
		vtv_ziran = (VerticalTextView) findViewById(R.id.vtv_ziran);
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		if (50007 == cmdReq) {
			
			String strResponse = (String) obj;
			if (strResponse != null) {
				JSONObject jResultObj;
				try {
					// A null or empty reply skips parsing, so the current strings are returned
					// unchanged.
					if(!strResponse.equals("")){
						JSONObject jRetObj = new JSONObject(strResponse);
						jResultObj = jRetObj.getJSONObject("result");
						int code = jResultObj.getInt("code");
						// content is read before code is checked, so a reply without it jumps to
						// the catch with no toast and no field changed.
						JSONObject JsonContent = jRetObj.getJSONObject("content");
						if(code==0)
						{
							kgbt = JsonContent.getString("kgbt");
							wdbt = JsonContent.getString("wdbt");
							msbt = JsonContent.getString("msbt");
							qlbt = JsonContent.getString("qlbt");
							zybfbt = JsonContent.getString("zybfbt");
							sxbfbt = JsonContent.getString("sxbfbt");
							fsbt = JsonContent.getString("fsbt");
							wd = JsonContent.getString("wd");
						}
						// The reply's errmsg is shown whether or not code was 0.
						String errmsg = jResultObj.getString("errmsg");
						Toast.makeText(this, errmsg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse failure is only logged; fields copied before it keep their new
					// values, the rest keep their old ones, and all are still returned.
					e.printStackTrace();
				}
				
			}
		}
		// Runs for every request code, so any response closes the pop-up and hands back all eight
		// strings, with the view id R.id.ll_windspeed_ctrl as the result code.
		Intent data = new Intent();
		data.putExtra("kgbt", kgbt);
		data.putExtra("wdbt", wdbt);
		data.putExtra("msbt", msbt);
		data.putExtra("qlbt", qlbt);
		data.putExtra("zybfbt", zybfbt);
		data.putExtra("sxbfbt", sxbfbt);
		data.putExtra("fsbt", fsbt);
		data.putExtra("wd", wd);
		setResult(R.id.ll_windspeed_ctrl, data);
		finish();
	}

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
		finish();

		return true;
	}

	/**
	 * fsbt needs at least four characters, one per row in the order disu, zhongsu, gaosu, ziran;
	 * for example "1121" highlights only the gaosu row, and a shorter string throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void ReflashView() {
		char ca_fsbt[] = fsbt.toCharArray();
		// 0不操作  1关闭  2开启  
		viewStatusChange(vtv_disu,lay_disu,ca_fsbt[0]);
		viewStatusChange(vtv_zhongsu,lay_zhongsu,ca_fsbt[1]);
		viewStatusChange(vtv_gaosu,lay_gaosu,ca_fsbt[2]);
		viewStatusChange(vtv_ziran,lay_ziran,ca_fsbt[3]);
	}
	/**
	 * '0' and '1' both show the row unselected and only '2' selects it; any other character leaves
	 * the row as it is.
	 */
	public void viewStatusChange(VerticalTextView vtv, LinearLayout controlView,char status){
		if(status == '0'){
			SetSelect(vtv, controlView, false);
		}
		if(status == '1'){
			SetSelect(vtv, controlView, false);
		}
		if(status == '2'){
			SetSelect(vtv, controlView, true);
		}
	}

	/**
	 * No row is highlighted here and the rows are not redrawn before the pop-up closes; the first
	 * three rows send values 1 to 3 and the fourth sends 0, all with operation type 1.
	 */
	public void onWindSeedClick(View v) {
		VerticalTextView vtv = (VerticalTextView) v;
		if (vtv == vtv_disu) {
			httpRequest(1,1);//风速调节
		} else if (vtv == vtv_zhongsu) {
			httpRequest(1,2);//风速调节
		} else if (vtv == vtv_gaosu) {
			httpRequest(1,3);//风速调节
		} else if (vtv == vtv_ziran) {
			httpRequest(1,0);//风速调节
		}
	}
	
	/**
	 * The eight current strings go with every request, so each request carries the full state
	 * along with the single change; 50007 is the code processData looks for.
	 */
	public void httpRequest(int operType,int operValue){
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("groupId", groupId);
		mapParam.put("operType", operType);
		mapParam.put("operValue", operValue);
		mapParam.put("kgbt", kgbt);
		mapParam.put("wdbt", wdbt);
		mapParam.put("msbt", msbt);
		mapParam.put("qlbt", qlbt);
		mapParam.put("zybfbt", zybfbt);
		mapParam.put("sxbfbt", sxbfbt);
		mapParam.put("fsbt", fsbt);
		mapParam.put("wd", wd);
		getAsyncData(50007, mapParam);
	}
}
