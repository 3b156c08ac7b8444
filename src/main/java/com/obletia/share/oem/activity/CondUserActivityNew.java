/*
 * A user-profile screen that loads the signed-in user's profile, lets the user change it and saves
 * it back. Profile fetches (5632) and saves (5633) go out through the inherited getAsyncData, and
 * the replies come back through processData, which fills the fields and the cached address. The
 * phone, password, e-mail, birthday and address fields do not take typing; touching them opens a
 * child screen, and the birthday and address results come back through onActivityResult.
 * onSaveClick checks the address fields, builds a draft profile and sends it only after the user
 * confirms a dialog.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.util.UserProfile;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CondUserActivityNew extends BaseActivity

{
	EditText et_name, et_tel, et_pwd,  et_birthday, et_addr_all, et_addr_detail;
	TextView et_email;
	TableRow tr_country, tr_province, tr_city, tr_area;
	
	RelativeLayout lay_tel;
	
	/**
	 * m_profile holds the last profile accepted from the server; m_profile_mdf is the draft built
	 * by onSaveClick, sent only when the save dialog is confirmed.
	 */
	UserProfile  m_profile = null;
	UserProfile m_profile_mdf =null;
	


/**
 * Address id and name currently chosen; processData seeds them from the loaded profile, the
 * address picker's result replaces them, and onSaveClick copies them into the draft.
 */
