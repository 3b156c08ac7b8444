/*
 * Shows a form for filing or editing a relocation request for a main air conditioner, then sends
 * it to the server as command 25001 (add) or 25002 (modify). The intent extra "opttype" picks the
 * mode in onCreate. In modify mode the record is fetched with 25004 and its reply fills the form.
 * Picking a unit in the spinner sends 12015 to load that unit's location. Every server reply
 * arrives in processData, keyed by command number. Region paths come back from
 * AddressSettingsPopDialog through onActivityResult, and the date and time fields open picker
 * dialogs through a Handler instead of the soft keyboard.
 */
package com.obletia.share.oem.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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

public class AddRelocationActivity extends BaseActivity {
	/**
	 * Spinner rows, each "name/regCode"; the index matches the spinner position, so onItemSelected
	 * and the 25004 matching loop index into it directly.
	 */
	private List<CharSequence> dataAirconTypes = new ArrayList<CharSequence>();	
	private ArrayAdapter<CharSequence> adapteAirconNo = null;
	private Spinner spi_aircon_type;
	EditText et_telnum, et_username,  et_address,  et_2address;
	private String AirconModelNO;
	/**
	 * True when "opttype" equals "add", ignoring case. False selects modify mode, which loads the
	 * record with 25004 and submits 25002 with RecID as "id".
	 */
	private boolean OPT_ADD = true;
	/**
	 * Read only in modify mode: while true, the next aircon spinner selection is ignored and the
	 * flag is cleared, so a selection the code itself causes does not start a 12015 lookup.
	 */
	private boolean m_isFirst = true;
	private EditText et_addr_all,et_addr_all0;
	/**
	 * Source region path as "/"-separated ids and names, set by the 25004 or 12015 reply; the "0"
	 * pair is the destination and is set only by 25004.
	 */
	private String acAddrId, acAddrName,acAddrId0,acAddrName0;
	/**
	 * Record id of the chosen unit, taken from the local aircon manager on selection or from the
	 * 25004 content, and sent as "conditionInfoId".
	 */
	private String conditionInfoId;
	private String location = "";
	private EditText showDate = null;
	private EditText showTime = null;
	/**
	 * SHOW_DATAPICK and SHOW_TIMEPICK are Handler message codes; DATE_DIALOG_ID and TIME_DIALOG_ID
	 * are the ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATAPICK = 0;  
    private static final int SHOW_TIMEPICK = 2;  
    private static final int  DATE_DIALOG_ID = 11;  
    private static final int  TIME_DIALOG_ID = 31;  
        
    /**
     * Picker state. mMonth is zero-based as Calendar and DatePicker use it, so updateDateDisplay
     * adds 1 and the 25004 parse subtracts 1.
     */
    private int mYear;  
    private int mMonth;  
    private int mDay;  
    private int mHour;  
    private int mMinute;  
    private String RecID;
    /**
     * Region pairs returned by the picker dialog. Once onActivityResult stores a pair here, it
     * replaces the matching acAddr pair both in the dialog extras and in the submitted payload.
     */
    private String m_cache_addr_name = "";
    private String m_cache_addr_id = "";
    private String m_cache_addr_id0 = "";
    private String m_cache_addr_name0 = "";
    /**
     * Shared by the date and time fields: on ACTION_UP it posts a message choosing the date picker
     * when the view is showDate, otherwise the time picker. Returning false lets the EditText
     * still handle the touch.
     */
    private View.OnTouchListener EditTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: 
				Log.d("EditTouchListener", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP: 
				Log.d("EditTouchListener", "ACTION_UP");
				Message msg = new Message(); 
	            if(showDate.equals((EditText) v)){
	                msg.what = SHOW_DATAPICK;  
	            }else{
	            	msg.what = SHOW_TIMEPICK;
	            }
	            // sendMessage queues the request, so showDialog runs after this touch event has
	            // finished dispatching rather than inside it.
	            dateandtimeHandler.sendMessage(msg);
				break;
			default:
				Log.d("EditTouchListener", "Action:"+event.getAction());
				break;
			}
		   return false;
		  }
    	            
    };
    
    /**
     * Turns the two message codes into managed dialog requests; any other code is ignored.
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
    
    /**
     * Stores the picked date and rewrites the date field; monthOfYear arrives zero-based.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =  
        new DatePickerDialog.OnDateSetListener() {  
      
            @Override  
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
                mYear = year;  
                mMonth = monthOfYear;  
                mDay = dayOfMonth;  
                updateDateDisplay();  
            }
    };  
    
    /**
     * Stores the picked hour and minute and rewrites the time field in H:mm:00 form.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
    	new TimePickerDialog.OnTimeSetListener() {
    			@Override
            	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
                mHour = hourOfDay;  
                mMinute = minute; 
                updateTimeDisplay();
            }	 	
    };
	
	
	/**
	 * Attached to the aircon spinner by addSpinner. A view whose id matches none of the region
	 * ids, such as spinner_aircon_type, falls through to return false, so the spinner opens
	 * normally. A touch that goes down on the sele_country id records "GET_CONTRY" in the Session,
	 * sends 90002 with id "-1", and consumes the touch.
	 */
	private View.OnTouchListener TouchListener = new View.OnTouchListener() {		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			JSONObject paraobj;
			
			switch (event.getAction()) 
          {  
              case MotionEvent.ACTION_DOWN:
					if(R.id.sele_country == v.getId())
					{	
						paraobj = new JSONObject();		
						try {
								paraobj.put("id", "-1");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						
							Session.getSession().put("cmd", "GET_CONTRY");
							getAmtUnitAddr(paraobj);
							return true;

					}else if( (R.id.sele_province == v.getId())
								||(R.id.sele_city == v.getId())
								||(R.id.sele_area == v.getId()) )
					{										
						return true;
					}
				break;
			}	
        
			return false;
		}
	};
	
	private AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject paraobj = null;
			// Only the aircon spinner is handled; events from any other id fall to default and do
			// nothing.
			int ctrlid = parent.getId();

			switch (ctrlid)
			{
			
			case R.id.spinner_aircon_type:
				// In add mode every selection is looked up.
				if((OPT_ADD==false) && m_isFirst)
				{
					m_isFirst = false;
					return;
				}
				String sAirconName = dataAirconTypes.get(position).toString();
				try 
				{	
					// The reg code is the text after the last "/", for example "Hall/AB12" gives
					// "AB12". It is used to find the local record id and to ask the server for
					// that unit's location.
					int index = sAirconName.lastIndexOf("/");
					String regcode = sAirconName.substring(index+1, sAirconName.length());				
					// conditionInfoId is set here from local data before the server answers, so a
					// submit made before the 12015 reply still carries the chosen unit's record
					// id.
					conditionInfoId = APP.getAirconManager().getAircon(regcode).getRecordID();
					paraobj = new JSONObject();
					
					// The 12015 reply is handled in processData, which overwrites acAddrId,
					// acAddrName and et_address with the unit's stored location.
					paraobj.put("cmd", 12015);
					paraobj.put("regCode", regcode);
					getAsyncData(12015, paraobj);			
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	

	private void clearContries(int type){
     }	
	private void clearProvinces(int type){
    }
	private void clearCities(int type){
   }
	private void clearAreas(int type){
   }	

	/**
	 * Called with the source region ids and names already split on "/"; passes 0 to each clear
	 * step, while fill2address is called with destination data and passes 1.
	 */
	private void filladdress(String[] rs1, String[] rs2){
		try {
			clearContries(0);
			clearProvinces(0);
			clearCities(0);
			clearAreas(0);


		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	private void fill2address(String[] rs1, String[] rs2){
		try {
			clearContries(1);
			clearProvinces(1);
			clearCities(1);
			clearAreas(1);


		} catch (Exception e) {
				e.printStackTrace();
		}
	}	
	
	
	/**
	 * Wraps the caller's parameters as "parameter" in a 90002 request. The request is sent even if
	 * building the JSON throws, because getAsyncData sits outside the try.
	 */
	private void getAmtUnitAddr(JSONObject paraobj){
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
	 * Single entry point for server replies. A null reply only shows a toast; otherwise the branch
	 * is chosen by cmdReq, and unknown commands are ignored.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {

		if(obj == null){
			Toast.makeText(getApplicationContext(),
					   getResources().getString(R.string.server_no_data_is_returned),
					   Toast.LENGTH_LONG).show();							
		}
		else if(90002 == cmdReq){
			if ( ("GET_CONTRY".equals(Session.getSession().get("cmd"))) ||
					("GET_PROVINCE".equals(Session.getSession().get("cmd"))) ||
					("GET_CITY".equals(Session.getSession().get("cmd"))) ||
					("GET_AREA".equals(Session.getSession().get("cmd"))) ||
					("GET_2CONTRY".equals(Session.getSession().get("cmd"))) ||
					("GET_2PROVINCE".equals(Session.getSession().get("cmd"))) ||
					("GET_2CITY".equals(Session.getSession().get("cmd"))) ||
					("GET_2AREA".equals(Session.getSession().get("cmd")))
					){

					}
			
				 // The "cmd" key is removed on every 90002 reply, whatever value it held, so a
				 // later reply never sees the key left by an earlier request.
				 Session.getSession().remove("cmd");

		} 
		else if ((25001 == cmdReq) || (25002 == cmdReq) ) {
			// Reply to add (25001) or modify (25002). Code 0 toasts success, marks the Session and
			// closes the screen. Any other code toasts the failure text with the server's errmsg
			// and leaves the form open for another try.
			String strinfo = null;
			boolean bsucces = false;
			
			if(obj != null){
				JSONObject jo = (JSONObject) obj;
				try {
					JSONObject result = (JSONObject) jo.get("result");
					int code = result.getInt("code");
					if (code == 0){
						strinfo = getResources().getString(R.string.data_submit_success);
						bsucces = true;
					}else {
						strinfo = getResources().getString(R.string.data_submit_failure)+result.getString("errmsg");
					}
					if(strinfo !=null && strinfo.length() > 0)
						Toast.makeText(getApplicationContext(),
								strinfo,
								Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(bsucces)
			{
				// "qma_opt" = "refresh" is left in the shared Session before finish().
				Session.getSession().put("qma_opt", "refresh");
				finish();
			}
		} else if (25004 == cmdReq)
		{
			// Reply to the record load sent by onCreate in modify mode. Any JSONException skips
			// the remaining fields, but the summary fields at the end are still set from whatever
			// acAddr values exist by then.
			try {
				JSONObject response = (JSONObject) obj;
				JSONObject result = (JSONObject) response.get("result");
				int code = result.getInt("code");
				if (code == 0){					
						
						JSONObject  content =  (JSONObject) response.get("content");
						
						acAddrId=content.getString("s_addr_id");
						String[] rs = acAddrId.split("/");
						
						acAddrName=content.getString("s_addr_name");
						String[] addrarray = acAddrName.split("/");												

						filladdress(rs,addrarray);
						// userName, s_address and d_address tolerate JSON null, while mobileno,
						// regnum, conditionInfoId and the addr keys use getString, so a missing
						// key aborts the rest of the fill.
						et_telnum.setText(content.getString("mobileno"));
						et_username.setText(content.isNull("userName") ? "" : content.getString("userName"));
						et_address.setText(content.isNull("s_address") ? "" : content.getString("s_address"));
													
						conditionInfoId = content.getString("conditionInfoId");
						String sAircon = content.getString("regnum");
						// Entries are "name/regCode", so the text after the last "/" is compared
						// with the record's regnum, ignoring case. When i is 0 the spinner already
						// shows that row and setSelection fires no callback, so m_isFirst is
						// re-armed only for i > 0; that way the callback from setSelection is
						// swallowed and does not start a 12015 lookup that would overwrite the
						// address loaded from the record.
						for(int i=0; i<dataAirconTypes.size(); i++){
							String airconText = dataAirconTypes.get(i).toString();
							int start = airconText.lastIndexOf("/")+1;	
							
							String airconregnum = (String)dataAirconTypes.get(i).subSequence(start, airconText.length());							
							if (airconregnum.equalsIgnoreCase(sAircon)) {
								if(i>0)
									m_isFirst = true;
								spi_aircon_type.setSelection(i);
								break;
							}						
						}
						//set d_address
						acAddrId0=content.getString("d_addr_id");
						String[] dsarray = acAddrId0.split("/");
						acAddrName0=content.getString("d_addr_name");
						String[] daddrarray = acAddrName0.split("/");

						fill2address(dsarray,daddrarray);			
						// subs_time must hold a space, two "-" in the date and at least two ":" in
						// the time. A time of 09:05:00 gives mHour 9 and mMinute 5, seconds are
						// dropped, and a month of 03 gives mMonth 2. A missing separator makes
						// indexOf return -1, so substring throws, and that exception is not caught
						// by the JSONException handler.
						String datetime = content.getString("subs_time");
						int ipos = datetime.indexOf(" ");
						String sdate = datetime.substring(0, ipos);
						String stime = datetime.substring(ipos+1);												
						ipos = sdate.indexOf("-");
						String syear = sdate.substring(0, ipos);
						sdate = sdate.substring(ipos+1);
						ipos = sdate.indexOf("-");
						String smonth = sdate.substring(0, ipos);
						sdate = sdate.substring(ipos+1);
						String sday = sdate;
						mYear = Integer.parseInt(syear);
						mMonth = Integer.parseInt(smonth)-1;
						mDay = Integer.parseInt(sday);
						ipos = stime.indexOf(":");
						mHour = Integer.parseInt(stime.substring(0, ipos));
						stime = stime.substring(ipos+1);
						ipos = stime.indexOf(":");
						mMinute = Integer.parseInt(stime.substring(0,ipos));
						updateDateDisplay();
						updateTimeDisplay();
						
						et_2address.setText(content.isNull("d_address") ? "" : content.getString("d_address"));
					
						
				}else {
					Toast.makeText(getApplicationContext(),
							result.getString("errmsg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after success, error code or JSON error alike, so the summary fields always
			// reflect the current acAddr values.
			et_addr_all.setText(acAddrName);
			et_addr_all0.setText(acAddrName0);
		} else if (12015 == cmdReq){
			JSONObject jso = (JSONObject)obj;
			Log.i("CMD_GET_AIRCON_LOCATION", jso.toString());
			try {
				JSONObject result = (JSONObject) jso.get("result");
				int code = result.getInt("code");
				if (code == 0){					
						JSONObject content = (JSONObject) jso.get("content");
						try {
							location=content.getString("location");
							acAddrId=content.getString("addr_id");
							// An empty addr_id or addr_name returns early, before filladdress,
							// et_address and the summary fields are updated, although acAddrId may
							// already have been overwritten.
							if(acAddrId.length()<=0 )
								return;
							String[] rs = acAddrId.split("/");
							acAddrName=content.getString("addr_name");
							if(acAddrName.length()<=0 )
								return;
							String[] addrarray = acAddrName.split("/");			
							filladdress(rs,addrarray);
							// org.json getString turns a JSON null into the text "null", which is
							// shown as an empty field.
							et_address.setText(location.equals("null") ? "" : location);
						} catch (Exception e) {
							e.printStackTrace();
							
							Log.e("CMD_GET_AIRCON_LOCATION:parse addr_id", e.toString());
							return;
						}					
						
				}else {
					Toast.makeText(getApplicationContext(), result.getString("errmsg"),
							   Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("CMD_GET_AIRCON_LOCATION:JSON Parser", e.toString());
			}
			et_addr_all.setText(acAddrName);
			et_addr_all0.setText(acAddrName0);
		}
		
	}
	
	/**
	 * Binds the given list to the spinner with the platform's simple layouts and attaches
	 * SpinnerListener and TouchListener. The adapter reads the same list object, so rows added to
	 * the list are what the spinner shows.
	 */
	private ArrayAdapter<CharSequence> addSpinner(int vresid, int promptId,final List<CharSequence> objects)
	{
		 Spinner spi =(Spinner) super.findViewById(vresid);
		 spi.setPromptId(promptId);		   //设置提示信息
		 ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				 android.R.layout.simple_spinner_item, objects);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spi.setAdapter(adapter);
		 spi.setOnItemSelectedListener(SpinnerListener);
		 spi.setOnTouchListener(TouchListener);
		 return adapter;
	}
	
	/**
	 * Fills the date fields from the device clock and writes them to showDate, which must already
	 * be found.
	 */
	private void setDateTime() {  
		final Calendar c = Calendar.getInstance();  
        mYear = c.get(Calendar.YEAR);  
        mMonth = c.get(Calendar.MONTH);  
        mDay = c.get(Calendar.DAY_OF_MONTH);  
    	updateDateDisplay();  
	}
	
	private void setTimeOfDay(){
		final Calendar c = Calendar.getInstance();  
        mHour = c.get(Calendar.HOUR_OF_DAY);  
        mMinute = c.get(Calendar.MINUTE);  
        updateTimeDisplay();
	}

	/**
	 * Pads month and day to two digits: mMonth 2 and mDay 7 give "03" and "07". With a four-digit
	 * year this matches the yyyy-MM-dd text that onSubmitClick compares against.
	 */
	private void updateDateDisplay() {  
	  showDate.setText(    
              new StringBuilder().append(mYear).append("-")  
              .append((mMonth + 1)< 10 ?"0" +(mMonth + 1):(mMonth + 1)).append("-")  
              .append((mDay < 10) ? "0" + mDay : mDay)); 
    }
	
	/**
	 * Only the minute is padded: 9 and 5 give "9:05:00". The fixed ":00" supplies the seconds that
	 * subs_time carries.
	 */
	private void updateTimeDisplay() {  
		showTime.setText(    
              new StringBuilder().append(mHour).append(":")
              .append((mMinute < 10) ? "0" + mMinute : mMinute).append(":00")); 
    }	
	/**
	 * Managed dialogs are created once per id; onPrepareDialog then runs before every showing.
	 */
	protected Dialog onCreateDialog(int id) {  
        switch (id) {  
        	case DATE_DIALOG_ID:  
	            return new DatePickerDialog(this,  
	                       mDateSetListener,  
	                       mYear, mMonth, mDay); 
	        case TIME_DIALOG_ID:
	        	// The final true selects the 24-hour view, matching the H:mm:00 text.
	        	return new TimePickerDialog(this, 
	        			mTimeSetListener, 
	        			mHour, mMinute, true);  
        } 
        return super.onCreateDialog(id);  
    }  
	  
    @Override  
    protected void onPrepareDialog(int id, Dialog dialog) {  
        switch (id) {  
                case DATE_DIALOG_ID:  
                	((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);  
                    break;  
                case TIME_DIALOG_ID:  
                    ((TimePickerDialog)dialog).updateTime(mHour, mMinute); 
                    break;
               
        }  
    } 
	/**
	 * Order matters: views are found before Init attaches listeners to them, showDate and showTime
	 * are found before setDateTime writes to them, and the spinner list is filled before the 25004
	 * request whose reply searches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_relocation_applyfor);
		Intent intent = getIntent();
		String opttype = intent.getStringExtra("opttype");
		OPT_ADD = opttype.equalsIgnoreCase("add");
		
		et_telnum = (EditText)findViewById(R.id.et_telnum);
		et_username = (EditText)findViewById(R.id.et_username);
		et_address = (EditText)findViewById(R.id.et_address);
		et_2address = (EditText)findViewById(R.id.et_2address);
		
		et_addr_all = (EditText) findViewById(R.id.et_addr_all);
		// With no key listener the summary fields cannot be typed into; only code and the picker
		// dialog result change them.
		et_addr_all.setKeyListener(null);
		et_addr_all0 = (EditText) findViewById(R.id.et_addr_all0);
		et_addr_all0.setKeyListener(null);
		setInputMaxLength(et_telnum,11);
	    setInputMaxLength(et_username,16);
	    setInputMaxLength(et_address,50);
	    setInputMaxLength(et_2address,50);
		Init();
		
		
		showDate = (EditText) findViewById(R.id.et_subscribe_date);  
		showTime = (EditText) findViewById(R.id.et_subscribe_time);  
		showDate.setOnTouchListener(EditTouchListener);
		showTime.setOnTouchListener(EditTouchListener);
		// On SDK 10 or lower the two fields get InputType.TYPE_NULL. Above that, the keyboard is
		// hidden and setShowSoftInputOnFocus(false) is called by reflection, falling back to a
		// method named setSoftInputShownOnFocus if the first lookup or call throws.
		if(Build.VERSION.SDK_INT <=  10)
		{//2.2(8),2.3.3 (10),4.0.3(15)
			showDate.setInputType(InputType.TYPE_NULL);
			showTime.setInputType(InputType.TYPE_NULL);  
		}
	    else
	    {	    
		    //隐藏软键盘
		    getWindow().setSoftInputMode(
		            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		    boolean bok = true;
		    
		    try {
		    	Class<EditText> cls = EditText.class;
		    	Method setShowSoftInputOnFocus;
		    	setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class); 
		        setShowSoftInputOnFocus.setAccessible(true); 
		        setShowSoftInputOnFocus.invoke(showDate, false);  
		        setShowSoftInputOnFocus.invoke(showTime, false);  
			} catch (Exception e) {
				e.printStackTrace();
				bok=false;
			}
		    
		    if(bok==false)
		    {
				try {
					Class<EditText> cls = EditText.class;
					Method setSoftInputShownOnFocus;
					  setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				        setSoftInputShownOnFocus.setAccessible(true); 
				        setSoftInputShownOnFocus.invoke(showDate, false);  
				        setSoftInputShownOnFocus.invoke(showTime, false);  
				} catch (Exception e) {
					e.printStackTrace();
				} 
		    }
				       
	    }
		        
		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		if(OPT_ADD)
		{				
			tv_title.setText(R.string.name_applyfor_relocation);

			// Add mode starts the pickers at the current date and time.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);	
			setDateTime();
			setTimeOfDay();
		}
		else
		{
			tv_title.setText(R.string.name_modify_applyfor_relocation);
			RecID = intent.getStringExtra("recid");
		}
		//list only main air conditioners
		List<CloudAircon> aircons = APP.getAirconManager().getAirconInfoList();
		// Only main units are listed, each as "name/regCode", the form the spinner code splits on
		// the last "/".
		for(int i=0 ;i < aircons.size(); i++){
			if(aircons.get(i).isMain()){
				dataAirconTypes.add(aircons.get(i).getAirconName()+"/"+aircons.get(i).getRegCode());
			}
		}
		
		adapteAirconNo = addSpinner(R.id.spinner_aircon_type,
					R.string.name_select_aircon_no,dataAirconTypes);
		
		spi_aircon_type = (Spinner) findViewById(R.id.spinner_aircon_type);
	
		if(OPT_ADD){
			// Add mode prefills from the user profile; both the source and destination street
			// address default to the profile address.
			et_telnum.setText(APP.userprofile.MobilePhone);
			et_username.setText(APP.userprofile.UserName);
			et_address.setText(APP.userprofile.Addr);
			et_2address.setText(APP.userprofile.Addr);
		}
		else
		{
			JSONObject jsonObject = new JSONObject();
			
			try {
					jsonObject.put("cmd", 25004);
						// Builds the parameter {id:"<RecID>"} as text; org.json accepts the
						// unquoted key.
						String jsstr = String.format("{id:\"%s\"}", RecID);							
					jsonObject.put("parameter", new JSONObject(jsstr));
					
					getAsyncData(25004, jsonObject);	
			
			} catch (JSONException e) {
				
				e.printStackTrace();
			}		
		}		
		
					
	}
	/**
	 * On ACTION_UP each summary field opens AddressSettingsPopDialog with its current region pair.
	 * Request code 100002 is the source and 100003 the destination, matched in onActivityResult.
	 */
	private void Init() {
		et_addr_all.setOnTouchListener(new View.OnTouchListener() {

	  	@Override
	  	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: 
				Log.d("EditTouchListener", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP: 
				Intent intent=new Intent(AddRelocationActivity.this, AddressSettingsPopDialog.class);
				//当地址列表第一次显示时，无m_cache_addr_name
				if( (m_cache_addr_name == "") && (m_cache_addr_id == "") )
				{
					intent.putExtra("addr_id", acAddrId);
					intent.putExtra("addr_name", acAddrName);
				}
				else
				{
					intent.putExtra("addr_id", m_cache_addr_id);
					intent.putExtra("addr_name", m_cache_addr_name);	
				}
				
				intent.putExtra("title", getResources().getString(R.string.set_ac_address));
				startActivityForResult(intent, 100002);
				break;
			default:
				Log.d("EditTouchListener", "Action:"+event.getAction());
				break;
			}
		   return false;
		  }	          
		});	
		et_addr_all0.setOnTouchListener(new View.OnTouchListener() {

	  	@Override
	  	public boolean onTouch(View v, MotionEvent event) {
						  	
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: 
				Log.d("EditTouchListener", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP: 
				
				Intent intent=new Intent(AddRelocationActivity.this, AddressSettingsPopDialog.class);
				
				//当地址列表第一次显示时，无m_cache_addr_name0
				if( (m_cache_addr_name0 == "") && (m_cache_addr_id0 == "") )
				{
					intent.putExtra("addr_id", acAddrId0);
					intent.putExtra("addr_name", acAddrName0);
				}
				else
				{
					intent.putExtra("addr_id", m_cache_addr_id0);
					intent.putExtra("addr_name", m_cache_addr_name0);	
				}
				
				intent.putExtra("title", getResources().getString(R.string.set_ac_address));
				startActivityForResult(intent, 100003);
				break;
			default:
				Log.d("EditTouchListener", "Action:"+event.getAction());
				break;
			}
		   return false;
		  }
		});			
	}
	/**
	 * Checks run in order: user name not empty, phone 1 to 11 characters and accepted by
	 * isMobileNO, a selected unit other than "-", in add mode a date after today, then region
	 * summaries and street addresses not empty. The first failure shows a toast and nothing is
	 * sent.
	 */
	public void onSubmitClick(View v) {
		
		JSONObject paraobj;
		JSONObject jsonObject;
		
		String str_username = et_username.getText().toString();
		
		if(str_username.equals("")){
			Toast.makeText(getApplicationContext(),
					   getResources().getString(R.string.imput_user_name),
					   Toast.LENGTH_LONG).show();
		}
		else
		{
			EditText et_telnum = (EditText)findViewById(R.id.et_telnum);
			String stel = et_telnum.getText().toString();

			if((stel.length() == 0) || (stel.length() >11) ) {				
				Toast.makeText(getApplicationContext(),
					   getResources().getString(R.string.input_r_phone_number),
					   Toast.LENGTH_LONG).show();			
			}else if(!this.isMobileNO(stel))
			{
				Toast.makeText(getApplicationContext(),
						   getResources().getString(R.string.input_r_phone_number),
						   Toast.LENGTH_LONG).show();
			}			
			else
			{
				EditText et_username = (EditText)findViewById(R.id.et_username);								
		
				Object selectedItem = spi_aircon_type.getSelectedItem();
				
				if (selectedItem == null) {
					Toast.makeText(getApplicationContext(),
							   getResources().getString(R.string.none_select_ac),
							   Toast.LENGTH_LONG).show();
				}
				else
				{
					String airconNo = selectedItem.toString();
					if (airconNo.equalsIgnoreCase("-")) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.none_select_ac),
								Toast.LENGTH_LONG).show();
					}
					else
					{
					  if(OPT_ADD)
					  {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");         
						String date = sDateFormat.format(new Date()); 
						Log.d("Calendar compare",date+" "+showDate.getText().toString());
		    			// Compares yyyy-MM-dd strings character by character, so today or any
		    			// earlier date is rejected and the booking must be at least tomorrow.
		    			// Modify mode skips this check.
		    			if(date.compareTo(showDate.getText().toString()) >= 0){
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.booking_date_small),
									Toast.LENGTH_LONG).show();
		    			return;
		    			}
		    			Log.i("Calendar compare", "OK");
		    		  }
	    			  String str_address = et_address.getText().toString();
					  String str_2address = et_2address.getText().toString();
					  String str_addr_all = et_addr_all.getText().toString();
					  String str_addr_all0 = et_addr_all0.getText().toString();

					  if( str_addr_all.equals("") )
					  {
						  Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.none_source_address_info),
										Toast.LENGTH_LONG).show();
					  } 
					  else if(str_addr_all0.equals("")) 
					  {
						  Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.none_aim_address_info),
									Toast.LENGTH_LONG).show();
					  }
					  else if( str_address.equals("") || str_2address.equals("") )
					  {
							Toast.makeText(getApplicationContext(),
										   getResources().getString(R.string.address_not_null0),
									   Toast.LENGTH_LONG).show();
					  }
					  else
					  {
						  	EditText et_address = (EditText)findViewById(R.id.et_address);
						  	
							if(et_addr_all.getText().toString() == "")
							{
								Toast.makeText(getApplicationContext(),
									   getResources().getString(R.string.none_source_address_info),
									   Toast.LENGTH_LONG).show();
		
							}
							else if(et_addr_all0.getText().toString() == "")
							{
								Toast.makeText(getApplicationContext(),
									   getResources().getString(R.string.none_aim_address_info),
									   Toast.LENGTH_LONG).show();
							}
							else
							{		
								EditText et_2address = (EditText)findViewById(R.id.et_2address);
								
								// Splits the selected "name/regCode" at the last "/"; every row
								// built in onCreate contains one, so ipos is never -1 here.
								int ipos = airconNo.lastIndexOf("/");
								String airconname = airconNo.subSequence(0, ipos).toString();
								String regcode = airconNo.subSequence(ipos+1, airconNo.length()).toString();
		
								paraobj = new JSONObject();
								jsonObject = new JSONObject();
								try {
										if(!OPT_ADD){
											paraobj.put("id", RecID);
										}
									
										paraobj.put("mobileno", ((EditText)findViewById(R.id.et_telnum)).getText().toString());
										paraobj.put("userName", ((EditText)findViewById(R.id.et_username)).getText().toString());
										paraobj.put("conditionInfoId",	conditionInfoId);
										paraobj.put("conditionInfoName", airconname);
										paraobj.put("regnum", regcode);
										
										String hm= showTime.getText().toString();
										// The time shown always carries seconds, so ":00" is
										// appended only to text shorter than six characters.
										if(hm.length()<6) 
											hm=hm+":00";
										paraobj.put("subs_time", showDate.getText().toString() + " "+hm);
										
										
										
										// Sends the cached picker pair once the user has picked a
										// source region, otherwise the pair from 25004 or 12015.
										// s_addr_endid is the last id of that path.
										if( (m_cache_addr_name == "") && (m_cache_addr_id == "") )
										{	
											paraobj.put("s_addr_name", acAddrName);
											paraobj.put("s_addr_id", acAddrId);
											paraobj.put("s_addr_endid", getAddressEndID(acAddrId));
										}else
										{
											paraobj.put("s_addr_name", m_cache_addr_name);
											paraobj.put("s_addr_id", m_cache_addr_id);								
											paraobj.put("s_addr_endid", getAddressEndID(m_cache_addr_id));	   							
										}
													   
										paraobj.put("s_address", et_address.getText().toString());
										
										
										if( (m_cache_addr_name0 == "") && (m_cache_addr_id0 == "") )
										{	
											paraobj.put("d_addr_name", acAddrName0);
											paraobj.put("d_addr_id", acAddrId0);
											paraobj.put("d_addr_endid", getAddressEndID(acAddrId0));									
										}else
										{
											paraobj.put("d_addr_name", m_cache_addr_name0);
											paraobj.put("d_addr_id", m_cache_addr_id0);
											paraobj.put("d_addr_endid", getAddressEndID(m_cache_addr_id0));											
										}									
										
										paraobj.put("d_address", et_2address.getText().toString());

										if(OPT_ADD)
										{
											jsonObject.put("cmd", 25001);
										}
										else {
											jsonObject.put("cmd", 25002);
										}
										jsonObject.put("parameter", paraobj);
								
								} catch (JSONException e) {
										e.printStackTrace();
								}	
		
								// The request is sent even if building the payload threw partway,
								// carrying whatever fields were set.
								if(OPT_ADD)
									getAsyncData(25001, jsonObject);
								else
									getAsyncData(25002, jsonObject);
							
								Log.i("add/modify reloacation", jsonObject.toString());				
							}
							
						}
					}
				}	
			}				
		}
	}
	
	/**
	 * Returns the last "/" segment: "1/23/456" gives "456". An empty id splits to one empty
	 * element, so the result is "".
	 */
	private String getAddressEndID(String addrId)
	{
		String s_addr_endid = "";
		String[] rs5=addrId.split("/");
		if(rs5.length>0)
			s_addr_endid=rs5[rs5.length-1];
		return s_addr_endid;
	}
	
	
	/**
	 * Only resultCode 100001 is accepted; any other result, including a cancelled dialog, keeps
	 * the previous cache and summary text.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	   if(100001 != resultCode) return;
	   if(100002 == requestCode)
	   {
		  //获取值和其他
		  Bundle b = data.getExtras();
		  m_cache_addr_id = b.getString("addr_id");
		  m_cache_addr_name = b.getString("addr_name");
		  et_addr_all.setText(m_cache_addr_name);
	   } 
	   if(100003 == requestCode)
	   {
		   //获取值和其他
		  Bundle b = data.getExtras();
		  m_cache_addr_id0 = b.getString("addr_id");
		  m_cache_addr_name0 = b.getString("addr_name");
		  et_addr_all0.setText(m_cache_addr_name0);
	   }
	}
	/**
	 * Closes without sending and without setting "qma_opt".
	 */
	public void onCancelClick(View v) {
		
		finish();
	}
}
