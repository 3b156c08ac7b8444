/*
 * An Android activity for choosing a device's address through four cascading spinners (country,
 * province, city, area) and a free-text detail field. Touching a spinner sends request 90002 with
 * the parent level's selected id and records which level was asked for under the Session key
 * "cmd". When the reply reaches processData, that key routes it through parseAddrinfo into the
 * matching load method, which refills the level's lists and reselects the previous id before the
 * dropdown is opened. Picking a different entry at an upper level clears the levels below it, and
 * the isEnd flags drive is_child_node, which decides whether lower levels may be fetched and
 * whether onUpdateClick will submit. Submitting sends request 110014 with the slash-joined names
 * and ids; on success the address is stored on the application's aircon manager and the activity
 * finishes.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPopDialog extends BaseActivity {

    static final private int DATE_DIALOG_ID = 11;

    /**
     * Registration code of the device being addressed, read from the "aircondid" extra; sent as
     * "aircondregcode" and passed to setACaddr after a successful update.
     */
    String strAircondID = "";
    private static final int SHOW_DATAPICK = 0;

    private Spinner spi_country;
    private Spinner spi_province;
    private Spinner spi_city;
    private Spinner spi_area;

    private CairconApplication m_application = null;

    private String RecID;

    /**
     * Adapter wrapping dataContries itself, so clearing or adding to that list shows in the
     * spinner once notifyDataSetChanged is called.
     */
    private ArrayAdapter<CharSequence> adapteCountry = null;
    /**
     * Each level keeps lists in step: display names, which back the adapter, ids at the same
     * index, and for the upper three levels isEnd flags. A spinner position is used directly as an
     * index into the id list, so the lists must always be changed together.
     */
    private List<CharSequence> dataContries = new ArrayList<CharSequence>();
    private List<CharSequence> codeContries = new ArrayList<CharSequence>();
    private List<Boolean> endContries = new ArrayList<Boolean>();
    /**
     * Id of the country that was selected when the last country fetch was answered. The selection
     * listener compares against it: null skips the comparison, an empty string (set by
     * filladdress) makes the listener return early, and any other value clears the lower levels
     * when the new pick differs.
     */
    private String m_LastCountryCode;

    private ArrayAdapter<CharSequence> adapteProvince = null;
    private List<CharSequence> dataProvince = new ArrayList<CharSequence>();
    private List<CharSequence> codeProvince = new ArrayList<CharSequence>();
    private List<Boolean> endProvince = new ArrayList<Boolean>();
    private String m_LastProvinceCode;

    private ArrayAdapter<CharSequence> adapteCity = null;
    private List<CharSequence> dataCity = new ArrayList<CharSequence>();
    private List<CharSequence> codeCity = new ArrayList<CharSequence>();
    private List<Boolean> endCity = new ArrayList<Boolean>();
    private String m_LastCityCode;

    private ArrayAdapter<CharSequence> adapteArea = null;
    private List<CharSequence> dataArea = new ArrayList<CharSequence>();
    private List<CharSequence> codeArea = new ArrayList<CharSequence>();
    private String m_LastAreaCode;
    
    private boolean  OPT_ADD = true;
    
    /**
     * True when the selected entry at the deepest loaded level is flagged isEnd, when an area list
     * has been loaded, or when an existing address was prefilled. It gates the city and area
     * fetches and onUpdateClick.
     */
    private boolean is_child_node= false;
    
    
    /**
     * The three country lists are cleared together so that the names, ids and flags stay aligned
     * by index.
     */
    private void clearContries() {
        dataContries.clear();
        codeContries.clear();
        endContries.clear();
    }

    private void clearProvinces() {
        dataProvince.clear();
        codeProvince.clear();
        endProvince.clear();
    }

    private void clearCities() {
        dataCity.clear();
        codeCity.clear();
        endCity.clear();
    }

    /**
     * The area level has no isEnd list, because it is the last level.
     */
    private void clearAreas() {
        dataArea.clear();
        codeArea.clear();
    }
    
    /**
     * Replaces the country lists only when the array has entries; a null or empty array keeps the
     * old lists and returns 0. The returned index is the entry whose id equals code, ignoring
     * case, and it is 0 when code is null or nothing matches; with duplicate ids the last match
     * wins. Example: ids "1","2","3" with code "2" returns 1.
     */
    private int loadContryData(JSONArray jsobjs,String code){
    	  int i = 0;
         int selected = 0;
         if (null != jsobjs && 0 != jsobjs.length()) {
             clearContries(); 
             int ls = jsobjs.length();
             for (i = 0; i < ls; i++) {
                 try {
                     JSONObject jso = (JSONObject) jsobjs.get(i);
                     // is_child_node follows the isEnd of the selected entry. The city and area
                     // touches and onUpdateClick all read that value.
                     boolean isEnd = jso.getInt("isEnd") == 1;
                     dataContries.add(jso.getString("name"));
                     codeContries.add(jso.getString("id"));
                     endContries.add(isEnd);
                     if (null != code) {
                         if (code.equalsIgnoreCase(jso.getString("id"))) {
                             selected = i;
                         }
                     }
                 } catch (JSONException e) {
                     // A bad element is logged and the loop goes on with the next one.
                     e.printStackTrace();
                 }
             }
             // Guards the case where every element failed to parse, which leaves endContries empty
             // while selected is still 0.
             if (selected < endContries.size()) {
                 is_child_node = endContries.get(selected);
             }
         }
         return selected;
    }
    
    /**
     * Same steps as loadContryData, applied to the province lists; is_child_node takes the isEnd
     * flag of the reselected province.
     */
    private int loadProvinceData(JSONArray jsobjs,String code){
    	  int i = 0;
          int selected = 0;
          if (null != jsobjs && 0 != jsobjs.length()) {
              clearProvinces();
              int ls = jsobjs.length();
              for (i = 0; i < ls; i++) {
                  try {
                      JSONObject jso = (JSONObject) jsobjs.get(i);
                      boolean isEnd = jso.getInt("isEnd") == 1;
                      dataProvince.add(jso.getString("name"));
                      codeProvince.add(jso.getString("id"));
                      endProvince.add(isEnd);
                      if (null != code) {
                          if (code.equalsIgnoreCase(jso.getString("id"))) {
                              selected = i;
                          }
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
              if (selected < endProvince.size()) {
                  is_child_node = endProvince.get(selected);
              }
          }
    	return selected;
    }
    
    /**
     * Same steps as loadContryData, applied to the city lists; is_child_node takes the isEnd flag
     * of the reselected city.
     */
    private int loadCityData(JSONArray jsobjs,String code){
    	  int i = 0;
          int selected = 0;
          if (null != jsobjs && 0 != jsobjs.length()) {
              clearCities();
              int ls = jsobjs.length();
              for (i = 0; i < ls; i++) {
                  try {
                      JSONObject jso = (JSONObject) jsobjs.get(i);
                      boolean isEnd = jso.getInt("isEnd") == 1;
                      dataCity.add(jso.getString("name"));
                      codeCity.add(jso.getString("id"));
                      endCity.add(isEnd);
                      if (null != code) {
                          if (code.equalsIgnoreCase(jso.getString("id"))) {
                              selected = i;
                          }
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
              if (selected < endCity.size()) {
                  is_child_node = endCity.get(selected);
              }
          }
    	  return selected;
    }
    
    /**
     * Loads the area lists. Any element reached sets is_child_node to true, so a non-empty area
     * reply lets the address be submitted.
     */
    private  int loadAreaData(JSONArray jsobjs,String code){
        int i = 0;
        int selected = 0;
        if (null != jsobjs && 0 != jsobjs.length()) {
            clearAreas(); 
            int ls = jsobjs.length();
            for (i = 0; i < ls; i++) {
                try {
                    JSONObject jso = (JSONObject) jsobjs.get(i);
                    // Set before the name and id are read, so an element that later throws still
                    // counts.
                    is_child_node =true;
                    dataArea.add(jso.getString("name"));
                    codeArea.add(jso.getString("id"));
                    if (null != code) {
                        if (code.equalsIgnoreCase(jso.getString("id"))) {
                            selected = i;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selected;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_pop_dialog);
        m_application = (CairconApplication) getApplication();

        spi_country = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_country);
        spi_province = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_province);
        spi_city = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_city);
        spi_area = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_area);

        // The extras carry the device code, the slash-separated id path, the matching name path
        // and the detail text of any existing address.
        strAircondID = this.getIntent().getExtras().getString("aircondid");
        String strAddr_ID = this.getIntent().getExtras().getString("addrid");
        String strAddr_Name = this.getIntent().getExtras().getString("addrname");
        String strAddr = this.getIntent().getExtras().getString("addr");

        EditText et_addr_detail = (EditText) findViewById(R.id.et_addr_detail);

        // The adapters must exist before filladdress runs, because it calls notifyDataSetChanged
        // on them.
        adapteCountry = addSpinner(R.id.sele_country, R.string.name_select_country, dataContries);
        adapteProvince = addSpinner(R.id.sele_province, R.string.name_select_province, dataProvince);
        adapteCity = addSpinner(R.id.sele_city, R.string.name_select_city, dataCity);
        adapteArea = addSpinner(R.id.sele_area, R.string.name_select_area, dataArea);
        
        // An id path longer than four characters is treated as an existing address. Each level is
        // prefilled with its single known entry, and is_child_node is set so that the user can
        // resubmit without fetching again. Otherwise every spinner starts empty.
        if (strAddr_ID.length() > 4){
        	String ids [] =  strAddr_ID.split("/");
        	String names [] =  strAddr_Name.split("/");
        	filladdress(ids,names);
            et_addr_detail.setText(strAddr);
            is_child_node =true;
        } else {
        	OPT_ADD = true;
        }
    }
    
    /**
     * Prefills each level with one entry taken from the split id and name paths. Setting the last
     * codes to "" makes the item-selected callbacks fired by the setSelection calls return before
     * they clear anything, so the prefilled lower levels survive. A path with fewer than four
     * parts throws inside the try: the levels before the missing part are filled and the missing
     * level is left cleared. Example: "a/b/c" fills country, province and city and leaves area
     * empty.
     */
    private void filladdress(String ids[],String names[]){
    	m_LastCountryCode = "";
        m_LastProvinceCode = "";
        m_LastCityCode = "";
        m_LastAreaCode = "";
        try {
            clearContries();
            codeContries.add(ids[0]);
            dataContries.add(names[0]);
            
            clearProvinces();
            codeProvince.add(ids[1]);
            dataProvince.add(names[1]);
            
            clearCities();
            codeCity.add(ids[2]);
            dataCity.add(names[2]);

            clearAreas();
            codeArea.add(ids[3]);
            dataArea.add(names[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Binds one level's list to a new adapter and gives the spinner its prompt and the two shared
     * listeners. The ArrayAdapter keeps a reference to the given list, which is why the field
     * lists act as the spinner data.
     */
    private ArrayAdapter<CharSequence> addSpinner(int ctrlid, int promptid, List<CharSequence> objects) {
        Spinner spi = (Spinner) AddressPopDialog.super.findViewById(ctrlid);
        spi.setPromptId(promptid);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, objects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spi.setAdapter(adapter);
        spi.setOnItemSelectedListener(SpinnerListener);
        spi.setOnTouchListener(TouchListener);
        return adapter;
    }

    /**
     * On ACTION_DOWN a spinner fetches its options from the server. Returning true consumes the
     * touch, so the dropdown does not open now; processData opens it with performClick once the
     * reply has been loaded.
     */
    private View.OnTouchListener TouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (R.id.sele_country == v.getId()) {
                        // Countries have no parent, so "-1" is sent as the parent id.
                        String id = "-1";
                        JSONObject paraobj = new JSONObject();
                        try {
                            paraobj.put("id", id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The level is recorded in the Session before the request, because
                        // processData relies on that key to know which spinner the reply belongs
                        // to.
                        Session.getSession().put("cmd", "GET_CONTRY");
                        getAmtUnitAddr(paraobj);
                        return true;
                    } else if (R.id.sele_province == v.getId()) {
                        // The country position indexes codeContries directly. It is -1 when the
                        // country spinner has no entries, and then a select-country tip is shown
                        // instead of a request.
                        int sipos = spi_country.getSelectedItemPosition();
                        if (-1 != sipos) {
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
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_country),
                                    Toast.LENGTH_LONG).show();
                        }
                        return true;
                    } else if (R.id.sele_city == v.getId()) {
                        // When the selected entry was flagged isEnd, the city and area levels
                        // are not fetched and a no-options tip is shown.
                        if (is_child_node){
                        	Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_options),
                        			 Toast.LENGTH_LONG).show();
                        	return true;
                        }	
                        // The selected province position indexes codeProvince, so the city request
                        // carries that province's id.
                        int sipos = spi_province.getSelectedItemPosition();
                        if (-1 != sipos) {
                            String provincecode = (String) codeProvince.get(sipos);
                            JSONObject paraobj = new JSONObject();
                            try {
                                paraobj.put("id", provincecode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Session.getSession().put("cmd", "GET_CITY");
                            getAmtUnitAddr(paraobj);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_province),
                                    Toast.LENGTH_LONG).show();
                        }
                        return true;
                    } else if (R.id.sele_area == v.getId()) {
                    	 if (is_child_node){
                         	Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_options),
                         			 Toast.LENGTH_LONG).show();
                         	return true;
                         }	
                        // The selected city position indexes codeCity, so the area request carries
                        // that city's id.
                        int sipos = spi_city.getSelectedItemPosition();
                        if (-1 != sipos) {
                            String citycode = (String) codeCity.get(sipos);
                            JSONObject paraobj = new JSONObject();
                            try {
                                paraobj.put("id", citycode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Session.getSession().put("cmd", "GET_AREA");
                            getAmtUnitAddr(paraobj);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_city),
                                    Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                // A touch on another view, or any action other than ACTION_DOWN, reaches here and
                // returns false, leaving the normal handling in place.
                default:
                    break;
            } 
            return false;
        }
    };

    /**
     * Keeps is_child_node in step with the chosen entry and clears the stale lower levels when an
     * upper choice changes. Example: with m_LastCountryCode "1", picking the country with id "2"
     * empties the province, city and area lists and refreshes their adapters, while picking "1"
     * again leaves them as they are. Area selections have no case and are ignored.
     */
    private AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
            int ctrlid = arg0.getId();
            switch (ctrlid) {
                case R.id.sele_country: {
                    // Prefilled lists have no flags, so the size check keeps is_child_node
                    // unchanged for them.
                    if (arg2 < endContries.size()) {
                        is_child_node = endContries.get(arg2);
                    }
                    String id = (String) codeContries.get(arg2);
                    // Null means no country reply has been handled yet, so nothing is cleared.
                    // Empty means the lists were prefilled, and the method returns before clearing
                    // them.
                    if (null != m_LastCountryCode) {
                        if (m_LastCountryCode.length() <= 0) {
                            return;
                        } else {
                            if (false == id.equalsIgnoreCase(m_LastCountryCode)) {
                                clearProvinces();
                                clearCities();
                                clearAreas();
                                adapteProvince.notifyDataSetChanged();
                                adapteCity.notifyDataSetChanged();
                                adapteArea.notifyDataSetChanged();
                            }
                        }
                    }
                }
                    break;
                case R.id.sele_province: {
                    if (arg2 < endProvince.size()) {
                        is_child_node = endProvince.get(arg2);
                    }
                    String id = (String) codeProvince.get(arg2);
                    if (null != m_LastProvinceCode) {
                        if (m_LastProvinceCode.length() <= 0) {
                            return;
                        } else {
                            if (false == id.equalsIgnoreCase(m_LastProvinceCode)) {
                                clearCities();
                                clearAreas();
                                adapteCity.notifyDataSetChanged();
                                adapteArea.notifyDataSetChanged();
                            }
                        }
                    }

                }
                    break;
                case R.id.sele_city: {
                    if (arg2 < endCity.size()) {
                        is_child_node = endCity.get(arg2);
                    }
                    String id = (String) codeCity.get(arg2);
                    if (null != m_LastCityCode) {
                        if (m_LastCityCode.length() <= 0) {
                            return;
                        } else {
                            if (false == id.equalsIgnoreCase(m_LastCityCode)) {
                                clearAreas();
                                adapteArea.notifyDataSetChanged();
                            }
                        }
                    }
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

    /**
     * Wraps the parent-id parameter with command 90002 and the session token, then hands it to
     * getAsyncData under the same code, so the reply comes back to processData with cmdReq 90002.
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
     * 解析地址数据 return 列表中默认选中地址索引
     */
    private int parseAddrinfo(String addrtype, Object obj, String selcode) {

        // A null reply shows a no-response tip and returns -1; processData then leaves the spinner
        // as it is.
        JSONObject jso = (JSONObject) obj;
        if (null == jso) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_not_response),
                    Toast.LENGTH_LONG).show();
            return -1;
        }
        String strErrMsg = "";
        JSONArray jsobjs = null;
        int i = 0;
        try {
            JSONObject result = (JSONObject) jso.get("result");
            // Result code 0 sends "content" to the load method for addrtype and returns that
            // method's selected index. An unknown addrtype returns 0. A non-zero code shows the
            // server's errmsg and returns -1, and a malformed reply shows a data-error tip and
            // also returns -1.
            if (result.getInt("code") == 0) {
                jsobjs = (JSONArray) jso.get("content");
                if (addrtype.equalsIgnoreCase("country")) {
                	return loadContryData(jsobjs,selcode);
                } else if (addrtype.equalsIgnoreCase("province")) {
                	return loadProvinceData(jsobjs,selcode);
                } else if (addrtype.equalsIgnoreCase("city")) {
                	return loadCityData(jsobjs,selcode);
                } else if (addrtype.equalsIgnoreCase("area")) {
                	return loadAreaData(jsobjs,selcode);
                }
                return i;
            } else {
                strErrMsg = result.getString("errmsg");
                Toast.makeText(getApplicationContext(), strErrMsg, Toast.LENGTH_LONG).show();
                return -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            strErrMsg  = getResources().getString(R.string.server_return_data_error);
            Toast.makeText(getApplicationContext(), strErrMsg, Toast.LENGTH_LONG).show();
        }
        return -1;
    }

    @Override
    public void processData(int cmdReq, Object obj) {

        if (90002 == cmdReq) {

            // Before the lists are replaced, the id at the current selection is saved as the last
            // code. The load method then reselects the same entry in the new list, and the
            // selection listener can tell whether the user later changed it.
            if ("GET_CONTRY".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_country.getSelectedItemPosition();
                if (ipos != -1) {
                    m_LastCountryCode = codeContries.get(ipos).toString();
                }
                ipos = parseAddrinfo("country", obj, m_LastCountryCode);
                if (ipos != -1) {
                    // The reselected index is applied and the dropdown is opened, which finishes
                    // the fetch that the touch listener started.
                    spi_country.setSelection(ipos);
                    adapteCountry.notifyDataSetChanged();
                    spi_country.performClick();
                }
            } else if ("GET_PROVINCE".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_province.getSelectedItemPosition();
                if (ipos != -1) {
                    m_LastProvinceCode = codeProvince.get(ipos).toString();
                }
                ipos = parseAddrinfo("province", obj, m_LastProvinceCode);
                if (ipos != -1) {
                    spi_province.setSelection(ipos);
                    adapteProvince.notifyDataSetChanged();
                    spi_province.performClick();
                }
            } else if ("GET_CITY".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_city.getSelectedItemPosition();
                if (ipos != -1) {
                    m_LastCityCode = codeCity.get(ipos).toString();
                }
                ipos = parseAddrinfo("city", obj, m_LastCityCode);
                if (ipos != -1) {
                    spi_city.setSelection(ipos);
                    adapteCity.notifyDataSetChanged();
                    spi_city.performClick();
                }
            } else if ("GET_AREA".equals(Session.getSession().get("cmd"))) {
                int ipos = spi_area.getSelectedItemPosition();
                if (ipos != -1) {
                    m_LastAreaCode = codeArea.get(ipos).toString();
                }
                ipos = parseAddrinfo("area", obj, m_LastAreaCode);
                if (ipos != -1) {
                    spi_area.setSelection(ipos);
                    adapteArea.notifyDataSetChanged();
                    spi_area.performClick();
                }
            }
            // The pending level is cleared so that a 90002 reply arriving without a new touch
            // matches no branch.
            Session.getSession().remove("cmd");
        } else if (110014 == cmdReq) {
            // 异步返回 地址更新结果
            JSONObject jso = (JSONObject) obj;

            if (null == jso) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_not_response),
                        Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject result = (JSONObject) jso.get("result");
                // On success the chosen id path, name path and detail text are stored through the
                // aircon manager, CloudControlActivity.showAddressStatus is set to "2" and the
                // activity finishes. On failure the server's errmsg is shown and the activity
                // stays open.
                if (result.getInt("code") == 0) {
                    String strTip = result.getString("errmsg");
                    EditText et_addr_detail = (EditText) findViewById(R.id.et_addr_detail);
                    m_application.getAirconManager().setACaddr(strAircondID, getAddrID(), getAddrName(),
                            et_addr_detail.getText().toString());
                    CloudControlActivity.showAddressStatus = "2";
                    finish();
                } else {
                    String strTip = result.getString("errmsg");
                    Toast.makeText(getApplicationContext(), result.getString("errmsg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every touch that no child view handled is reported as consumed. This bypasses the default
     * Activity handling, which can finish the activity when its window is set to close on an
     * outside touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Joins the selected display names with "/" from country down and stops at the first level
     * that has no selection. Example: country "A", province "B", city "C" and an empty area give
     * "A/B/C".
     */
    private String getAddrName() {
        String strAddrName = "";
        Spinner spi_contry = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_country);
        Spinner spi_province = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_province);
        Spinner spi_city = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_city);
        Spinner spi_area = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_area);

        if (spi_contry.getSelectedItemPosition() != -1) {
            strAddrName = strAddrName + spi_contry.getSelectedItem().toString();

            if (spi_province.getSelectedItemPosition() != -1) {
                strAddrName = strAddrName + "/" + spi_province.getSelectedItem().toString();

                if (spi_city.getSelectedItemPosition() != -1) {
                    strAddrName = strAddrName + "/" + spi_city.getSelectedItem().toString();

                    if (spi_area.getSelectedItemPosition() != -1) {
                        strAddrName = strAddrName + "/" + spi_area.getSelectedItem().toString();
                    }
                }
            }
        }
        return strAddrName;
    }

    /**
     * Builds the matching id path by looking up each level's selected position in its id list. It
     * stops at the same level as getAddrName, so onCreate can split both strings and pair the
     * parts by index.
     */
    private String getAddrID() {
        String strAddrID = "";
        Spinner spi_contry = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_country);
        Spinner spi_province = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_province);
        Spinner spi_city = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_city);
        Spinner spi_area = (Spinner) AddressPopDialog.super.findViewById(R.id.sele_area);

        if (spi_contry.getSelectedItemPosition() != -1) {
            strAddrID = strAddrID + codeContries.get(spi_contry.getSelectedItemPosition());

            if (spi_province.getSelectedItemPosition() != -1) {
                strAddrID = strAddrID + "/" + codeProvince.get(spi_province.getSelectedItemPosition());

                if (spi_city.getSelectedItemPosition() != -1) {
                    strAddrID = strAddrID + "/" + codeCity.get(spi_city.getSelectedItemPosition());

                    if (spi_area.getSelectedItemPosition() != -1) {
                        strAddrID = strAddrID + "/" + codeArea.get(spi_area.getSelectedItemPosition());
                    }
                }
            }
        }

        return strAddrID;
    }

    /**
     * Submits only when the selection has reached a leaf or area level and the detail text is
     * non-empty; otherwise a tip asking for more address information is shown. The request goes
     * out under code 110014, and its reply is handled in processData.
     */
    public void onUpdateClick(View v) {
    	 if (!is_child_node){
        	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.replenish_address_info),
                     Toast.LENGTH_LONG).show();
         	return;
         }	

        EditText et_addr_detail = (EditText) findViewById(R.id.et_addr_detail);
        String str_addr = et_addr_detail.getText().toString();
        if (!str_addr.equals("") && str_addr != null) {
            // The map carries the device code, the name path, the id path and the detail text.
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("aircondregcode", strAircondID);
            mapParam.put("addr_name", getAddrName());
            mapParam.put("addr_id", getAddrID());
            mapParam.put("addr", et_addr_detail.getText().toString());
            getAsyncData(110014, mapParam);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.replenish_address_info),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first press of the back key is consumed and only a tip is shown. Within this
        // activity, finish() is called only after a successful update reply; repeated key events
        // from a held back key are passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            String str_msg = getResources().getString(R.string.aircond_addr_tip);
            Toast.makeText(APP, str_msg, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
