/*
 * Edits one timed power-on/power-off entry for the air conditioner that APP reports as currently
 * selected. The launching intent's "operation" extra chooses the mode: 2 preloads the entry's id,
 * times, repeat days and status from extras, while 1 leaves the fields blank and seeds both sides
 * with the current time. Typed digits, arrow handlers and SetTarget all keep the int hour/minute
 * fields and the four EditTexts in step. The on/off enable flags are shared with the clear
 * buttons. onSaveClick reads the times back through getOnTime/getOffTime, validates them, and
 * sends command 30002 (add) or 30003 (modify) via getAsyncData. processData handles the JSON reply
 * and finishes with result 300 or 301 when the reply's code is 0.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.TimingItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingItemMdfActivity extends BaseActivity {


	/**
	 * Day flags for repeat digits "1" to "7" at index digit-1. onWeekClick keeps these in step
	 * with m_strRepeat.
	 */
	boolean []m_arrWeek={false,false,false,false,false,false,false};
	/**
	 * Comma-separated chosen day digits with a trailing comma, e.g. days 1 and 3 give "1,3,". An
	 * empty string means no day is chosen, and onSaveClick rejects that. In edit mode it is taken
	 * unchanged from the intent.
	 */
	String m_strRepeat="";
	/**
	 * -1 marks a side with no time yet. SetTarget replaces a negative value with the current time
	 * before showing it.
	 */
	int m_on_hour=-1;
	int m_on_min=-1;
	int m_off_hour=-1;
	int m_off_min=-1;	
	/**
	 * Cleared when the intent time has no ':' or a clear button is pressed, and set again by
	 * SetTarget. ShowTimeOn/ShowTimeOff use it to choose between digits and "--" hints.
	 */
	boolean m_on_time_enable=true;
	boolean m_off_time_enable=true;
	
	/**
	 * SetTarget sets this to 0 for the on side and 1 for the off side.
	 */
	int m_target=1;
	LinearLayout lay_on,lay_off;
	Drawable dLayEnable,dBtnEnable;
	TextView tv_title;
	
	EditText et_on_time_hour,et_on_time_min,et_off_time_hour,et_off_time_min;
	
	/**
	 * Filled only in edit mode and copied into the item sent with command 30003.
	 */
	String m_item_ID="";
	int m_operation=0;//0:初始;1:添加操作;2:修改操作;
	/**
	 * Passed through unchanged into TimingItem.status. It stays 0 in add mode because only the
	 * edit branch reads it.
	 */
	int m_status;
	
	/**
	 * Both stay null, so setting them as a background removes the highlight from the inactive
	 * side.
	 */
	Drawable dLayDisable=null,dBtnDisable=null;
	private CloudAircon m_Aircon=null;
	LinearLayout lay_on_hour_up, lay_on_min_up, lay_on_hour_down,	lay_on_min_down;
	LinearLayout lay_off_hour_up, lay_off_min_up, lay_off_hour_down,	lay_off_min_down;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timing_item_mdf);
		
		
		lay_on=(LinearLayout) findViewById(R.id.lay_on);
		lay_off=(LinearLayout) findViewById(R.id.lay_off);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		
		dLayEnable=getResources().getDrawable(R.drawable.set_time_bg);
		dBtnEnable=getResources().getDrawable(R.drawable.weeb_over);
		
		//2:初始化界面
		et_on_time_hour=(EditText) findViewById(R.id.et_on_time_hour);
		et_on_time_min=(EditText) findViewById(R.id.et_on_time_min);
		et_off_time_hour=(EditText) findViewById(R.id.et_off_time_hour);
		et_off_time_min=(EditText) findViewById(R.id.et_off_time_min);
		
		lay_on_hour_up =(LinearLayout) findViewById(R.id.lay_on_hour_up);
		lay_on_min_up =(LinearLayout) findViewById(R.id.lay_on_min_up);
		lay_on_hour_down =(LinearLayout) findViewById(R.id.lay_on_hour_down);
		lay_on_min_down =(LinearLayout) findViewById(R.id.lay_on_min_down);
		

		lay_off_hour_up =(LinearLayout) findViewById(R.id.lay_off_hour_up);
		lay_off_min_up =(LinearLayout) findViewById(R.id.lay_off_min_up);
		lay_off_hour_down =(LinearLayout) findViewById(R.id.lay_off_hour_down);
		lay_off_min_down =(LinearLayout) findViewById(R.id.lay_off_min_down);

		// Any operation value other than 2 is saved as an add (30002) by onSaveClick, including
		// the default 0.
		Intent intent=getIntent();
		
		//1:通过参数判断当前是哪里调用
		m_operation=intent.getIntExtra("operation", 0);
		
		if(m_operation==2)
		{
			tv_title.setText(getResources().getString(R.string.timing_item_mdf));
			
			m_item_ID=intent.getStringExtra("id");
			
			// Expected as "HH:MM". A value such as "--:--" contains ':' and reaches the parse,
			// which fails into the catch: the hints are shown, but the enable flag stays true and
			// the fields stay -1.
			String on_time=intent.getStringExtra("on_time");
			if(!on_time.contains(":"))
			{
				et_on_time_hour.setText("");
				et_on_time_hour.setHint("--");
				et_on_time_min.setText("");
				et_on_time_min.setHint("--");
				m_on_time_enable=false;
			}
			else
			{
				// Splits at the first colon, e.g. "7:5" gives hour 7 and minute 5, shown
				// zero-padded as "07" and "05".
				int n=on_time.indexOf(":");
				String hour=on_time.substring(0,n);
				String min=on_time.substring(n+1, on_time.length());
				try
				{
					m_on_hour=Integer.parseInt(hour);
					m_on_min=Integer.parseInt(min);
					
					et_on_time_hour.setText(m_on_hour<10?"0"+m_on_hour:""+m_on_hour);
					et_on_time_min.setText(m_on_min<10?"0"+m_on_min:""+m_on_min);
				}
				catch(Exception ex)
				{
					et_on_time_hour.setText("");
					et_on_time_hour.setHint("--");
					et_on_time_min.setText("");
					et_on_time_min.setHint("--");					
				}
			}
			
			String off_time=intent.getStringExtra("off_time");
			if(!off_time.contains(":"))
			{
				et_off_time_hour.setText("");
				et_off_time_hour.setHint("--");
				et_off_time_min.setText("");
				et_off_time_min.setHint("--");
				m_off_time_enable=false;
			}
			else
			{
				int n=off_time.indexOf(":");
				String hour=off_time.substring(0,n);
				String min=off_time.substring(n+1,off_time.length());
				try
				{
					m_off_hour=Integer.parseInt(hour);
					m_off_min=Integer.parseInt(min);
					
					et_off_time_hour.setText(m_off_hour<10?"0"+m_off_hour:""+m_off_hour);
					et_off_time_min.setText(m_off_min<10?"0"+m_off_min:""+m_off_min);
					
				}
				catch(Exception ex)
				{
					et_off_time_hour.setText("");
					et_off_time_hour.setHint("--");
					et_off_time_min.setText("");
					et_off_time_min.setHint("--");					
				}
			}
			
			// InitRepeatUI marks each day whose digit appears anywhere in this string.
			m_strRepeat=intent.getStringExtra("repeat");	
	
			m_status=intent.getIntExtra("status", 0); 
			
			InitRepeatUI();
		}
		else if(m_operation==1)
		{
			// Both sides get the current time internally, but their fields stay blank. SetTarget
			// later writes these values in because it sees an empty hour field.
			Date now=new Date();
			m_on_hour=now.getHours();
			m_on_min=now.getMinutes();
			et_on_time_hour.setText("");
			et_on_time_hour.setHint("--");
			et_on_time_min.setText("");
			et_on_time_min.setHint("--");
			m_off_hour=m_on_hour;
			m_off_min=m_on_min;
			et_off_time_hour.setText("");
			et_off_time_hour.setHint("--");
			et_off_time_min.setText("");
			et_off_time_min.setHint("--");
		}
		
	
		

		// The focus and text listeners are attached only after the initial texts are set, so the
		// prefill above does not run the watchers.
		et_on_time_hour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//得到此控件，确立当前操作对象
				if(hasFocus)
				{
					SetTarget(0);
					String et_string=et_on_time_hour.getText().toString();
					// A "--" hint is not text. This only clears text that actually contains '-'.
					if(et_string.contains("-"))
					{
						et_on_time_hour.setText("");
					}
					et_on_time_hour.setSelection(et_on_time_hour.getText().toString().length());
				}
			}
		});
		
		et_on_time_min.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//得到此控件，确立当前操作对象
				if(hasFocus)
				{
					SetTarget(0);
					String et_string=et_on_time_min.getText().toString();
					if(et_string.contains("-"))
					{
						et_on_time_min.setText("");
					}
					et_on_time_min.setSelection(et_on_time_min.getText().toString().length());					
				}
			}
		});				
		
		
		
		et_off_time_hour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//得到此控件，确立当前操作对象
				if(hasFocus)
				{
					SetTarget(1);
					
					String et_string=et_off_time_hour.getText().toString();
					if(et_string.contains("-"))
					{
						et_off_time_hour.setText("");
					}
					
					et_off_time_hour.setSelection(et_off_time_hour.getText().toString().length());					
				}
			}
		});
		
		et_off_time_min.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//得到此控件，确立当前操作对象
				if(hasFocus)
				{
					SetTarget(1);
					
					String et_string=et_off_time_min.getText().toString();
					if(et_string.contains("-"))
					{
						et_off_time_min.setText("");
					}

					et_off_time_min.setSelection(et_off_time_min.getText().toString().length());					
				}
			}
		});
		
		// Each watcher first stores the typed number, then drops the last typed character if the
		// value is out of range. Deleting from the Editable runs afterTextChanged again on the
		// shorter text. For example, typing "2" then "5" sets m_on_hour to 25, deletes the "5",
		// and the rerun sets it to 2. Empty text leaves the stored value as it was.
		et_on_time_hour.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(str.contains("-"))
				{
					
				}
				else
				{
				    if(s.length()>0)
				    {
					int pos=s.length()-1;
					int n = Integer.parseInt(str);// 得到输入的数字
					m_on_hour=n;
					if (n < 0 || n > 23) {
						s.delete(pos, pos + 1);
					}
				    }
				}
			}
		});	
		
		// Minutes follow the same scheme with a range of 0 to 59: "6" then "0" becomes 60, and the
		// text falls back to "6".
		et_on_time_min.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				
				if(str.contains("-"))
				{
					
				}
				else
				{
				    if(s.length()>0)
				    {
					int pos=s.length()-1;
					int n = Integer.parseInt(str);// 得到输入的数字
					m_on_min=n;
					
						if (n < 0 || n > 59) {
							s.delete(pos, pos + 1);
						}
				    }
				}
			}
		});
		
		et_off_time_hour.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(str.contains("-"))
				{
					
				}
				else
				{	
				    if(s.length()>0)
				    {
					int pos=s.length()-1;
					int n = Integer.parseInt(str);// 得到输入的数字
					m_off_hour=n;
					
						if (n < 0 || n > 23) {
							s.delete(pos, pos + 1);
						}
				    }
				}	
			}
		});
		
		et_off_time_min.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(str.contains("-"))
				{
					
				}
				else
				{
				    if(s.length()>0)
				    {
					int pos=s.length()-1;
					int n = Integer.parseInt(str);// 得到输入的数字
					m_off_min=n;
					
						if (n < 0 || n > 59) {
							s.delete(pos, pos + 1);
						}
				    }
				}
			}
		});		
	}
	
	/**
	 * Renders the stored on time as zero-padded digits, or as "--" hints when the side is
	 * disabled. setText here runs the watcher, which re-reads the same number.
	 */
	void ShowTimeOn()
	{
		if(m_on_time_enable)
		{
			et_on_time_hour.setText(m_on_hour<10?"0"+m_on_hour:""+m_on_hour);
			et_on_time_min.setText(m_on_min<10?"0"+m_on_min:""+m_on_min);
		}
		else
		{
			et_on_time_hour.setText("");
			et_on_time_hour.setHint("--");
			et_on_time_min.setText("");
			et_on_time_min.setHint("--");
		}
	}
	
	void ShowTimeOff()
	{
		if(m_off_time_enable)
		{
			et_off_time_hour.setText(m_off_hour<10?"0"+m_off_hour:""+m_off_hour);
			et_off_time_min.setText(m_off_min<10?"0"+m_off_min:""+m_off_min);
		}
		else
		{
			et_off_time_hour.setText("");
			et_off_time_hour.setHint("--");
			et_off_time_min.setText("");
			et_off_time_min.setHint("--");
		}
	}
	
	/**
	 * Runs once in edit mode. It only selects buttons and sets flags and never clears them, e.g.
	 * "1,3," selects buttons 1 and 3 and sets flags 0 and 2.
	 */
	void InitRepeatUI()
	{
		if(m_strRepeat.contains("1"))
		{
			Button btn_week_1=(Button) findViewById(R.id.btn_week_1);
			btn_week_1.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[0]=true;
		}
		
		if(m_strRepeat.contains("2"))
		{
			Button btn_week_2=(Button) findViewById(R.id.btn_week_2);
			btn_week_2.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[1]=true;
		}
		
		if(m_strRepeat.contains("3"))
		{
			Button btn_week_3=(Button) findViewById(R.id.btn_week_3);
			btn_week_3.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[2]=true;
		}
		
		if(m_strRepeat.contains("4"))
		{
			Button btn_week_4=(Button) findViewById(R.id.btn_week_4);
			btn_week_4.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[3]=true;
		}

		if(m_strRepeat.contains("5"))
		{
			Button btn_week_5=(Button) findViewById(R.id.btn_week_5);
			btn_week_5.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[4]=true;
		}
		
		if(m_strRepeat.contains("6"))
		{
			Button btn_week_6=(Button) findViewById(R.id.btn_week_6);
			btn_week_6.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[5]=true;
		}
		if(m_strRepeat.contains("7"))
		{
			Button btn_week_7=(Button) findViewById(R.id.btn_week_7);
			btn_week_7.setBackgroundDrawable(dBtnEnable);
			m_arrWeek[6]=true;
		}
	}	

	
	/**
	 * Both commands share one reply shape: code 0 means success, and errmsg is appended to the
	 * failure toast. A null reply shows the data-error toast, and a JSON parse failure shows the
	 * plain failure toast.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		// 添加定时
		if (30002 == cmdReq) {
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.data_return_error),
						Toast.LENGTH_LONG).show();
			} else {

				try {
					JSONObject jResultObj = (JSONObject) obj;
					jResultObj.getInt("cmd");
					int code = jResultObj.getInt("code");
					String msg = jResultObj.getString("errmsg");
					if (code == 0) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.add_success),
								Toast.LENGTH_LONG).show();

						// The add success shows a toast before finishing with 300. A modify
						// success at 301 finishes silently.
						setResult(300);
						finish();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.add_failure)
										+ ":" + msg, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getResources()
									.getString(R.string.add_failure),
							Toast.LENGTH_LONG).show();

				}
			}
		}
		else if(30003==cmdReq)
		{
			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.data_return_error),
						Toast.LENGTH_LONG).show();
			} else {

				try {
					JSONObject jResultObj = (JSONObject) obj;
					jResultObj.getInt("cmd");
					int code = jResultObj.getInt("code");
					String msg = jResultObj.getString("errmsg");
					if (code == 0) {
						setResult(301);
						finish();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.change_failure)
										+ ":" + msg, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getResources()
									.getString(R.string.change_failure),
							Toast.LENGTH_LONG).show();

				}
			}		
		}

	}
	
	/**
	 * GONE hides the four on-side arrow labels without leaving empty space in the layout.
	 */
	private void CtrolOnShow(boolean show)
	{
		TextView tv_on_hour_up=(TextView) findViewById(R.id.tv_on_hour_up);
		TextView tv_on_min_up=(TextView) findViewById(R.id.tv_on_min_up);
		TextView tv_on_hour_down=(TextView) findViewById(R.id.tv_on_hour_down);
		TextView tv_on_min_down=(TextView) findViewById(R.id.tv_on_min_down);
		int visable=show?View.VISIBLE:View.GONE;
		

		tv_on_hour_up.setVisibility(visable);
		tv_on_min_up.setVisibility(visable);
		tv_on_hour_down.setVisibility(visable);
		tv_on_min_down.setVisibility(visable);
	}
	
	private void CtrolOffShow(boolean show)
	{
		TextView tv_off_hour_up=(TextView) findViewById(R.id.tv_off_hour_up);
		TextView tv_off_min_up=(TextView) findViewById(R.id.tv_off_min_up);
		TextView tv_off_hour_down=(TextView) findViewById(R.id.tv_off_hour_down);
		TextView tv_off_min_down=(TextView) findViewById(R.id.tv_off_min_down);
		int visable=show?View.VISIBLE:View.GONE;
		
		tv_off_hour_up.setVisibility(visable);
		tv_off_min_up.setVisibility(visable);
		tv_off_hour_down.setVisibility(visable);
		tv_off_min_down.setVisibility(visable);
	}	


	//开始选择開關機btn函數事件
	public void onTargetClick(View v)
	{
		// Compares references with the on panel. Any other view passed here selects the off side.
		if(lay_on==(LinearLayout) v)
		{
			SetTarget(0);
		}
		else
		{
			SetTarget(1);
		}
	}
	/**
	 * Highlights the chosen side, enables it, and hides the other side's arrows. The other side's
	 * enable flag is left unchanged. For example, if a blank add-mode side is chosen at 14:05, the
	 * hour field is empty, so "14" and "05" are written in. Only the hour text is checked, so the
	 * minute text is overwritten whenever the hour text is empty.
	 */
	private void SetTarget(int t)
	{
		if(t==0)
		{
			m_on_time_enable=true;
			
			m_target=0;
			lay_on.setBackgroundDrawable(dLayEnable);
			CtrolOnShow(true);
			lay_off.setBackgroundDrawable(dLayDisable);	
			CtrolOffShow(false);
			// A side with no stored time (-1) is filled with the current time.
			if(m_on_hour<0||m_on_min<0)		
			{
				Date now=new Date();
				m_on_hour=now.getHours();
				m_on_min=now.getMinutes();	
				et_on_time_hour.setText("");
				et_on_time_hour.setHint("--");
			}

			if(et_on_time_hour.getText().toString().equals(""))
			{
				et_on_time_hour.setText(m_on_hour<10?"0"+m_on_hour:""+m_on_hour);
				et_on_time_min.setText(m_on_min<10?"0"+m_on_min:""+m_on_min);
			}
		}
		if(t==1)
		{
			m_off_time_enable=true;
			m_target=1;
			lay_off.setBackgroundDrawable(dLayEnable);
			CtrolOffShow(true);
			lay_on.setBackgroundDrawable(dLayDisable);		
			CtrolOnShow(false);
			if(m_off_hour<0||m_off_min<0)		
			{
				Date now=new Date();
				m_off_hour=now.getHours();
				m_off_min=now.getMinutes();	
				et_off_time_hour.setText("");
				et_off_time_hour.setHint("--");				
			}
			
			if(et_off_time_hour.getText().toString().equals(""))
			{
				et_off_time_hour.setText(m_off_hour<10?"0"+m_off_hour:""+m_off_hour);
				et_off_time_min.setText(m_off_min<10?"0"+m_off_min:""+m_off_min);		
			}
		}
		

	}
	
	//开始选择星期函數事件
	public void onWeekClick(View v)
	{
		// The button tag must hold a day number from 1 to 7, because it indexes m_arrWeek at
		// tag-1.
		Button btn=(Button) v;
		int index=Integer.parseInt(v.getTag().toString());
		m_arrWeek[index-1]=(!m_arrWeek[index-1]);
		if(m_arrWeek[index-1])
			btn.setBackgroundDrawable(dBtnEnable);
		else
			btn.setBackgroundDrawable(null);
		
		// Rebuilt from the flags in ascending order, so toggling day 3 and then day 1 still yields
		// "1,3,".
		m_strRepeat="";
		for(int i=0;i<m_arrWeek.length;i++)
		{
			if(m_arrWeek[i])
			{
				String w=""+(i+1);
				m_strRepeat=m_strRepeat+w+",";
			}
		}
	}
	
	//开始返回函數事件
	public void onTopBarReturnClick(View v)
	{
		finish();
	}

	/**
	 * Returns "" if the minute text contains '-', and "--:--" if either field is empty. Otherwise
	 * it returns zero-padded "HH:MM", e.g. "7" and "5" give "07:05", and writes the parsed numbers
	 * back into the fields. A side cleared by its clear button has empty text, so it yields
	 * "--:--".
	 */
	String getOnTime()
	{
		String s="";
		if(et_on_time_min.getText().toString().contains("-"))
		{
			
		}
		else
		{
			String s_on_hour=et_on_time_hour.getText().toString();
			String s_on_min=et_on_time_min.getText().toString();
			if(s_on_hour.equals("")||s_on_min.equals(""))
			{
				s="--:--";
			}
			else
			{
			m_on_hour=Integer.parseInt(s_on_hour);
			m_on_min=Integer.parseInt(s_on_min);
			s+=m_on_hour<10?"0"+m_on_hour:""+m_on_hour;
			s+=":";
			s+=m_on_min<10?"0"+m_on_min:""+m_on_min;	
			}
		}	
		return s;
	}
	
	/**
	 * Mirrors getOnTime for the off side: "", "--:--" or a zero-padded "HH:MM" such as "23:00".
	 */
	String getOffTime()
	{
		String s="";
		if(et_off_time_min.getText().toString().contains("-"))
		{
			
		}
		else
		{
			String s_off_hour=et_off_time_hour.getText().toString();
			String s_off_min=et_off_time_min.getText().toString();
			if(s_off_hour.equals("")||s_off_min.equals(""))
			{
				s="--:--";
			}
			else
			{
				m_off_hour=Integer.parseInt(s_off_hour);
				m_off_min=Integer.parseInt(s_off_min);
				s+=m_off_hour<10?"0"+m_off_hour:""+m_off_hour;
				s+=":";
				s+=m_off_min<10?"0"+m_off_min:""+m_off_min;
			}	
		}	
		return s;
	}
	
	//开始保存函數事件
	public void onSaveClick(View v)
	{

		// When no air conditioner is selected, the method returns without any message.
		m_Aircon=APP.getCurrentSelectedAircon();
		if(m_Aircon!=null)
		{		
		TimingItem item=new TimingItem();
		item.ID="";
		//开机时间
		item.on_time=getOnTime();
		//关机时间
		item.off_time=getOffTime();
		//时间模式：如1,2,3,4
		item.repeat=m_strRepeat;
		//定时状态
		item.status=m_status;
		
		// Checks run in order: both sides unset, then identical times (e.g. "08:00" and "08:00"),
		// then no repeat day chosen. Each failure shows its toast and sends nothing.
		if(item.on_time.equals("--:--")&&item.off_time.equals("--:--"))
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_valid_time),
					Toast.LENGTH_LONG).show();
			
			return;
		}
		
		if(item.on_time.equals(item.off_time))
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.timing_not_equal),
					Toast.LENGTH_LONG).show();
			
			return;
		}
		
		if(item.repeat.equals(""))
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.must_set_week),
					Toast.LENGTH_LONG).show();
			
			return;
		}	
		

		if(item.on_time.equals("")&&item.off_time.equals(""))
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.must_set_start_shutdown_time),
					Toast.LENGTH_LONG).show();
			
			return;
		}

		// Edit mode sends the stored entry id under command 30003. Add mode sends the item with an
		// empty ID under 30002. Both pass the aircon ID under "aircondid" and the item under
		// "timingitem".
		if(m_operation==2)
		{
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("aircondid", m_Aircon.getID());
		
		item.ID=m_item_ID;
		mapParam.put("timingitem", item);
		
		//send request
		this.getAsyncData(30003, mapParam);
		}
		else
		{
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("aircondid", m_Aircon.getID());
			mapParam.put("timingitem", item);
			this.getAsyncData(30002, mapParam);
		}
		}
		
		
	}
	
	public void onCancelClick(View v)
	{
		finish();
	}
	
	/**
	 * Only disables the on side and blanks its fields. The stored hour and minute are kept, and
	 * the next SetTarget(0) re-enables the side.
	 */
	public void onTimingOnClearClick(View v)
	{		
		m_on_time_enable=false;
		et_on_time_hour.setText("");
		et_on_time_hour.setHint("--");
		et_on_time_min.setText("");
		et_on_time_min.setHint("--");
	}
	
	public void onTimingOffClearClick(View v)
	{
		m_off_time_enable=false;
		et_off_time_hour.setText("");
		et_off_time_hour.setHint("--");
		et_off_time_min.setText("");
		et_off_time_min.setHint("--");
	}	
	
	/**
	 * SetTarget runs first, so a side still at -1 is filled with the current time and enabled
	 * before stepping. Hours wrap around, so 23 goes to 0. For example, a blank side at 14:05
	 * steps to 15.
	 */
	public void onOnHourUpClick(View v)
	{
		SetTarget(0);
		m_on_hour++;
		if(m_on_hour>23)
		{
			m_on_hour=0;
		}
		ShowTimeOn();
	}
	
	/**
	 * Minutes wrap from 59 to 0.
	 */
	public void onOnMinUpClick(View v)
	{
		SetTarget(0);
		m_on_min++;
		if(m_on_min>59)
		{
			m_on_min=0;
		}
		ShowTimeOn();
	}	
	
	/**
	 * Hours wrap downward from 0 to 23.
	 */
	public void onOnHourDownClick(View v)
	{
		SetTarget(0);
		m_on_hour--;
		if(m_on_hour<0)
		{
			m_on_hour=23;
		}
		ShowTimeOn();	
	}	
	
	/**
	 * Minutes wrap downward from 0 to 59.
	 */
	public void onOnMinDownClick(View v)
	{
		SetTarget(0);
		m_on_min--;
		if(m_on_min<0)
		{
			m_on_min=59;
		}
		ShowTimeOn();		
	}	
	
	/**
	 * Same as the on-side hour step but for the off fields, via SetTarget(1) and ShowTimeOff.
	 */
	public void onOffHourUpClick(View v)
	{
		SetTarget(1);
		m_off_hour++;
		if(m_off_hour>23)
		{
			m_off_hour=0;
		}
		ShowTimeOff();
	}
	
	public void onOffMinUpClick(View v)
	{
		SetTarget(1);
		m_off_min++;
		if(m_off_min>59)
		{
			m_off_min=0;
		}
		ShowTimeOff();
	}	
	
	public void onOffHourDownClick(View v)
	{
		SetTarget(1);
		m_off_hour--;
		if(m_off_hour<0)
		{
			m_off_hour=23;
		}
		ShowTimeOff();		
	}	
	
	/**
	 * Off-side minute step down, wrapping from 0 to 59 after SetTarget(1) has ensured a
	 * non-negative value.
	 */
	public void onOffMinDownClick(View v)
	{
		SetTarget(1);
		m_off_min--;
		if(m_off_min<0)
		{
			m_off_min=59;
		}
		ShowTimeOff();		
	}	
}
