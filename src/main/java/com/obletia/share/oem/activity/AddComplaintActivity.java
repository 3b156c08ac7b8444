/*
 * Screen for creating or editing a complaint about one main aircon. onCreate reads the "opttype"
 * extra and fills a spinner with "name/regcode" items. In add mode it pre-fills contact fields
 * from the user profile; in edit mode it requests the stored record with command 26004. Picking an
 * aircon sends command 12015 to fetch its installation address, and tapping the read-only address
 * field opens AddressSettingsPopDialog, whose result updates the cached address. Replies arrive in
 * processData keyed by command number and share the acAddr* and m_cache_addr_* fields with
 * onSubmitClick, which sends command 26001 in add mode or 26002 in edit mode.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddComplaintActivity extends BaseActivity {

	private Spinner spi_aircon_type;
	/**
	 * Spinner items, each built in onCreate as aircon name + "/" + regcode for aircons whose
	 * isMain() is true; the spinner listener, the 26004 handler and onSubmitClick all split them
	 * at the last "/".
	 */
	private List<CharSequence> dataAirconTypes = new ArrayList<CharSequence>();

	private ArrayAdapter<CharSequence> adapteAirconNo = null;

	EditText et_telnum;
	EditText et_username;
	EditText et_address;
	EditText et_complaint_desc;
	private EditText et_addr_all;

	/**
	 * True when the "opttype" extra equals "add" ignoring case; false means edit mode, which loads
	 * the record by RecID and submits with command 26002.
	 */
	private boolean OPT_ADD = true;

	private String RecID;

	/**
	 * Address id and name from the server replies (26004 or 12015), with the name also set by the
	 * address dialog; used instead of the cache pair only while both cache strings are still the
	 * initial empty literal.
	 */
	private String acAddrId;
	private String acAddrName;
	private String conditionInfoId;

	/**
	 * In edit mode the spinner listener skips one selection event while this is true. The first
	 * event clears it, and the 26004 handler re-arms it before moving the spinner, so restoring
	 * the saved aircon does not start a 12015 lookup that would replace the loaded address.
	 */
	private boolean m_isFirst = true;

	private String location = "";

	/**
	 * Most recently chosen address, starting as the empty literal; overwritten by server replies
	 * that carry an address and by the dialog result, and preferred over acAddr* for the dialog
	 * extras and the submit request.
	 */
	private String m_cache_addr_name = "";
	private String m_cache_addr_id = "";

	/**
	 * Touch listener attached to each spinner built by addSpinner. On ACTION_DOWN over a view with
	 * id sele_country it requests command 90002 with id "-1" and consumes the touch; province,
	 * city and area views consume ACTION_DOWN without a request. Other touches return false, so
	 * the view handles them normally.
	 */
	private View.OnTouchListener TouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (R.id.sele_country == v.getId()) {
					JSONObject paraobj = new JSONObject();
					try {
						paraobj.put("id", "-1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The session key "cmd" tells processData which address level the 90002 reply
					// belongs to; processData removes it after handling.
					Session.getSession().put("cmd", "GET_CONTRY");
					getAmtUnitAddr(paraobj);
					return true;
				}

				if (R.id.sele_province == v.getId()
						|| R.id.sele_city == v.getId()
						|| R.id.sele_area == v.getId()) {
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MASK:
				break;

			default:
				Log.d("mark", "Action:" + event.getAction());
			}
			Log.d("mark", v.getClass().getName());
			return false;
		}
	};

	private AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			int controlId = parent.getId();

			switch (controlId) {

			case R.id.spinner_aircon_type:

				// Consumes the first selection event in edit mode and clears the flag, leaving the
				// address from the 26004 reply in place.
				if (OPT_ADD == false && m_isFirst) {
					m_isFirst = false;
					break;
				}

				// Items are built as "name/regcode"; the text after the last "/" is the regcode,
				// e.g. "Hall/R01" gives "R01".
				String sAirconName = dataAirconTypes.get(position).toString();
				try {
					int index = sAirconName.lastIndexOf("/");
					String regcode = sAirconName.substring(index + 1,
							sAirconName.length());
					// The aircon's record id is stored for the submit request before its address
					// is requested.
					conditionInfoId = APP.getAirconManager()
							.getAircon(regcode).getRecordID();

					// ask the server for the aircon's installation address
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("cmd", 12015);
					jsonObject.put("regCode", regcode);

					// The reply returns to processData as command 12015, which updates the address
					// fields.
					getAsyncData(12015, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			default:

				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public void processData(int cmdReq, Object obj) {
		if (90002 == cmdReq) {
			if ("GET_CONTRY".equals(Session.getSession().get("cmd"))) {

			} else if ("GET_PROVINCE".equals(Session.getSession().get("cmd"))) {

			} else if ("GET_CITY".equals(Session.getSession().get("cmd"))) {

			} else if ("GET_AREA".equals(Session.getSession().get("cmd"))) {

			}
			// Each address-level branch is empty, so a 90002 reply only clears the session key.
			Session.getSession().remove("cmd");
		} else if (26004 == cmdReq) {
			try {
				JSONObject jo = (JSONObject) obj;

				JSONObject objresult = (JSONObject) jo.get("result");
				if (0 == objresult.getInt("code")) {

					JSONObject content = (JSONObject) jo.get("content");
					// The stored complaint's address is also copied into the cache, so later
					// dialog opens and the submit use it.
					acAddrId = content.getString("addr_id");
					acAddrName = content.getString("addr_name");
					
					m_cache_addr_id = acAddrId;
					m_cache_addr_name = acAddrName;

					et_telnum.setText((content.isNull("mobileno") ? "" : content
							.getString("mobileno")));
					et_username.setText((content.isNull("userName") ? ""
							: content.getString("userName")));

					conditionInfoId = content.getString("conditionInfoId");
					String sAircon = content.getString("regnum");
					// Selects the item whose text after the last "/" equals the record's regnum
					// ignoring case, e.g. "Hall/R01" matches "r01"; if nothing matches, the
					// selection is left unchanged.
					for (int posAircon = 0; posAircon < dataAirconTypes.size(); posAircon++) {
						String conditionInfoName = dataAirconTypes.get(
								posAircon).toString();
						int ipos = conditionInfoName.lastIndexOf("/");
						conditionInfoName = dataAirconTypes.get(posAircon)
								.subSequence(ipos + 1,
										conditionInfoName.length()).toString();
						if (conditionInfoName.equalsIgnoreCase(sAircon)) {
							// Re-arms the skip only above position 0: moving the spinner raises a
							// selection event the listener then ignores, while position 0 is
							// already selected.
							if( posAircon > 0 ){
								m_isFirst = true;
							}
							spi_aircon_type.setSelection(posAircon); // 选择set
							break;
						}
					}

					et_address.setText((content.isNull("address") ? "" : content
							.getString("address")));
					et_complaint_desc.setText((content.isNull("details") ? ""
							: content.getString("details")));
				} else {
					String msg = objresult.getString("errmsg");
					Toast.makeText(AddComplaintActivity.this.getApplicationContext(), msg,Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Runs after success, error and parse failure alike, so on failure it shows whatever
			// acAddrName already held.
			et_addr_all.setText(acAddrName);
		} else if (26001 == cmdReq
				|| 26002 == cmdReq) {
			// Only a reply with result.code 0 sets this; an error toast returns early, and a null
			// reply or parse failure leaves the screen open.
			boolean bsucces = false;
			if (obj != null) {
				JSONObject jo = (JSONObject) obj;
				JSONObject objresult = null;
				try {
					objresult = (JSONObject) jo.get("result");
					if (0 != objresult.getInt("code")) {
						Toast.makeText(this, objresult.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(AddComplaintActivity.this.getApplicationContext(),
							getResources().getString(R.string.data_submit_success),
							Toast.LENGTH_LONG).show();

					bsucces = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			if (bsucces) {
				// On success, sets "qma_opt" to "refresh" in the shared session, then closes the
				// screen.
				Session.getSession().put("qma_opt", "refresh");
				finish();
			}
		} else if (12015 == cmdReq) {

			JSONObject jso = (JSONObject) obj;
			Log.i("CMD_GET_AIRCON_LOCATION", jso.toString());

			try {

				JSONObject objresult = (JSONObject) jso.get("result");
				if (0 != objresult.getInt("code")) {
					Toast.makeText(this, objresult.getString("errmsg"),
							Toast.LENGTH_SHORT).show();
					return;
				}

				JSONObject content = (JSONObject) jso.get("content");
				location = content.getString("location");
				acAddrId = content.getString("addr_id");
				// location is kept even if addr_id is empty. An empty addr_id returns before the
				// cache changes, and an empty addr_name returns after updating the cache; both
				// returns skip updating et_address and et_addr_all.
				if (acAddrId.length() <= 0) {
					return;
				}
				
				acAddrName = content.getString("addr_name");
				
				m_cache_addr_id = acAddrId;
				m_cache_addr_name = acAddrName;
				
				if (acAddrName.length() <= 0) {
					return;
				}

				et_address.setText(location.equals(null) ? "" : location);

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("CMD_GET_AIRCON_LOCATION:JSON Parser", e.toString());
			}
			
			et_addr_all.setText(acAddrName);

		}
	}

	/**
	 * Binds objects to the spinner with the given id through a new ArrayAdapter, sets its prompt,
	 * and attaches the shared selection and touch listeners; onCreate fills the list before
	 * calling this.
	 */
	private ArrayAdapter<CharSequence> addSpinner(int vresid, int promptId,
			List<CharSequence> objects) {

		Spinner spi = (Spinner) super.findViewById(vresid);

		// 选择时spinner显示值
		spi.setPromptId(promptId);

		// 绑定数据
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 设置adapter
		spi.setAdapter(adapter);
		spi.setOnItemSelectedListener(SpinnerListener);
		spi.setOnTouchListener(TouchListener);
		return adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_complaint);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Intent intent = getIntent();
		String sOPT = intent.getStringExtra("opttype");
		// Callers must pass "opttype"; any value other than "add", ignoring case, opens edit mode.
		OPT_ADD = sOPT.equalsIgnoreCase("add");

		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_username = (EditText) findViewById(R.id.et_username);
		et_address = (EditText) findViewById(R.id.et_address);
		et_complaint_desc = (EditText) findViewById(R.id.et_complaint_desc);
		et_addr_all = (EditText)findViewById(R.id.et_addr_all);
		// With no key listener, et_addr_all is read-only; its text changes only through the
		// address dialog and server replies.
		et_addr_all.setKeyListener(null);
		
		setInputMaxLength(et_telnum, 11);
		setInputMaxLength(et_username, 16);
		setInputMaxLength(et_address, 50);
		setInputMaxLength(et_complaint_desc, 100);

		// Init must run after et_addr_all is found, because it attaches the dialog-opening
		// listener to that view.
		Init();

		List<CloudAircon> _mlistData = APP.getAirconManager().getAirconInfoList();
		for (int i = 0; i < _mlistData.size(); i++) {
			// Only main aircons become items, e.g. name "Hall" with regcode "R01" gives
			// "Hall/R01".
			if( _mlistData.get(i).isMain() ) {
				dataAirconTypes.add(_mlistData.get(i).getAirconName() + "/"
						+ _mlistData.get(i).getRegCode());
			}
		}

		adapteAirconNo = addSpinner(R.id.spinner_aircon_type,
				R.string.name_select_aircon_no, dataAirconTypes);

		spi_aircon_type = (Spinner) findViewById(R.id.spinner_aircon_type);

		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		if (OPT_ADD) {
			tv_title.setText(R.string.name_new_complaint);
			// Add mode pre-fills phone, name and street from the logged-in profile; edit mode
			// fills them from the 26004 reply.
			et_telnum.setText(APP.userprofile.MobilePhone); // 手机号码
			et_username.setText(APP.userprofile.UserName); // 用户名
			et_address.setText(APP.userprofile.Addr);
		} else {
			tv_title.setText(R.string.name_modify_complaint);
			RecID = intent.getStringExtra("recid");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmd", 26004);
				JSONObject parameter = new JSONObject();
				// The record id goes under parameter.id as a string.
				parameter.put("id", String.valueOf(RecID));
				jsonObject.put("parameter", parameter);
				getAsyncData(26004, jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On ACTION_UP, et_addr_all opens AddressSettingsPopDialog with request code 100001. It passes
	 * the cached address unless both cache strings are still the initial empty literal, in which
	 * case it passes acAddr*. Returning false lets the field handle the touch as well.
	 */
	private void Init() {

		et_addr_all.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					Log.d("EditTouchListener", "ACTION_DOWN");
					break;
				case MotionEvent.ACTION_UP:

					Intent intent = new Intent(AddComplaintActivity.this,AddressSettingsPopDialog.class);
					if( m_cache_addr_name == "" && m_cache_addr_id == "" ){
						intent.putExtra("addr_id", acAddrId);
						intent.putExtra("addr_name", acAddrName);
					}
					else{
						intent.putExtra("addr_id", m_cache_addr_id);
						intent.putExtra("addr_name", m_cache_addr_name);
					}
					intent.putExtra("title", getResources().getString(R.string.set_ac_address));

					startActivityForResult(intent,100001);
					break;
				default:
					Log.d("EditTouchListener", "Action:" + event.getAction() );
				
				}
				return false;
			}});
	}

	// 获取地址信息（国家/省/市/区）
	private void getAmtUnitAddr(JSONObject paraobj) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", 90002);
			jsonObject.put("parameter", paraobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getAsyncData(90002, jsonObject);
	}

	public void onCancelClick(View v) {
		finish();
	}

	/**
	 * Checks in order: a description, a cached address name, a phone of 1 to 11 characters
	 * accepted by isMobileNO, a street, then a selected aircon other than "-". The first failure
	 * shows a toast and returns; otherwise it builds and sends the request.
	 */
	public void onSubmitClick(View v) {
		String complaint_desc;

		complaint_desc = et_complaint_desc.getText().toString();
		if (complaint_desc.equals("")) {
			Toast.makeText(this.getApplicationContext(), 
					getResources().getString(R.string.imput_complaint_info),
					Toast.LENGTH_LONG).show();
			return;
		}else if( m_cache_addr_name.equals("") || acAddrName == null ){
			Toast.makeText(this.APP, 
					getResources().getString(R.string.address_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Looked up again by id; these locals shadow the fields but point to the same views in
		// this layout.
		EditText et_telnum = (EditText) findViewById(R.id.et_telnum);
		String stel = et_telnum.getText().toString();
		if (stel.length() == 0 || stel.length() > 11) {
			Toast.makeText(this.getApplicationContext(), 
					getResources().getString(R.string.input_r_phone_number),
					Toast.LENGTH_LONG).show();
			return;
		}
		else if (!isMobileNO(stel)) {

			Toast.makeText(this.getApplicationContext(), 
					getResources().getString(R.string.input_r_phone_number),
					Toast.LENGTH_LONG).show();
			return;
		}

		EditText et_username = (EditText) findViewById(R.id.et_username);
		EditText et_address = (EditText) findViewById(R.id.et_address);
		
		String str_address = et_address.getText().toString();
		if (str_address.equals("") || str_address == null) {
			Toast.makeText(this.APP, 
					getResources().getString(R.string.address_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		EditText et_complaint_desc = (EditText) findViewById(R.id.et_complaint_desc);

		// getSelectedItem is null when the spinner has no items, that is, when no main aircon is
		// listed.
		Object obj = spi_aircon_type.getSelectedItem();
		if (obj == null) {
			Toast.makeText(this.getApplicationContext(), 
					getResources().getString(R.string.none_select_ac),
					Toast.LENGTH_LONG).show();
			return;
		}

		String aircon_type = obj.toString();
		if (aircon_type.equalsIgnoreCase("-")) {
			Toast.makeText(this.getApplicationContext(), 
					getResources().getString(R.string.none_select_ac),
					Toast.LENGTH_LONG).show();
			return;
		}
		JSONObject paraobj = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {

			// Only edit requests carry the record id.
			if (OPT_ADD == false) {
				paraobj.put("id", RecID); // 投诉ID
			}
			paraobj.put("mobileno", et_telnum.getText().toString()); // 手机号码
			paraobj.put("userName", et_username.getText().toString()); // 姓名
			// Set by the last spinner selection or by the 26004 reply.
			paraobj.put("conditionInfoId", conditionInfoId);
			
			// The item splits at the last "/": "Hall/R01" gives name "Hall" and regnum "R01".
			int ipos = aircon_type.lastIndexOf("/");
			String airconname = aircon_type.subSequence(0, ipos).toString();
			String regcode = aircon_type
					.subSequence(ipos + 1, aircon_type.length()).toString();

			paraobj.put("conditionInfoName", airconname);
			paraobj.put("regnum", regcode);

			// Uses the same precedence as the address dialog. addr_endid is the last "/" segment
			// of the chosen id, e.g. "1/12/123" gives "123".
			if( m_cache_addr_name == "" && m_cache_addr_id == "" ){
				paraobj.put("addr_name", acAddrName);
				paraobj.put("addr_id", acAddrId);
				paraobj.put("addr_endid", this.getAddressEndID(acAddrId));
			}
			else{
				paraobj.put("addr_name", m_cache_addr_name);
				paraobj.put("addr_id", m_cache_addr_id);
				paraobj.put("addr_endid", this.getAddressEndID(m_cache_addr_id));
			}
			paraobj.put("address", str_address);
			paraobj.put("details", et_complaint_desc.getText().toString());

			if (OPT_ADD) {
				jsonObject.put("cmd", 26001);
			} else {
				jsonObject.put("cmd", 26002);
			}

			jsonObject.put("token", APP.getToken());
			jsonObject.put("parameter", paraobj);

		} catch (JSONException e) {
			e.printStackTrace();

		}

		if (OPT_ADD) {
			getAsyncData(26001, jsonObject);
		} else {
			getAsyncData(26002, jsonObject);
		}
		Log.i("add/modify complaint", paraobj.toString());
	}
	
	// the last segment of a "/"-separated address id
	private String getAddressEndID(String addressId) {
		// split drops trailing empty strings, so "1/12/" gives "12". An empty id yields one empty
		// element and returns "", and "/" yields no elements, so the fallback also returns "".
		String[] astr = addressId.split("/");
		if (astr.length > 0) {
			return astr[astr.length - 1];
		}
		return "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Takes the dialog's address when it finishes with result code 100001; the name also
		// replaces acAddrName so both address paths show the same name.
		if( 100001 == resultCode )
		{
			Bundle bundle = data.getExtras();
			m_cache_addr_id = bundle.getString("addr_id");
			m_cache_addr_name = bundle.getString("addr_name");
			acAddrName = m_cache_addr_name;
			
			et_addr_all.setText( m_cache_addr_name );
		}
	}

}
