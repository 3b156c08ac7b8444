/*
 * Shows the inner and outer wind-direction options of an aircon group and sends a group-wide
 * request when one is tapped. The group id and eight status strings arrive as Intent extras, and
 * ReflashView paints the buttons from the characters of zybfbt and sxbfbt. Each tap goes through
 * httpRequest, which resends all eight current strings with the chosen operType and operValue as
 * request 50007. processData takes the reply, updates the strings when the server reports success,
 * and hands them back to the calling activity as its result before closing.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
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
import com.obletia.icongo.android.model.util.VerticalTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WindDirectGroupPop extends BaseActivity {

	private LinearLayout layout;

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

	private CloudAircon m_Aircon = null;
	/**
	 * Read from the Intent and sent as groupId. The status strings below lose their initial values
	 * in initData, where each becomes null if its extra is absent.
	 */
	private String groupId;
	// 控制指令
	private String kgbt = "2";
	private String wdbt = "1";
	private String msbt = "11111";
	private String qlbt = "1";
	private String zybfbt = "11";
	private String sxbfbt = "111";
	private String fsbt = "1111";
	private String wd = "25";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wind_direct_group_dialog);
		// The order matters: initView finds the buttons and initData loads the strings before
		// ReflashView reads both.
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
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, APP.getMenuHeight(), 0, 0);
		lay_content.setLayoutParams(lp);

		m_app = (CairconApplication) getApplication();
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击窗口内部时只弹出提示
				Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.prompt_click_window_cancel),
						Toast.LENGTH_SHORT).show();
			}
		});

		lay_in_guding = (LinearLayout) this.findViewById(R.id.lay_in_guding);
		vtv_in_guding = (VerticalTextView) this
				.findViewById(R.id.vtv_in_guding);
		lay_in_baifeng = (LinearLayout) this
				.findViewById(R.id.lay_in_baifeng);
		vtv_in_baifeng = (VerticalTextView) this
				.findViewById(R.id.vtv_in_baifeng);
		lay_out_ziran = (LinearLayout) this.findViewById(R.id.lay_out_ziran);
		vtv_out_ziran = (VerticalTextView) this
				.findViewById(R.id.vtv_out_ziran);
		lay_out_guding = (LinearLayout) this
				.findViewById(R.id.lay_out_guding);
		vtv_out_guding = (VerticalTextView) this
				.findViewById(R.id.vtv_out_guding);
		lay_out_baifeng = (LinearLayout) this
				.findViewById(R.id.lay_out_baifeng);
		vtv_out_baifeng = (VerticalTextView) this
				.findViewById(R.id.vtv_out_baifeng);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击窗口外随意处，触发
		finish();
		return true;
	}

	/**
	 * zybfbt needs at least two characters and sxbfbt at least three, or the indexing throws; a
	 * null string throws as well. zybfbt[0] drives in_guding and [1] drives in_baifeng; sxbfbt[0]
	 * drives out_guding, [1] out_ziran and [2] out_baifeng. For example, sxbfbt "121" highlights
	 * only out_ziran.
	 */
	public void ReflashView() {

		//直接获取参数
		char[] ca_zybfbt = zybfbt.toCharArray();
		viewStatusChange(vtv_in_guding, lay_in_guding, ca_zybfbt[0]);
		viewStatusChange(vtv_in_baifeng, lay_in_baifeng, ca_zybfbt[1]);
		char[] ca_sxbfbt = sxbfbt.toCharArray();
		viewStatusChange(vtv_out_guding, lay_out_guding, ca_sxbfbt[0]);
		viewStatusChange(vtv_out_ziran, lay_out_ziran, ca_sxbfbt[1]);
		viewStatusChange(vtv_out_baifeng, lay_out_baifeng, ca_sxbfbt[2]);
	}

	/**
	 * Only '2' selects the option; '0' and '1' both unselect it, and any other character leaves it
	 * as it was.
	 */
	public void viewStatusChange(VerticalTextView vtv, LinearLayout controlView, char status) {
		if (status == '0') {
			SetSelect(vtv, controlView, false);
		}
		if (status == '1') {
			SetSelect(vtv, controlView, false);
		}
		if (status == '2') {
			SetSelect(vtv, controlView, true);
		}
	}

	/**
	 * For every cmdReq the current strings go back to the caller with result code
	 * R.id.ll_windtype_ctrl, and the activity closes. For 50007, a non-empty reply updates all
	 * eight strings only when result.code is 0, and the errmsg toast is shown for any code. A
	 * JSONException, such as one from a missing key, keeps the fields already assigned and skips
	 * the toast.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		// 50007：群控统一操作
		if (50007 == cmdReq) {
			String strResponse = (String) obj;
			if (strResponse != null) {
				try {
					if (!strResponse.equals("")) {
						JSONObject jRetObj = new JSONObject(strResponse);
						// 解析result
						JSONObject jResultObj = jRetObj.getJSONObject("result");
						int code = jResultObj.getInt("code");
						if(code == 0 ){
							// 解析content
							JSONObject JsonContent = jRetObj.getJSONObject("content");
							kgbt = JsonContent.getString("kgbt");
							wdbt = JsonContent.getString("wdbt");
							msbt = JsonContent.getString("msbt");
							qlbt = JsonContent.getString("qlbt");
							zybfbt = JsonContent.getString("zybfbt");
							sxbfbt = JsonContent.getString("sxbfbt");
							fsbt = JsonContent.getString("fsbt");
							wd = JsonContent.getString("wd");
						}

						String errmsg = jResultObj.getString("errmsg");
						Toast.makeText(this,errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("kgbt", kgbt);
		data.putExtra("wdbt", wdbt);
		data.putExtra("msbt", msbt);
		data.putExtra("qlbt", qlbt);
		data.putExtra("zybfbt", zybfbt);
		data.putExtra("sxbfbt", sxbfbt);
		data.putExtra("fsbt", fsbt);
		data.putExtra("wd", wd);
		setResult(R.id.ll_windtype_ctrl, data);
		finish();
	}

	/**
	 * Paints white text on wind_direct_btn_bg_on when enabled and blue text on wind_direct_btn_bg
	 * otherwise; a null colour list leaves the text colour unchanged.
	 */
	private void SetSelect(VerticalTextView vtv, LinearLayout lay,
			boolean enable) {
		Resources resource = getBaseContext().getResources();

		if (enable) {
			ColorStateList csl = resource
					.getColorStateList(R.color.swing_opt_selected_white);
			if (csl != null) {
				vtv.setTextColor(csl);
			}

			lay.setBackgroundResource(R.drawable.wind_direct_btn_bg_on);
		} else {
			ColorStateList csl = resource
					.getColorStateList(R.color.swing_opt_normal_blue);
			if (csl != null) {
				vtv.setTextColor(csl);
			}

			lay.setBackgroundResource(R.drawable.wind_direct_btn_bg);
		}
	}

	/**
	 * Sends operType 2 with operValue 0 for vtv_in_guding or 1 for vtv_in_baifeng; any other view
	 * sends nothing. No highlight changes here, because the reply closes the activity.
	 */
	public void onInSwingClick(View v) {
		VerticalTextView vtv = (VerticalTextView) v;
		if (vtv == vtv_in_guding) {
			httpRequest(2,0);
		} else if (vtv == vtv_in_baifeng) {
			httpRequest(2,1);
		}
	}

	/**
	 * Sends operType 3 with operValue 1 for out_guding, 2 for out_baifeng and 0 for out_ziran,
	 * which differs from the positions of their characters in sxbfbt.
	 */
	public void onOutSwingClick(View v) {
		VerticalTextView vtv = (VerticalTextView) v;
		if (vtv == vtv_out_guding) {
			httpRequest(3, 1);
		} else if (vtv == vtv_out_baifeng) {
			httpRequest(3, 2);
		} else if (vtv == vtv_out_ziran) {
			httpRequest(3, 0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v("WindDirectDialog", "onDestroy");
	}

	/**
	 * 发送网络请求
	 */
	public void httpRequest(int operType,int operValue){
		//群控上下风向设置接口参数，需要带上所有的设置
		Map<String, Object> mapParam = new HashMap<String, Object>();
		// The values come from the fields at call time, so any Intent extra that was absent goes
		// into the map as null.
		mapParam.put("groupId", groupId);
		mapParam.put("operType", operType);//操作风向的类型，传入
		mapParam.put("operValue", operValue);//操作风向的值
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