private String m_cache_addr_id="";
private String m_cache_addr_name="";

    /**
     * The month is zero-based as in Calendar, so display code adds 1 and the date picker receives
     * it unchanged.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


	/**
	 * Shared by every field passed to etDisable; on finger-up it works out which field was touched
	 * and opens the matching child screen instead of the keyboard.
	 */
	private View.OnTouchListener EditTouchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 switch(event.getAction())
			        {
			            case MotionEvent.ACTION_UP:
			            {
			                Log.d("EditTouchListener","ACTION_UP");
			              
		                    	// Each branch passes the current value so the child screen can
		                    	// open on it; the replies are matched in onActivityResult.
		                    	if (et_birthday.equals((EditText)v)){
		    						Intent intent = new Intent(CondUserActivityNew.this, DatePickPopDialog.class);
		    						intent.putExtra("year", mYear);
		    						intent.putExtra("month", mMonth);
		    						intent.putExtra("day", mDay);
		    						startActivityForResult(intent, 5000);
		    				
		    					} else if (et_tel.equals((EditText)v)){
		    						Intent intent = new Intent(CondUserActivityNew.this, CloudUserProfileDialog.class);
		    						intent.putExtra("type", 1);
		    						intent.putExtra("tel", et_tel.getText().toString());
		    						intent.putExtra("email", et_email.getText().toString());
		    						CondUserActivityNew.this.startActivityForResult(intent, 10001);
		    						
		    						}  else if (et_pwd.equals((EditText)v)){
		    						Intent intent = new Intent(CondUserActivityNew.this, CloudUserProfileDialog.class);
		    						intent.putExtra("type", 2);
		    						CondUserActivityNew.this.startActivityForResult(intent, 10002);
		    						
		    						
		    						
		    					} else if (et_email.equals((TextView)v)){
		    						Intent intent = new Intent(CondUserActivityNew.this, CloudUserProfileDialog.class);
		    						intent.putExtra("type", 3);
		    						intent.putExtra("tel", et_tel.getText().toString());
		    						intent.putExtra("email", et_email.getText().toString());
		    						CondUserActivityNew.this.startActivityForResult(intent, 10002);
		    					
		    					} else if (et_addr_all.equals((EditText)v)){
		    							// The picker receives the address id and name as the
		    							// starting selection plus a title from resources; its
		    							// result is stored in the cache fields.
		    							Intent intent = new Intent(CondUserActivityNew.this, AddressSettingsPopDialog.class);
		    							if(m_profile != null && m_cache_addr_name == "" && m_cache_addr_id == "")
										{
			    							intent.putExtra("addr_id", m_profile.Addr_id);
			    							intent.putExtra("addr_name", m_profile.Addr_name);
										} else
										{
			    							intent.putExtra("addr_id", m_cache_addr_id);
			    							intent.putExtra("addr_name", m_cache_addr_name);
										}
		
		    							intent.putExtra("title", getResources().getString(R.string.set_user_address));
		    						startActivityForResult(intent, 100001);
		    						

		    					}
		    			
		                
			                
			                
			                break;
			            }
			            case MotionEvent.ACTION_DOWN:
			            {
			                Log.d("EditTouchListener","ACTION_DOWN");
			             
			                break;
			            }
			            default:
			            {
			                Log.d("EditTouchListener","Action:" + event.getAction());
			            }
			        }

				
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs.
				return false;
			}
		   		
	   };
		private final static int SHOW_DATAPICK = 0; 
	    /**
	     * Posting a SHOW_DATAPICK message opens the built-in date dialog through showDialog, which
	     * calls onCreateDialog the first time and onPrepareDialog on every showing.
	     */
	    Handler dateandtimeHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case SHOW_DATAPICK: 
		        showDialog(DATE_DIALOG_ID);
		        break; 
		    } 
		} 
    };
    // updates the date we display in the TextView
    
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Dates before 1930 are ignored, leaving the previous date and the field text unchanged.
		if (year >=1930){
			mYear = year;
		    mMonth = monthOfYear;
		    mDay = dayOfMonth;
		    updateDateDisplay();}
		}
	};
	 /**
	  * Resets the date fields to today and shows it, e.g. a Calendar month index of 0 shows as
	  * "-01-".
	  */
	 private void setDateTime()
	    {
	        final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	        updateDateDisplay();
	    }
	    
	    

	    
	    /**
	     * Formats as year-month-day with two-digit month and day, e.g. mYear 1990, mMonth 2, mDay
	     * 5 gives "1990-03-05".
	     */
	    private void updateDateDisplay()
	    {
	    	et_birthday.setText(
	            new StringBuilder()
	                    .append(mYear).append("-")
	                    .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
	                    .append((mDay < 10) ? "0" + mDay : mDay));
	    }
	    
	
	
		
	    private static final int DATE_DIALOG_ID = 11;
	    /**
	     * Builds the date dialog once from the current date fields; other ids go to the base
	     * class.
	     */
	    @Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog;
			switch(id) {
			case DATE_DIALOG_ID:
			    dialog =
			new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
			    break;
			default:
			    dialog = super.onCreateDialog(id);
			    break;
			}
			return dialog;
		}
		/**
		 * Runs before each showing, so a reused dialog is moved to the current date fields rather
		 * than the date it was created with.
		 */
		protected void onPrepareDialog(int id, Dialog dialog) {
			switch(id) {
			case DATE_DIALOG_ID:
			    ((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
			    break;
			
			}
		}
		
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_cloud_user_new);
	        
	        
	        // Keeps the keyboard hidden on entry, and the title takes focus so no edit field
	        // starts focused.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	        TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		    tv_title.setText(R.string.usercenter_title);
	        tv_title.requestFocus();
	        
	    
	        et_name = (EditText) findViewById(R.id.et_name);
	        et_name.clearFocus();
		    et_tel = (EditText) findViewById(R.id.et_tel);
		    // Phone, password, birthday and address are edited only through child screens, so they
		    // get the shared touch listener and no keyboard.
		    etDisable(et_tel);
		    et_pwd = (EditText) findViewById(R.id.et_pwd);
		    etDisable(et_pwd);
	       
		    et_email = (TextView) findViewById(R.id.et_email);
		    // E-mail is a plain TextView, so it uses a click listener that opens the same type 3
		    // screen as the touch branch.
		    et_email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(CondUserActivityNew.this, CloudUserProfileDialog.class);
					intent.putExtra("type", 3);
					intent.putExtra("tel", et_tel.getText().toString());
					intent.putExtra("email", et_email.getText().toString());
					CondUserActivityNew.this.startActivityForResult(intent, 10002);
				
				}});
		    
		    tr_country = (TableRow) findViewById(R.id.tr_country);
		    tr_province = (TableRow) findViewById(R.id.tr_province);
		    tr_city = (TableRow) findViewById(R.id.tr_city);
		    tr_area = (TableRow) findViewById(R.id.tr_area);
		    et_addr_detail = (EditText) findViewById(R.id.et_addr_detail);
		    et_birthday = (EditText) findViewById(R.id.et_birthday);
		    etDisable(et_birthday);
		    
		    et_addr_all = (EditText) findViewById(R.id.et_addr_all);
		    etDisable(et_addr_all);
		    
		    // Runs last because it looks up rows from the layout set above.
		    initShareOEM();

	    }
	   // Keeps the soft keyboard from showing for this field; editing goes through a dialog on touch instead
	   private void etDisable(EditText et)
	   {
		   et.setOnTouchListener(EditTouchListener);
		   // On SDK 10 and below, clearing the input type stops the keyboard; on newer versions
		   // the keyboard-on-focus setter is called by reflection.
		   if(Build.VERSION.SDK_INT <= 10)  
		   {
			   et.setInputType(InputType.TYPE_NULL);
		   } else {
		        getWindow().setSoftInputMode(   
		             WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   
		        Class<EditText> cls = null; 
		        
		        boolean bok = false;
		        try {   
		        	
		        		cls = EditText.class;   
		        	
		            Method setSoftInputShownOnFocus;   
		          
		            setSoftInputShownOnFocus = cls.getMethod(   
		                        "setShowSoftInputOnFocus", boolean.class);   
		            setSoftInputShownOnFocus.setAccessible(true);   
		            setSoftInputShownOnFocus.invoke(et, false);   
		            bok = true;
		        } catch (Exception e) {   
		            e.printStackTrace();   
		            bok = false;
		        }  
		        
		        // If the first setter name cannot be found or invoked, the second name is tried; a
		        // failure there is only logged, leaving the field's default behaviour.
		        if(bok == false)
		        {
		        	try {   
			        		cls = EditText.class;   
			        	
			            Method setSoftInputShownOnFocus;   
			          
			            setSoftInputShownOnFocus = cls.getMethod(   
			                        "setSoftInputShownOnFocus", boolean.class);   
			            setSoftInputShownOnFocus.setAccessible(true);   
			            setSoftInputShownOnFocus.invoke(et, false);   
			            
			        } catch (Exception e) {   
			            e.printStackTrace();   
			        }  
		        }
		   }
	   }
    

	   /**
	    * Wraps the parameters in an envelope with the command number, the session token and a
	    * "parameter" object, and sends it with getAsyncData; a JSON error is only logged and the
	    * request still goes out.
	    */
	   private void getAmtUnitAddr(JSONObject paramObj) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmd", 90002);
				jsonObject.put("token", APP.getToken());
				jsonObject.put("parameter", paramObj);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			getAsyncData(90002, jsonObject);
	   }
	   private String m_LastCountryCode;
	   private String m_LastProvinceCode;
	   private String m_LastCityCode;
	   private String m_LastAreaCode;
	   /**
	    * Returns 0 when the reply's result.code is 0 and -1 otherwise; a server error shows its
	    * errmsg, and a malformed reply shows a generic data-error message.
	    */
	   private int parseAddrinfo(String addrtype, Object obj, String selcode) {
			int result = -1;
			JSONObject jsonObject = (JSONObject) obj;

			try {
				JSONObject jsonResult = (JSONObject) jsonObject.get("result");

				if (jsonResult.getInt("code") == 0) {
					JSONArray jArray = (JSONArray) jsonObject.get("content");

					if (addrtype.equalsIgnoreCase("country")) {
						
					} else if (addrtype.equalsIgnoreCase("province")) {
						
					} else if (addrtype.equalsIgnoreCase("city")) {
						
					} else if (addrtype.equalsIgnoreCase("area")) {
						
					}

					result = 0;
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), jsonResult.getString("errmsg"), Toast.LENGTH_LONG);
					toast.show();
					result = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_return_data_error), Toast.LENGTH_LONG);
				toast.show();
				result = -1;
			}
			return result;
		}
	 
	 @Override
		public void processData(int cmdReq, Object obj) {
		 if (5632 == cmdReq || 5633 == cmdReq) {
				
				// A null reply shows a failure message that depends on which request it answers,
				// and nothing on screen changes.
				if (obj == null) {
					if (5632 == cmdReq) {
						Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.get_user_info_failure_data_format_error), Toast.LENGTH_LONG);
						toast.show();
						return;
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.save_user_info_failure), Toast.LENGTH_LONG);
						toast.show();
						
						return;
					}
				}
				// A non-zero errcode shows the server's errmsg and stops before the fields are
				// overwritten.
				m_profile = (UserProfile)obj;
				if (m_profile.errcode != 0) {
					Toast toast = Toast.makeText(getApplicationContext(), m_profile.errmsg, Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				et_name.setText(m_profile.UserName);
				et_tel.setText(m_profile.MobilePhone);
				et_email.setText(m_profile.Email);
				et_addr_detail.setText(m_profile.Addr);
				
				
				
				// Drops a midnight time suffix and splits on dashes, e.g. "1985-07-09 00:00:00"
				// gives year 1985, month index 6 and day 9.
				String sdate = m_profile.Birthday.replace(" 00:00:00", "");
				et_birthday.setText(sdate);
				int ipos = sdate.indexOf("-");
				if(ipos >0)
				{
					String syear = sdate.substring(0, ipos);
					String md = sdate.substring(ipos+1);
					ipos = md.indexOf("-");
					String smonth = md.substring(0, ipos);
					String sday =  md.substring(ipos+1);
					
					mYear = Integer.parseInt(syear);
					mMonth = Integer.parseInt(smonth) - 1;
					mDay = Integer.parseInt(sday);
					
				}else
				{
					 // With no dash after the first character, the fields fall back to month index
					 // 1, which shows as 02 when formatted.
					 mYear = 1980;
					    mMonth = 1;
					    mDay = 1;
				}
				
				
				et_addr_all.setText(m_profile.Addr_name);
			
				// The cache is reset to the server's address, so an address picked but not yet
				// saved is replaced after each successful load or save.
				m_cache_addr_name = m_profile.Addr_name;
				m_cache_addr_id = m_profile.Addr_id;
				
				
				if (5633 == cmdReq) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_user_info_success), Toast.LENGTH_LONG);
					toast.show();
				}
				
				
				
			
			}
			 // The profile is fetched again after a save, but only when the save reply got past
			 // the null and errcode checks above.
			 if (5633 == cmdReq) {
				 getAsyncData(5632, null);
			 }
			 
		}
    
    public void onEditClick(View v) {
    	
    }
    /**
     * Confirmation dialog that cannot be dismissed by back; "yes" sends the draft built by
     * onSaveClick, "no" just closes it.
     */
    public Dialog createSaveDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_change_data))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int id) {
			        	  getAsyncData(5633, m_profile_mdf);
							}
						}).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
    	return builder.create();
    }

    public void onSaveClick(View v) {
    	// Nothing is saved unless an address has been picked, because the draft takes the address
    	// id and name from the cache.
    	if(et_addr_all.getText().toString() == null || et_addr_all.getText().toString().equals(""))
    	{
    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.replenish_address_info), Toast.LENGTH_LONG);
			toast.show();
			return;
    		
    	}
    	
    	// The draft is rebuilt from the fields on each attempt, so a rejected attempt still
    	// replaces the previous draft; phone and password are not copied.
    	m_profile_mdf = new UserProfile();
    	m_profile_mdf.UserName = et_name.getText().toString();
    	m_profile_mdf.Email = et_email.getText().toString();
    	m_profile_mdf.Addr_name = m_cache_addr_name;
    	m_profile_mdf.Addr_id = m_cache_addr_id;
    	m_profile_mdf.Addr = et_addr_detail.getText().toString();
    	m_profile_mdf.Birthday  = et_birthday.getText().toString();
    	
    	// The detail address is checked after the draft is built; if it is empty, the confirmation
    	// dialog is not shown.
    	if(et_addr_detail.getText().toString() == null || et_addr_detail.getText().toString().equals(""))
    	{
    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.address_not_null0), Toast.LENGTH_LONG);
			toast.show();
			return;
    		
    	}
    	
    	Dialog dia = createSaveDialog();
    	dia.show();

    }

    public void onTelEditClick(View v) {
	        Intent intent = new Intent(this, CloudUserProfileDialog.class);
	        intent.putExtra("type", 1);
	        startActivityForResult(intent, 10001);
    	
    }
    
    public void onPwdEditClick(View v) {
    	
    	Intent intent = new Intent(this, CloudUserProfileDialog.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 10002);
    
    
    }   
    
    public void onEmailEditClick(View v) {
    	
    	Intent intent = new Intent(this, CloudUserProfileDialog.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 10002);
    
    
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Bundle c;
		// Results are told apart by the result code set by the child screen, and each case reads
		// its extras without a null check.
		switch (resultCode) {
		case 5000:
			
			c = data.getExtras();
			// The date screen sets "set" to 1 only when a date was chosen; any other value leaves
			// the birthday unchanged.
			if(c.getInt("set") == 1)
			{
				mYear = c.getInt("year");
				mMonth = c.getInt("month");
				mDay = c.getInt("day");
				et_birthday.setText(
			            new StringBuilder()
			            .append(mYear).append("-")
			            .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
			            .append((mDay < 10) ? "0" + mDay : mDay));
			}
			break;
		// The address picker's choice goes into the cache fields that onSaveClick sends.
		case 100001:
    		Bundle b = data.getExtras();
    		m_cache_addr_id = b.getString("addr_id");
    		m_cache_addr_name= b.getString("addr_name");
    		et_addr_all.setText(m_cache_addr_name);
			break;
			
		}

	}
	
    /**
     * Asks for the profile with no parameters; the reply is shown by processData.
     */
    public void front() {
    	
    	getAsyncData(5632, null);
    }
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    
    /*
     * Hides the phone or e-mail row depending on which contact channels this build supports.
     */
	private void initShareOEM(){
		
		  	String app_sub_sms = getResources().getString(R.string.app_sup_sms);
		  	String app_sub_email = getResources().getString(R.string.app_sup_email);
		  	
		  	// When both flags match, both rows stay visible; otherwise the row for the channel
		  	// whose flag is not "1" is hidden.
		  	if (app_sub_sms.equals(app_sub_email)) {
				
			}else if (app_sub_email.equals("1")){
			    findViewById(R.id.tr_tel).setVisibility(View.GONE);
			}else {
				findViewById(R.id.tr_email).setVisibility(View.GONE);
			}
		
		
		
	}

  
}
