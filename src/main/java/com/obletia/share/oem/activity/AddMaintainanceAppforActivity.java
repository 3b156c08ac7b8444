/*
 * Drives a screen for filing a new maintenance request for an air-conditioner unit, or editing an
 * existing one, depending on the "opttype" extra. In edit mode onCreate sends command 23004, and
 * processData fills the form from the reply. Picking a unit in the spinner sends 12015, whose
 * reply sets the address fields. Touching the date or time field posts a message that opens a
 * managed picker dialog, and the pickers write back into mYear..mMinute. onSubmitClick validates
 * the form and sends 23001 or 23002 from the shared address, unit and time fields; processData
 * closes the screen once the server accepts it.
 */
package com.obletia.share.oem.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Build;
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
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMaintainanceAppforActivity extends BaseActivity {
	/**
	 * Each code list runs in parallel with its data list: index i of a code list is the id for the
	 * display name at index i of the matching data list. filladdress leaves one entry in each
	 * pair.
	 */
	private List<CharSequence> dataContries = new ArrayList<CharSequence>();
	private List<CharSequence> codeContries = new ArrayList<CharSequence>();
	private List<CharSequence> dataProvince = new ArrayList<CharSequence>();
	private List<CharSequence> codeProvince = new ArrayList<CharSequence>();
	private List<CharSequence> dataCity = new ArrayList<CharSequence>();
	private List<CharSequence> codeCity = new ArrayList<CharSequence>();
	private List<CharSequence> dataArea = new ArrayList<CharSequence>();
	private List<CharSequence> codeArea = new ArrayList<CharSequence>();

	/**
	 * Holds "name/regCode" strings for main units only; the regCode is always taken from after the
	 * last "/".
	 */
	private List<CharSequence> dataAirconTypes = new ArrayList<CharSequence>();

	private EditText et_telnum;
	private EditText et_username;
	private EditText et_address;
	private EditText et_mtainance_desc;
	private EditText et_addr_all;

	/**
	 * True for a new request, false when editing the record named by RecID; it is set from the
	 * "opttype" extra in onCreate.
	 */
	private boolean OPT_ADD = true;
	/**
	 * While true in edit mode, SpinnerListener skips one unit selection event instead of sending
	 * 12015.
	 */
	private boolean m_isFirst = true;

	/**
	 * A cascade in SpinnerListener runs only when the matching code here is non-empty and differs
	 * from the newly selected id.
	 */
	private String m_LastCountryCode;
	private String m_LastProvinceCode;
	private String m_LastCityCode;
	private String m_LastAreaCode;

	/**
	 * Free-text location from the server, shown in et_address.
	 */
	private String location = "";
	private String RecID;
	private String acAddrId;
	private String acAddrName;
	private Spinner spi_aircon_type;
	private String conditionInfoId;
	/** date and time */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	private static final int DATE_DIALOG_ID = 11;
	private static final int TIME_DIALOG_ID = 31;
	private EditText showDate = null;
	private EditText showTime = null;
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH: display adds 1, and parsing "subs_time" subtracts 1.
	 */
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * The address last picked in the popup or loaded from the server; submit prefers these over
	 * acAddrId and acAddrName.
	 */
	private String m_cache_addr_name = "";
	private String m_cache_addr_id = "";

	/**
	 * On ACTION_UP it posts a message naming which picker to open; returning false lets the
	 * EditText still handle the touch itself.
	 */
	private OnTouchListener EditTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("EditTouchListener", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Log.d("EditTouchListener", "ACTION_UP");
				Message msg = new Message();
				// Any view other than showDate is taken to be showTime, since only these two
				// fields get this listener.
				if (showDate.equals((EditText) v)) {
					msg.what = SHOW_DATAPICK;
				} else {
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

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and can open the
	 * dialogs.
	 */
	Handler dateandtimeHandler = new Handler() {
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

	private OnDateSetListener mDateSetListener = new OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private OnTimeSetListener mTimeSetListener = new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * Pads month and day to two digits, for example mMonth 2 and mDay 7 give "-03-07".
	 * onSubmitClick depends on this padding when it compares dates as strings.
	 */
	private void updateDateDisplay() {
		showDate.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * The hour is left unpadded and ":00" seconds are always appended, so hour 9 and minute 5 give
	 * "9:05:00".
	 */
	private void updateTimeDisplay() {
		showTime.setText(new StringBuilder()
				.append(mHour)
				.append(":")
				.append(mMinute < 10 ? (new StringBuilder("0").append(mMinute)
						.toString()) : new Integer(mMinute)).append(":00"));
	}

	/**
	 * The activity creates each managed dialog once per id and then reuses it; the picker
	 * listeners copy the chosen values back into the fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every display of a managed dialog, so a reused picker opens at the current field
	 * values rather than the values it was created with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		default:
			break;
		}
	}

	private void clearDataArray(List<CharSequence> codeArray,
			List<CharSequence> dataArray) {
		codeArray.clear();
		dataArray.clear();
	}

	/**
	 * Codes and names come from splitting "/"-joined strings; levels 0..3 are country, province,
	 * city and area. If a split gives fewer than four parts, the index error is caught, and levels
	 * already filled stay filled. Resetting the last codes to "" keeps SpinnerListener from
	 * cascading clears over the values set here.
	 */
	private void filladdress(String[] codes, String[] names) {
		m_LastCountryCode = "";
		m_LastProvinceCode = "";
		m_LastCityCode = "";
		m_LastAreaCode = "";
		try {
			clearDataArray(codeContries, dataContries);
			codeContries.add(codes[0]);
			dataContries.add(names[0]);

			clearDataArray(codeProvince, dataProvince);
			codeProvince.add(codes[1]);
			dataProvince.add(names[1]);

			clearDataArray(codeCity, dataCity);
			codeCity.add(codes[2]);
			dataCity.add(names[2]);

			clearDataArray(codeArea, dataArea);
			codeArea.add(codes[3]);
			dataArea.add(names[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		// Whatever its value, the session "cmd" key set by TouchListener is removed when a 90002
		// reply arrives.
		if (90002 == cmdReq) {
			if ("GET_CONTRY".equals(Session.getSession().get("cmd"))) {
				// 国家

			} else if ("GET_PROVINCE".equals(Session.getSession().get("cmd"))) {
				// 省份

			} else if ("GET_CITY".equals(Session.getSession().get("cmd"))) {
				// 城市
			} else if ("GET_AREA".equals(Session.getSession().get("cmd"))) {
			}
			Session.getSession().remove("cmd");

		} else if (23001 == cmdReq
				|| 23002 == cmdReq) {
			try {
				JSONObject dataobj = (JSONObject) obj;

				JSONObject results = (JSONObject) dataobj.get("result");
				int iCode = results.getInt("code");
				if (iCode == 0) {
					Session.getSession().put("qma_opt", "refresh");
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.data_submit_success),
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					String msg = results.getString("errmsg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("\u6dc7\u6fc6\u5407\u9422\u5ba0\ue1ec\u93bb\u612a\u6c26:JSONException ");
			}
		} else if (23004 == cmdReq) {
			try {
				JSONObject dataobj = (JSONObject) obj;

				JSONObject results = (JSONObject) dataobj.get("result");
				int iCode = results.getInt("code");
				if (iCode == 0) {
					JSONObject content = (JSONObject) dataobj.get("content");

					acAddrId = content.getString("addr_id");
					String[] codes = acAddrId.split("/");

					acAddrName = content.getString("addr_name");

					// Also copying into the cache fields makes submit and the address popup use
					// the loaded address.
					m_cache_addr_id = acAddrId;
					m_cache_addr_name = acAddrName;
					String[] names = acAddrName.split("/");
					filladdress(codes, names);

					location = content.getString("location");

					// With org.json, a JSON null value equals null, so a null mobileno becomes an
					// empty field instead of the text "null".
					et_telnum
							.setText(content.get("mobileno").equals(null) ? ""
									: content.getString("mobileno"));
					et_username
							.setText(content.get("userName").equals(null) ? ""
									: content.getString("userName"));

					conditionInfoId = content.getString("conditionInfoId");
					String sAircon = content.getString("regnum");
					String str;
					// Entries are "name/regcode". The part after the last "/" is matched against
					// regnum, ignoring case.
					for (int i = 0; i < dataAirconTypes.size(); i++) {
						str = dataAirconTypes.get(i).toString();
						int start = str.lastIndexOf("/") + 1;
						String airconregnum = (String) dataAirconTypes.get(i)
								.subSequence(start, str.length());
						if (airconregnum.equalsIgnoreCase(sAircon)) {
							// setSelection to a different position raises another selection event.
							// Re-arming m_isFirst makes SpinnerListener skip it, so the loaded
							// conditionInfoId and address are not replaced by a 12015 reply.
							// Position 0 is already selected after setAdapter and is not re-armed.
							if (i > 0) {
								m_isFirst = true;
							}
							spi_aircon_type.setSelection(i);
							break;
						}
					}

					// Splits "yyyy-MM-dd HH:mm:ss" at the first space, then at "-" and ":". For
					// example, time "9:05:00" gives mHour 9 and mMinute 5, and month "3" gives
					// mMonth 2. Seconds are dropped.
					String datetime = content.getString("subs_time");
					int ipos = datetime.indexOf(" ");
					String sdate = datetime.substring(0, ipos);
					String stime = datetime.substring(ipos + 1);
					ipos = sdate.indexOf("-");
					String syear = sdate.substring(0, ipos);
					String md = sdate.substring(ipos + 1);
					ipos = md.indexOf("-");
					String smonth = md.substring(0, ipos);
					String sday = md.substring(ipos + 1);
					mYear = Integer.parseInt(syear);
					mMonth = Integer.parseInt(smonth) - 1;
					mDay = Integer.parseInt(sday);

					ipos = stime.indexOf(":");
					mHour = Integer.parseInt(stime.substring(0, ipos));
					String ms = stime.substring(ipos + 1);
					ipos = ms.indexOf(":");
					mMinute = Integer.parseInt(ms.substring(0, ipos));

					updateDateDisplay();
					updateTimeDisplay();

					et_mtainance_desc
							.setText(content.get("details").equals(null) ? ""
									: content.getString("details"));
					et_address.setText(location.equals(null) ? "" : location);
				} else {
					String msg = results.getString("errmsg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.data_format_error),
						Toast.LENGTH_LONG).show();
			}
			// Runs even when parsing failed, so the field shows whatever acAddrName holds at that
			// point.
			et_addr_all.setText(acAddrName);
		} else if (12015 == cmdReq) {
			JSONObject jso = (JSONObject) obj;
			Log.i("CMD_GET_AIRCON_LOCATION", jso.toString());

			try {
				JSONObject results = (JSONObject) jso.get("result");
				int iCode = results.getInt("code");
				if (iCode == 0) {
					JSONObject content = (JSONObject) jso.get("content");
					try {
						location = content.getString("location");
						acAddrId = content.getString("addr_id");
						// An empty addr_id returns before the cache and the address field change.
						// An empty addr_name returns after the cache is set but before the lists
						// and the fields are filled.
						if (acAddrId.length() <= 0) {
							return;
						}
						String[] codes = acAddrId.split("/");

						acAddrName = content.getString("addr_name");

						m_cache_addr_id = acAddrId;
						m_cache_addr_name = acAddrName;

						if (acAddrName.length() <= 0) {
							return;
						}
						String[] names = acAddrName.split("/");
						filladdress(codes, names);

						et_address.setText(location.equals(null) ? ""
								: location);

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("CMD_GET_AIRCON_LOCATION:parse addr_id",
								e.toString());
						return;
					}

				} else {
					String msg = results.getString("errmsg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("CMD_GET_AIRCON_LOCATION:JSON Parser", e.toString());
			}
			et_addr_all.setText(acAddrName);
		}
	}

	/**
	 * Binds the list to the spinner by reference, so the list must be filled first. It attaches
	 * SpinnerListener and TouchListener.
	 */
	private ArrayAdapter<CharSequence> addSpinner(int vresid, int promptId,
			List<CharSequence> objects) {
		Spinner spi = (Spinner) super.findViewById(vresid);
		spi.setPromptId(promptId);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi.setAdapter(adapter);
		spi.setOnItemSelectedListener(SpinnerListener);
		spi.setOnTouchListener(TouchListener);
		return adapter;
	}

	/**
	 * Each of these two helpers re-reads the current clock for its own part and refreshes only its
	 * own field.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init must run after et_addr_all is looked up, because it attaches the address popup
		// listener to that field.
		setContentView(R.layout.activity_add_maintainance_appfor);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_username = (EditText) findViewById(R.id.et_username);
		et_address = (EditText) findViewById(R.id.et_address);
		et_mtainance_desc = (EditText) findViewById(R.id.et_mtainance_desc);
		et_addr_all = (EditText) findViewById(R.id.et_addr_all);
		et_addr_all.setKeyListener(null);

		// 11 matches the phone length limit checked again in onSubmitClick.
		setInputMaxLength(et_telnum, 11);
		setInputMaxLength(et_username, 16);
		setInputMaxLength(et_address, 50);
		setInputMaxLength(et_mtainance_desc, 100);
		Init();

		int currentapiVersion = Build.VERSION.SDK_INT;
		showDate = (EditText) findViewById(R.id.et_subscribe_date);
		showTime = (EditText) findViewById(R.id.et_subscribe_time);
		showDate.setOnTouchListener(EditTouchListener);
		showTime.setOnTouchListener(EditTouchListener);
		// For the date and time fields, typing is turned off so that only the pickers change them.
		// At API level 10 and below this is done with TYPE_NULL; above it, the hidden-keyboard
		// setter is called by reflection.
		if (currentapiVersion <= 10) {
			showDate.setInputType(InputType.TYPE_NULL);
			showTime.setInputType(InputType.TYPE_NULL);
		} else {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Keep the soft keyboard from showing for the date/time fields
			boolean bok = true;
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(showDate, false);
				setShowSoftInputOnFocus.invoke(showTime, false);
			} catch (Exception e) {
				e.printStackTrace();
				bok = false;
			}
			// The second method name is tried only if looking up or calling the first one threw.
			if (!bok) {
				try {
					Class<EditText> cls = EditText.class;
					Method setSoftInputShownOnFocus = cls.getMethod(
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
		OPT_ADD = opttype.equalsIgnoreCase("add");
		// New requests default to the current date and time. Submit then rejects that date, so the
		// user must pick a later day.
		if (OPT_ADD) {
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			setDateTime();
			setTimeOfDay();
		}

		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		List<CloudAircon> aircons = APP.getAirconManager().getAirconInfoList();
		// Only main units are listed. The "name/regCode" form is split again at the last "/" on
		// selection and on submit.
		for (int i = 0; i < aircons.size(); i++) {
			// Only units for which isMain() is true can be chosen.
			if (aircons.get(i).isMain()) {
				dataAirconTypes.add(aircons.get(i).getAirconName() + "/"
						+ aircons.get(i).getRegCode());
			}
		}
		addSpinner(R.id.spinner_aircon_type, R.string.name_select_aircon_no,
				dataAirconTypes);
		spi_aircon_type = (Spinner) findViewById(R.id.spinner_aircon_type);

		if (OPT_ADD) {
			tv_title.setText(R.string.name_applyfor_maintainance);
			et_telnum.setText(APP.userprofile.MobilePhone);
			et_username.setText(APP.userprofile.UserName);
			et_address.setText(APP.userprofile.Addr);
		} else if (!OPT_ADD) {
			tv_title.setText(R.string.name_modify_applyfor_maintainance);

			RecID = intent.getStringExtra("recid");

			// Edit mode sends 23004 with the record id; processData fills the form when the reply
			// arrives.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmd", 23004);
				// RecID is placed into a JSON text and parsed back, giving {"id": RecID}.
				String jsstr = String.format("{id:\"%s\"}", RecID);
				jsonObject.put("parameter", new JSONObject(jsstr));

				getAsyncData(23004, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On ACTION_UP the address popup opens with the current address; its result comes back through
	 * onActivityResult.
	 */
	private void Init() {
		et_addr_all.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("EditTouchListener", "ACTION_DOWN");
					break;
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(
							AddMaintainanceAppforActivity.this,
							AddressSettingsPopDialog.class);

					// If both cache fields are still the same object as the empty literal they
					// start with, the popup gets the server-loaded acAddrId and acAddrName;
					// otherwise it gets the cached pair.
					if (m_cache_addr_name == ""
							&& m_cache_addr_id == "") {
						intent.putExtra("addr_id", acAddrId);
						intent.putExtra("addr_name", acAddrName);
					} else {
						intent.putExtra("addr_id", m_cache_addr_id);
						intent.putExtra("addr_name", m_cache_addr_name);
					}
					intent.putExtra("title", getResources()
							.getString(R.string.set_ac_address));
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
	 * Wraps the parameters in a {"cmd":90002,"parameter":...} envelope; the request is sent even
	 * if building the envelope threw.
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
	 * Consumes ACTION_DOWN on the region spinners by returning true, which stops them from
	 * opening. A country touch first requests the list with id "-1" and marks the session with
	 * "GET_CONTRY". The unit spinner that addSpinner attaches this to falls through to false and
	 * opens normally.
	 */
	private OnTouchListener TouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (R.id.sele_country == v.getId()) {
					JSONObject paraobj = new JSONObject();
					try {
						paraobj.put("id", "-1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Session.getSession().put("cmd", "GET_CONTRY");
					getAmtUnitAddr(paraobj);
					return true;
				} else if (R.id.sele_province == v.getId()
						|| R.id.sele_city == v.getId()
						|| R.id.sele_area == v.getId()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:

				break;
			}
			return false;
		}
	};

	private OnItemSelectedListener SpinnerListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long rowId) {
			int ctrlid = parent.getId();
			String id;
			switch (ctrlid) {
			case R.id.spinner_aircon_type:

				// In add mode every selection runs this. In edit mode the first event only clears
				// m_isFirst. conditionInfoId comes from the local unit manager, and the address
				// comes from the 12015 reply.
				if (OPT_ADD || !m_isFirst) {
					String sAirconName = (dataAirconTypes.get(position))
							.toString();
					try {
						int index = sAirconName.lastIndexOf("/");
						String regcode = sAirconName.substring(index + 1,
								sAirconName.length());
						conditionInfoId = APP.getAirconManager()
								.getAircon(regcode).getRecordID();

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("cmd", 12015);
						jsonObject.put("regCode", regcode);
						getAsyncData(12015, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					m_isFirst = false;
				break;
			// A changed country clears province, city and area and empties et_address. The lower
			// levels below clear only the levels under them, in the same way.
			case R.id.sele_country:
				id = (String) (codeContries.get(position));
				if (m_LastCountryCode != null
						&& m_LastCountryCode.length() > 0
						&& !id.equalsIgnoreCase(m_LastCountryCode)) {

					clearDataArray(codeProvince, dataProvince);

					clearDataArray(codeCity, dataCity);

					clearDataArray(codeArea, dataArea);

					et_address.setText("");
				}
				break;
			case R.id.sele_province:
				id = (String) (codeProvince.get(position));
				if (m_LastProvinceCode != null
						&& m_LastProvinceCode.length() > 0
						&& !id.equalsIgnoreCase(m_LastProvinceCode)) {
					clearDataArray(codeCity, dataCity);

					clearDataArray(codeArea, dataArea);
					et_address.setText("");
				}
				break;
			case R.id.sele_city:
				id = (String) (codeCity.get(position));
				if (m_LastCityCode != null && m_LastCityCode.length() > 0
						&& !id.equalsIgnoreCase(m_LastCityCode)) {
					clearDataArray(codeArea, dataArea);
					et_address.setText("");
				}
				break;
			case R.id.sele_area:
				id = (String) (codeArea.get(position));
				if (m_LastAreaCode != null && m_LastAreaCode.length() > 0
						&& !id.equalsIgnoreCase(m_LastAreaCode)) {
					et_address.setText("");
				}
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.d("Spinner", "onNothingSelected");
		}
	};

	/**
	 * Checks run in order and stop at the first failure, each with a toast: description, phone
	 * length 1..11 and isMobileNO, a chosen address, a location text, a selected unit that is not
	 * "-", and in add mode a date after today. Edit mode adds "id" and sends 23002; add mode sends
	 * 23001. The reply is handled in processData.
	 */
	public void onSubmitClick(View v) {
		String mtainance_desc = et_mtainance_desc.getText().toString();
		if (mtainance_desc.equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.imput_maintain_info),
					Toast.LENGTH_LONG).show();
		} else {
			String stel = et_telnum.getText().toString();
			if (stel.length() == 0 || stel.length() > 11) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.input_r_phone_number),
						Toast.LENGTH_LONG).show();
			} else if (!isMobileNO(stel)) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.input_r_phone_number),
						Toast.LENGTH_LONG).show();
			}else if ( m_cache_addr_name.equals("") || acAddrName == null) {
				Toast.makeText(APP,
						getResources().getString(R.string.address_not_null), Toast.LENGTH_SHORT).show();
			}
			else {
				String str_address = et_address.getText().toString();
				if(str_address.equals("")||str_address==null){
					Toast.makeText(APP,
							getResources().getString(R.string.address_not_null), Toast.LENGTH_SHORT).show();
				}else{
					Spinner sp_airconlist = (Spinner) findViewById(R.id.spinner_aircon_type);
					int idpos = sp_airconlist.getSelectedItemPosition();
					Log.d("Spinner", ("" + idpos));
					Object selectedItem = spi_aircon_type.getSelectedItem();
					if (selectedItem == null) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.none_select_ac),
								Toast.LENGTH_LONG).show();
					} else {
						String aircon_type = selectedItem.toString();
						if (aircon_type.equalsIgnoreCase("-")) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.none_select_ac),
									Toast.LENGTH_LONG).show();
						} else {
							if (OPT_ADD) {
								SimpleDateFormat sDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd");
								String strdate = sDateFormat
										.format(new Date());
								Log.d("Calendar compare", strdate + " "
										+ showDate.getText().toString());
								// Both strings are "yyyy-MM-dd" with zero-padded fields, so string
								// order matches date order. A result of 0 or more means the chosen
								// day is today or earlier, and the request is rejected.
								if ((strdate.compareTo(showDate.getText()
										.toString())) >= 0) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.booking_date_small),
											Toast.LENGTH_LONG).show();
									return;
								} else {
									Log.i("Calendar compare", "OK");

								}
							}
							int ipos;
							try {
								// The unit entry is split at its last "/", so a name that itself
								// contains "/" stays whole. Without a "/" the submit stops
								// silently.
								ipos = aircon_type.lastIndexOf("/");
								if (ipos < 0) {
									return;
								}

							} catch (Exception e) {
								return;
							}
							String airconname = aircon_type
									.subSequence(0, ipos).toString();

							String regcode = aircon_type.subSequence(ipos + 1,
									aircon_type.length()).toString();

							JSONObject paraobj = new JSONObject();
							JSONObject jsonObject = new JSONObject();
							try {

								if (!OPT_ADD) {
									paraobj.put("id", RecID);
								}
								paraobj.put("mobileno", et_telnum.getText()
										.toString());
								paraobj.put("userName", et_username.getText()
										.toString());
								// Same choice as in the popup listener: the server-loaded pair
								// while the cache fields are the initial literals, otherwise the
								// cached pair. addr_endid is the last level's code.
								if (m_cache_addr_name == "" &&
										m_cache_addr_id == "") {
									paraobj.put("addr_name", acAddrName);
									paraobj.put("addr_id", acAddrId);
									paraobj.put("addr_endid",
											getAddressEndID(acAddrId));
								} else {
									paraobj.put("addr_name", m_cache_addr_name);
									paraobj.put("addr_id", m_cache_addr_id);
									paraobj.put(
											"addr_endid",
											getAddressEndID(m_cache_addr_id));
								}
								paraobj.put("location", et_address.getText()
										.toString());
								paraobj.put("conditionInfoId", conditionInfoId);
								paraobj.put("conditionInfoName", airconname);
								paraobj.put("regnum", regcode);
								String hm = showTime.getText().toString();
								// Adds seconds to a short time text, for example "9:05" becomes
								// "9:05:00". Texts from updateTimeDisplay already end in ":00".
								if (hm.length() < 6) {
									hm += ":00";
								}
								paraobj.put("subs_time",
										showDate.getText().toString() + " "
												+ hm);
								paraobj.put("details", et_mtainance_desc
										.getText().toString());
								if (OPT_ADD) {
									jsonObject.put("cmd", 23001);
								} else {
									jsonObject.put("cmd", 23002);
								}
								jsonObject.put("parameter", paraobj);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.i("AddMaintainance", jsonObject.toString());
							if (OPT_ADD)
								getAsyncData(23001, jsonObject);
							else
								getAsyncData(23002, jsonObject);
							Log.d("AddMaintainanceAppforActivity",
									jsonObject.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the last "/"-separated part, so "a/b/c" gives "c". An empty input splits to one
	 * empty part and gives "".
	 */
	private String getAddressEndID(String string) {
		String[] astr = string.split("/");

		if (astr.length > 0) {
			return astr[astr.length - 1];
		} else {
			return "";
		}
	}


	/**
	 * The popup reports a chosen address with result code 100001, not through the request code.
	 * The picked pair updates the cache, acAddrName and the visible field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (100001 == resultCode) {
			Bundle extras = data.getExtras();
			m_cache_addr_id = extras.getString("addr_id");
			m_cache_addr_name = extras.getString("addr_name");
			acAddrName = m_cache_addr_name;
			et_addr_all.setText(m_cache_addr_name);
		}
	}


	public void onCancelClick(View v) {
		finish();
	}
}
