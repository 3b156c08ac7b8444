/*
 * Adds or edits one entry of the custom sleep schedule held in APP.m_mdf_sleepmode. onCreate
 * builds the screen: a temperature seek bar, a time input, and spinners for wind speed and outdoor
 * wind direction. The time input is either minutes typed into et_time or an HH:mm value picked on
 * two wheels. When the operation extra is 2, the screen is prefilled from the list entry at
 * data_index. onSaveClick checks the time, refuses a time already in the m_abs_time list passed
 * in, writes the entry into the shared list, and returns the temperature with result code 300
 * (add) or 301 (edit).
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.SleepCustomParam;
import com.obletia.icongo.android.ui.NumbericWheelAdapter;
import com.obletia.icongo.android.ui.OnWheelChangedListener;
import com.obletia.icongo.android.ui.OnWheelScrollListener;
import com.obletia.icongo.android.ui.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * 更新用户自定义睡眠设置
 */
public class CondCustomParamMdfActivity extends BaseActivity {

    /**
     * Progress runs 0..100 and is read as a percentage of the active temperature range, either
     * Celsius or Fahrenheit.
     */
    SeekBar skb_temp;
    TextView tv_temp;
    LinearLayout lay_time;

    TextView tv_manage_bind_title;
    TextView tv_time;
    EditText et_time;
    TextView tv_caption_time;
    Spinner sp_winspeed;
    Spinner sp_out_winddirect;
    private ArrayAdapter<CharSequence> adp_time;
    private ArrayAdapter<CharSequence> adp_windspeed;
    private ArrayAdapter<CharSequence> adp_direction;

    private boolean timeChanged = false;
    private boolean timeScrolled = false;

    /**
     * Celsius bounds for the seek bar mapping; a temperature outside 61..90 uses these.
     */
    int temp_max = 32;
    int temp_min = 16;
    
    
    
        
    /**
     * Fahrenheit bounds; any temperature from 61 to 90 inclusive is mapped on this scale instead.
     */
    int fahrenheit_max = 90;
    int fahrenheit_min = 61;
    
    
    /**
     * Shown in tv_temp and sent back on save; its own current value decides which scale the seek
     * bar uses.
     */
    int m_temp = 24;
    
    int m_hour = 0;
    int m_minu = 0;
    int m_sleepmodetype = 0;
    /**
     * 2 means edit the entry at data_index; any other value appends a new entry.
     */
    int m_operation = 0;
    /**
     * In edit mode it is used directly with m_listParam.get, so it must be a valid index in that
     * list.
     */
    int data_index = -1;  // 用于编辑的时候， 表示修改的条目索引
    
