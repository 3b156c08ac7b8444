/*
 * Runs a form for booking a repair visit, either creating one or editing an existing record,
 * depending on the "opttype" intent extra. onCreate wires the fields and fills the air-conditioner
 * spinner with "name/regcode" entries for main units. In add mode it pre-fills contact data from
 * the user profile; in edit mode it sends command 24004 to load the record. processData branches
 * on the command number given to getAsyncData: 24004 fills the form, 12015 supplies location and
 * address for a chosen unit, and 24001/24002 confirm a submit. Picked date and time live in
 * mYear..mMinute, which the picker dialogs, the display methods and the 24004 parser all share.
 */
package com.obletia.share.oem.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.util.Session;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：添加报修预约
 */
public class AddRepairsAppforActivity extends BaseActivity {
	

	
	private ArrayAdapter<CharSequence> adapteCountry = null;
	
	private List<CharSequence> dataContries = new ArrayList<CharSequence>();;
	private List<CharSequence> codeContries = new ArrayList<CharSequence>();;
	/**
	 * Spinner entries of the form "name/regcode"; list positions match spinner positions, so
	 * SpinnerListener and the 24004 branch map a position back to its regcode by cutting after the
	 * last '/'.
	 */
	private List<CharSequence> dataAirconTypes = new ArrayList<CharSequence>();;
	private ArrayAdapter<CharSequence> adapteAirconNo = null;
	
	/**
	 * Set in onCreate from the "opttype" extra. It picks the title, whether "id" is sent, whether
	 * the date must be later than today, and command 24001 (add) or 24002 (modify).
	 */
	private boolean OPT_ADD = true;
	
	/**
	 * Read from the "recid" extra only in modify mode; sent as "id" in both the 24004 load and the
	 * 24002 update.
	 */
	private String RecID;
	/**
	 * In modify mode the first spinner selection callback is swallowed, so the preset selection
	 * does not send a 12015 request that would overwrite the loaded record. The 24004 branch sets
	 * it again when it moves the selection off position 0, because that move fires another
	 * callback.
	 */
	private boolean m_isFirst = true;
	
	/**
	 * Address id and name as "/"-separated paths from the server; getAddressEndID takes the last
	 * id segment.
	 */
	private String acAddrId;
	private String acAddrName;

	
	/**
	 * Detailed location from the 12015 reply; copied into et_address.
	 */
	private String location = "";
	
	/**
	 * Record id of the chosen unit, set from CloudAircon on selection or from the 24004 reply, and
	 * sent as "conditionInfoId" on submit.
	 */
	private String conditionInfoId;
	
	private EditText showDate = null; // 显示日期
	private EditText showTime = null; // 显示时间
	/**
	 * mMonth is zero-based like Calendar.MONTH, so the display adds 1 and the 24004 parser
	 * subtracts 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Latest chosen address, updated by the 24004 and 12015 replies and by onActivityResult.
	 * onSubmitClick and the address dialog use these unless both are empty.
	 */
	private String m_cache_addr_name = "";
	private String m_cache_addr_id = "";
	
	EditText et_telnum;
	EditText et_username;
	EditText et_address;
	EditText et_fault_desc;
	
	private EditText et_addr_all;
	
	private Spinner spi_aircon_type;
	
