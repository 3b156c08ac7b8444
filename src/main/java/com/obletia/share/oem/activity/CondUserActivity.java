/*
 * Runs a user-profile screen where the user edits name, detail address, birthday and a four-level
 * address (country, province, city, area) and saves them to a server. Phone, password and email
 * fields cannot be typed into: touching them starts CloudUserProfileDialog, and touching the
 * birthday field opens a date picker. Each address spinner is filled only when touched: the touch
 * sends a request carrying the id chosen one level up, and processData loads the reply and then
 * opens the dropdown. The profile is requested by front with command 5632 and saved from a
 * confirmation dialog with command 5633, and processData fills the form from either reply.
 * Requests and replies are linked through the Session "cmd" key, while four pairs of name/id lists
 * and the m_Last*Code fields are shared by the listeners and loaders.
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
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.util.UserProfile;
import com.obletia.icongo.android.util.Session;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CondUserActivity extends BaseActivity {
    
    EditText et_name;   ///用户名称
    /**
     * Phone, password and email are shown but made non-typing by etDisable in onCreate; a touch on
     * them starts CloudUserProfileDialog instead.
     */
    EditText et_tel;     ///电话号码
    EditText et_pwd;   ///密码
    EditText et_email; ///E-mail
    
    EditText et_addr_detail; //详细地址
    /**
     * Also passed to etDisable, so a touch posts SHOW_DATAPICK and the date is changed only
     * through the picker.
     */
    EditText et_birthday;    //生日
    
    /**
     * The country row's visibility decides in onSaveClick whether the address comes from the
     * spinners or is copied from the loaded profile.
     */
    TableRow tr_country;
    TableRow tr_province;
    TableRow tr_city;
    TableRow tr_area;
    
    RelativeLayout lay_tel;
    
    private Spinner spi_country;
    private Spinner spi_province;
    private Spinner spi_city;
    private Spinner spi_area;
    
    /**
     * DATE_DIALOG_ID is the id passed to showDialog and matched in onCreateDialog/onPrepareDialog;
     * SHOW_DATAPICK is the Message.what that asks the handler to show it.
     */
    private static final int DATE_DIALOG_ID = 11;
    private static final int SHOW_DATAPICK = 0;
    /**
     * mMonth is zero-based like Calendar and DatePicker, so January is 0 and the display adds 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;    
    
    //国家
    private ArrayAdapter<CharSequence> adapteCountry = null;
    /**
     * Each level keeps two lists aligned by index: display names backing the adapter and server
     * ids, so position i of the spinner has id codeX.get(i). The adapter is built on this list
     * object, so the lists are cleared and refilled in place and then notifyDataSetChanged is
     * called.
     */
    private List<CharSequence> dataContries = new ArrayList<CharSequence>();
    private List<CharSequence> codeContries = new ArrayList<CharSequence>();
    
    //省份
    private ArrayAdapter<CharSequence> adapteProvince = null;
    private List<CharSequence> dataProvince  = new ArrayList<CharSequence>();
    private List<CharSequence> codeProvince = new ArrayList<CharSequence>();
    
    //城市
    private ArrayAdapter<CharSequence> adapteCity = null;
    private List<CharSequence> dataCity = new ArrayList<CharSequence>();
    private List<CharSequence> codeCity = new ArrayList<CharSequence>();
    
    //县区
    private ArrayAdapter<CharSequence> adapteArea = null;
    private List<CharSequence> dataArea = new ArrayList<CharSequence>();
    private List<CharSequence> codeArea = new ArrayList<CharSequence>();    
    
    /**
     * Id that was selected at each level before a refetch or fill; SpinnerListener compares a new
     * selection against it to decide whether lower levels must be emptied.
     */
    private String m_LastCountryCode;
    private String m_LastProvinceCode;
    private String m_LastCityCode;
    private String m_LastAreaCode;   
    
    
    /**
     * Each clear helper empties both lists of a level together so names and ids stay aligned by
     * index.
     */
    private void clearContries() {
        dataContries.clear();
        codeContries.clear();
    }
    
    private void clearProvinces() {
        dataProvince.clear();
        codeProvince.clear();
    }
    
    private void clearCities() {
        dataCity.clear();
        codeCity.clear();
    }
    
    private void clearAreas() {
        dataArea.clear();
        codeArea.clear();
    }
    
    /**
     * m_profile holds the last profile returned by the server; m_profile_mdf is the edited copy
     * built in onSaveClick and sent when the user confirms.
     */
    UserProfile m_profile=null;   
    UserProfile m_profile_mdf=null;   

    /**
     * Sets the date fields to the current day and writes it into the birthday field.
     */
    private void setDateTime() {
        
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // 将日期显示在编辑框里.
        updateDateDisplay();

    }
    
    /* Display date information */
    private void updateDateDisplay() {

        // Builds yyyy-MM-dd with zero padding; for example mYear 1990, mMonth 2, mDay 5 gives
        // "1990-03-05", because the zero-based month gets 1 added and values under 10 get a
        // leading "0".
        et_birthday.setText(new StringBuilder().append(mYear).append("-")
        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
        .append("-")
        .append((mDay < 10) ? "0" + mDay : mDay));

    }
    
    /**
     * Builds the picker from the current date fields the first time DATE_DIALOG_ID is shown; other
     * ids go to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
 
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
                    mDay);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // showDialog reuses the dialog it created before, so the date is pushed in again here;
        // without this a second showing would still show the first date.
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }    
    
    /**
     * Shared by every field passed to etDisable and acting on ACTION_UP: birthday goes through the
     * handler, while phone, password and email start CloudUserProfileDialog with type 1, 2 or 3.
     * It returns false so the EditText's own touch handling still runs.
     */
    private OnTouchListener EditTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:     
                Log.d("EditTouchListener", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP: 
                Log.d("EditTouchListener", "ACTION_UP");

                // View does not override equals, so these checks compare the touched view with
                // each field by identity.
                if(et_birthday.equals((EditText)v) ) {
                    // The request is queued on the handler rather than showing the dialog at once,
                    // so showDialog runs after the current touch event has finished.
                    Message msg = new Message();
                    msg.what = SHOW_DATAPICK;
                    dateandtimeHandler.sendMessage(msg);
                } else if(et_tel.equals((EditText)v)) {
                    Intent intent = new Intent(CondUserActivity.this, CloudUserProfileDialog.class);intent.putExtra("type", 1);
                    startActivityForResult(intent,10001);                    
                } else if(et_pwd.equals((EditText)v)) {
                    Intent intent = new Intent(CondUserActivity.this, CloudUserProfileDialog.class);intent.putExtra("type",2);
                    startActivityForResult(intent,10002);  
                } else if(et_email.equals((EditText)v)) {
                    Intent intent = new Intent(CondUserActivity.this, CloudUserProfileDialog.class);intent.putExtra("type",3);
                    startActivityForResult(intent,10002);                      
                }
                break;
            
            default:
                Log.d("EditTouchListener", "Action:" + event.getAction());
            }
            return false;
        }
    };

    /**
     * Created as a field, so it is bound to the thread that builds the activity; only
     * SHOW_DATAPICK leads to an action.
     */
    Handler dateandtimeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_DATAPICK:
                CondUserActivity.this.showDialog(DATE_DIALOG_ID);
            break;
            default:
            break;
            }
        }
    };
    
    
    /**
     * Copies the picked date into the fields and rewrites the text; the picker's monthOfYear is
     * zero-based like mMonth, so no shift is needed.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                    int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDateDisplay();
            }
        };        
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_user);  
        
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView tv_title;
        tv_title=(TextView)findViewById(R.id.tv_title_name); 
        tv_title.setText(R.string.usercenter_title);
        // Giving focus to the title, together with clearFocus on the name, keeps any field from
        // holding focus when the screen starts.
        tv_title.requestFocus();
        
        et_name=(EditText)findViewById(R.id.et_name);
        et_name.clearFocus();
        
        et_tel=(EditText)findViewById(R.id.et_tel);
        // Phone, password, email and birthday all go through etDisable, so touching them triggers
        // EditTouchListener instead of opening the keyboard.
        etDisable(et_tel);
        et_pwd=(EditText)findViewById(R.id.et_pwd);
        etDisable(et_pwd);
        et_email=(EditText)findViewById(R.id.et_email);
        etDisable(et_email);
        
        tr_country = (TableRow)findViewById(R.id.tr_country);
        tr_province = (TableRow)findViewById(R.id.tr_province);
        tr_city = (TableRow)findViewById(R.id.tr_city);
        tr_area = (TableRow)findViewById(R.id.tr_area);
        et_addr_detail = (EditText)findViewById(R.id.et_addr_detail);
        et_birthday = (EditText)findViewById(R.id.et_birthday);
        
        spi_country =(Spinner)super.findViewById(R.id.sele_country);
        spi_province =(Spinner)super.findViewById(R.id.sele_province);
        spi_city =(Spinner)super.findViewById(R.id.sele_city);
        spi_area =(Spinner)super.findViewById(R.id.sele_area);
        
        etDisable(et_birthday);
        
        // Each adapter wraps a list that starts empty, so every spinner starts with no items and
        // getSelectedItemPosition returns -1 until it is filled; the -1 checks further down rely
        // on this.
        adapteCountry = addSpinner(R.id.sele_country, R.string.name_select_country,dataContries);
        adapteProvince =  addSpinner(R.id.sele_province, R.string.name_select_province,dataProvince);
        adapteCity =  addSpinner(R.id.sele_city, R.string.name_select_city,dataCity);
        adapteArea =  addSpinner(R.id.sele_area, R.string.name_select_area,dataArea);
        
    }
    /*
     *禁止软键盘弹出        
     */        
    @SuppressWarnings({"rawtypes" })
    private void etDisable(EditText et){
        // The touch listener is attached before either branch, so the field reacts to touches
        // whatever the platform level.
        et.setOnTouchListener(EditTouchListener);
        // At API level 10 or below, TYPE_NULL stops typing altogether. Above it,
        // setShowSoftInputOnFocus is looked up by name through reflection and called with false.
        // If the lookup or call throws, setSoftInputShownOnFocus is tried next. If both fail, only
        // the window's hidden soft-input mode remains.
        if (Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Records whether the first reflective call worked, so the second name is tried only
            // on failure.
            boolean bok = true;
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et, false);
            } catch (Exception e) {
                e.printStackTrace();
                bok = false;
            }

            if (!bok) {
                try {
                    Class<EditText> cls = EditText.class;
                    Method setSoftInputShownOnFocus;
                    setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus",
                            boolean.class);
                    setSoftInputShownOnFocus.setAccessible(true);
                    setSoftInputShownOnFocus.invoke(et, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Puts the prompt and an adapter over the given list on the spinner, attaches the shared
     * selection and touch listeners, and returns the adapter so callers can call
     * notifyDataSetChanged after refilling the list.
     */
    private ArrayAdapter<CharSequence> addSpinner(int vresid,int promptId,List<CharSequence>  objects) {

        Spinner spi = (Spinner) super.findViewById(vresid);
        spi.setPromptId(promptId);
        
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, objects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spi.setAdapter(adapter);
        spi.setOnItemSelectedListener(SpinnerListener);
        spi.setOnTouchListener(TouchListener);
        return adapter;
    }
    /**
     * On ACTION_DOWN over a spinner it builds a request whose "id" is "-1" for countries or the id
     * selected one level up, stores the level name under Session "cmd" and sends it. It returns
     * true to use up the touch, so the spinner does not open now; processData opens it with
     * performClick once the reply is loaded.
     */
    private OnTouchListener TouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(R.id.sele_country == v.getId()) {
                    JSONObject paraobj = new JSONObject();
                    try {
                        paraobj.put("id", "-1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Session.getSession().put("cmd", "GET_CONTRY");
                    getAmtUnitAddr(paraobj);
                    return true;
                }
                if(R.id.sele_province == v.getId()) {
                    // The level above must have a selection; while its list is empty the position
                    // is -1, and a toast asks the user to pick it first without sending a request.
                    int sipos = spi_country.getSelectedItemPosition();
                    if(-1 != sipos) {
                        String ccode = codeContries.get(sipos).toString();
                        JSONObject paraobj = new JSONObject();
                        try {
                            paraobj.put("id", ccode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Session.getSession().put("cmd", "GET_PROVINCE");
                        getAmtUnitAddr(paraobj);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.select_country), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                if(R.id.sele_city == v.getId()) {
                    int sipos = spi_province.getSelectedItemPosition();
                    if(-1 != sipos) {
                        String provincecode = (String)codeProvince.get(sipos);
                        JSONObject paraobj = new JSONObject();
                        try {
                            paraobj.put("id", provincecode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Session.getSession().put("cmd", "GET_CITY");
                        getAmtUnitAddr(paraobj);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.select_province), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                if(R.id.sele_area == v.getId()) {
                    int sipos = spi_city.getSelectedItemPosition();
                    if(-1 != sipos) {
                        String citycode = (String)codeCity.get(sipos);
                        JSONObject paraobj = new JSONObject();
                        try {
                            paraobj.put("id", citycode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Session.getSession().put("cmd", "GET_AREA");
                        getAmtUnitAddr(paraobj);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.select_county), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                break;
            }
            return false;
        }
    };

    /**
     * When a level's selection differs from its remembered id, every level below is emptied so
     * children of the old choice are not kept. For example, with m_LastCountryCode "10" and a new
     * pick of "20", the province, city and area lists are cleared, their positions become -1, and
     * onSaveClick refuses to save until they are chosen again.
     */
    private OnItemSelectedListener SpinnerListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
            int position, long rowId) {
            
            int ctrlid = parent.getId();
            switch(ctrlid)
            {
                case R.id.sele_country: 
                {
                    String id = (String)codeContries.get(position);
                    
                    // Nothing is cleared while the remembered id is null or empty, that is before
                    // any fetch at that level and after filladdress sets it to "", so selections
                    // made while filling from the profile do not wipe the lower levels.
                    if(m_LastCountryCode != null && 
                       m_LastCountryCode.length() > 0)
                    {
                        if(!id.equalsIgnoreCase(m_LastCountryCode))
                        {                    
                            clearProvinces();
                            clearCities();
                            clearAreas();
                            adapteProvince.notifyDataSetChanged();
                            adapteCity.notifyDataSetChanged();
                            adapteArea.notifyDataSetChanged();                   
                        }
                    }

                    break;
                }
                
                case R.id.sele_province: 
                {
                    String id = (String)codeProvince.get(position);
                    if(m_LastProvinceCode != null && 
                       m_LastProvinceCode.length() > 0)
                    {
                        if(!id.equalsIgnoreCase(m_LastProvinceCode))
                        {
                            clearCities();
                            clearAreas();
                            adapteCity.notifyDataSetChanged();
                            adapteArea.notifyDataSetChanged();                    
                        }
                    }
                    break;
                }
                    
                case R.id.sele_city: 
                {
                    String id = (String)codeCity.get(position);
                    if(m_LastCityCode != null && 
                       m_LastCityCode.length() > 0)
                    {
                        if(!id.equalsIgnoreCase(m_LastCityCode))
                        {
                            clearAreas();
                            adapteArea.notifyDataSetChanged();                    
                        }
                    }
                    break;
                }
                
                // Area is the lowest level, so a change there has nothing below it to clear.
                case R.id.sele_area: 
                {
                    //do nothing
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }        
    };
    
    /**
     * Wraps the parameter object in a body with command 90002 and the app token and sends it with
     * the same number that processData checks; the Session "cmd" value the caller set tells which
     * level the reply belongs to.
     */
    private void getAmtUnitAddr(JSONObject paraobj) {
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

    /**
     * Replaces the country lists only when the array has items; a null or empty array leaves the
     * old entries in place. It returns the index whose id matches code ignoring case, or 0 when
     * there is none; for ids ["10","20"] and code "20" it returns 1. An item that fails to parse
     * is logged and the loop goes on.
     */
    private int loadContryData(JSONArray jsobjs,String code) {

        int selected = 0;
        if (jsobjs != null && jsobjs.length() != 0) {
            clearContries();
            int size = jsobjs.length();
            for (int index = 0; index < size; index++) {
                try {
                    JSONObject jsonItem = (JSONObject) jsobjs.get(index);
                    
                    dataContries.add(jsonItem.getString("name"));
                    codeContries.add(jsonItem.getString("id"));
                    
                    if(code != null) {
                        if(code.equalsIgnoreCase(jsonItem.getString("id"))) {
                            selected = index;
                        }                        
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selected;
    }

    /**
     * Same loading and matching rule as for countries, applied to the province lists.
     */
    private int loadProvinceData(JSONArray jsobjs,String code) {
        
        int selected = 0;
        if (jsobjs != null && jsobjs.length() != 0) {
            clearProvinces();
            int size = jsobjs.length();
            for (int index = 0; index < size; index++) {
                try {
                    JSONObject jsonItem = (JSONObject) jsobjs.get(index);
                    
                    dataProvince.add(jsonItem.getString("name"));
                    codeProvince.add(jsonItem.getString("id"));
                    
                    if(code != null) {
                        if(code.equalsIgnoreCase(jsonItem.getString("id"))) {
                            selected = index;
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selected;        
    }

    /**
     * Same loading and matching rule, applied to the city lists.
     */
    private int loadCityData(JSONArray jsobjs,String code) {
        
        int selected = 0;
        if (jsobjs != null && jsobjs.length() != 0) {
            clearCities();
            int size = jsobjs.length();
            for (int index = 0; index < size; index++) {
                try {
                    JSONObject jsonItem = (JSONObject) jsobjs.get(index);
                    
                    dataCity.add(jsonItem.getString("name"));
                    codeCity.add(jsonItem.getString("id"));
                    
                    if(code != null) {
                        if(code.equalsIgnoreCase(jsonItem.getString("id"))) {
                            selected = index;
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selected;         
    }

    /**
     * Same loading and matching rule, applied to the area lists.
     */
    private int loadAreaData(JSONArray jsobjs,String code) {
        
        int selected = 0;
        if (jsobjs != null && jsobjs.length() != 0) {
            clearAreas();
            int size = jsobjs.length();
            for (int index = 0; index < size; index++) {
                try {
                    JSONObject jsonItem = (JSONObject) jsobjs.get(index);
                    
                    dataArea.add(jsonItem.getString("name"));
                    codeArea.add(jsonItem.getString("id"));
                    
                    if(code != null) {
                        if(code.equalsIgnoreCase(jsonItem.getString("id"))) {
                            selected = index;
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selected;    
    }
        
    /**
     * Expects a reply with result.code and a content array. On code 0 it loads the array into the
     * level named by addrtype, compared ignoring case, and returns the index to select. A non-zero
     * code shows result.errmsg and returns -1, and a JSON error shows a generic message and
     * returns -1; -1 tells processData to leave the spinner alone. An addrtype matching no level
     * loads nothing and returns 0.
     */
    private int parseAddrinfo(String addrtype,Object obj,String selcode) {
        JSONObject response = (JSONObject) obj;
        int ipos = 0;
        try {
            JSONObject result = (JSONObject) response.get("result");
            int code = result.getInt("code");
            if (code == 0) {
                JSONArray jsobjs = (JSONArray) response.get("content");
                
                if(addrtype.equalsIgnoreCase("country")) {
                    ipos = loadContryData(jsobjs,selcode);
                } else 
                if(addrtype.equalsIgnoreCase("province")) {
                    ipos = loadProvinceData(jsobjs,selcode);
                } else 
                if(addrtype.equalsIgnoreCase("city")) {
                    ipos = loadCityData(jsobjs,selcode);
                } else 
                if(addrtype.equalsIgnoreCase("area")) {
                    ipos = loadAreaData(jsobjs,selcode);
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        result.getString("errmsg"), Toast.LENGTH_LONG).show();
                ipos = -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.server_return_data_error), Toast.LENGTH_LONG).show();
            ipos = -1;
        }
        return ipos;    
    }

    /**
     * Dispatches replies by command number. For 90002, Session "cmd" names the level. The id
     * selected there before the lists are replaced is stored as the remembered code, so the new
     * list selects it again and SpinnerListener can tell a real change from a refresh. Then the
     * spinner is selected, refreshed and opened.
     */
    @Override
    public void processData(int cmdReq, Object obj) {      
        
        if(90002 == cmdReq) {
            
            if("GET_CONTRY".equals(Session.getSession().get("cmd")))
            {
                // When the list is still empty the position is -1 and the remembered code keeps
                // its earlier value, which may be null or "".
                int ipos = spi_country.getSelectedItemPosition();
                if (ipos != -1) {
                    ipos = spi_country.getSelectedItemPosition();
                    m_LastCountryCode = codeContries.get(ipos).toString();
                }
                ipos = parseAddrinfo("country", obj,m_LastCountryCode);
                if(ipos != -1) {
                    spi_country.setSelection(ipos);
                    adapteCountry.notifyDataSetChanged();
                    // Opens the dropdown that TouchListener held back when it used up the touch.
                    spi_country.performClick();
                }
            } else if("GET_PROVINCE".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_province.getSelectedItemPosition();
                if (ipos != -1) {
                    ipos = spi_province.getSelectedItemPosition();
                    m_LastProvinceCode = codeProvince.get(ipos).toString();
                }
                ipos = parseAddrinfo("province", obj,m_LastProvinceCode);
                if(ipos != -1) {
                    spi_province.setSelection(ipos);
                    adapteProvince.notifyDataSetChanged();
                    spi_province.performClick(); 
                }                
            } else if("GET_CITY".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_city.getSelectedItemPosition();
                if (ipos != -1) {
                    ipos = spi_city.getSelectedItemPosition();
                    m_LastCityCode = codeCity.get(ipos).toString();
                }                
                ipos = parseAddrinfo("city", obj,m_LastCityCode);
                if(ipos != -1) {
                    spi_city.setSelection(ipos);
                    adapteCity.notifyDataSetChanged();
                    spi_city.performClick();
                }                 
            } else if("GET_AREA".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_area.getSelectedItemPosition();
                if (ipos != -1) {
                    ipos = spi_area.getSelectedItemPosition();
                    m_LastAreaCode = codeArea.get(ipos).toString();
                }                                
                ipos = parseAddrinfo("area", obj,m_LastAreaCode);
                if(ipos != -1) {
                    spi_area.setSelection(ipos);
                    adapteArea.notifyDataSetChanged();
                    spi_area.performClick();
                }                 
            }
            
            // Removed after every 90002 reply, whatever its level, so a later reply does not match
            // a stale level name.
            Session.getSession().remove("cmd");
        } else if(5632 == cmdReq ||
                5633 == cmdReq ) {
          
            // A null result means the call failed; 5632, sent by front, and 5633, sent by the save
            // dialog, show different messages. Otherwise the object is taken as a UserProfile: a
            // non-zero errcode shows errmsg, and zero fills the form.
            if(obj == null) {
                if(5632 == cmdReq) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.get_user_info_failure_data_format_error), Toast.LENGTH_LONG).show();                
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.save_user_info_failure), Toast.LENGTH_LONG).show(); 
                }
            } else {
                m_profile = (UserProfile)obj;
                
                if(0 != m_profile.errcode) {
                    Toast.makeText(getApplicationContext(),
                            m_profile.errmsg, Toast.LENGTH_LONG).show();
                } else {
                    et_name.setText(m_profile.UserName);
                    et_tel.setText(m_profile.MobilePhone);
                    et_email.setText(m_profile.Email);
                    et_addr_detail.setText(m_profile.Addr);
                    
                    // Removes the midnight time suffix and splits on dashes; "1990-03-05 00:00:00"
                    // becomes "1990-03-05", giving mYear 1990, mMonth 3-1=2 and mDay 5, so the
                    // picker later opens on that date. Parsing runs only when the first dash comes
                    // after index 0.
                    String sdate = m_profile.Birthday.replace(" 00:00:00", "");
                    et_birthday.setText(sdate);// 出生日期 格式：yyy-MM-dd hh:mm:ss
                    
                    int ipos = sdate.indexOf("-");
                    if(ipos > 0) {
                        String syear = sdate.substring(0,ipos);
                        String md = sdate.substring(ipos+1);
                        ipos = md.indexOf("-");
                        String smonth = md.substring(0,ipos);
                        String sday = md.substring(ipos+1);
                        
                        mYear =  Integer.parseInt(syear);
                        mMonth = Integer.parseInt(smonth) -1;
                        mDay = Integer.parseInt(sday);
                    }
                    // Both fields hold country/province/city/area parts split by "/", the same
                    // layout getAddrID and getAddrName build when saving.
                    String rs[]=m_profile.Addr_id.split("/");
                    String ns[]=m_profile.Addr_name.split("/");
                    filladdress(rs,ns);
                    
                    // A save reply is shown the same way as a load reply, with a success message
                    // added.
                    if(5633 == cmdReq) {
                        Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.save_user_info_success), Toast.LENGTH_LONG).show();
                    }                       
                }
            }
        }
    }
    
    /**
     * First sets the remembered codes to "" so SpinnerListener clears nothing during the
     * selections below, then gives each level the single entry from the split arrays. With fewer
     * than four parts, the index exception is logged, levels already set keep their entry and the
     * rest keep what they held. After this, each filled spinner has one item at position 0, so a
     * save can pass the area check without any fetch.
     */
    private void filladdress(String[]codes,String[] names) {
        m_LastCountryCode = "";
        m_LastProvinceCode = "";
        m_LastCityCode = "";
        m_LastAreaCode = "";
        
        try{
            clearContries();
            codeContries.add(codes[0]);
            dataContries.add(names[0]);
            
            clearProvinces();
            codeProvince.add(codes[1]);
            dataProvince.add(names[1]);
            
            clearCities();
            codeCity.add(codes[2]);
            dataCity.add(names[2]);
            
            clearAreas();
            codeArea.add(codes[3]);
            dataArea.add(names[3]);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Selects the single entry and refreshes the adapter so each spinner shows its new
        // contents.
        spi_country.setSelection(0);
        adapteCountry.notifyDataSetChanged();
        
        spi_province.setSelection(0);
        adapteProvince.notifyDataSetChanged();
        
        spi_city.setSelection(0);
        adapteCity.notifyDataSetChanged();
        
        spi_area.setSelection(0);
        adapteArea.notifyDataSetChanged();                     
    }
    
    /**
     * Joins the selected ids from country down with "/", stopping at the first level with no
     * selection; with ids "10", "20", "30" chosen and an empty area list the result is "10/20/30".
     */
    private String getAddrID() {
        String strAddrID = "";
        if(spi_country.getSelectedItemPosition() != -1) {
            strAddrID = strAddrID + 
                    String.valueOf(codeContries.get(spi_country.getSelectedItemPosition()));
            if(spi_province.getSelectedItemPosition() != -1) {
                strAddrID = strAddrID +"/"+
                    String.valueOf(codeProvince.get(spi_province.getSelectedItemPosition()));
                if(spi_city.getSelectedItemPosition() != -1) {
                    strAddrID = strAddrID +"/"+
                        String.valueOf(codeCity.get(spi_city.getSelectedItemPosition()));
                    if(spi_area.getSelectedItemPosition() != -1) {
                        strAddrID = strAddrID +"/"+
                            String.valueOf(codeArea.get(spi_area.getSelectedItemPosition()));
                    }
                }
            }
        }                
        return strAddrID;
    }
    
    /**
     * Keeps only the id of the deepest selected level, so the same selection as above yields "30";
     * the spinners are looked up again by resource id.
     */
    private String getAddrEndID() {
        String strAddrID = "";
        Spinner spi_contry =(Spinner)super.findViewById(R.id.sele_country);
        Spinner spi_province =(Spinner)super.findViewById(R.id.sele_province);
        Spinner spi_city =(Spinner)super.findViewById(R.id.sele_city);
        Spinner spi_area =(Spinner)super.findViewById(R.id.sele_area);
        if(spi_contry.getSelectedItemPosition() != -1) {
            strAddrID = "" + 
                    String.valueOf(codeContries.get(spi_contry.getSelectedItemPosition()));
            if(spi_province.getSelectedItemPosition() != -1) {
                strAddrID = "" +
                    String.valueOf(codeProvince.get(spi_province.getSelectedItemPosition()));
                if(spi_city.getSelectedItemPosition() != -1) {
                    strAddrID = "" +
                        String.valueOf(codeCity.get(spi_city.getSelectedItemPosition()));
                    if(spi_area.getSelectedItemPosition() != -1) {
                        strAddrID = "" +
                            String.valueOf(codeArea.get(spi_area.getSelectedItemPosition()));
                    }
                }
            }
        }                
        return strAddrID;
    }
    
    /**
     * Same walk as getAddrID, but it joins the displayed item texts instead of the ids.
     */
    private String getAddrName() {
        String strAddrName = "";
        Spinner spi_contry =(Spinner)super.findViewById(R.id.sele_country);
        Spinner spi_province =(Spinner)super.findViewById(R.id.sele_province);
        Spinner spi_city =(Spinner)super.findViewById(R.id.sele_city);
        Spinner spi_area =(Spinner)super.findViewById(R.id.sele_area);
        if(spi_contry.getSelectedItemPosition() != -1) {
            strAddrName = strAddrName + 
                    spi_contry.getSelectedItem().toString();
            if(spi_province.getSelectedItemPosition() != -1) {
                strAddrName = strAddrName +"/"+
                        spi_province.getSelectedItem().toString();
                if(spi_city.getSelectedItemPosition() != -1) {
                    strAddrName = strAddrName +"/"+
                            spi_city.getSelectedItem().toString();
                    if(spi_area.getSelectedItemPosition() != -1) {
                        strAddrName = strAddrName +"/"+
                            spi_area.getSelectedItem().toString();
                    }
                }
            }
        }                
        return strAddrName;
    }
    
    public void onEditClick(View v){
    } 
    
    /**
     * Asks for confirmation before saving and cannot be dismissed by cancelling. Yes sends
     * m_profile_mdf with command 5633, whose reply processData shows; No only closes the dialog.
     */
    public Dialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.is_change_data))
                .setCancelable(false) 
                .setPositiveButton(getResources().getString(R.string.btn_yes), 
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        
                        getAsyncData(5633, m_profile_mdf);
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_no), 
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        return alert;
    }   
    
    /**
     * Checks in order that an area is selected (which needs every level above it filled), that the
     * name is not empty and that the detail address is not empty, and only then asks for
     * confirmation. The address comes from the spinners when the country row is visible and from
     * the loaded profile otherwise. Phone and password are not set on m_profile_mdf here.
     */
    public void onSaveClick(View v){
            if(spi_area.getSelectedItemPosition() == -1) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.replenish_address_info), Toast.LENGTH_LONG).show();
            } else {                
                m_profile_mdf = new UserProfile();
                
                m_profile_mdf.UserName = et_name.getText().toString();
             
                if(m_profile_mdf.UserName.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.user_name_not_null), Toast.LENGTH_LONG).show();
                } else {
                    m_profile_mdf.Email = et_email.getText().toString();
                    
                    if(tr_country.getVisibility() == View.VISIBLE) {
                        m_profile_mdf.Addr_name=getAddrName();
                        m_profile_mdf.Addr_id=getAddrID();    
                    } else {
                        m_profile_mdf.Addr_name = m_profile.Addr_name;
                        m_profile_mdf.Addr_id = m_profile.Addr_id;
                    }
                    
                    m_profile_mdf.Addr = et_addr_detail.getText().toString();
                    // Birthday is sent as shown, in yyyy-MM-dd form.
                    m_profile_mdf.Birthday = et_birthday.getText().toString();
                    
                    if(et_addr_detail.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.address_not_null0), Toast.LENGTH_LONG).show();
                        
                    } else {
                        AlertDialog alert = (AlertDialog)createExitDialog();
                        alert.show();
                    }
                }
            }         
    }
    
    /**
     * Same launch as the phone branch of EditTouchListener, with type 1 and request code 10001,
     * for a click on a view.
     */
    public void onTelEditClick(View v){
        Intent intent = new Intent(CondUserActivity.this, CloudUserProfileDialog.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent,10001); 
    }
        
    /**
     * Same launch as the password branch of EditTouchListener, with type 2 and request code 10002.
     */
    public void onPwdEditClick(View v){
        Intent intent = new Intent(CondUserActivity.this, CloudUserProfileDialog.class);
        intent.putExtra("type",2);
        startActivityForResult(intent,10002);        
    }    
    
    /**
     * Same launch as the email branch of EditTouchListener, with type 3 and request code 10002.
     */
    public void onEmailEditClick(View v){
        Intent intent = new Intent(CondUserActivity.this, CloudUserProfileDialog.class);
        intent.putExtra("type",3);
        startActivityForResult(intent,10002);        
    }
    
    /**
     * Requests the profile with command 5632 and no body; processData fills the form from the
     * reply.
     */
    public void front(){
        getAsyncData(5632,null);
    }
    
    }
