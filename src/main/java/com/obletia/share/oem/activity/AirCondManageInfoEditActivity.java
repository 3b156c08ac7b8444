/*
 * Shows one bound air conditioner's details and lets the user edit its name and address. onCreate
 * reads a record ID from the "info" bundle, looks up the CloudAircon through APP.getAirconManager,
 * shows an optional message banner, and fills the views in Init. Touching the full-address field
 * opens AddressSettingsPopDialog, whose result replaces the cached address name and ID.
 * onSaveClick sends the name, the cached address and the detail address with command 5123.
 * processData closes the screen when that reply has code 0.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.UserProfile;
import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	Activity 空调编辑文件
 */
public class AirCondManageInfoEditActivity extends BaseActivity{

	private ArrayAdapter<CharSequence> adapteCountry = null;
	private List<CharSequence> dataContries = new ArrayList<CharSequence>();
	private List<CharSequence> codeContries = new ArrayList<CharSequence>();

	TextView tv_regcode;
	TextView tv_model;
	TextView tv_refrig_cap;
	TextView tv_heat_cap;
	TextView tv_buy_date;
	TextView tv_baoxiu_date;
	TextView tv_eff;
	TextView tv_mainuser;
	TextView tv_tel;
	EditText et_name;
	EditText et_addr;
	/**
	 * Read-only full-address field. It is filled from the cached address name and opens the
	 * address picker when touched.
	 */
	private EditText et_addr_all;
	String strRecodeID;
	CloudAircon m_aricond;

	LinearLayout lay_msg;
	TextView tv_msg;

	UserProfile m_profile = null;
	UserProfile m_profile_mdf = null;