	/**
	 * SHOW_* are Handler message codes; the *_DIALOG_ID values are passed to showDialog and
	 * matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	
	private static final int DATE_DIALOG_ID = 11;
	private static final int TIME_DIALOG_ID = 31;

    // 点击日期或时间输入框时弹出选择对话框
	private OnTouchListener EditTouchListener = new OnTouchListener() {
		// On finger up it posts a message, so the picker opens from the handler and not inside the
		// touch callback. Any view other than showDate gets the time picker. Returning false lets
		// the EditText still handle the touch itself.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("EditTouchListener", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Log.d("EditTouchListener", "ACTION_UP");
				Message msg = new Message();
				if (showDate.equals((EditText)v)){
					msg.what = SHOW_DATAPICK;
				}else {
					msg.what = SHOW_TIMEPICK;
				}
				dateandtimeHandler.sendMessage(msg);
				break;
			default:
				Log.d("EditTouchListener", "Action:" + event.getAction());
				break;
			}
			return false;
		}
	};
	
	// 处理日期和时间控件的Handler
	Handler dateandtimeHandler = new Handler() {
		// Converts a message code into the matching managed dialog id.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};
	
	// 日期控件的事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date; monthOfYear is zero-based, matching mMonth.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 修改日期为选择的日期
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
			new TimePickerDialog.OnTimeSetListener() {
		// Stores the picked time in 24-hour form and refreshes the field.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 修改时间为选择的时间
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};
	
	/**
	 * Attached by addSpinner. A press on the country spinner asks the server for the top address
	 * level (id "-1", command 90002) and consumes the touch. Presses on province, city and area
	 * are consumed so they do not open. Any other spinner returns false and opens normally.
	 */
	private OnTouchListener TouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(R.id.sele_country == v.getId()){
					// GET_CONTRY
					JSONObject paraobj = new JSONObject();
					try {
						paraobj.put("id", "-1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The session "cmd" key records which address level was asked for;
					// processData's 90002 branch reads it and then removes it.
					Session.getSession().put("cmd", "GET_CONTRY");
					getAmtUnitAddr(paraobj);
					return true;
				}else if(R.id.sele_province == v.getId() || R.id.sele_city == v.getId() ||
						R.id.sele_area == v.getId() ){
					return true;
				}
				
				break;
			}
			return false;
		}
	};
	
	private OnItemSelectedListener SpinnerListener = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the air-conditioner spinner is handled; any other id ends the switch without
			// action.
			int ctrlid =  parent.getId();
			switch (ctrlid){
			case R.id.spinner_aircon_type:
				if (OPT_ADD == false && m_isFirst == true){
					m_isFirst = false;
					break;
				}
				String sAirconName = dataAirconTypes.get(position).toString();
				// Entries are "name/regcode", so regcode is everything after the last '/'. For
				// example, "Hall/AB12" gives "AB12", and a name containing '/' stays out of
				// regcode.
				int index = sAirconName.lastIndexOf("/");
				String regcode = sAirconName.substring(index+1, sAirconName.length()); 
				// Looks the unit up by regcode to get its record id, then sends 12015 to fetch its
				// location and address.
				CloudAircon caircon = APP.getAirconManager().getAircon(regcode);
				conditionInfoId = caircon.getRecordID();
		
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("cmd", 12015);
					jsonObject.put("regCode", regcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getAsyncData(12015, jsonObject);
				Log.i("CMD_GET_AIRCON_LOCATION:request", jsonObject.toString());
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private void clearDataArray(List<CharSequence> codeArray,List<CharSequence> dataArray ){
		codeArray.clear();
		dataArray.clear();		
	}
	
	/**
	 * Replaces both lists from a JSON array of {name, id} objects and returns the index whose id
	 * equals code, ignoring case, or 0 if none matches. When ids repeat, the last match wins. For
	 * example, ids ["A","B"] with code "b" return 1. A null or empty array leaves the lists
	 * untouched and returns 0.
	 */
	private int loadDataArray(List<CharSequence> codeArray,List<CharSequence> dataArray, JSONArray jsobjs,String code){
		int m_sel_index = 0;
		if (jsobjs == null || jsobjs.length() == 0){
			return m_sel_index;
		}
		clearDataArray(codeArray, dataArray);
		int size = jsobjs.length();
		for (int i =0;i< size;i++){
			try {
				JSONObject mtance = (JSONObject)jsobjs.get(i);
				dataArray.add(mtance.getString("name"));
				codeArray.add(mtance.getString("id"));
				if(code != null && code.equalsIgnoreCase(mtance.getString("id"))){
					m_sel_index = i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return m_sel_index;
	}
	
	private int parseAddrinfo(String addrtype,Object obj,String selcode){
		int m_sel_index = 0;
		JSONObject jsonObjRecv = (JSONObject) obj;
		try {
			JSONObject jo = (JSONObject)jsonObjRecv.get("result");
			if (jo.getInt("code") == 0) {
				JSONArray jsobjs  = (JSONArray) jsonObjRecv.get("content");
				if (addrtype.equalsIgnoreCase("country")){
				}else if (addrtype.equalsIgnoreCase("province")){
				}else if (addrtype.equalsIgnoreCase("city")){
				}else if (addrtype.equalsIgnoreCase("area")){
				}
			} else {
				Toast.makeText(getApplicationContext(),
						jo.getString("errmsg"), Toast.LENGTH_LONG).show();
				m_sel_index = -1;
				return m_sel_index;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			m_sel_index = -1;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_return_data_error), Toast.LENGTH_LONG).show();
		}
		return m_sel_index;
	}
	
	/**
	 * Each branch reads "result.code"; code 0 means success and any other code shows the server's
	 * "errmsg".
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		if(90002 == cmdReq){
			if ("GET_CONTRY".equals(Session.getSession().get("cmd"))){
			}else if ("GET_PROVINCE".equals(Session.getSession().get("cmd"))){
			}else if ("GET_CITY".equals(Session.getSession().get("cmd"))){
			}else if ("GET_AREA".equals(Session.getSession().get("cmd"))){
			}
			// Removed after every 90002 reply so the next reply is not read against a stale level.
			Session.getSession().remove("cmd");
		}else if (24004 == cmdReq){
			try {
				JSONObject jsonObjRecv = (JSONObject) obj;
				JSONObject jo = (JSONObject)jsonObjRecv.get("result");
				if (jo.getInt("code") == 0){
					JSONObject jRow  = (JSONObject) jsonObjRecv.get("content");
					acAddrId = jRow.getString("addr_id");
					acAddrName = jRow.getString("addr_name");
					m_cache_addr_id = acAddrId;
					m_cache_addr_name = acAddrName;
					et_telnum.setText(jRow.getString("mobileno"));
					// isNull guards turn JSON null into empty text rather than the word "null".
					et_username.setText(jRow.isNull("userName")?"":jRow.getString("userName"));
					et_address.setText(jRow.isNull("location")?"":jRow.getString("location"));
					conditionInfoId = jRow.getString("conditionInfoId");
					String sAircon = jRow.getString("regnum");
					// Finds the spinner entry whose regcode, the text after the last '/', equals
					// "regnum" ignoring case. If none matches, the selection is left unchanged.
					for(int i = 0;i < dataAirconTypes.size();i++){
						String str = dataAirconTypes.get(i).toString();
						int start = str.lastIndexOf("/") + 1;
						String airconregnum = (String) dataAirconTypes.get(i).subSequence(start, str.length());
						if (airconregnum.equalsIgnoreCase(sAircon)){
							if (i>0){
								m_isFirst = true;
							}
							spi_aircon_type.setSelection(i);
							break;
						}
					}
					
					//yyyy-mm-dd HH：mm：dd
					String datetime = jRow.getString("subs_time");
					// Expects "subs_time" as "yyyy-MM-dd HH:mm:ss", split at the space, the dashes
					// and the colons. For example, a month field "07" gives mMonth 6, and a time
					// "09:30:00" gives mHour 9 and mMinute 30. The minute is cut at the second
					// colon, so the seconds part must be present.
					int ipos = datetime.indexOf(" ");
					String sdate = datetime.substring(0, ipos);
					String stime = datetime.substring(ipos+1);
					ipos = sdate.indexOf("-");
					String syear = sdate.substring(0, ipos);
					String md = sdate.substring(ipos+1);
					ipos = md.indexOf("-");
					String smonth = md.substring(0,ipos);
					String sday = md.substring(ipos+1);
					mYear = Integer.parseInt(syear);
					mMonth = Integer.parseInt(smonth) -1;
					mDay = Integer.parseInt(sday);
					ipos = stime.indexOf(":");
					mHour = Integer.parseInt(stime.substring(0, ipos));
					String ms = stime.substring(ipos+1);
					ipos = ms.indexOf(":");
					mMinute = Integer.parseInt(ms.substring(0, ipos));	
					updateDateDisplay();
					updateTimeDisplay();
					et_fault_desc.setText(jRow.isNull("details")?"":jRow.getString("details"));
					
				} else {
					Toast.makeText(getApplicationContext(),
							jo.getString("errmsg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_format_error), Toast.LENGTH_LONG).show();
			}
			// Runs after both success and parse failure, showing whatever acAddrName holds at that
			// point.
			et_addr_all.setText(acAddrName);
		}else if (24001 == cmdReq || 24002 == cmdReq){
			// Success shows a toast, sets the session "qma_opt" to "refresh" and closes the
			// screen. A server error shows "errmsg" and keeps the form open. A null reply or bad
			// JSON shows nothing and keeps the form open.
			boolean bsucces = false;
			if (obj != null) {
				JSONObject jsonObjRecv = (JSONObject) obj;
				try {
					JSONObject jo = (JSONObject)jsonObjRecv.get("result");
					if (jo.getInt("code") == 0) {
						bsucces = true;
						Toast.makeText(
								getApplicationContext(), getResources().getString(R.string.data_submit_success),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								getApplicationContext(), getResources().getString(R.string.data_submit_failure) + jo.getString("errmsg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (bsucces){
				Session.getSession().put("qma_opt", "refresh");
				finish();
			}
		}else if (12015 == cmdReq){
			JSONObject jsonObjRecv = (JSONObject) obj;
			try {
				JSONObject jo = (JSONObject)jsonObjRecv.get("result");
				if (jo.getInt("code") == 0) {
					JSONObject content  = (JSONObject) jsonObjRecv.get("content");
					
					// An empty addr_id returns before the caches change. An empty addr_name
					// returns after the caches are set but before et_address and et_addr_all are
					// updated.
					location = content.getString("location");
					acAddrId = content.getString("addr_id");
					if(acAddrId.length()<=0){
						return;
					}
					String[] strAry=acAddrId.split("/");
					acAddrName = content.getString("addr_name");
					m_cache_addr_id = acAddrId;
					m_cache_addr_name = acAddrName;
					if(acAddrName.length()<=0){
						return;
					}
					strAry=acAddrName.split("/");
					et_address.setText(location.equals(null)?"":location);
				} else {
					Toast.makeText(getApplicationContext(),
							jo.getString("errmsg"), Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("CMD_GET_AIRCON_LOCATION:JSON Parser", e.toString());
			}
		// Reached on success and also after a JSON parse error; the early returns above skip it.
		et_addr_all.setText(acAddrName);
		}
	}
	

	/**
	 * Binds the given list directly as the adapter's data, so the list must already be filled. It
	 * also attaches the shared selection and touch listeners.
	 */
	private ArrayAdapter<CharSequence> addSpinner(int vresid,int promptId ,List<CharSequence> objects) {		
		Spinner spi = (Spinner) super.findViewById(vresid);
		spi.setPromptId(promptId);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				AddRepairsAppforActivity.this, android.R.layout.simple_spinner_item,objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi.setAdapter(adapter);
		spi.setOnItemSelectedListener(SpinnerListener);
		spi.setOnTouchListener(TouchListener);
		return adapter;
	}
	
    // 当前日期和时间
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		this.updateDateDisplay();
	}

	/**
	 * Sets the time fields to now and shows them.
	 */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		this.updateTimeDisplay();
	}

	// 更新日期显示
	private void updateDateDisplay() {
		// Pads month and day to two digits, so month index 2 and day 5 give "-03-05" after the
		// year. onSubmitClick relies on this padding when it compares dates as strings.
		showDate.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	// 更新时间显示
	private void updateTimeDisplay() {
		// The hour is not padded, the minute is, and ":00" seconds are appended: hour 9, minute 5
		// gives "9:05:00".
		showTime.setText(new StringBuilder().append(mHour).append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute).append(":00"));
	}

	/**
	 * Under the managed-dialog API this runs once per id; later showings reuse the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					true);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing, so a reused dialog reflects the current fields, for example
		// after a 24004 load changes them.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_repairs_applyfor);

		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_username = (EditText) findViewById(R.id.et_username);
		et_address = (EditText) findViewById(R.id.et_address);
		et_fault_desc = (EditText) findViewById(R.id.et_fault_desc);
		et_addr_all = (EditText) findViewById(R.id.et_addr_all);
		// A null key listener makes the field ignore typing; it only opens the address dialog set
		// up in Init.
		et_addr_all.setKeyListener(null);
		setInputMaxLength(et_telnum,11);
		setInputMaxLength(et_username,16);
		setInputMaxLength(et_address,50);
		setInputMaxLength(et_fault_desc,100);
		// Init uses et_addr_all, which must be found first.
		Init();
		// 设置时间和日期
		showDate = (EditText) findViewById(R.id.et_subscribe_date);
		showTime = (EditText) findViewById(R.id.et_subscribe_time);

		showDate.setOnTouchListener(EditTouchListener);
		showTime.setOnTouchListener(EditTouchListener);
		// Keeps the soft keyboard away from the date and time fields so only the pickers edit
		// them. On SDK 10 and below it sets TYPE_NULL. On later versions it hides the keyboard and
		// calls setShowSoftInputOnFocus by reflection, trying the name setSoftInputShownOnFocus if
		// the first call throws.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			showDate.setInputType(InputType.TYPE_NULL);
			showTime.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setSoftInputShownOnFocus;
			boolean bok = true;
			try {
				setSoftInputShownOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(showDate, false);
				setSoftInputShownOnFocus.invoke(showTime, false);
			} catch (Exception e) {
				e.printStackTrace();
				bok = false;
			}
			if (!bok) {
				try {
					setSoftInputShownOnFocus = cls.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
					setSoftInputShownOnFocus.setAccessible(true);
					setSoftInputShownOnFocus.invoke(showDate, false);
					setSoftInputShownOnFocus.invoke(showTime, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Intent intent = getIntent();
		String opttype = intent.getStringExtra("opttype");
		// The "opttype" extra must be present; any value other than "add", ignoring case, means
		// modify mode.
		OPT_ADD = opttype.equalsIgnoreCase("add");
		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		
		if (OPT_ADD){
			
		    final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			Log.i("-Month", ""+mMonth);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			// showDate and showTime are assigned above, as the display methods need.
			setDateTime();
			setTimeOfDay();
		}
		
		List<CloudAircon> aircons = APP.getAirconManager()
				.getAirconInfoList();
		// Only units whose isMain() is true are listed.
		for (int i = 0; i < aircons.size(); i++) {
			if (aircons.get(i).isMain()){
				dataAirconTypes.add(aircons.get(i).getAirconName()+"/"+aircons.get(i).getRegCode());
			}
		}	
		// dataAirconTypes is filled first because the adapter binds that list directly.
		adapteAirconNo = addSpinner(R.id.spinner_aircon_type,R.string.name_select_aircon_no,dataAirconTypes);
		spi_aircon_type = (Spinner) findViewById(R.id.spinner_aircon_type);
		
		//find view done.
		//init data;
		if (OPT_ADD){
			tv_title.setText(R.string.name_applyfor_repairs);
			et_telnum.setText(APP.userprofile.MobilePhone);
			et_username.setText(APP.userprofile.UserName);
			et_address.setText(APP.userprofile.Addr);
		}else if (OPT_ADD == false){
			//Modify
			tv_title.setText(R.string.name_modify_applyfor_repairs);
			// Loads the record; the 24004 reply fills the form.
			RecID = intent.getStringExtra("recid");;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmd", 24004);
				String jsstr = String.format("{id:\"%s\"}", RecID);
				jsonObject.put("parameter", new JSONObject(jsstr));
				getAsyncData(24004, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			

	}
    /**
     * Tapping the address field opens AddressSettingsPopDialog with the cached address, or with
     * acAddrId and acAddrName when both caches are empty. onActivityResult picks up the result.
     */
    private void Init(){
    	
    	
    	 et_addr_all.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d("EditTouchListener", "ACTION_DOWN");
						break;
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent(AddRepairsAppforActivity.this,AddressSettingsPopDialog.class );
						if(m_cache_addr_name=="" && m_cache_addr_id==""){
							intent.putExtra("addr_id", acAddrId);
							intent.putExtra("addr_name", acAddrName);
						}else{
							intent.putExtra("addr_id", m_cache_addr_id);
							intent.putExtra("addr_name", m_cache_addr_name);
						}
						intent.putExtra("title", getResources().getString(R.string.set_ac_address));
						startActivityForResult(intent, 100001);
						break;
					default:
						Log.d("EditTouchListener", "Action:" + event.getAction());
						break;
					}
					return false;
				}
			});
    }

	/**
	 * Wraps paraobj as the "parameter" of command 90002.
	 */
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

	/**
	 * Checks run in order and the first failure shows a toast and returns: fault text present,
	 * phone 1 to 11 characters and passing isMobileNO, address present, a unit selected and not
	 * "-", and a cached address name present. In add mode the date must also be after today. Only
	 * then is the 24001 or 24002 request built and sent.
	 */
	public void onSubmitClick(View v) {
		String fault_desc = et_fault_desc.getText().toString();
		if (fault_desc.equals("")){
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.imput_fault_info), Toast.LENGTH_LONG).show();
			return;
		}
		String stel = et_telnum.getText().toString();
		if (stel.length() == 0 || stel.length() > 11){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_r_phone_number), Toast.LENGTH_LONG).show();			
			return;
		}
		if (isMobileNO(stel) == false){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_r_phone_number), Toast.LENGTH_LONG).show();			
			return;
		}
		
		EditText et_username = (EditText) findViewById(R.id.et_username);
		EditText et_address = (EditText) findViewById(R.id.et_address);
		String str_address = et_address.getText().toString();
		if (str_address.equals("") || str_address == null){
			Toast.makeText(APP, getResources().getString(R.string.address_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		Object selectedItem = spi_aircon_type.getSelectedItem();
		if (selectedItem == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.none_select_ac), Toast.LENGTH_LONG).show();			
			return;
		}
		String aircon_type = selectedItem.toString();
		
		if (aircon_type.equalsIgnoreCase("-")){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.none_select_ac), Toast.LENGTH_LONG).show();			
			return;
		}
		
		if (m_cache_addr_name.equals("") || acAddrName==null){
			Toast.makeText(APP, getResources().getString(R.string.address_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Splits the selection at the last '/' into name and regcode, the same rule
		// SpinnerListener uses.
		int ipos = aircon_type.lastIndexOf("/");
		String airconname = aircon_type.subSequence(0, ipos).toString();
		String regcode = aircon_type.subSequence(ipos+1, aircon_type.length()).toString();
		
		if (OPT_ADD){
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    String strdate = sDateFormat.format(new java.util.Date());
		    Log.d("Calendar compare", strdate + " " + showDate.getText().toString());
		    // Both sides are zero-padded "yyyy-MM-dd" strings, so string order is date order.
		    // Today itself is rejected because equality counts as too early.
		    if (strdate.compareTo(showDate.getText().toString()) >= 0){
		    	Toast.makeText(getApplicationContext(),getResources().getString(R.string.booking_date_small), Toast.LENGTH_LONG).show();						
		    	return;
		    }else{
		    	Log.i("Calendar compare", "OK");
		    }
		}
		//提交数据
		JSONObject paraobj = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			if (OPT_ADD == false){
				paraobj.put("id",RecID);
			}
			paraobj.put("mobileno",et_telnum.getText().toString());
			paraobj.put("userName",et_username.getText().toString());
			// Same choice as the address dialog: cached values unless both caches are empty.
			if(m_cache_addr_name=="" && m_cache_addr_id==""){
				paraobj.put("addr_name", acAddrName);
				paraobj.put("addr_id", acAddrId);
				paraobj.put("addr_endid", getAddressEndID(acAddrId));
			}else{
				paraobj.put("addr_name", m_cache_addr_name);
				paraobj.put("addr_id", m_cache_addr_id);
				paraobj.put("addr_endid", getAddressEndID(m_cache_addr_id));
			}

			paraobj.put("location", et_address.getText().toString());
			String airconno = spi_aircon_type.getSelectedItem().toString();
			paraobj.put("conditionInfoId",conditionInfoId);
			paraobj.put("conditionInfoName",airconname);
			paraobj.put("regnum", regcode);
			String hm = showTime.getText().toString();
			// Fills in seconds for a short time text: "9:05" (4 characters) becomes "9:05:00".
			if (hm.length()<6){
				hm = hm + ":00";
			}
			paraobj.put("subs_time", showDate.getText().toString() + " " + hm);
			paraobj.put("details", et_fault_desc.getText().toString());
			if (OPT_ADD){
				jsonObject.put("cmd", 24001);
			}else{
				jsonObject.put("cmd", 24002);
			}
			jsonObject.put("parameter", paraobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("AddRepairs", jsonObject.toString());
		if (OPT_ADD){
			getAsyncData(24001, jsonObject);
		}else{
			getAsyncData(24002, jsonObject);
		}
	}
	
	/**
	 * Returns the last "/" segment: "a/b/c" gives "c", and "a/b/" gives "b" because split drops
	 * trailing empty parts. Text without '/' comes back whole.
	 */
	private String getAddressEndID(String string) {
		String[] astr=string.split("/");
		return astr.length>0?astr[astr.length-1]:"";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(100001==resultCode){
			Bundle bundle = data.getExtras();
			m_cache_addr_id = bundle.getString("addr_id");
			m_cache_addr_name = bundle.getString("addr_name");
			acAddrName = m_cache_addr_name;
			et_addr_all.setText(m_cache_addr_name);
			
		}
	}

	/**
	 * Leaves without submitting anything.
	 */
	public void onCancelClick(View v) {
			finish();
	}	
}
