/*
 * Lets the user pick an address through four linked spinners for country, province, city and area,
 * filled level by level from the server, then saves it or hands it back to the caller. A level is
 * fetched when its spinner is pressed or its text view is clicked. The requested level is stored
 * under "cmd" in the shared Session, a command 90002 request goes out, and processData reads that
 * key to decide which lists to refill. It then restores the earlier choice and clears every level
 * below. Each level keeps a pair of lists, display names and ids, at matching indexes, and the
 * spinner adapters display the names. Saving posts command 110014 and, when the server accepts it,
 * writes the address into the local air conditioner record; going back returns the slash-joined
 * ids and names with result 100001 once tag_back allows it.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSettingsPopDialog extends BaseActivity{
	private static final int DATE_DIALOG_ID = 11;
	private static final int SHOW_DATAPICK = 0;
	private String RecID;

	/**
	 * Registration code of the air conditioner being edited, taken from the "aircondid" extra; it
	 * is sent as "aircondregcode" on save and passed to setACaddr on success.
	 */
	String strAircondID = "";
	private CairconApplication m_application;
	private Spinner spi_country = null;
	private Spinner spi_province = null;
	private Spinner spi_city = null;
	private Spinner spi_area =  null;
	private ArrayAdapter<CharSequence> adapteCountry = null;
	/**
	 * dataContries holds the names shown in the country spinner and codeContries the matching ids
	 * at the same index; the other levels below use the same pairing, so both lists of a pair are
	 * always cleared and filled together.
	 */
	private List<CharSequence> dataContries = new ArrayList<CharSequence>();
	private List<CharSequence> codeContries = new ArrayList<CharSequence>();
	private ArrayAdapter<CharSequence> adapteProvince = null;
	private List<CharSequence> dataProvince = new ArrayList<CharSequence>();
	private List<CharSequence> codeProvince = new ArrayList<CharSequence>();
	private ArrayAdapter<CharSequence> adapteCity = null;
	private List<CharSequence> dataCity = new ArrayList<CharSequence>();
	private List<CharSequence> codeCity = new ArrayList<CharSequence>();
	private ArrayAdapter<CharSequence> adapteArea = null;
	private List<CharSequence> dataArea = new ArrayList<CharSequence>();
	private List<CharSequence> codeArea = new ArrayList<CharSequence>();
	private boolean  OPT_ADD = true;
	/**
	 * Id that was selected at a level just before its list was last reloaded; processData passes
	 * it to the loader so the same entry is reselected, and SpinnerListener compares new picks
	 * against it to decide whether lower levels must be dropped.
	 */
	private String m_LastCountryCode;
	private String m_LastProvinceCode;
	private String m_LastCityCode;
	private String m_LastAreaCode;
	
	TextView tv_country = null;
	TextView tv_province = null;
	TextView tv_city = null;
	TextView tv_district = null;

	TextView tv_addr_title = null;
	/**
	 * Name parts from the "addr_name" extra split on "/", set only when the id extra contains "/";
	 * showAddress displays up to the first four.
	 */
	private String[] addressParts;

	// On press of a spinner, request the entries of that level from the server
	private View.OnTouchListener TouchListener = new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press triggers a request, so one tap sends one query rather
				// than one per move or release event.
				if(event.getAction() != MotionEvent.ACTION_DOWN){
					return false;
				}
				// Returning true in each branch consumes the touch, so the spinner does not open
				// its current list; processData opens it with performClick once fresh entries
				// arrive. Countries have no parent, so they are requested with id "-1".
				if(R.id.sele_country == v.getId()){
					JSONObject paraobj = new JSONObject();
					try{
						paraobj.put("id", "-1");
					}catch(JSONException e){
						e.printStackTrace();
					}
					Session.getSession().put("cmd", "GET_CONTRY");
					getAmtUnitAddr(paraobj);
					return true;
				}
				if(R.id.sele_province == v.getId()){
					// Provinces are requested for the id at the country spinner's selected
					// position; with no selection the position is -1 and only a prompt is shown.
					int sipos = spi_country.getSelectedItemPosition();
					if( -1 != sipos){
						String ccode = codeContries.get(sipos).toString();
						JSONObject paraobj = new JSONObject();
						try{
							paraobj.put("id", ccode);
						}catch(JSONException e){
							e.printStackTrace();
						}
						Session.getSession().put("cmd", "GET_PROVINCE");
						getAmtUnitAddr(paraobj);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_country), Toast.LENGTH_LONG).show();
					}
					return true;
				}
				// Same pattern one level down: cities for the selected province here, and areas
				// for the selected city in the next branch.
				if(R.id.sele_city == v.getId()){
					int sipos = spi_province.getSelectedItemPosition();
					if( -1 != sipos){
						String provincecode = (String) codeProvince.get(sipos);
						JSONObject paraobj = new JSONObject();
						try{
							paraobj.put("id", provincecode);
						}catch(JSONException e){
							e.printStackTrace();
						}
						Session.getSession().put("cmd", "GET_CITY");
						getAmtUnitAddr(paraobj);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_province), Toast.LENGTH_LONG).show();
					}
					return true;
				}
				if(R.id.sele_area == v.getId()){
					int sipos = spi_city.getSelectedItemPosition();
					if( -1 != sipos){
						String citycode = (String) codeCity.get(sipos);
						JSONObject paraobj = new JSONObject();
						try{
							paraobj.put("id", citycode);
						}catch(JSONException e){
							e.printStackTrace();
						}
						Session.getSession().put("cmd", "GET_AREA");
						getAmtUnitAddr(paraobj);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_county), Toast.LENGTH_LONG).show();
					}
					return true;
				}
				return false;
			}
	};

	/**
	 * Each clear helper empties a level's name and id lists together to keep their indexes
	 * aligned; the caller still has to notify the adapter.
	 */
	private void clearContries(){
		dataContries.clear();
		codeContries.clear();
	}

	private void clearProvinces(){
		dataProvince.clear();
		codeProvince.clear();
	}

	private void clearCities(){
		dataCity.clear();
		codeCity.clear();
	}

	private void clearAreas(){
		dataArea.clear();
		codeArea.clear();
	}

	/**
	 * Replaces the country lists with the array's items and returns the index of the item whose
	 * "id" matches code ignoring case, or 0 when none matches or code is null. For ids a, B, c and
	 * code "b" the result is 1; with duplicate matches the last one wins. A null or empty array
	 * returns 0 and leaves the old entries in place. tag_back ends up holding the isEnd flag of
	 * the last item parsed, so a country marked as an end point allows leaving the dialog.
	 */
	private int loadContryData(JSONArray jsobjs, String code){
		int i=0;
		if( jsobjs==null || jsobjs.length()==0) {
			return i;
		}
		clearContries();
		int index=0;
		int size = jsobjs.length();
		for(; index<size; index++) {
			try {
				JSONObject item = (JSONObject)jsobjs.get(index);
				if(item.getInt("isEnd") == 1)
				{
					tag_back = true;
				}
				else
				{
					tag_back = false;
				}
                dataContries.add(item.getString("name"));
                codeContries.add(item.getString("id"));
				if( null != code && code.equalsIgnoreCase(item.getString("id"))){
					i = index;
				}
			}catch(JSONException e){
                e.printStackTrace();
            }
        }
		return i;
	}

	/**
	 * Same loading and matching as loadContryData, applied to the province lists.
	 */
	private int loadProvinceData(JSONArray jsobjs, String code){
		int i=0;
		if( jsobjs==null || jsobjs.length()==0) {
			return i;
		}
		clearProvinces();
		int index=0;
		int size = jsobjs.length();
		for(; index<size; index++) {
			try {
				JSONObject item = (JSONObject)jsobjs.get(index);
				if(item.getInt("isEnd") == 1)
				{
					tag_back = true;
				}
				else
				{
					tag_back = false;
				}
                dataProvince.add(item.getString("name"));
                codeProvince.add(item.getString("id"));
				if( null != code && code.equalsIgnoreCase(item.getString("id"))){
					i = index;
				}
			}catch(JSONException e){
                e.printStackTrace();
            }
        }
		return i;
	}

	/**
	 * Same loading and matching as loadContryData, applied to the city lists.
	 */
	private int loadCityData(JSONArray jsobjs, String code){
		int i=0;
		if( jsobjs==null || jsobjs.length()==0) {
			return i;
		}
		clearCities();
		int index=0;
		int size = jsobjs.length();
		for(; index<size; index++) {
			try {
				JSONObject item = (JSONObject)jsobjs.get(index);
				
				if(item.getInt("isEnd") == 1)
				{
					tag_back = true;
				}
				else
				{
					tag_back = false;
				}
                dataCity.add(item.getString("name"));
                codeCity.add(item.getString("id"));
				if( null != code && code.equalsIgnoreCase( item.getString("id"))){
					i = index;
				}
			}catch(JSONException e){
                e.printStackTrace();
            }
        }
		return i;
	}
	/**
	 * Same matching as the other loaders, but every parsed area sets tag_back to true because
	 * areas are the last level.
	 */
	private int loadAreaData(JSONArray jsobjs, String code){
		int i=0;
		if( jsobjs==null || jsobjs.length()==0) {
			return i;
		}
		clearAreas();
		int index=0;
		int size = jsobjs.length();
		for(; index<size; index++) {
			try {
				JSONObject item = (JSONObject)jsobjs.get(index);
				
				tag_back = true;
                dataArea.add(item.getString("name"));
                codeArea.add(item.getString("id"));
				if( null != code && code.equalsIgnoreCase(item.getString("id"))) {
					i = index;
				}
			}catch(JSONException e){
                e.printStackTrace();
            }
        }
		return i;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_setting_dialog);

		m_application = (CairconApplication)getApplication();

		spi_country = (Spinner) super.findViewById(R.id.sele_country);
		spi_province = (Spinner) super.findViewById(R.id.sele_province);
		spi_city = (Spinner) super.findViewById(R.id.sele_city);
		spi_area =  (Spinner) super.findViewById(R.id.sele_area);
		
		tv_country = (TextView)findViewById(R.id.tv_country);
		tv_province = (TextView)findViewById(R.id.tv_province);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_district = (TextView)findViewById(R.id.tv_district);
		tv_addr_title = (TextView)findViewById(R.id.tv_addr_title);
		
		// The "addr_id" and "addr_name" extras carry the current address as ids and names joined
		// by "/"; getExtras() must not be null here.
		strAddr_ID = getIntent().getExtras().getString("addr_id");
		strAddr_Name = getIntent().getExtras().getString("addr_name");
		strAircondID = getIntent().getExtras().getString("aircondid", "");

		// A preset address allows leaving at once; since only the empty string is rejected, a
		// missing extra that reads as null also passes this test.
		if(!"".equals(strAddr_ID) && !"".equals(strAddr_Name))
		{
			tag_back = true;
		}

		String strTitle  = getIntent().getExtras().getString("title");
		tv_addr_title.setText(strTitle);

		// The adapters are built over the same lists that filladdress and the loaders edit, so
		// they must exist before filladdress calls notifyDataSetChanged on them.
		adapteCountry = this.addSpinner(R.id.sele_country, R.string.name_select_country, dataContries);
		adapteProvince = this.addSpinner(R.id.sele_province, R.string.name_select_province, dataProvince);
		adapteCity = this.addSpinner(R.id.sele_city, R.string.name_select_city, dataCity);
		adapteArea = this.addSpinner(R.id.sele_area, R.string.name_select_area, dataArea);

		//对地址进行分割,如果地址ID 可分割，加载地址，否则设置为空
		if(null != strAddr_ID && strAddr_ID.contains("/")){
			//地址ID分割
			String[] ids = strAddr_ID.split("/");
			//地址名称分割
			addressParts = strAddr_Name.split("/");
			//填充地址
			this.filladdress (ids, addressParts);
		}else{
			OPT_ADD = true;
		}
		
		// Fills the text views from the preset name parts or blanks them; the spinner listener
		// overwrites them later from the selections.
		this.showAddress();
	}

	/**
	 * Each text view gets its part when addressParts is long enough and is blanked otherwise; with
	 * "A/B" only country and province are filled.
	 */
	private void showAddress()
	{
		if(addressParts != null)
		{
			if(addressParts.length > 0)
				tv_country.setText(addressParts[0]);
			else 
				tv_country.setText("");
			if(addressParts.length > 1)
				tv_province.setText(addressParts[1]);
			else tv_province.setText("");
			if(addressParts.length > 2)
				tv_city.setText(addressParts[2]);
			else tv_city.setText("");
			if(addressParts.length > 3)
				tv_district.setText(addressParts[3]);
			else tv_district.setText("");
		}else
		{
			tv_country.setText("");
			tv_province.setText("");
			tv_city.setText("");
			tv_district.setText("");
		}
	}

	//地址被皮分割后，将结果用字符串数组传进来填充
	private void filladdress(String[] codes, String[] names) 
	{
		// Blank remembered codes mean the first selection events from the seeded entries do not
		// count as a change, so they do not clear lower levels.
		m_LastCountryCode = "";
		m_LastProvinceCode = "";
		m_LastCityCode = "";
		m_LastAreaCode = "";

		try
		{
			// Each level is seeded with only its single preset entry. With fewer than four parts,
			// the index error is caught right after the last clear; for two parts the city list is
			// left empty and the area list keeps what it held.
			this.clearContries();
            codeContries.add(codes[0]);
			dataContries.add(names[0]);

			this.clearProvinces();
			codeProvince.add(codes[1]);
			dataProvince.add(names[1]);

			this.clearCities();
			codeCity.add(codes[2]);
			dataCity.add(names[2]);

			this.clearAreas();
			codeArea.add(codes[3]);
			dataArea.add(names[3]);
        }catch(Exception e){
        	e.printStackTrace();
        }

		// Position 0 selects the seeded entry, and the notify calls make the spinners show the
		// lists just edited.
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
	 * Finds the spinner, sets its prompt title, and attaches an adapter built over the given list
	 * plus the shared selection listener. It returns the adapter so callers can notify it after
	 * they edit that list.
	 */
	private ArrayAdapter<CharSequence> addSpinner(int vresid, int promptId, List<CharSequence> objects){
		Spinner spi = (Spinner) super.findViewById(vresid);
        spi.setPromptId(promptId);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spi.setAdapter(adapter);
        spi.setOnItemSelectedListener(SpinnerListener);
        return adapter;
	}

	/**
	 * Wraps the level parameter with command number 90002 and the application token, then sends it
	 * asynchronously; processData handles replies that carry this number.
	 */
	private void getAmtUnitAddr(JSONObject paraobj){
		JSONObject jsonObject= new JSONObject();
		try{
			jsonObject.put("cmd", 90002);
			jsonObject.put("token", APP.getToken());
			jsonObject.put("parameter", paraobj);
		} catch (JSONException e) {
            e.printStackTrace();
        }
		this.getAsyncData(90002, jsonObject);
	}

	/**
	 * Reads result.code from the reply. When it is 0, "content" is loaded into the level named by
	 * addrtype and the index to select is returned. Any other code shows errmsg and returns -1,
	 * and so does a reply that cannot be read. An unrecognised addrtype returns 0 without loading
	 * anything.
	 */
	private int parseAddrinfo(String addrtype, Object obj, String selcode){
		int i=0;
		JSONObject response = (JSONObject)obj;
		 try {
	        JSONObject result = (JSONObject)response.get("result");
	        if( 0 == result.getInt("code")){
	        	JSONArray jsobjs = (JSONArray)response.get("content");
	        	if(addrtype.equalsIgnoreCase("country")){
		        	i =  loadContryData(jsobjs, selcode);
	        	}
	        	else  if(addrtype.equalsIgnoreCase("province")){
		         	i = loadProvinceData(jsobjs, selcode);
		        } else if(addrtype.equalsIgnoreCase("city")){
		        	i = loadCityData(jsobjs, selcode);
		        } else if(addrtype.equalsIgnoreCase("area")){
		        	i =  loadAreaData(jsobjs, selcode);
		        }
	        }else {
	        	Toast.makeText(getApplicationContext(), result.getString("errmsg"), Toast.LENGTH_LONG).show();
	        	i = -1;
	        }
		} catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.server_return_data_error),Toast.LENGTH_LONG).show(); 
            i= -1;
        }
		return i;
	} 

	/**
	 * Runs for every spinner, including selections set from code. A country, province or city pick
	 * whose id differs from the remembered code clears every level below it; then all four text
	 * views are refreshed from the current selections.
	 */
	private AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				int ctrlid = parent.getId();
				switch(ctrlid){
				case R.id.sele_country:
				{	
					String id = (String) codeContries.get(position);
					// Nothing is cleared while no code is remembered, so the first selection after
					// a preset or a reload keeps the lower levels.
					if( m_LastCountryCode != null && m_LastCountryCode.length() > 0 && !id.equalsIgnoreCase(m_LastCountryCode)){
						clearProvinces();
						clearCities();
						clearAreas();
	
						adapteProvince.notifyDataSetChanged();
						adapteCity.notifyDataSetChanged();
						adapteArea.notifyDataSetChanged();
					}
					break;
				}
				case R.id.sele_province: 
				{
					String id = (String) codeProvince.get(position);
					if( m_LastProvinceCode != null && m_LastProvinceCode.length() > 0 && ! id.equalsIgnoreCase(m_LastProvinceCode)){
						clearCities();
						clearAreas();
	
						adapteCity.notifyDataSetChanged();
						adapteArea.notifyDataSetChanged();
	
					}
					break;
				}
				case R.id.sele_city:
				{
					String id = (String) codeCity.get(position);
					if( m_LastCityCode != null && m_LastCityCode.length() > 0 && !id.equalsIgnoreCase(m_LastCityCode)){
						clearAreas();
						adapteArea.notifyDataSetChanged();
					}
					break;
				}
				}
				
				// A position of -1 means the spinner has no selection, and its text view is then
				// left unchanged; an empty list blanks it.
				int sipos = spi_country.getSelectedItemPosition();
				if( sipos != -1){
					if( dataContries.isEmpty() ){
						tv_country.setText("");
					}else{
						tv_country.setText(dataContries.get(sipos).toString());
					}
				}
				
				sipos = spi_province.getSelectedItemPosition();
				if( sipos != -1){
					if( dataProvince.isEmpty() ){
						tv_province.setText("");
					}else{
						tv_province.setText(dataProvince.get(sipos).toString());
					}
				}
				sipos = spi_city.getSelectedItemPosition();
				if(sipos != -1){
					if(dataCity.isEmpty() ){
						tv_city.setText("");
					}else{
						tv_city.setText(dataCity.get(sipos).toString());
					}
				}
				sipos = spi_area.getSelectedItemPosition();
				if(sipos != -1){
					if(dataArea.isEmpty() ){
						tv_district.setText("");
					}else{
						tv_district.setText(dataArea.get(sipos).toString());
					}

				}
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	};

	/**
	 * Dispatches replies by command number. For 90002, the level comes from the Session "cmd" key
	 * set just before the request, so the key always names the most recent request; it is removed
	 * once the reply has been handled.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		String msg;
		if( 90002 == cmdReq){
			//选择省， 选择城市， 选择地区
			if( "GET_CONTRY".equals(Session.getSession().get("cmd"))){
				// The current selection's id is remembered before the list is replaced, so
				// parseAddrinfo can reselect it; if "c2" was selected and the new list is c1, c2,
				// c3, index 1 is selected.
				int ipos = spi_country.getSelectedItemPosition();
				if( ipos != -1){
					m_LastCountryCode = codeContries.get(ipos).toString();
				}
				ipos = parseAddrinfo("country", obj, m_LastCountryCode);
				if( ipos != -1) {
					spi_country.setSelection(ipos);
					adapteCountry.notifyDataSetChanged();	
					
					// Opens the dropdown that the touch listener held back, now showing the loaded
					// entries.
					spi_country.performClick();
					
				}
				// A new country list makes every lower level stale, so their texts and lists are
				// cleared and the adapters notified.
				tv_province.setText("");
				tv_city.setText("");
				tv_district.setText("");

				this.clearProvinces();
				this.clearCities();
				this.clearAreas();

				adapteProvince.notifyDataSetChanged();
				adapteCity.notifyDataSetChanged();
				adapteArea.notifyDataSetChanged();

			}else if("GET_PROVINCE".equals(Session.getSession().get("cmd"))){//省级代码
				int ipos = spi_province.getSelectedItemPosition();
				if( ipos != -1){
					m_LastProvinceCode = codeProvince.get(ipos).toString();
				}
				ipos = parseAddrinfo("province", obj, m_LastProvinceCode);
				if( ipos != -1) {
						spi_province.setSelection(ipos);
						adapteProvince.notifyDataSetChanged();	
						spi_province.performClick();
				}
				tv_city.setText("");
				tv_district.setText("");

				this.clearCities();
				this.clearAreas();

				adapteCity.notifyDataSetChanged();
				adapteArea.notifyDataSetChanged();

			} else if("GET_CITY".equals(Session.getSession().get("cmd"))){
				try {
					JSONObject response = (JSONObject)obj;
					JSONArray jsobjs = (JSONArray)response.get("content");
					// An empty city list is reported and the handler returns early, keeping the
					// existing cities and areas. The country and province branches make no such
					// check, and their loaders keep the old entries for an empty array.
					if( jsobjs.length() == 0){
						msg = this.getResources().getString(R.string.no_options);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						Session.getSession().remove("cmd");	
						return;
					}
		        }  catch (JSONException e)  {
		            e.printStackTrace();
		        }
				int ipos = spi_city.getSelectedItemPosition();
				if( ipos != -1){
					m_LastCityCode = codeCity.get(ipos).toString();
				}
				ipos = parseAddrinfo("city", obj, m_LastCityCode);
				if( ipos != -1) {
						spi_city.setSelection(ipos);
						adapteCity.notifyDataSetChanged();
						spi_city.performClick();
				}
				tv_district.setText("");
				
				this.clearAreas();
				adapteArea.notifyDataSetChanged();

			} else if("GET_AREA".equals(Session.getSession().get("cmd"))){
				try {
					JSONObject response = (JSONObject)obj;
					JSONArray jsobjs = (JSONArray)response.get("content");
					if( jsobjs.length() == 0){
						msg = this.getResources().getString(R.string.no_options);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						Session.getSession().remove("cmd");	
						return;
					}
		        }  catch (JSONException e)  {
		            e.printStackTrace();
		        }
				int ipos = spi_area.getSelectedItemPosition();
				if( ipos != -1){
					m_LastAreaCode = codeArea.get(ipos).toString();
				}
				ipos = parseAddrinfo("area", obj, m_LastAreaCode);
				if( ipos != -1) {
						spi_area.setSelection(ipos);
					adapteArea.notifyDataSetChanged();
					spi_area.performClick();
				}
			}
			// Removing the level marker keeps a later reply from being treated as this level.
			Session.getSession().remove("cmd");	
		}else if(110014 == cmdReq) {
			JSONObject jso = (JSONObject)obj;
			// 110014 is the reply to onUpdateClick; a null object means the server did not
			// respond.
			if(jso == null){
				msg = this.getResources().getString(R.string.server_not_response);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				return;
			} 
			  JSONObject result;
			    try {
					result = (JSONObject)jso.get("result");
					// On success the address ids and names are recomputed from the current
					// selections and written, together with the detail text, into the local air
					// conditioner record before closing. On failure the server's errmsg is shown
					// and the dialog stays open.
					if(result.getInt("code")==0){
						msg = result.getString("errmsg");
						//地址设置完成后，更新本机对应空调的地址, 更新本地地址信息
						EditText et_addr_detail =(EditText) findViewById(R.id.et_addr_detail);
						m_application.getAirconManager().setACaddr(strAircondID, this.getAddrID(),  
								this.getAddrName(), et_addr_detail.getText().toString());
						finish();
					}else{
						msg = result.getString("errmsg");
						Toast.makeText(getApplicationContext(), result.getString("errmsg"), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	
	/**
	 * Returning true consumes any touch that reaches the activity without being handled by a child
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consume all touch events
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Joins the selected names with "/" from country downward, stopping at the first level that
	 * has no selection; a selected country and province with an empty city list give
	 * "Name1/Name2".
	 */
	private String getAddrName()
	{
		String strAddrName = "";
		
		Spinner spi_contry = (Spinner) super.findViewById(R.id.sele_country);
		Spinner spi_province = (Spinner) super.findViewById(R.id.sele_province);
		Spinner spi_city = (Spinner) super.findViewById(R.id.sele_city);
		Spinner spi_area = (Spinner) super.findViewById(R.id.sele_area);
		if (spi_contry.getSelectedItemPosition() != -1) {
			strAddrName += spi_contry.getSelectedItem().toString();
			if (spi_province.getSelectedItemPosition() != -1) {
				strAddrName += "/"+spi_province.getSelectedItem().toString();
				if (spi_city.getSelectedItemPosition() != -1) {
					strAddrName += "/"+spi_city.getSelectedItem().toString();
					if (spi_area.getSelectedItemPosition() != -1) {
						strAddrName += "/"+spi_area.getSelectedItem().toString();
					}
				}
			}
		}
		return strAddrName;
	}
	
	/**
	 * Follows the same walk as getAddrName but reads ids from the code lists at the selected
	 * positions, so the names and ids match part for part.
	 */
	private String getAddrID()
	{
		String strAddrID = "";
		
		Spinner spi_contry = (Spinner) super.findViewById(R.id.sele_country);
		Spinner spi_province = (Spinner) super.findViewById(R.id.sele_province);
		Spinner spi_city = (Spinner) super.findViewById(R.id.sele_city);
		Spinner spi_area = (Spinner) super.findViewById(R.id.sele_area);
		if (spi_contry.getSelectedItemPosition() != -1) {
			strAddrID += String.valueOf(codeContries.get(spi_contry.getSelectedItemPosition()));
			if (spi_province.getSelectedItemPosition() != -1) {
				strAddrID +="/"+String.valueOf(codeProvince.get(spi_province.getSelectedItemPosition()));
				if (spi_city.getSelectedItemPosition() != -1) {
					strAddrID += "/"+ String.valueOf(codeCity.get(spi_city.getSelectedItemPosition()));
					if (spi_area.getSelectedItemPosition() != -1) {
						strAddrID += "/"+ String.valueOf(codeArea.get(spi_area.getSelectedItemPosition()));
					}
				}
			}
		}	
		return strAddrID;
	}
	
	
	//更新地址
	public void onUpdateClick(View v) 
	{
		// Sends the registration code, address names, ids and free-text detail as command 110014;
		// processData closes the dialog when the server accepts it.
		EditText et_addr_detail =(EditText) findViewById(R.id.et_addr_detail);
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("aircondregcode", strAircondID);
		mapParam.put("addr_name", getAddrName());
		mapParam.put("addr_id", getAddrID());
		mapParam.put("addr", et_addr_detail.getText().toString());
		this.getAsyncData(110014, mapParam);
		
	}

	private String strAddr_ID = "";
	private String strAddr_Name = "";
	/**
	 * Whether the dialog may be left with a result. It is set for a preset address, by the loaders
	 * from the isEnd flag, and just before an area request.
	 */
	private boolean tag_back = false;
	
	/**
	 * A first Back press (not a key repeat) is blocked with a prompt until tag_back is set.
	 * Otherwise the slash-joined ids and names are returned with result code 100001 and the
	 * activity finishes. Other keys are not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
        //如果返回键按下，同时没有重复响应  
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {    
     
        	if(!tag_back)
        	{
        		Toast.makeText(APP, this.getResources().getString(R.string.complete_the_return), Toast.LENGTH_SHORT).show();
        		// Returning true consumes Back, so the activity stays open.
        		return true;
        	}else
        	{
        		Intent intent = new Intent();   
                strAddr_ID = getAddrID();
        		strAddr_Name = getAddrName();
                intent.putExtra("addr_id", strAddr_ID);  
                intent.putExtra("addr_name", strAddr_Name);  
                setResult(100001, intent);   
                finish();
                return false;
        	}
        }  
        else
        {
        	return false;
        }
    }
	/**
	 * Same result handling as the Back key, for the return button.
	 */
	public void onReturnClick(View v) {
		if(!tag_back)
        	{
        		Toast.makeText(APP, this.getResources().getString(R.string.complete_the_return), Toast.LENGTH_SHORT).show();
        	}else
        	{
        	Intent intent = new Intent();   
        strAddr_ID = getAddrID();
        strAddr_Name = getAddrName();
        intent.putExtra("addr_id", strAddr_ID);  
        intent.putExtra("addr_name", strAddr_Name);  
        setResult(100001, intent);   
        finish();
        	}
}
	
	/**
	 * Closes without setting a result.
	 */
	public void onCancelClick(View v) {
		finish();
	}

	/**
	 * Click handler for the four text views, matched by reference. Each one requests its level
	 * from the server after checking that the levels above have entries, much like the spinner
	 * touch listener.
	 */
	public void onSettingClick(View v) 
	{
		TextView tvPressed = (TextView) v; 
		
        if(tvPressed == tv_country)
        {
        	JSONObject paraobj = new JSONObject();
			try{
				paraobj.put("id", "-1");
			}catch(JSONException e){
                e.printStackTrace();
            }
			Session.getSession().put("cmd", "GET_CONTRY");
			getAmtUnitAddr(paraobj);
        }else if(tvPressed == tv_province)
        {
        	//检查国家是否已经选择,如果已经选择国家，提取国家ID，查找省或地区
			if( codeContries.isEmpty() ){
				String msg = this.getResources().getString(R.string.select_country);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}else{
				int sipos = spi_country.getSelectedItemPosition();
				String ccode = codeContries.get(sipos).toString();
				JSONObject paraobj = new JSONObject();
				try{
					paraobj.put("id", ccode);
				}catch(JSONException e){
                    e.printStackTrace();
                }
				Session.getSession().put("cmd", "GET_PROVINCE");	
				getAmtUnitAddr(paraobj);
			}
        }else if(tvPressed == tv_city)
        {
        	//检查省级地区是否已经选择
			if( codeContries.isEmpty() ){
				String msg = this.getResources().getString(R.string.select_country);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}else if(codeProvince.isEmpty() ){
				String msg = this.getResources().getString(R.string.select_province);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}else {
				int sipos = spi_province.getSelectedItemPosition();
				if( -1 != sipos){
					String provincecode = (String) codeProvince.get(sipos);
			
					JSONObject paraobj = new JSONObject();
					try{
						paraobj.put("id", provincecode);
					}catch(JSONException e){
                        e.printStackTrace();
                    }
					Session.getSession().put("cmd", "GET_CITY");	
					getAmtUnitAddr(paraobj);
				}else {
					String msg = this.getResources().getString(R.string.select_province);
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			}
        }else if(tvPressed == tv_district)
        {
        	if( codeContries.isEmpty() ){
				String msg = this.getResources().getString(R.string.select_country);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}else if(codeProvince.isEmpty() ){
				String msg = this.getResources().getString(R.string.select_province);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}else if(codeCity.isEmpty() ){
				// With no cities, a level already marked as an end point reports that there are no
				// options; otherwise the user is asked to pick a city first.
				if(tag_back)
				{
					String msg = this.getResources().getString(R.string.no_options);
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}else
				{
					String msg = this.getResources().getString(R.string.select_city);
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
				
			}else{
				// Set before the request, so leaving becomes possible even if the area reply turns
				// out empty.
				tag_back = true;
				int sipos = spi_city.getSelectedItemPosition();
				if( -1 != sipos){
					String citycode = (String) codeCity.get(sipos);
			
					JSONObject paraobj = new JSONObject();
					try{
						paraobj.put("id", citycode);
					}catch(JSONException e){
                        e.printStackTrace();
                    }
					Session.getSession().put("cmd", "GET_AREA");
					getAmtUnitAddr(paraobj);
				}else {
					String msg = this.getResources().getString(R.string.select_county);
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			}
        }

	}
}