	/**
	 * Cached slash-separated address name and ID path. onCreate seeds them from the record and
	 * onActivityResult replaces them. onSaveClick sends these values, not the text shown in
	 * et_addr_all.
	 */
	private String m_cache_addr_name = ""; // 本页面缓存地址名称
	private String m_cache_addr_id = "";   // 本页面缓存地址ID

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircondmanage_info_edit);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /**
         * 获取参数信息
         * **/
        Bundle bundle = getIntent().getBundleExtra("info");
        // The "ID" extra serves both as the lookup key here and as the aircondid sent on save.
        strRecodeID  = bundle.getString("ID");
        m_aricond = APP.getAirconManager().getAirconByRecordID(strRecodeID);

        /**
         * 获取提示信息
         * **/
        String msg = bundle.getString("msg");
        // The banner is shown only when a "msg" extra exists. Otherwise lay_msg and tv_msg stay
        // null.
        if( msg!=null)
        {
        	lay_msg = (LinearLayout)findViewById(R.id.lay_msg);
            lay_msg.setVisibility(View.VISIBLE);
            tv_msg = (TextView)findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
        }

        et_name  = (EditText)findViewById(R.id.et_name);
        tv_regcode = (TextView)findViewById(R.id.tv_regcode);
        tv_model   = (TextView)findViewById(R.id.tv_model);
        tv_mainuser = (TextView)findViewById(R.id.tv_mainuser);
        tv_tel = (TextView)findViewById(R.id.tv_tel);
        tv_eff = (TextView)findViewById(R.id.tv_eff);
        tv_refrig_cap = (TextView)findViewById(R.id.tv_refrig_cap);
        tv_heat_cap  = (TextView)findViewById(R.id.tv_heat_cap);
        tv_buy_date=  (TextView)findViewById(R.id.tv_buy_date);
        tv_baoxiu_date  = (TextView)findViewById(R.id.tv_baoxiu_date);
        et_addr = (EditText)findViewById(R.id.et_addr);
		et_addr_all = (EditText) findViewById(R.id.et_addr_all);
		// A null key listener blocks keyboard input while the field still receives the touches
		// handled by EditTouchListener.
		et_addr_all.setKeyListener(null);

        /** 填充数据 */
        Init();

		{

			// temp_id and temp_ns keep the record's stored address. The touch listener falls back
			// to them when the cache fields still hold the empty literal.
			temp_id     = m_aricond.getAddr_id();
			temp_ns     = m_aricond.getAddr_name();

			m_cache_addr_name    = temp_ns;
			m_cache_addr_id      = temp_id;
			et_addr_all.setText(temp_ns);

			if(temp_id.length()>3 && temp_ns.length()>3 ){
				m_aricond.getAddr_id().split("/");
				m_aricond.getAddr_name().split("/");
			}
		}
    }

	private void Init()
	{
		// Picks which contact to show. If both flag strings are equal, the phone is shown unless
		// it is empty, in which case the email is shown. If they differ, an email flag of "1"
		// selects the email. Example: sms "0" and email "1" shows the email, while sms "1" and
		// email "0" shows the phone.
		String app_sup_sms = getString(R.string.app_sup_sms);
		String app_sup_email = getString(R.string.app_sup_email);

		// 判断是否支持短信验证
		if(app_sup_sms.equals(app_sup_email))
		{
			if( m_aricond.getTel().isEmpty()){
				// 显示主用户Email
				TextView tv_main_user_name  = (TextView) findViewById(R.id.tv_main_user_name);
				String str_main_user_email = this.getString(R.string.aircond_manage_edit_mainuserEmail);
				tv_main_user_name.setText(str_main_user_email);
				tv_tel.setText(m_aricond.getEmail());
			}
			else{
				tv_tel.setText(m_aricond.getTel());
			}
		}
		else{
			// 仅支持注册账号
			if( app_sup_email.equals("1") ){
				// 显示主用户Email
				TextView tv_main_user_name  = (TextView) findViewById(R.id.tv_main_user_name);
				String str_main_user_email = this.getString(R.string.aircond_manage_edit_mainuserEmail);
				tv_main_user_name.setText(str_main_user_email);
				tv_tel.setText(m_aricond.getEmail());
			}else{
				tv_tel.setText(m_aricond.getTel());
			}

		}

		et_name.setText(m_aricond.getAirconName());

		tv_regcode.setText( m_aricond.getRegCode() );
		tv_model.setText(m_aricond.getModel());
		tv_mainuser.setText(m_aricond.getSuser());
		tv_eff .setText(m_aricond.getEnergyEff());
		tv_refrig_cap.setText(m_aricond.getRefrigCap());
		tv_heat_cap.setText(m_aricond.getHeatCap());
		tv_buy_date.setText(m_aricond.getBuyDate());
		tv_baoxiu_date.setText(m_aricond.getWarranty());
		et_addr.setText(m_aricond.getAirconLoacation());

		//	点击跳转到地址选择页面
		et_addr_all.setOnTouchListener(EditTouchListener);
	}


	/**
	 * 发送地址请求
	 * **/
	private void getAmtUnitAddr(JSONObject paraobj){
		// Wraps the caller's parameters in an envelope with cmd 90002 and the app token. A
		// JSONException is only printed, and the request is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", 90002);
			jsonObject.put("token", APP.getToken());
			jsonObject.put("parameter", paraobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getAsyncData(90002, jsonObject);
	}

	@Override
	public void processData(int cmdReq, Object obj) {

		if (90002 == cmdReq)
		{
			if (Session.getSession().get("cmd").equals(
					"GET_CONTRY")) {

			}
			else if (Session.getSession().get("cmd").equals(
					"GET_PROVINCE")) {

			}
			else if (Session.getSession().get("cmd").equals(
					"GET_CITY")) {
			} else if (Session.getSession().get("cmd").equals(
					"GET_AREA")) {

			}
			// Whichever step name the session held, the "cmd" entry is removed so the next address
			// request starts without it.
			Session.getSession().remove("cmd");

		}else if(5123 == cmdReq){

			try {
				if (obj == null) {
					Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.server_not_response_bind_failure),
							Toast.LENGTH_LONG).show();
				}
				else
				{
					// Here the 5123 reply arrives as a raw String and is parsed into its "result"
					// object. The server's errmsg is shown on success as well as on failure.
					String strResult = (String) obj;
					JSONObject jResultObj =new JSONObject(strResult).getJSONObject("result");
					int code = jResultObj.getInt("code");
					String strmsg = jResultObj.getString("errmsg");
					Toast.makeText(this.getApplicationContext(), strmsg,
							Toast.LENGTH_LONG).show();

					// Only code 0 closes the screen. Any other code leaves the form open for
					// another attempt.
					if( code == 0 ){
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 保存按钮
	 * **/
	public void onSaveClick(View v){

		String str_name = et_name.getText().toString();
		String str_addr_all = et_addr_all.getText().toString();
		String str_addr = et_addr.getText().toString();

		// Checks the name, then the full address, then the detail address. The first empty one
		// shows its toast, and nothing is sent.
		if (str_name == null || str_name.equals("") ) {
			Toast.makeText(this
					.getApplicationContext(), this
					.getResources().getString(R.string.edit_ac_name),
					Toast.LENGTH_LONG).show();
		} else if (str_addr_all == null || str_addr_all.equals("")) {
			Toast.makeText(this
					.getApplicationContext(), this
					.getResources().getString(R.string.replenish_address_info), Toast.LENGTH_LONG)
					.show();
		} else if ( str_addr == null || str_addr.equals("")) {
			Toast.makeText(this.getApplicationContext(), this
					.getResources().getString(R.string.address_not_null0),
					Toast.LENGTH_LONG).show();
		}else{

			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("aircondid", strRecodeID);
			mapParam.put("name", et_name.getText().toString());
			mapParam.put("addr_name", m_cache_addr_name);
			mapParam.put("addr_id", m_cache_addr_id);
			// Sends the last segment of the cached ID path, for example "1/12/123" gives "123".
			mapParam.put("addr_endid", getAddressEndID(m_cache_addr_id));
			mapParam.put("addr", et_addr.getText().toString());

			getAsyncData(5123,mapParam);
		}
	}

 	/**
	 *	得到最后一个 区域地址ID
	 */
	private String getAddressEndID(String string) {
		// Examples: "5" gives "5", "1/2/" gives "2" because trailing empty parts are dropped, and
		// "/" splits to an empty array, so the length check returns "".
		String[] astr = string.split("/");

		return astr.length > 0 ? astr[ astr.length - 1 ] : "" ;
	}

	private String temp_id;
	private String temp_ns;
	private View.OnTouchListener EditTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_UP opens the picker, so one tap opens it once. Returning false lets the
			// EditText still handle the event itself.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("EditTouchListener", "ACTION_DOWN");
					break;
				case MotionEvent.ACTION_UP:

					Intent intent = new Intent(AirCondManageInfoEditActivity.this,AddressSettingsPopDialog.class);

					// == compares references, so this branch runs only when both caches still hold
					// the same "" literal object. An empty string produced elsewhere does not
					// match here.
					if( m_cache_addr_name=="" && m_cache_addr_id == ""){
						intent.putExtra("addr_id", temp_id);
						intent.putExtra("addr_name", temp_ns);
					}
					else{
						intent.putExtra("addr_id", m_cache_addr_id);
						intent.putExtra("addr_name", m_cache_addr_name);
					}

					intent.putExtra("title",  getResources().getString(R.string.set_ac_address));
					// The picker's reply is recognised in onActivityResult by its result code
					// 100001, not by this request code.
					startActivityForResult(intent, 100001);
					break;

				default:
					Log.d("EditTouchListener", "Action:" + event.getAction());
					break;
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100001 marks an address edit and expects data with both extras. Any other
		// result leaves the cache and the field unchanged.
		if (100001 == resultCode) { // 编辑地址
			m_cache_addr_name = data.getExtras().getString("addr_name");
			m_cache_addr_id = data.getExtras().getString("addr_id");
			et_addr_all.setText(m_cache_addr_name);
		}
	}
}