    String data_temp = "";  
    /**
     * Holds the edited entry's relative or absolute time, depending on the schedule's time type.
     */
    String data_time = ""; 
    int data_windspeed = 0; 
    int data_outswing = 0; 
    
    
    /**
     * Times already used by other entries, supplied by the caller; onSaveClick rejects a time
     * found here.
     */
    private ArrayList<CharSequence> m_abs_time = null;
    private CloudAircon m_Aircon = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloundcustom_item_add);
        
        // With no selected aircon the method returns early, and none of the views or listeners
        // below are set up.
        m_Aircon = APP.getCurrentSelectedAircon();
        if(m_Aircon == null)
            return;

        tv_temp = (TextView)findViewById(R.id.tv_temp);
        // A current temperature above 60 is taken as Fahrenheit, so the default becomes 76, which
        // falls in the 61..90 scale; otherwise it is 24 on the Celsius scale.
        if(m_Aircon.getAcTemp() > 60)
            m_temp = 76;
        else
            m_temp = 24;
        tv_temp.setText(m_temp +"");
        
        lay_time = (LinearLayout)findViewById(R.id.lay_time);

        tv_manage_bind_title = (TextView)findViewById(R.id.tv_manage_bind_title);
        tv_time = (TextView)findViewById(R.id.tv_time);
        et_time = (EditText)findViewById(R.id.et_time);
        tv_caption_time = (TextView)findViewById(R.id.tv_caption_time);
 
        sp_winspeed = (Spinner)findViewById(R.id.sp_winspeed);
        sp_winspeed.setPrompt(getResources().getString(R.string.select_windspeed));
        adp_windspeed = ArrayAdapter.createFromResource(this, R.array.windspeed_items, android.R.layout.simple_spinner_item);
        adp_windspeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_winspeed.setAdapter(adp_windspeed);
        sp_winspeed.setSelection(0);
        
        sp_out_winddirect = (Spinner)findViewById(R.id.sp_out_winddirect);
        sp_out_winddirect.setPrompt(getResources().getString(R.string.select_outer_wind));
        adp_direction = ArrayAdapter.createFromResource(this, R.array.out_winddirect_items,android.R.layout.simple_spinner_item);
        adp_direction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_out_winddirect.setAdapter(adp_direction);
        sp_out_winddirect.setSelection(0);
        
        
        Intent intent = getIntent();
        m_operation = intent.getIntExtra("operation", 0);
        
        if(intent.hasExtra("m_abs_time"))
        {
        	// The empty list is replaced at once by the one carried in the intent.
        	m_abs_time = new ArrayList<CharSequence>();
        	m_abs_time = intent.getCharSequenceArrayListExtra("m_abs_time");
        }
        if(APP.m_mdf_sleepmode != null)
        {
            // Type 0 takes a relative time in minutes, defaulting to 60 in et_time, and hides the
            // wheels. Type 1 shows an absolute HH:mm time in tv_time, and the wheels are only
            // shown by onTimeClick.
            switch(APP.m_mdf_sleepmode.m_time_type)
            {
                case 0:// 相对时间
                
                    tv_caption_time.setText(getResources().getString(R.string.relative_time));
                    et_time.setText("60");
                    et_time.setVisibility(View.VISIBLE);
                    tv_time.setVisibility(View.GONE);
                    lay_time.setVisibility(View.GONE);
                    break;
                case 1: // 绝对时间
                {
                    tv_caption_time.setText(getResources().getString(R.string.absolute_time));
                    et_time.setVisibility(View.GONE);
                    tv_time.setVisibility(View.VISIBLE);

                    Calendar c = Calendar.getInstance();
                    int currentHour =  c.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = c.get(Calendar.MINUTE);
                    // Zero-pads both parts, so 9:05 becomes "09:05"; the wheel listeners below use
                    // the same format.
                    tv_time.setText("" + (currentHour < 10 ? ("0" + currentHour) : (""+currentHour)) + ":" + (currentMinute < 10 ? ("0" + currentMinute) : (""+currentMinute)));
                }
                    break;
                    
                default:
                    break;
            }
        }
        
        // Edit mode reads APP.m_mdf_sleepmode without a null check and parses the stored
        // temperature, which must be a decimal integer string. The cool temperature is used for
        // temp type 1 and the heat temperature for type 2; any other type keeps the default.
        if(m_operation == 2)
        {
            tv_manage_bind_title.setText(getResources().getString(R.string.alter_setting));
            data_index = intent.getIntExtra("data_index", -1);
            SleepCustomParam param = APP.m_mdf_sleepmode.m_listParam.get(data_index);
            if(APP.m_mdf_sleepmode.m_temp_type == 1)
            {
                m_temp = Integer.parseInt(param.m_cool_temp);
            }
            else  if(APP.m_mdf_sleepmode.m_temp_type == 2)
            {
                m_temp = Integer.parseInt(param.m_heat_temp);
            }
            tv_temp.setText(m_temp +"");

            if(APP.m_mdf_sleepmode.m_time_type == 0)
            {
            	data_time = param.m_rel_time;
            }
            else
            {
            	data_time = param.m_abs_time;
            }
            // Both fields get the stored time, so whichever one is visible for this time type
            // shows it.
            tv_time.setText(data_time);
            et_time.setText(data_time);
            data_windspeed = param.m_windspeed;
            // Stored values are spinner positions, so the order of the array resources must match
            // what was saved.
            sp_winspeed.setSelection(data_windspeed);
            data_outswing = param.m_out_door_wind;
            sp_out_winddirect.setSelection(data_outswing);
            
        }
        
        
        
        // Both wheels are cyclic, so scrolling past 23 or 59 wraps to 0.
        final WheelView hours = (WheelView) findViewById(R.id.hour);
        hours.setAdapter(new NumbericWheelAdapter(0, 23));
        hours.setLabel("H");
        hours.setCyclic(true);

        final WheelView minutes = (WheelView) findViewById(R.id.minute);
        minutes.setAdapter(new NumbericWheelAdapter(0, 59));
        minutes.setLabel("M");
        minutes.setCyclic(true);
        
        Calendar c = Calendar.getInstance();
        int currentHour =  c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);
        m_hour = currentHour;
        m_minu = currentMinute;
        
        // The wheels start at the current time even in edit mode. Because the listeners are
        // attached afterwards, tv_time keeps the stored value until a wheel moves.
        hours.setCurrentItem(currentHour);
        minutes.setCurrentItem(currentMinute);
        
        OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // While a scroll is running, timeScrolled is true and changes are ignored; the
                // final value is written once in onScrollingFinished.
                if (!timeScrolled) {
                    timeChanged = true;
                    timeChanged = false;
                    
                    m_hour = hours.getCurrentItem();
                    m_minu = minutes.getCurrentItem();
                    
                    tv_time.setText("" + (m_hour < 10 ? ("0" + m_hour) : (""+m_hour)) + ":" + (m_minu < 10 ? ("0" + m_minu) : (""+m_minu)));
                }
            }
        };
        hours.addChangingListener(wheelChangedListener);
        minutes.addChangingListener(wheelChangedListener);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                timeScrolled = false;
                timeChanged = true;
                timeChanged = false;
                
                m_hour = hours.getCurrentItem();
                m_minu = minutes.getCurrentItem();

                tv_time.setText("" + (m_hour < 10 ? ("0" + m_hour) : (""+m_hour)) + ":" + (m_minu < 10 ? ("0" + m_minu) : (""+m_minu)));
            }
        };
        hours.addScrollingListener(scrollListener);
        minutes.addScrollingListener(scrollListener);
        
        // Runs last because the seek bar position depends on m_temp after any edit-mode prefill.
        InitTempUI();
    }


    /**
     * Binds the seek bar and keeps m_temp and tv_temp in step with its progress.
     */
    private void InitTempUI() {
    
        skb_temp = (SeekBar)findViewById(R.id.skb_temp);
        skb_temp.setMax(100);
        // Set before the listener is attached, so the initial position does not recompute m_temp.
        // For example, 76 maps to progress 51, which the listener would turn back into 75.
        SetTempSeek(m_temp);
        skb_temp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override 
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override 
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
            
            @Override 
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // The scale is chosen from the current m_temp, and each scale's results stay
                // inside it. Fahrenheit gives 61..90 and Celsius gives 16..32, so the seek bar
                // never switches scale. Integer division truncates: progress 50 gives 61 +
                // 29*50/100 = 75, or 16 + 16*50/100 = 24.
                if(m_temp >= 61 && m_temp <= 90)
                {
                    m_temp = fahrenheit_min + (fahrenheit_max - fahrenheit_min) * progress / 100;
                }
                else
                {
                    m_temp = temp_min + (temp_max - temp_min) * progress / 100;
                }
                tv_temp.setText("" + m_temp);
            }
        });
    
    }

    /**
     * Inverse of the seek bar mapping: it turns a temperature into a 0..100 percentage of its
     * scale, truncating.
     */
    private void SetTempSeek(int temp)
    {

        
        if(temp >= 61 && temp <= 90)
        {
            if(temp > fahrenheit_min)
            {
                int t = temp - fahrenheit_min;
                // For example, 76 gives (76-61)*100/29 = 1500/29 = 51.
                int percent = t*100/(fahrenheit_max - fahrenheit_min);
                skb_temp.setProgress(percent);
            }
            else
                skb_temp.setProgress(0);
        }
        else
        {
            if(temp > temp_min)
            {
                int t = temp - temp_min;
                // For example, 24 gives (24-16)*100/16 = 50; a value at or below 16 gets progress
                // 0.
                int percent = t*100/(temp_max - temp_min);
                skb_temp.setProgress(percent);
            }
            else
                skb_temp.setProgress(0);
        }
    }


    /**
     * No command responses are handled on this screen.
     */
    @Override
    public void processData(int cmdReq, Object data) {


    }

    
    public void onTimeClick(View view)
    {
        // Reveals the hour and minute wheels; nothing in this class hides them again.
        lay_time.setVisibility(View.VISIBLE);
    }
    
    
    public void onSaveClick(View view)
    {
        String StrTime;
        // If no sleep mode is being edited, the click does nothing.
        if(APP.m_mdf_sleepmode != null)
        {
            switch(APP.m_mdf_sleepmode.m_time_type)
            {
                case 0:// 相对时间
                {
                    String str = et_time.getText().toString();
                    // An empty field or "0" is refused; "00" passes this test but is caught by the
                    // numeric check below.
                    if(str == null || str.equals("") || str.equals("0"))
                    {
                        Toast.makeText(CondCustomParamMdfActivity.this, getResources().getString(R.string.input_valid_time), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    Integer int_time = Integer.valueOf(str);
                    if(int_time.intValue() == 0)
                    {
                        Toast.makeText(CondCustomParamMdfActivity.this, getResources().getString(R.string.input_valid_time), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // Rebuilt from the parsed number, so input such as "060" is stored as "60".
                    StrTime = "" + int_time;
                }
                    break;
                // Any time type other than 0 falls through to the absolute case and takes the
                // HH:mm text shown in tv_time.
                default:
                case 1: // 绝对时间
                    
                    StrTime = tv_time.getText().toString();
                    break;
            }
                    
            if(StrTime == null || StrTime.equals("") )
            {
                Toast.makeText(CondCustomParamMdfActivity.this, getResources().getString(R.string.set_time_req), Toast.LENGTH_SHORT).show();
                return;
            }
            
            //判断是否存在相同的时间
            if(m_abs_time == null || m_abs_time.equals("") || (!m_abs_time.contains(StrTime)))
            {
                // Reached when no list was passed or StrTime is not in it. For example, if "22:30"
                // is already in the list and StrTime is "22:30", the have_same_time toast is shown
                // and the screen stays open.
                SleepCustomParam param = new SleepCustomParam();
                // In edit mode both stored temperatures are copied first, so the temperature not
                // edited on this screen is kept.
                if(m_operation == 2 && APP.m_mdf_sleepmode != null)
                {
                    param.m_cool_temp = APP.m_mdf_sleepmode.m_listParam.get(data_index).m_cool_temp;
                    param.m_heat_temp = APP.m_mdf_sleepmode.m_listParam.get(data_index).m_heat_temp;
                }

                // 300 tells the caller an entry was added; it becomes 301 for an edit, which also
                // carries data_index.
                int nResatulCode = 300;
                Intent resultIntent = new Intent();
                String temp = tv_temp.getText().toString();
                resultIntent.putExtra("temp", temp);
                if(m_operation == 2)
                {
                    resultIntent.putExtra("data_index", data_index);
                    nResatulCode = 301;
                }
                
                // A relative entry also records the current wall-clock time, zero-padded as HH:mm,
                // as its absolute time.
                if(APP.m_mdf_sleepmode !=  null && APP.m_mdf_sleepmode.m_time_type == 0)
                {
                    resultIntent.putExtra("time", ""+StrTime);
                    param.m_rel_time = StrTime;
                    
                    //取当前时间的绝对时间
                    Time t=new Time();
                    t.setToNow(); // 取得系统时间。
                    int nHour = t.hour;
                    int nMin = t.minute;
                    String tempTime = "" + (nHour < 10 ? ("0" + nHour) : (""+nHour));
                    tempTime += ":";
                    tempTime += "" + (nMin < 10 ? ("0" + nMin) : (""+nMin)); 
                    
                    param.m_abs_time = tempTime;
                }
                else
                {
                    param.m_abs_time = tv_time.getText().toString();
                    // An absolute entry gets "60" as its relative time, the same default et_time
                    // starts with.
                    param.m_rel_time = "60";
                }
                
                // Temp type 1 writes the cool temperature and every other type writes the heat
                // temperature. When the other field is empty it gets the same value, so a new
                // entry saved at 24 with type 1 ends with cool "24" and heat "24".
                if(APP.m_mdf_sleepmode != null &&  APP.m_mdf_sleepmode.m_temp_type == 1)
                {
                    param.m_cool_temp = tv_temp.getText().toString();
                    
                    if(param.m_heat_temp.equals(""))
                    {
                        param.m_heat_temp = param.m_cool_temp;
                    }
                    
                }
                else
                {
                    param.m_heat_temp = tv_temp.getText().toString();

                    if(param.m_cool_temp.equals(""))
                    {
                        param.m_cool_temp = param.m_heat_temp;
                    }
                }
                
                // Spinner positions are stored as-is, matching the setSelection calls in edit
                // mode.
                param.m_windspeed = sp_winspeed.getSelectedItemPosition();
                param.m_out_door_wind = sp_out_winddirect.getSelectedItemPosition();
                
                // Edit mode overwrites the existing object field by field, while add mode appends
                // the new object. Either way, the shared list is changed before the result is
                // returned.
                if(m_operation == 2 && APP.m_mdf_sleepmode != null)
                {
                    APP.m_mdf_sleepmode.m_listParam.get(data_index).m_abs_time = param.m_abs_time;
                    APP.m_mdf_sleepmode.m_listParam.get(data_index).m_rel_time = param.m_rel_time;
                    APP.m_mdf_sleepmode.m_listParam.get(data_index).m_cool_temp = param.m_cool_temp;
                    APP.m_mdf_sleepmode.m_listParam.get(data_index).m_heat_temp = param.m_heat_temp;
                    APP.m_mdf_sleepmode.m_listParam.get(data_index).m_windspeed = param.m_windspeed;
                    APP.m_mdf_sleepmode.m_listParam.get(data_index).m_out_door_wind = param.m_out_door_wind;
                }
                else
                {
                    if(APP.m_mdf_sleepmode != null)
                        APP.m_mdf_sleepmode.m_listParam.add(param);
                }
                
                // The result intent carries the temperature, plus the relative time for type 0 and
                // data_index for an edit.
                setResult(nResatulCode, resultIntent);
                finish();
                
            }
            else
            {
                Toast.makeText(CondCustomParamMdfActivity.this, getResources().getString(R.string.have_same_time), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    
}
