/*
 * Keeps the user's air conditioner list and shared-user list in memory, and wraps each cloud call
 * as a JSON request with a numeric "cmd" sent through the shared JsonHttp. Most replies are parsed
 * into JSONObject, CloudAircon, UserProfile, GroupInfo or AlarmInfo values. Device-list replies
 * pass through getAircondlistFromString or ParseAircondInfolist, which prune, update or append
 * CloudAircon entries in aircon_list. That same list is read by the lookups, by the selection and
 * by the refresh thread. startRefresh launches RefreshAirconTask, which while logged in polls the
 * selected device, sends the 110028 request every cycle and fetches weather about every two hours,
 * posting results to the application's RefreshHandler.
 */
package com.obletia.icongo.android.model.bll;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.obletia.icongo.android.model.net.JsonHttp;
import com.obletia.icongo.android.model.util.ADinfo;
import com.obletia.icongo.android.model.util.UserProfile;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirconManager {
	/**
	 * Application singleton, used here for string resources, shared preferences, the login flag,
	 * s_Domain and RefreshHandler.
	 */
	private CairconApplication m_App = null;
	
	private int m_pageSize = 10;
	/**
	 * Page number of the last reflashAircondInfoList request, recorded before that request is
	 * sent.
	 */
	private int m_pageIndex = 1;
	/**
	 * Page total taken from the last successful list reply's pageCount; starts at 1.
	 */
	private int m_pageCount = 1;
	
	/**
	 * Live device list shared by every lookup. getAircons and getAirconInfoList hand out this same
	 * object, so callers see later merges and removals.
	 */
	private List<CloudAircon> aircon_list = new ArrayList<CloudAircon>();//空调设备列表
	
	/**
	 * Position in aircon_list chosen by setSelectedAircon; -1 means none, and then the refresh
	 * task skips status polling.
	 */
	private int index_selected = -1;
	
	/**
	 * Shared users from the last successful GetAllSlaveUser. Each success replaces it with a new
	 * list object, so references taken earlier keep the old contents.
	 */
	private List<AirconUser> user_list = new ArrayList<AirconUser>();

	private JsonHttp http;
	/**
	 * Language code captured once at construction and sent by SendVefCode and Register; a later
	 * change of the device locale is not seen by this instance.
	 */
	private String locale;
	
	/**
	 * Leaves http null. Methods that post through http need the JsonHttp-taking constructor, while
	 * GetWeather builds its own client.
	 */
	public AirconManager() {
		m_App = CairconApplication.getInstance();
		locale = Locale.getDefault().getLanguage();
	}// 建构式
	
	
	/**
	 * Every request method posts through this client, and each CloudAircon created by the parsers
	 * also receives it.
	 */
	public AirconManager(JsonHttp http) {
		m_App = CairconApplication.getInstance();
		this.http =http;
		locale = Locale.getDefault().getLanguage();
	}// 建构式
	
	/**
	 * 清除保存的数据列表
	 */
	public void ClearAllList(){
		// Empties both lists in place, so references held by callers see the clearing;
		// index_selected is left as it was.
		aircon_list.clear();
		user_list.clear();
	}
	
	
	//刷新线程，控制定时刷新是否运行	
	private boolean TaskRuning = true;
	/**
	 * Each call sets the flag and starts a new thread. Two calls without stopRefresh leave two
	 * tasks polling, both governed by the same flag.
	 */
	public void startRefresh(){
		TaskRuning = true;
		new Thread(new RefreshAirconTask()).start();//启动刷新数据线程
	}
	public void stopRefresh(){
		// The task reads the flag at the top of each loop, so it ends only after finishing its
		// current cycle, including a pending sleep of up to five seconds.
		TaskRuning = false;
	}
	
	
	public List<CloudAircon>  getAircons()
	{
		return aircon_list;	
	}
	
	
	/**
	 * Sends request 10001 for one page and merges the reply into aircon_list; a null reply returns
	 * the list unchanged.
	 */
	public List<CloudAircon> getAirconList(int pageSize,int pageNo) {
		
		JSONObject obj = new JSONObject();
	
		try {
			obj.put("cmd", 10001);
			obj.put("pageSize", pageSize);
			obj.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		
		if(strRet == null)
			return aircon_list;
			
	    return getAircondlistFromString(strRet);
	}
	
	
	/**
	 * Sends the same request as getAirconList but returns the raw reply text, which the caller can
	 * later pass to updateAirconList so the merge happens separately from the network call.
	 */
	public String autoGetAirconList(int pageSize,int pageNo) {
		
		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", 10001);
			obj.put("pageSize", pageSize);
			obj.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
			
	    return strRet;
	}
	
	/**
	 *  
	 * @param strResult
	 */
	public void updateAirconList(String strResult) {
			
	    // The returned list is dropped; the effect is the merge into aircon_list.
	    getAircondlistFromString(strResult);
	}
	
	/**
	 * Merges a 10001-style reply into aircon_list without removing devices that are missing from
	 * the reply. Only result.code 0 is applied. Any other code, a null string or unparseable text
	 * leaves the list as it was, and the list is returned either way.
	 */
	private List<CloudAircon> getAircondlistFromString(String strResult){
		
		 if(strResult != null){
			 try {			
				JSONObject jRetObj = new  JSONObject(strResult);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int cmd = jResultObj.getInt("cmd");
				int code = jResultObj.getInt("code");
				if(code==0){
					// pageCount and content are required; when one is missing, getInt or
					// getJSONArray throws and the catch leaves the list untouched, since nothing
					// has changed yet.
					m_pageCount = jRetObj.getInt("pageCount");
					JSONArray jsonAirconds = jRetObj.getJSONArray("content");
					// The size is taken once before the loop. When the list starts empty, no
					// lookups are made, so entries added earlier from this same reply are not
					// found by ID.
					int opt = aircon_list.size();
					for(int i=0;i<jsonAirconds.length();i++){
							JSONObject j_aircond = (JSONObject) jsonAirconds.opt(i);
							
							CloudAircon aircon=null;
							
							if(opt>0)
								aircon= getAirconByID(j_aircond.getString("id"));
								
							if(aircon == null)
							 {
								// A new entry gets the reply id as its registration code. Any
								// entry whose getRegCode already equals that id is removed before
								// the new one is appended.
								aircon = new CloudAircon(http);
								aircon.setRegcode(j_aircond.getString("id"));
								RemoveAircondByRegcode(aircon.getRegCode());
								aircon_list.add(aircon);
							 }
							aircon.setAirconName(j_aircond.getString("name"));
							int status = j_aircond.getInt("status");
							//airShield为1时状态显示为3
							if(j_aircond.getString("airShield").equals("1"))
							{
								aircon.setStatus(3);
							}
							else
							{
								aircon.setStatus(status);
							}
							// lock, airShield and tmLock are optional; a missing key leaves that
							// value on the entry as it was.
							if (j_aircond.has("lock")) {
								aircon.sLock(j_aircond.getInt("lock"));
							}
							if (j_aircond.has("airShield")) {
								aircon.setairShield(j_aircond.getInt("airShield"));
							}
							if (j_aircond.has("tmLock")) {
								aircon.sTmLock(j_aircond.getInt("tmLock"));
							}
							// addr and model are required. A missing one throws after this item's
							// name and status were already set.
							aircon.setAirconLoacation(j_aircond.getString("addr"));							
							aircon.setAirconModelNO(j_aircond.getString("model"));
						}							
				   }	
				
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
				}		 
		 }
		 return aircon_list;
	}
	
	
	/**
	 * Removes matching entries from aircon_list and returns false in every case, so callers ignore
	 * the result.
	 */
	private boolean RemoveAircondByRegcode(String code)
	{
		//从列表中移除指定注册码的空调
		for(int i=0; i<aircon_list.size();i++){
			if(aircon_list.get(i).getRegCode().equals(code))
				aircon_list.remove(i);
		}
		return false;
	}
	

	/**
	 * 设置当前图标列表选中的电器
	 * @param index
	 */
	public void setSelectedAircon(int index){
		// Stores the index with no range check. getSelectedAircon and the refresh task read it
		// later against whatever aircon_list holds at that time.
		index_selected = index;
	}
	/**
	 * 
	 * @return selected aircon
	 */
	public CloudAircon getSelectedAircon(){
		// Returns null when the list is empty or the index is negative; otherwise it tries to
		// fetch the entry at index_selected.
		CloudAircon air = null ;
		if(aircon_list.size() == 0)
			return null;
		
		if(index_selected >= 0 && index_selected <= aircon_list.size()  )
        {
        	try{
        		air = aircon_list.get(index_selected); 
				// A device with nonzero airShield clears the stored selectname setting, committed
				// synchronously, and is still returned; only a null preferences object turns the
				// result into null.
				if (air.getairShield() != 0) {
					SharedPreferences setsp = m_App
					.getSharedPreferences("settings",
							CairconApplication.MODE_PRIVATE);
					if (setsp != null) {
						SharedPreferences.Editor editor = setsp.edit();
						editor.putString("selectname", "");
						editor.commit();
					} else {
						air = null;
					}
				}
        	} catch (Exception ex){
				// Exceptions are swallowed; air keeps the value it had, which is null when get
				// itself failed.
				ex.getMessage();
			}
        }
		return air;
	}
	
	
	/**
	 * 获取空调数
	 * @return
	 */
	public int getAircondCount(){
		return aircon_list.size();
	}
	
	/**
	 * Bounds-checked positional access: null for an empty list or an index outside 0..size-1.
	 * Example: index 3 in a three-item list gives null.
	 */
	public CloudAircon getAircon(int index){
		if(aircon_list == null || aircon_list.size() == 0 )
			return null;
		if(index < 0 || index > aircon_list.size()-1)
			return null;
		return aircon_list.get(index);
	}
	
	/**
	 * Linear search on getID that returns the first match or null; both list parsers use it to
	 * choose between updating and appending.
	 */
	public CloudAircon getAirconByID(String ID){
		for(int i = 0; i < aircon_list.size(); i++){
			if(aircon_list.get(i).getID().equals(ID)){
				return aircon_list.get(i);
			}
		}
		return null;
	}	
	
	/**
	 * Matches on getRecordID instead of getID; returns the first match or null.
	 */
	public CloudAircon getAirconByRecordID(String RecordID){
		for(int i = 0; i < aircon_list.size(); i++){
			if(aircon_list.get(i).getRecordID().equals(RecordID)){
				return aircon_list.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Compares regcode against getID and returns the first matching position, or -1 when nothing
	 * matches or the list is empty.
	 */
	public int getAirconIndex(String  regcode){
		int index = -1;
		if(aircon_list.size()==0)
			return index;
		int nCount = aircon_list.size();
		for(int i=0;i<nCount;++i	){
			if(aircon_list.get(i).getID().equals(regcode))
				return i;
		}
		return index;
	}
	
	
	/**
	 * Same getID match as getAirconIndex, but returns the entry itself or null.
	 */
	public CloudAircon getAircon(String regcode){
		if(aircon_list.size()==0)
			return null;
		int nCount = aircon_list.size();
		for(int i=0;i<nCount;++i	){
			if(aircon_list.get(i).getID().equals(regcode))
				return aircon_list.get(i);
		}
		return null;		
	}
	
	
	/**
	 * 设置空调设备的位置
	 * @param strAircondID
	 * @param addrid 位置ID
	 * @param addrname 位置名称
	 * @param addr 位置全路径
	 * @return
	 */
	public boolean setACaddr(String strAircondID,String addrid,String addrname, String addr){
		
	    // Updates the local entry only and sends no request. Only the first entry with a matching
	    // getID changes, and false means no entry matched.
	    boolean succeed = false;
		for(int i=0;i<aircon_list.size();++i)
		{
		    if(aircon_list.get(i).getID().equals(strAircondID)){
		    	aircon_list.get(i).setAddr_id(addrid);
		    	aircon_list.get(i).setAddr_name(addrname);
		    	aircon_list.get(i).setAddr(addr);
		    	succeed=true;
		    	break;
		    }
		}
		
		return succeed;
	}	
	
	/**
	 * 主动获取空调列表信息
	 * @param pageSize
	 * @param pageNO
	 * @return
	 */
	public boolean reflashAircondInfoList(int pageSize,int pageNO){
		
		// Requests page pageNO of the full device list (cmd 12000) and syncs aircon_list to it.
		// Returns true whatever the reply, so callers read the outcome from the list.
		JSONObject obj = new JSONObject();
		
		try {			
			obj.put("cmd", 12000);
			obj.put("pageSize", pageSize);
			obj.put("pageNo", pageNO);
			// Recorded before the request goes out, so it holds the requested page even when the
			// request fails.
			m_pageIndex = pageNO;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		ParseAircondInfolist(strRet);
		return true;
	}	
	
	/**
	 * Builds one CloudAircon from a reply item, with defaults for absent keys: empty string for
	 * text fields, 0 for numbers, "-1" for eh and regionCode, and mainUser true only for the value
	 * 1. A key that is present but holds a value of the wrong type throws, and the method then
	 * returns null.
	 */
	private CloudAircon DecodeAir(JSONObject j_aircond){
		 CloudAircon aircon = null;
		 try {
		  aircon= new CloudAircon(http,j_aircond.has("id")?j_aircond.getString("id"):"",
											  j_aircond.has("regcode")?j_aircond.getString("regcode"):"",
				   							  j_aircond.has("vefcode")?j_aircond.getString("vefcode"):"",
				   							  j_aircond.has("name")?j_aircond.getString("name"):"",
				   							  j_aircond.has("model")?j_aircond.getString("model"):"",
				   							  j_aircond.has("addr")?j_aircond.getString("addr"):"",
				   							  j_aircond.has("addr_id")?j_aircond.getString("addr_id"):"",
				   							  j_aircond.has("addr_name")?j_aircond.getString("addr_name"):"",
				   							  j_aircond.has("market")?j_aircond.getString("market"):"",
				   							  j_aircond.has("networktype")?j_aircond.getInt("networktype"):0,//空调连接网络的模式
				   							  j_aircond.has("gprs_no")?j_aircond.getString("gprs_no"):"",
				   							  j_aircond.has("date")?j_aircond.getString("date"):"",
				   							  j_aircond.has("heat_cap2")?j_aircond.getString("heat_cap2"):"",
				   							  j_aircond.has("refrig_cap2")?j_aircond.getString("refrig_cap2"):"",
				   							  j_aircond.has("energy_eff2")?j_aircond.getString("energy_eff2"):"",
				   							  j_aircond.has("suser")?j_aircond.getString("suser"):"",
				   							  j_aircond.has("tel")?j_aircond.getString("tel"):"",
				   							  j_aircond.has("email")?j_aircond.getString("email"):"",
				   						      j_aircond.has("lock")?j_aircond.getInt("lock"):0,
				   						      j_aircond.has("airShield")?j_aircond.getInt("airShield"):0,
				   						      j_aircond.has("mainUser")?j_aircond.getInt("mainUser")==1:false,
				   						      j_aircond.has("tmLock")?j_aircond.getInt("tmLock"):0, //是否为分时间锁
				   						      j_aircond.has("tmLockDes")?j_aircond.getString("tmLockDes"):"", //分时间段锁字符串
				   						      j_aircond.has("eh")?j_aircond.getString("eh"):"-1",
				   						      
			   						      j_aircond.has("isFh")?j_aircond.getInt("isFh"):0,
			   						      j_aircond.has("fhTipSec")?j_aircond.getInt("fhTipSec"):0,
			   						      j_aircond.has("fhmsg")?j_aircond.getString("fhmsg"):"",
			   						      
			   						      j_aircond.has("isFd")?j_aircond.getInt("isFd"):0,
			   						      j_aircond.has("fdTipSec")?j_aircond.getInt("fdTipSec"):0,
			   						      j_aircond.has("fdmsg")?j_aircond.getString("fdmsg"):"",
			   						      
			   						      j_aircond.has("fid")?j_aircond.getString("fid"):"",
			   						      j_aircond.has("did")?j_aircond.getString("did"):"",
			   						      j_aircond.has("regionCode")?j_aircond.getString("regionCode"):"-1",
			   						      
					   			 			j_aircond.has("tempType")?j_aircond.getInt("tempType"):0
				   						      
				   							   );  
		  
		 } catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		 }
		 
		 return aircon;
	}

	/**  将服务器返回的空调列表转换为CloudAircon列表	 */
	private List<CloudAircon> GetListTmp(JSONArray jsonAirconds){
		List<CloudAircon> air_list = new ArrayList<CloudAircon>();
		for(int i=0;i<jsonAirconds.length();i++){
			JSONObject j_aircond = (JSONObject) jsonAirconds.opt(i);
			air_list.add(DecodeAir(j_aircond));			
		}
		return air_list;
	}
	/**
	 * Returns the first position in air_list whose getRegCode equals regCode, or -1.
	 */
	public int findByReg(List<CloudAircon> air_list,String regCode){
		for(int i=0;i<air_list.size();i++){
			if(air_list.get(i).getRegCode().equals(regCode)){
				return i;
			}				
		}
		return -1;
	}
	/**
	 * 清除不在新列表中的旧空调 
	 * @param new_list 新空调列表
	 */
	private void RemoveNotExit(List<CloudAircon> new_list){
		// Codes are collected first and removed in a second pass, so the scan over aircon_list
		// does not run while the list shrinks. Example: old codes A, B, C and new codes B, C, D
		// give remove_list [A] and leave B and C; D is appended later by the caller's loop.
		List<String> remove_list = new ArrayList<String>();
		// An empty reply list drops every local device.
		if(new_list.size() == 0)
		{
			aircon_list.clear();
		}
		else
		{
			int old_size = aircon_list.size();
			for(int i=0;i<old_size;i++){
				CloudAircon air=aircon_list.get(i);
				String strRegcode = air.getRegCode();
				if(findByReg(new_list,strRegcode) == -1){
					remove_list.add(strRegcode);
				}
			}
			
			for(int i=0;i<remove_list.size();i++){
				RemoveAircondByRegcode(remove_list.get(i));
			}
		}
		
	}
	/**
	 * 同步刷新的新数据到当前列表
	 * @param jsonAirconds
	 */
	private void SyncNewList(JSONArray jsonAirconds){
		// Only the regcodes of the decoded entries matter here; the temporary CloudAircon objects
		// are discarded afterwards.
		List<CloudAircon> tmp_list = GetListTmp(jsonAirconds);
		RemoveNotExit(tmp_list);
	}
	
	/**
	 * 解析空调详细列表
	 * @param strResult
	 */
	private void ParseAircondInfolist(String strResult){
		 // Handles replies to 12000 and 12004. On result.code 0 it first prunes local devices
		 // absent from the reply, then updates or appends one entry per item, so aircon_list ends
		 // up holding the reply's devices. Null text or another code leaves the list alone; a
		 // parse error midway keeps the changes already made.
		 if(strResult != null){
			 Log.i("空调详细列表",strResult);
			 try {			
				JSONObject jRetObj = new  JSONObject(strResult);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int cmd = jResultObj.getInt("cmd");
				int code = jResultObj.getInt("code");
				if(code==0){
					m_pageCount = jRetObj.getInt("pageCount");
					JSONArray jsonAirconds = jRetObj.getJSONArray("content");
					// Pruning runs before opt is read, so opt is the size after removals.
					SyncNewList(jsonAirconds);
					int opt = aircon_list.size();
					for(int i=0;i<jsonAirconds.length();i++){
							JSONObject j_aircond = (JSONObject) jsonAirconds.opt(i);
							
							CloudAircon aircon=null;
							
							if(opt>0)
								aircon= getAirconByID(j_aircond.getString("regcode"));
								
							if(aircon == null)
							{
								// A device not yet in the list is built with the same field
								// defaults as DecodeAir.
								aircon=new CloudAircon(http,j_aircond.has("id")?j_aircond.getString("id"):"",
										  j_aircond.has("regcode")?j_aircond.getString("regcode"):"",
			   							  j_aircond.has("vefcode")?j_aircond.getString("vefcode"):"",
			   							  j_aircond.has("name")?j_aircond.getString("name"):"",
			   							  j_aircond.has("model")?j_aircond.getString("model"):"",
			   							  j_aircond.has("addr")?j_aircond.getString("addr"):"",
			   							  j_aircond.has("addr_id")?j_aircond.getString("addr_id"):"",
			   							  j_aircond.has("addr_name")?j_aircond.getString("addr_name"):"",
			   							  j_aircond.has("market")?j_aircond.getString("market"):"",
			   							  j_aircond.has("networktype")?j_aircond.getInt("networktype"):0,//空调连接网络的模式
			   							  j_aircond.has("gprs_no")?j_aircond.getString("gprs_no"):"",
			   							  j_aircond.has("date")?j_aircond.getString("date"):"",
			   							  j_aircond.has("heat_cap2")?j_aircond.getString("heat_cap2"):"",
			   							  j_aircond.has("refrig_cap2")?j_aircond.getString("refrig_cap2"):"",
			   							  j_aircond.has("energy_eff2")?j_aircond.getString("energy_eff2"):"",
			   							  j_aircond.has("suser")?j_aircond.getString("suser"):"",
			   							  j_aircond.has("tel")?j_aircond.getString("tel"):"",
			   							  j_aircond.has("email")?j_aircond.getString("email"):"",
			   						      j_aircond.has("lock")?j_aircond.getInt("lock"):0,
			   						      j_aircond.has("airShield")?j_aircond.getInt("airShield"):0,
			   						      j_aircond.has("mainUser")?j_aircond.getInt("mainUser")==1:false,
			   						      j_aircond.has("tmLock")?j_aircond.getInt("tmLock"):0, // 是否为分时间锁
			   						      j_aircond.has("tmLockDes")?j_aircond.getString("tmLockDes"):"", //分时间段锁字符串
			   						      j_aircond.has("eh")?j_aircond.getString("eh"):"-1",
			   						      
		   						      j_aircond.has("isFh")?j_aircond.getInt("isFh"):0,
		   						      j_aircond.has("fhTipSec")?j_aircond.getInt("fhTipSec"):0,
		   						      j_aircond.has("fhmsg")?j_aircond.getString("fhmsg"):"",
		   						      
		   						      j_aircond.has("isFd")?j_aircond.getInt("isFd"):0,
		   						      j_aircond.has("fdTipSec")?j_aircond.getInt("fdTipSec"):0,
		   						      j_aircond.has("fdmsg")?j_aircond.getString("fdmsg"):"",
		   						      
		   						      j_aircond.has("fid")?j_aircond.getString("fid"):"",
		   						      j_aircond.has("did")?j_aircond.getString("did"):"",
		   						      j_aircond.has("regionCode")?j_aircond.getString("regionCode"):"-1",
		   						      
				   			 			j_aircond.has("tempType")?j_aircond.getInt("tempType"):0
			   						      
			   							   );  
								 // status comes from acSwitch when that key is present and not an
								 // empty string, otherwise -1; offline true overrides it with 2.
								 // Example: acSwitch "1" with offline false gives 1; acSwitch ""
								 // gives -1; offline true gives 2 whatever acSwitch says.
								 int status = j_aircond.has("acSwitch")&&!j_aircond.getString("acSwitch").equals("") ? j_aircond.getInt("acSwitch") : -1;
			   					       
			   					     boolean offline = j_aircond.has("offline") ? j_aircond.getBoolean("offline") : false;
			   					     if(offline){
			   					    	 aircon.setStatus(2);
			   					     }else{				   					    		
			   					    	 aircon.setStatus(status);
			   					     }
			   			
								
								// Any entry already holding this regcode is removed before
								// appending, which keeps one entry per code.
								RemoveAircondByRegcode(aircon.getRegCode());									
								aircon_list.add(aircon);
							 }
							else
							{
								
								// An existing device is overwritten field by field, so the same
								// CloudAircon object stays in the list and references the UI holds
								// reflect the new values.
								aircon.updateAttr(j_aircond.has("id")?j_aircond.getString("id"):"",
										  j_aircond.has("regcode")?j_aircond.getString("regcode"):"",
			   							  j_aircond.has("vefcode")?j_aircond.getString("vefcode"):"",
			   							  j_aircond.has("name")?j_aircond.getString("name"):"",
			   							  j_aircond.has("model")?j_aircond.getString("model"):"",
			   							  j_aircond.has("addr")?j_aircond.getString("addr"):"",
			   							  j_aircond.has("addr_id")?j_aircond.getString("addr_id"):"",
			   							  j_aircond.has("addr_name")?j_aircond.getString("addr_name"):"",
			   							  j_aircond.has("market")?j_aircond.getString("market"):"",
			   							  j_aircond.has("networktype")?j_aircond.getInt("networktype"):0,//空调连接网络的模式
			   							  j_aircond.has("gprs_no")?j_aircond.getString("gprs_no"):"",
			   							  j_aircond.has("date")?j_aircond.getString("date"):"",
			   							  j_aircond.has("heat_cap2")?j_aircond.getString("heat_cap2"):"",
			   							  j_aircond.has("refrig_cap2")?j_aircond.getString("refrig_cap2"):"",
			   							  j_aircond.has("energy_eff2")?j_aircond.getString("energy_eff2"):"",
			   							  j_aircond.has("suser")?j_aircond.getString("suser"):"",
			   							  j_aircond.has("tel")?j_aircond.getString("tel"):"",
			   							  j_aircond.has("email")?j_aircond.getString("email"):"",
			   						      j_aircond.has("lock")?j_aircond.getInt("lock"):0,
			   						      j_aircond.has("airShield")?j_aircond.getInt("airShield"):0,
			   						      j_aircond.has("mainUser")?j_aircond.getInt("mainUser")==1:false,
			   						      j_aircond.has("tmLock")?j_aircond.getInt("tmLock"):0, //是否为分时间锁
			   						      j_aircond.has("tmLockDes")?j_aircond.getString("tmLockDes"):"", //分时间段锁字符串
			   						      j_aircond.has("eh")?j_aircond.getString("eh"):"-1",
			   						      
		   						      j_aircond.has("isFh")?j_aircond.getInt("isFh"):0,
		   						      j_aircond.has("fhTipSec")?j_aircond.getInt("fhTipSec"):0,
		   						      j_aircond.has("fhmsg")?j_aircond.getString("fhmsg"):"",
		   						      
		   						      j_aircond.has("isFd")?j_aircond.getInt("isFd"):0,
		   						      j_aircond.has("fdTipSec")?j_aircond.getInt("fdTipSec"):0,
		   						      j_aircond.has("fdmsg")?j_aircond.getString("fdmsg"):"",
		   						      
		   						      j_aircond.has("fid")?j_aircond.getString("fid"):"",
		   						      j_aircond.has("did")?j_aircond.getString("did"):"",

		   						      j_aircond.has("regionCode")?j_aircond.getString("regionCode"):"-1",
		   						      j_aircond.has("tempType")?j_aircond.getInt("tempType"):0
			   						      
								);
								// The same status rule as for new devices is reapplied on every
								// refresh.
								int status = j_aircond.has("acSwitch")&&!j_aircond.getString("acSwitch").equals("") ? j_aircond.getInt("acSwitch") : -1;
			   						   
			   					   boolean offline = j_aircond.has("offline") ? j_aircond.getBoolean("offline") : false;
			   					   if(offline){
			   						   aircon.setStatus(2);
			   					   }else{				   					    		
			   						   aircon.setStatus(status);
			   					   }
			   			    }
																
						}							
				   }	
				
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
				}		 
		 }		
			
	}
	
	/**
	 * 获取当前空调信息列表
	 * @return
	 */
	public List<CloudAircon> getAirconInfoList(){
		// Returns the same live list as getAircons.
		return aircon_list;
	}

	/**
	 * 删除指定的空调
	 */
	public void delAirconInfo(String RecordID){
		// Local removal only, with no request. Only the first entry with the given record ID is
		// removed, and an unknown ID changes nothing.
		for(int i=0;i<aircon_list.size();++i)
		{
			if(aircon_list.get(i).getRecordID().equals(RecordID)){
				aircon_list.remove(i);
				break;
			}
		}		
	}
	
	/**
	 * 获取主用户空调设备列表
	 * @return
	 */
	public List<CloudAircon> getMainAirconInfoList(){
		// Returns a new list holding the same CloudAircon objects whose isMain is true, so changes
		// to those objects also show in aircon_list.
		List<CloudAircon> temp_list = new ArrayList<CloudAircon>();
		for(int i=0; i<aircon_list.size(); ++i)
		{
			if(aircon_list.get(i).isMain())
				temp_list.add(aircon_list.get(i));
		}
		return temp_list;
	}
	
	
	/**
	 * 搜索空调
	 * @param name
	 * @param code
	 * @param pageSize 每页记录数量
	 * @param pageNO 页号
	 * @return
	 */
	public boolean  searchAircondInfoList(String name,String code,int pageSize,int pageNO)
	{
		// Sends cmd 12004 and merges through ParseAircondInfolist, which prunes every local device
		// missing from the search reply, so a search narrows aircon_list to its hits. m_pageIndex
		// is not updated, and true is returned whatever the reply.
		JSONObject obj = new JSONObject();
		
		try {			
			obj.put("cmd", 12004);
			obj.put("name", name);
			obj.put("code", code);
			obj.put("pageSize", pageSize);
			obj.put("pageNo", pageNO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		ParseAircondInfolist(strRet);
		return true;
	}
	
	/**
	 * 校验注册码与验证码是否正确
	 * @param mapParam
	 * @return
	 */
	public JSONObject checkRegcode(Map<String, Object> mapParam)
	{
		
		// regcode and vefcode must be Strings in the map; any other type throws ClassCastException
		// out of the method, because only JSONException is caught.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12014);
			obj.put("regcode", (String) mapParam.get("regcode"));
			obj.put("vefcode", (String) mapParam.get("vefcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParsecheckRegcode(strRet);
	}
	
	/**
	 * Returns the whole reply when it parses and contains a result object; the result lookup
	 * serves only as a presence check. Null text, bad JSON or a missing result give null.
	 */
	private JSONObject ParsecheckRegcode(String strResult){
		if(strResult == null)
			 return null;
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		   JSONObject jResultObj = j_response.getJSONObject("result");
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				j_response = null;
		}
		return j_response;
	}
	
	
	/**
	 * 绑定空调
	 * @param mapParam
	 * @return
	 */
	public JSONObject bindAircondInfo(Map<String, Object> mapParam){
		
		// cmd 110015 with fields read from the map. networktype must be an Integer and the rest
		// Strings, or a ClassCastException leaves the method.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 110015);
			obj.put("regcode", (String) mapParam.get("regcode"));
			obj.put("vefcode", (String) mapParam.get("vefcode"));
			obj.put("name", (String) mapParam.get("name"));
			obj.put("addr_name", (String) mapParam.get("addr_name"));
			obj.put("addr_id", (String) mapParam.get("addr_id"));
			obj.put("addr_endid", (String) mapParam.get("addr_endid"));
			obj.put("addr", (String) mapParam.get("addr"));
			obj.put("market", (String) mapParam.get("market"));
			obj.put("networktype", (Integer) mapParam.get("networktype"));
			obj.put("gprs_no", (String) mapParam.get("gprs_no"));
			obj.put("date", (String) mapParam.get("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParsebindAircond(strRet);
		
	}
	
	/**
	 * Same rule as ParsecheckRegcode: the full reply when it parses and has a result, otherwise
	 * null.
	 */
	private JSONObject ParsebindAircond(String strResult){		
		if(strResult == null)
			 return null;
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		   JSONObject jResultObj = j_response.getJSONObject("result");
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				j_response = null;
		}
		return j_response;		
	}
	
	/**
	 * 修改空调名称位置信息
	 * @param mapParam
	 * @return
	 */
	public String eidtAircondInfo(Map<String, Object> mapParam){
		
		// Returns the raw reply text as http gives it, without updating aircon_list.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12003);
			obj.put("aircondid", (String) mapParam.get("aircondid"));
			obj.put("name", (String) mapParam.get("name"));
			obj.put("addr_name", (String) mapParam.get("addr_name"));
			obj.put("addr_id", (String) mapParam.get("addr_id"));
			obj.put("addr_endid", (String) mapParam.get("addr_endid"));
			obj.put("addr", (String) mapParam.get("addr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return strRet;
	}
	
	/**
	 * Returns true only when the reply parses and result.code is 0; a missing cmd or code also
	 * gives false.
	 */
	private boolean ParseEditAircond(String strResult){
		boolean succeed=false;
		try {
				JSONObject jRetObj = new  JSONObject(strResult);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int cmd = jResultObj.getInt("cmd");
				int code = jResultObj.getInt("code");
				if(code==0)
				  succeed = true;
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return succeed;		
	}
	
	/**
	 * 修改空调位置信息
	 * @param mapParam
	 * @return
	 */
	public JSONObject updateAircondAddr(Map<String, Object> mapParam){
		
		// cmd 110014, keyed by aircondregcode; the local entry is not changed here, setACaddr does
		// that separately.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 110014);
			obj.put("aircondregcode", (String) mapParam.get("aircondregcode"));
			obj.put("addr_name", (String) mapParam.get("addr_name"));
			obj.put("addr_id", (String) mapParam.get("addr_id"));
			obj.put("addr", (String) mapParam.get("addr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseUpdateAircondAddr(strRet);
	}
	
	/**
	 * Returns the parsed reply with no check of result; gives null for null text or bad JSON.
	 */
	private JSONObject ParseUpdateAircondAddr(String strResult){
		if(strResult == null)
			 return null;
		
		JSONObject jRetObj = null;
		try {
				jRetObj = new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jRetObj;		
	}
	
	
	/**
	 * 解绑空调
	 * @param mapParam
	 * @return
	 */
	public JSONObject unboundAircondInfo(Map<String, Object> mapParam){
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12002);
			obj.put("aircondid", (String) mapParam.get("aircondid"));
			String vefcode=(String) mapParam.get("vefcode");
			obj.put("vefcode", (String) mapParam.get("vefcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseUnboundAircond(strRet);
	}
	
	private JSONObject ParseUnboundAircond(String strResult){
		if(strResult == null)
			 return null;
		
		JSONObject jRetObj = null;
		try {
				// jRetObj is set before the result lookup, so a parseable reply without "result"
				// is still returned. Only unparseable text or a missing reply gives null.
				jRetObj = new  JSONObject(strResult);
				JSONObject jResultObj = jRetObj.getJSONObject("result");				
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jRetObj;		
	}
	
	/**
	 * 发送验证码
	 * @param mapParam
	 * @return
	 */
	public JSONObject SendVefCode(Map<String, Object> mapParam){
		
		// cmd 90100. veftype and check must be Integers in the map, and the constructor's language
		// code is sent as locale.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 90100);
			obj.put("account", (String) mapParam.get("account"));
			obj.put("veftype", (Integer) mapParam.get("veftype"));
			obj.put("model", (String) mapParam.get("model"));
			obj.put("check", (Integer) mapParam.get("check"));
			obj.put("locale", locale);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseSendVefCode(strRet);
	}
	
	/**
	 * Returns only the result sub-object, and only when it carries integer cmd and code; otherwise
	 * null.
	 */
	private JSONObject ParseSendVefCode(String strResult){
		
		JSONObject jResultObj = null;
		if(strResult==null)
			return jResultObj;
		try {
				JSONObject jRetObj = new  JSONObject(strResult);
				jResultObj = jRetObj.getJSONObject("result");
				int cmd = jResultObj.getInt("cmd");
				int code = jResultObj.getInt("code");				
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				jResultObj = null;
		}
		return jResultObj;		
	}
	
	/**
	 * 注册
	 * @param mapParam
	 * @return
	 */
	public JSONObject Register(Map<String, Object> mapParam){
		
		// cmd 100001 with the constructor's locale; every map value is cast to String.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 100001);
			obj.put("tel", (String) mapParam.get("tel"));
			obj.put("account", (String) mapParam.get("account"));
			obj.put("password", (String) mapParam.get("password"));
			obj.put("name", (String) mapParam.get("name"));
			obj.put("tel_vef_code", (String) mapParam.get("tel_vef_code"));
			obj.put("email", (String) mapParam.get("email"));
			obj.put("birthday", (String) mapParam.get("birthday"));
			obj.put("addr_name", (String) mapParam.get("addr_name"));
			obj.put("addr_id", (String) mapParam.get("addr_id"));
			obj.put("addr_endid", (String) mapParam.get("addr_endid"));
			obj.put("addr", (String) mapParam.get("addr"));
			obj.put("aircondcode", (String) mapParam.get("aircondcode"));
			obj.put("locale", locale);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseRegister(strRet);
	}
	
	private JSONObject ParseRegister(String strResult){
		
		// A null reply becomes a built result object with code 1 and the server_return_null
		// message, so callers can read code and errmsg as they would for a real failure.
		// OemRegister also lands here, so its fallback reports cmd 100001.
		if(strResult==null)
		{
			JSONObject jRetObj = new  JSONObject();
			try {
				jRetObj.put("cmd", 100001);
			    jRetObj.put("code", 1);
			    jRetObj.put("errmsg", m_App.getString(R.string.server_return_null));			
			} catch (JSONException e) {
					e.printStackTrace();
					jRetObj = null;
			}
			return jRetObj;
		}
		// Otherwise returns the result sub-object, or null when the text does not parse or lacks
		// one.
		JSONObject jRetObj = null;
		try {
				JSONObject j_result = new  JSONObject(strResult);
				jRetObj = j_result.getJSONObject("result");
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jRetObj;		
	}
	
	/**
	 * 校验账号是否存在
	 * @param mapParam
	 * @return
	 */
	public JSONObject CheckUser(Map<String, Object> mapParam){
		
		// Starts as an empty string. If building the request throws, ParseCheckSlaveUser receives
		// "" and returns null, because empty text does not parse.
		String strRet="";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12013);
			String str_user=(String) mapParam.get("tel");
			// The tel entry must be present. A value containing @ is sent as email and anything
			// else as phone; for example "a@b" goes as email and "123" as phone.
			if(str_user.contains("@")) {
			   obj.put("email", str_user);
			}
			else
			{
				obj.put("phone", str_user);
			}
				String req = obj.toString();
			    strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseCheckSlaveUser(strRet);
	}
	
	/**
	 * Returns the whole parsed reply, or null for null or unparseable text.
	 */
	private JSONObject ParseCheckSlaveUser(String strResult){
		if(strResult == null)
			 return null;
		
		JSONObject jRetObj = null;
		try {
				jRetObj = new  JSONObject(strResult);					
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jRetObj;		
	}
	
	/**
	 * 添加共享用户
	 * @param mapParam
	 * @return
	 */
	public JSONObject AddSlaveUser(Map<String, Object> mapParam){	
		
		String strRet="";
		JSONObject obj = new JSONObject();
		try {
			
			obj.put("cmd", 110021);
			obj.put("type", "1");
			
			JSONObject objUser =new JSONObject();
			objUser.put("nickname", (String) mapParam.get("nickname"));
			// The email field is filled from the map's tel entry.
			objUser.put("email", (String)mapParam.get("tel"));
			obj.put("user", objUser);
			
			// listID must be a List of Strings; each becomes {"id": value} in the aircondid array.
			List<String> listID= (ArrayList<String>) mapParam.get("listID");
			JSONArray jsonIDs = new JSONArray();
			for(int i=0;i<listID.size();++i)
			{
				JSONObject objID = new JSONObject();
				objID.put("id", listID.get(i));
				jsonIDs.put(objID);
			}
			obj.put("aircondid", jsonIDs);
			
			String req = obj.toString();
			strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseAddSlaveUser(strRet);
	}
	
	/**
	 * Returns the result sub-object, or null for null, unparseable or result-less text.
	 */
	private JSONObject ParseAddSlaveUser(String strResult){
		if(strResult == null)
			 return null;
		
		JSONObject jResultObj = null;
		try {
				JSONObject jRetObj = new  JSONObject(strResult);
				jResultObj = jRetObj.getJSONObject("result");		
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jResultObj;		
	}
	
	//获取本地存储的共享用户信息
	public List<AirconUser> GetCurrentAllSlaveUser(){
		// Returns the live user_list, which GetAllSlaveUser may later replace with a new list
		// object.
		return user_list;
	}
	
	//设置指定共享用户的选中状态
	public void setUserSelected(int location, boolean seleted)
	{
		// Sets the flag directly; an index outside user_list throws IndexOutOfBoundsException.
		user_list.get(location).m_selected=seleted;		
	}
	
	//获取所有共享用户
	public List<AirconUser> GetAllSlaveUser(){
		
		// cmd 12011; returns user_list after a successful parse, else null.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 12011);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseGetAllSlaveUser(strRet)?user_list:null;
	}
	
	/**
	 * The result object must exist, but its code is not checked. Users are built into a temporary
	 * list that is swapped in only after every item parses, so one bad item leaves the previous
	 * user_list untouched. Each item needs id, name, tel and email.
	 */
	private boolean ParseGetAllSlaveUser(String strResult){
		if(strResult == null)
			 return false;
		boolean succeed=false;
		try {		
				JSONObject jRetObj = new  JSONObject(strResult);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
					JSONArray jsonAirconds = jRetObj.getJSONArray("content");
					List<AirconUser> temp_user_list = new ArrayList<AirconUser>();
					for(int i=0;i<jsonAirconds.length();i++){
							JSONObject j_user = (JSONObject) jsonAirconds.opt(i);
							UserProfile profile = new UserProfile();
							profile.ID = j_user.getString("id");
							profile.UserName = j_user.getString("name");
							profile.MobilePhone = j_user.getString("tel");
							profile.Email = j_user.getString("email");
							AirconUser aircondUser = new AirconUser(profile);
						
							temp_user_list.add(aircondUser);
					}
					user_list=temp_user_list;
					succeed = true;
		} 
		catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return succeed;		
	}
	
	/**
	 * Removes matching users from user_list and returns false in every case.
	 */
	private boolean RemoveUserByID(String id)
	{
		//从列表中移除指定ID的共享用户
		for(int i=0; i<user_list.size();i++){
			if(user_list.get(i).getUserProfile().ID.equals(id))
				user_list.remove(i);
		}
		return false;
	}
	
	
	
	/**
	 * 删除共享用户
	 * @param mapParam
	 * @return
	 */
	public String DelSlaveUser(Map<String, Object> mapParam){
		
		String strRet="";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12007);
			
			// listData must be a List of UserProfile; each profile's ID is sent as {"id": value}.
			List<UserProfile> listData= (ArrayList<UserProfile>) mapParam.get("listData");
			JSONArray jsonUsers = new JSONArray();
			for(int i=0;i<listData.size();++i)
			{
				JSONObject objUser = new JSONObject();
				objUser.put("id", listData.get(i).ID);
				jsonUsers.put(objUser);
			}
			obj.put("user", jsonUsers);
			
		    String req = obj.toString();
			strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseDelSlaveUser(strRet);
	}
	
	/**
	 * Returns result.code as text, for example "0" for {"result":{"cmd":12007,"code":0}}. Null
	 * text, a reply under five characters or a parse failure gives an empty string.
	 */
	private String ParseDelSlaveUser(String strResult){
		if(strResult == null)
			 return "";
		if(strResult.length()<5)
		{
			return "";
		}
		int code=-1;
		String result="";
		try {
		   JSONObject jsonObj = new JSONObject(strResult);
		   JSONObject jResultObj = jsonObj.getJSONObject("result");
		   int cmd = jResultObj.getInt("cmd");
		   code = jResultObj.getInt("code");		   
		   result+=code;
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		
		return result;		
	}
	
	
	/**
	 * 获取用户所分配的空调
	 * @param userID
	 * @return
	 */
	public JSONObject GetAssignAircond(String userID){
		
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 12008);
			obj.put("suerid", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseGetAssignAircond(strRet);
	}
	
	/**
	 * Null text or a reply shorter than five characters gives null; otherwise the whole parsed
	 * reply, or null if it does not parse.
	 */
	private JSONObject ParseGetAssignAircond(String strResult){
		
		if(strResult==null||strResult.length()<5)
			return null;
		
		JSONObject j_response = null;
		try {
			   j_response = new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		
		return j_response;		
	}
	
	/**
	 * 对共享用户分配空调
	 * @param mapParam
	 * @return
	 */
	public JSONObject SetAssign(Map<String, Object> mapParam){
		
		// A null map returns null without sending anything.
		if(mapParam==null)
			return null;
		String strRet="";
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 12009);
			obj.put("userid", (String) mapParam.get("userid"));
			
			// bind must be a List of Strings; each is sent as {"id": value}.
			List<String> listbind= (ArrayList<String>) mapParam.get("bind");
			JSONArray jbind = new JSONArray();
			for(int i=0;i<listbind.size();++i)
			{
				JSONObject objID = new JSONObject();
				objID.put("id", listbind.get(i));
				jbind.put(objID);
			}
			obj.put("bind", jbind);
			
			String req = obj.toString();
		    strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ParseSetAssign(strRet);
	}
	
	/**
	 * Returns the result sub-object; null for short, null or unparseable replies.
	 */
	private JSONObject ParseSetAssign(String strResult){
		
		if(strResult==null||strResult.length()<5)
			return null;
		
		JSONObject jResultObj = null;
		try {
				JSONObject jRetObj = new JSONObject(strResult);
				jResultObj = jRetObj.getJSONObject("result");		
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jResultObj;		
	}
	
	
	/**
	 * 获取用户信息
	 * @return
	 */
	public UserProfile GetMyProfile(){
		
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 13000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseGetMyProfile(strRet);
	}
	
	/**
	 * Shared by GetMyProfile and setMyProfile. A nonzero result.code gives a profile carrying only
	 * errcode and errmsg, while code 0 fills the profile from content. Null or short text, or any
	 * missing required key, gives null.
	 */
	private UserProfile ParseGetMyProfile(String strResult){
		if(strResult==null)
			return null;
		
		if(strResult.length()<5)
		{
			return null;
		}
		UserProfile profile = null;
		int code=-1;
		try {			
			   JSONObject jRetObj = new JSONObject(strResult);
			   JSONObject jsonObj = jRetObj.getJSONObject("result");
			   code = jsonObj.getInt("code");	
			   if(code != 0){
				   profile = new UserProfile();
				   profile.errcode = code;
				   profile.errmsg = jsonObj.getString("errmsg");
			   }
			   else{
				   profile = new UserProfile();
				   JSONObject jsonContent = jRetObj.getJSONObject("content");
				   profile.errcode = 0;
				   profile.UserName = jsonContent.getString("name");
				   profile.MobilePhone = jsonContent.getString("tel");
				   profile.Password = jsonContent.getString("pwd");
				   profile.Email = jsonContent.getString("email");
				   profile.Addr_name = jsonContent.getString("addr_name");
				   profile.Addr_id = jsonContent.getString("addr_id");
				   profile.Addr = jsonContent.getString("addr");
				   profile.Birthday = jsonContent.getString("birthday");
				  
				   // isNull is true both for an absent key and for a JSON null, so either case
				   // stores an empty UserId.
				   if(!jsonContent.isNull("userid"))
					   profile.UserId = jsonContent.getString("userid");
				   else
					   profile.UserId = "";
			   }
			   
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				profile = null;
		}
		
		return profile;		
	}
	
	
	/**
	 * 修改用户信息
	 * @param profile
	 */
	public UserProfile setMyProfile(UserProfile profile)
	{
		// Sends only the name, address fields and birthday. The reply is parsed as a profile, so
		// the caller gets either the server's view after the change or an error profile.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 13004);
			obj.put("name", profile.UserName);
			obj.put("addr_name", profile.Addr_name);
			obj.put("addr_id", profile.Addr_id);
			obj.put("addr", profile.Addr);
			obj.put("birthday", profile.Birthday);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseGetMyProfile(strRet);
	}
	
	/**
	 * 设置新密码
	 * @return
	 */
	public JSONObject SetNewPwd(Map<String, Object> mapParam){
		
		// A null map returns null without a request. As with SetNewEmail and SetNewTEL, the
		// reply's result object is returned.
		if(mapParam==null)
			return null;
		String strRet="";
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 13001);
			obj.put("old_pwd", (String) mapParam.get("old_pwd"));
			obj.put("new_pwd", (String) mapParam.get("new_pwd"));
			String req = obj.toString();
		    strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ParseSetNewPwd(strRet);
	}
	
	private JSONObject ParseSetNewPwd(String strResult){
		
		if(strResult==null||strResult.length()<5)
			return null;
		
		JSONObject jResultObj = null;
		try {
				JSONObject jRetObj = new JSONObject(strResult);
				jResultObj = jRetObj.getJSONObject("result");		
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jResultObj;		
	}
	
	/**
	 * 设置新邮箱
	 * @return
	 */
	public JSONObject SetNewEmail(Map<String, Object> mapParam){
		
		if(mapParam==null)
			return null;
		String strRet="";
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 13005);
			obj.put("pwd", (String) mapParam.get("pwd"));
			obj.put("email", (String) mapParam.get("email"));
			String req = obj.toString();
		    strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ParseSetNewEmail(strRet);
	}
	
	private JSONObject ParseSetNewEmail(String strResult){
		
		if(strResult==null||strResult.length()<5)
			return null;
		
		JSONObject jResultObj = null;
		try {
				JSONObject jRetObj = new JSONObject(strResult);
				jResultObj = jRetObj.getJSONObject("result");		
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jResultObj;		
	}
	
	
	/**
	 * 设置新手机
	 * @return
	 */
	public JSONObject SetNewTEL(Map<String, Object> mapParam){
		
		if(mapParam==null)
			return null;
		String strRet="";
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 13003);
			obj.put("vefcode", (String) mapParam.get("vefcode"));
			obj.put("tel", (String) mapParam.get("tel"));
			String req = obj.toString();
		    strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ParseSetNewTEL(strRet);
	}
	
	private JSONObject ParseSetNewTEL(String strResult){
		
		if(strResult==null||strResult.length()<5)
			return null;
		
		JSONObject jResultObj = null;
		try {
				JSONObject jRetObj = new JSONObject(strResult);
				jResultObj = jRetObj.getJSONObject("result");		
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return jResultObj;		
	}

	/**
	 * Posts cmd 90280 through a fresh JsonHttp aimed at s_Domain, not through the shared client.
	 * The method is synchronized on this instance and shares that lock with CheckPublish, so the
	 * refresh thread and other callers run these two one at a time.
	 */
	public synchronized JSONObject GetWeather(){
		JsonHttp jsoHttp = new JsonHttp();
		 jsoHttp.setURL(m_App.s_Domain);		 
		 Log.d("AirconManager:GetWeather", m_App.s_Domain);
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 90280);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		 String strRet =  jsoHttp.postRequest("",req);
		return ParseGetWeather(strRet);
	}
	
	/**
	 * Returns the whole parsed reply; null for null text, text under five characters or bad JSON.
	 */
	private JSONObject ParseGetWeather(String strResult){
		if(strResult == null)
			 return null;
		if(strResult.length()<5)
		{
			return null;
		}
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return j_response;
	}
	
	
	/**
	 * 软件版本检测
	 * @return
	 */
	public JSONObject CheckUpdate(){
		// Posts to the update path with the app_code string as app_id; ParseUpdate returns the
		// whole reply under the same five-character rule.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 90200);
			String client_type = m_App.getResources().getString(R.string.app_code);
			obj.put("app_id", client_type);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("update",req);
		return ParseUpdate(strRet);
	}
	
	private JSONObject ParseUpdate(String strResult){
		if(strResult == null)
			 return null;
		if(strResult.length()<5)
		{
			return null;
		}
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return j_response;
	}
	
	
	
	/**
	 * 获取空调最近的数据
	 * @return
	 */
	public JSONObject getACRecentData(String aircondid,String reqDate,String reqCount)
	{
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 100003);
			obj.put("aircondid", aircondid);
			obj.put("reqDate", reqDate);
			// reqCount must be a decimal integer string. Otherwise a NumberFormatException leaves
			// the method, since the catch handles only JSONException.
			obj.put("reqCount", Integer.parseInt(reqCount));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseRecentData(strRet);	
	}

	/**
	 * 将新空调的状态设置到一个最近的曲线数据中
	 * @return
	 */
	public JSONObject setACStatusToRecentData(String aircondid)
	{
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 100004);
			obj.put("aircondid", aircondid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseRecentData(strRet);	
	}
	
	/**
	 * No length check here: any non-null text is parsed, and null or bad text gives null.
	 */
	private JSONObject ParseRecentData(String strResult){
		
		JSONObject j_response = null;
		try {
		   j_response = strResult==null? null: new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return j_response;
	}
	
	
	//============GetAD==============
	public JSONObject CheckAD(Object objParam){
		// cmd 50005 to the ad path, with the oem_type string as clientType and objParam placed
		// under adv unchanged.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 50005);
			String oem_type = m_App.getResources().getString(R.string.oem_type);
			obj.put("clientType",oem_type);//OEM flag
			obj.put("adv", objParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String req = obj.toString();
		String strRet = http.postRequest("ad",req);		
		return ParseAD(strRet);
	}
	
	/**
	 * Builds an ADinfo for each content item, downloads any image not yet cached, then returns the
	 * whole reply. A missing field in any item returns null and caches no images, because SyncAD
	 * runs only after the whole loop.
	 */
	private JSONObject ParseAD(String strResult){
		
		if(strResult == null)
			 return null;
		if(strResult.length()<5)
		{
			return null;
		}
		
		List<ADinfo> ad_list = new ArrayList<ADinfo>();
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		   
		   JSONArray jsonADs = j_response.getJSONArray("content");
		   
		   for(int i=0;i<jsonADs.length();i++){
				JSONObject j_ad = (JSONObject) jsonADs.opt(i);
				
				ADinfo item=new ADinfo();
				item.picurl = j_ad.getString("pic_url");
				// A pic_url with no "http" anywhere in it is treated as relative and prefixed with
				// s_Domain; for example "/img/a.png" becomes s_Domain followed by "/img/a.png".
				if(!item.picurl.contains("http"))
				{
					item.picurl = m_App.s_Domain + item.picurl;
				}
				item.clickurl = j_ad.getString("click_url");
				item.title = j_ad.getString("ad_description");
				
				ad_list.add(item);
				
		   }
		   SyncAD(ad_list);
		   
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				j_response = null;
		}
		return j_response;
	}
	
	private boolean SyncAD(List<ADinfo> ad_list){
		// Images are cached under DB_FILE/ad/ and named by the URL's last path segment, so two
		// URLs ending in the same file name share one file.
		String s = CairconApplication.DB_FILE +"/ad/";
		File destDir =new File(s);
		
	    if (!destDir.exists())
	    	destDir.mkdirs();
	    
		for(int i=0;i<ad_list.size();i++){
			
			// Example: ".../img/a.png" gives "a.png"; a URL with no slash gives lastIndexOf -1, so
			// the whole text is used.
			String filename = ad_list.get(i).picurl.substring(ad_list.get(i).picurl.lastIndexOf("/")+1);//取URL最后一个"/"之后的文件名
			File file=new File(CairconApplication.DB_FILE +"/ad/"+filename);
			// A file that already exists is never fetched again, so the cache is keyed on the name
			// alone. Download errors are printed and the loop moves on to the next image.
			if(!file.exists())
			{
				try {
					down_file(ad_list.get(i).picurl,CairconApplication.DB_FILE+"/ad/"+filename);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}					
		}
		return true;
	}
	
	/**
	 * Copies the response body to saveFullPath in 1 KB chunks on the calling thread, replacing any
	 * file already there. The identity Accept-Encoding header asks for an uncompressed body, so
	 * the saved bytes are the file as served.
	 */
	public void down_file(String url,String saveFullPath) throws IOException {
	    //下载函数
	    URL myURL = new URL(url);
	    URLConnection conn = myURL.openConnection();
	    conn.setRequestProperty("Accept-Encoding", "identity");
	    conn.connect();
	    InputStream is = conn.getInputStream();
	    if (is == null) {
	        throw new RuntimeException("stream is null");
	    }
	    //把数据存入路径+文件名
	    File file = new File(saveFullPath);
	    FileOutputStream fos = new FileOutputStream(file);
	    byte buf[] = new byte[1024];
	    int numread;
	    while ((numread = is.read(buf)) != -1) {
	        fos.write(buf, 0, numread);
	    }
	    // Close errors are logged rather than thrown, since the copy has already finished by this
	    // point.
	    try {
	    	is.close();
	    	fos.close();
	    } catch (Exception ex) {
	        Log.e("tag", "error: " + ex.getMessage(), ex);
	    }
	}
	
	
	//************* OEM ************************
	//向update接口发送空请求
	public  Object cmdnull(){		
		// Sends an empty body to the update path and parses the reply the same way CheckUpdate
		// does.
		String strRet = http.postRequest("update","");
		return ParseUpdate(strRet);
	}
	
	//注册
	public  Object OemRegister(Map<String, Object> mapParam){
		// cmd 110019 with type international and the caller's locale; the reply goes through
		// ParseRegister.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 110019);
			obj.put("type", "international");
			obj.put("password", (String) mapParam.get("password"));
			obj.put("email", (String) mapParam.get("email"));
			obj.put("locale", (String) mapParam.get("locale"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseRegister(strRet);
	}
	
	//密码找回
	public  Object OemFpw(Map<String, Object> mapParam){
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 110023);
			// The locale is fixed at en_US rather than taken from the map or the device.
			obj.put("locale", "en_US");
			obj.put("type", "international");
			obj.put("email", (String) mapParam.get("email"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseFpw(strRet);
	}
	
	/**
	 * Mirrors ParseRegister: a null reply becomes a built result with cmd 110023, code 1 and a
	 * fixed English message; otherwise the result sub-object, or null.
	 */
	private Object ParseFpw(String strRet){
		JSONObject jRetObj = null;
		if(strRet == null){
			jRetObj = new  JSONObject();
			try {
				jRetObj.put("cmd", 110023);
			    jRetObj.put("code", 1);
			    jRetObj.put("errmsg", "The server returns empty");			
			} catch (JSONException e) {
					e.printStackTrace();
					jRetObj = null;
			}
			return jRetObj;
		}else{
			try {
				jRetObj = new  JSONObject(strRet);
				jRetObj = jRetObj.getJSONObject("result");
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				jRetObj = null;
			}
		}
		return jRetObj;
	}	
	
	/**
	 * 获取发布信息
	 * @return
	 */
	public synchronized JSONObject CheckPublish(){
		
		// cmd 110028. The refresh task calls this every cycle, and it shares its lock with
		// GetWeather.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd",  110028);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseCKPublish(strRet);
	}
	
	/**
	 * Returns the whole parsed reply; null for null, short or bad text.
	 */
	private JSONObject ParseCKPublish(String strResult){
		if(strResult == null)
			 return null;
		if(strResult.length()<5)
			return null;
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return j_response;
	}
	
	
	/**
	 * 获取发布信息 , 发布后执行
	 * @return
	 */
	public JSONObject EditPublish(){
		
		// cmd 110029, with the same reply handling as CheckPublish but without the lock.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd",  110029);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = obj.toString();
		String strRet = http.postRequest("",req);
		return ParseEditPublish(strRet);
	}
	
	private JSONObject ParseEditPublish(String strResult){
		if(strResult == null)
			 return null;
		if(strResult.length()<5)
			return null;
		JSONObject j_response = null;
		try {
		   j_response = new JSONObject(strResult);
		} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
		}
		return j_response;
	}
	
	//获取授权页面信息
		public  Object getAuthPage(Map<String, Object> mapParam){
				// Both cmd and clientType come from the caller, and cmd is put as whatever object
				// the map holds; the raw reply text is returned.
				JSONObject obj = new JSONObject();
				try {			
					obj.put("cmd", mapParam.get("cmd"));
					obj.put("clientType", (String) mapParam.get("clientType"));
					} catch (JSONException e) {
					e.printStackTrace();
					}
				String req = obj.toString();
				String strResult = http.postRequest("",req);
				
				return strResult;
			}
	
	//getCueAD
	public  Object getCueAD(Object objParam){
		// Same 50005 request as CheckAD, but with the client_type string as clientType; the raw
		// reply is returned without parsing or image caching.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 50005);
			String clent_type = m_App.getResources().getString(R.string.client_type);
			obj.put("clientType",clent_type);
			obj.put("adv", objParam);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String req = obj.toString();
		String strRet = http.postRequest("ad",req);
		return strRet;
	}
	//第三方登录接口
	public  Object getOtherLogin(Object objParam){
		// objParam must be a JSONObject. It is sent as is through http.Login, and the raw reply is
		// returned.
		JSONObject obj = (JSONObject)objParam;
		String req = obj.toString();
		
		String strRet = http.Login("",req);
		return strRet;
	}
	
	//扩展模块、空调列表 请求
	public  Object getExtList(Object objParam){
		// Posts the caller's JSONObject unchanged and returns the raw reply after writing it to
		// the error log.
		JSONObject obj = (JSONObject)objParam;
		String req = obj.toString();
		
		String strRet = http.postRequest("",req);
		Log.e("Lee", "50012 -->"+strRet);
		return strRet;
	}
	
	/**
	 * 扩展模块控制 请求
	 * @param objParam
	 * @return
	 */
	public  Object getExtControl(Object objParam){
		// Same pass-through as getExtList: the caller builds the whole request, and the raw reply
		// is logged and returned.
		JSONObject obj = (JSONObject)objParam;
		String req = obj.toString();
		
		String strRet = http.postRequest("",req);
		Log.e("Lee", "50004 -->"+strRet);
		return strRet;
	}
	
	
	/**
	 * 扩展模块、修改分组信息 请求
	 * @return
	 */
	public  String editGroupInfo(Map<String, Object> mapParam){
		String strRet="";
		JSONObject obj = new JSONObject();
		try {			
			obj.put("cmd", 50014);
			obj.put("groupId", (String) mapParam.get("groupId"));
			obj.put("groupName", (String) mapParam.get("groupName"));
			// The map's aircondid entry is a List of CloudAircon, and each entry's getRecordID is
			// sent, not getID.
			List<CloudAircon> listData= (ArrayList<CloudAircon>) mapParam.get("aircondid");
			JSONArray jsonUsers = new JSONArray();
			for(int i=0;i<listData.size();++i)
			{
				JSONObject objUser = new JSONObject();
				objUser.put("id", listData.get(i).getRecordID());
				jsonUsers.put(objUser);
			}
			obj.put("aircondid", jsonUsers);
			String req = obj.toString();
			
			strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	/**
	 * 扩展模块、分组列表 请求
	 * @return
	 */
	public  List<GroupInfo> getGroupInfoList(){
		// Returns an empty list for a null reply or a nonzero result.code. The catch covers every
		// exception, so a failure partway keeps the groups already added.
		List<GroupInfo> beans=new ArrayList<GroupInfo>();
		try {	
			JSONObject obj = new JSONObject();
			obj.put("cmd", 50013);
			String req = obj.toString();
			String strRet = http.postRequest("", req);
			
			if(strRet != null){	
				JSONObject jRetObj = new  JSONObject(strRet);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int code = jResultObj.getInt("code");
				if(code==0){
					JSONArray jsonAirconds = jRetObj.getJSONArray("content");			
					for(int i=0;i<jsonAirconds.length();i++){
						JSONObject j_aircond = (JSONObject) jsonAirconds.opt(i);
						GroupInfo bean=new GroupInfo();
						bean.setGroupId(j_aircond.getString("groupId"));
						bean.setGroupName(j_aircond.getString("groupName"));
						beans.add(bean);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * 扩展模块、分组明细 拉取
	 * @return
	 */
	public  String getGroupInfo(GroupInfo groupInfo){
		// Returns the raw group detail reply; an empty string when building the request throws,
		// otherwise whatever http returns.
		String strRet="";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 50016);
			obj.put("groupId", groupInfo.getGroupId());
			String req = obj.toString();
			
			strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	/**
	 * 扩展模块、分组删除 请求
	 * @return
	 */
	public  String deleteGroupInfo(GroupInfo groupInfo){
		String strRet="";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 50015);
			obj.put("groupId", groupInfo.getGroupId());
			String req = obj.toString();
			
			strRet = http.postRequest("",req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	/**
	 * 群控
	 * @return
	 */
	public String controlGroup(Map<String, Object> mapParam) {
		// operType and operValue must be Integers and the remaining fields Strings; both the
		// request and the reply are written to the error log.
		String strRet="";
		JSONObject obj = new JSONObject();
		try {	
			obj.put("cmd", 50007);
			obj.put("groupId", (String) mapParam.get("groupId"));
			obj.put("operType", (Integer) mapParam.get("operType"));
			obj.put("operValue", (Integer) mapParam.get("operValue"));
			obj.put("kgbt", (String) mapParam.get("kgbt"));
			obj.put("wdbt", (String) mapParam.get("wdbt"));
			obj.put("msbt", (String) mapParam.get("msbt"));
			obj.put("qlbt", (String) mapParam.get("qlbt"));
			obj.put("zybfbt", (String) mapParam.get("zybfbt"));
			obj.put("sxbfbt", (String) mapParam.get("sxbfbt"));
			obj.put("fsbt", (String) mapParam.get("fsbt"));
			obj.put("wd", (String) mapParam.get("wd"));
			
			String req = obj.toString();
			Log.e("Lee", "req = "+req);
			strRet = http.postRequest("", req);
			
			Log.e("Lee", "strRet = "+strRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	/**
	 * 获取PM2.5信息
	 * @return
	 */
	public  JSONObject getPM25Info(String aircondid){
		JSONObject obj = new JSONObject();
		JSONObject jsonRet = null;
		try {	
			obj.put("cmd", 50017);
			obj.put("aircondid", aircondid);
			String req = obj.toString();
			String strRet = http.postRequest("", req);
			// A null reply gives null, and bad JSON is caught and also gives null.
			jsonRet = strRet==null? null: new JSONObject(strRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}
	
	/**
	 * 设置PM2.5信息
	 * @param mapParam
	 * @return
	 */
	public  JSONObject setPM25Info(Map<String, Object> mapParam){
		JSONObject obj = new JSONObject();
		JSONObject jsonRet = null;
		try {	
			obj.put("cmd", 50018);
			obj.put("aircondid", (String) mapParam.get("aircondid"));
			obj.put("operValue", (Integer) mapParam.get("operValue"));
			String req = obj.toString();
			String strRet = http.postRequest("", req);
			// Returns the whole parsed reply; null when parsing throws JSONException.
			jsonRet = new JSONObject(strRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}
	
	/**
	 * 人体感应、 提示信息获取
	 * @return
	 */
	public  Object getACHintInfo(Object objParam){
		// Pass-through: the caller's JSONObject is posted unchanged and the raw reply returned.
		JSONObject obj = (JSONObject)objParam;
		String req = obj.toString();
		
		String strRet = http.postRequest("",req);
		return strRet;
	}
	/**
	 * 报警信息查询
	 * @return
	 */
	public  List<AlarmInfo> getAlarmInfoList(String aircondid){
		// Follows the same pattern as getGroupInfoList: an empty list on a null reply or nonzero
		// code, and a partial list if an item fails. Each item needs tipDate, tipTime, msg, an
		// integer status and tid.
		List<AlarmInfo> beans=new ArrayList<AlarmInfo>();
		try {	
			JSONObject obj = new JSONObject();
			obj.put("cmd", 50021);
			obj.put("aircondid", aircondid);
			String req = obj.toString();
			String strRet = http.postRequest("", req);
			
			if(strRet != null){	
				JSONObject jRetObj = new  JSONObject(strRet);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int code = jResultObj.getInt("code");
				if(code==0){
					JSONArray jsonAirconds = jRetObj.getJSONArray("content");			
					for(int i=0;i<jsonAirconds.length();i++){
						JSONObject j_aircond = (JSONObject) jsonAirconds.opt(i);
						AlarmInfo bean=new AlarmInfo();
						bean.setTipDate(j_aircond.getString("tipDate"));
						bean.setTipTime(j_aircond.getString("tipTime"));
						bean.setMsg(j_aircond.getString("msg"));
						bean.setStatus(j_aircond.getInt("status"));
						bean.setTid(j_aircond.getString("tid"));
						beans.add(bean);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}
		
		//关联帐号、列表 请求
		public  Object getAssociationAccount(Object objParam){
			// Pass-through: the caller's JSONObject is posted unchanged and the raw reply
			// returned.
			JSONObject obj = (JSONObject)objParam;
			String req = obj.toString();
			
			String strRet = http.postRequest("",req);
			return strRet;
		}
		
		//邮箱验证码确认
		public  Object getEmailConfirmVerify(Object objParam){
			JSONObject obj = (JSONObject)objParam;
			String req = obj.toString();
			
			String strRet = http.postRequest("",req);
			return strRet;
		}
	
	
	/**
	 * A non-static inner task, so it reads TaskRuning, index_selected and aircon_list of the
	 * enclosing manager directly.
	 */
	class RefreshAirconTask implements Runnable{
		/*
		集中管理各类刷新所需时间间隔(秒)
		*/
		final static int RF_WEATHER_INTERVAL = 60 * 120, RF_AIRCONLIST_INTERVAL = 600 , RF_STATUS_INTERVAL = 5, RF_PUBLISH_INTERVAL = 5;
		/**
		 * run times its cycles with RF_STATUS_INTERVAL and RF_WEATHER_INTERVAL; each logged-in
		 * cycle ends in a five-second sleep.
		 */
		private int curr_aircon_id = -1, iweather_count = 0, iairconlist_count = 0, ipublish_count = 5 - 1;
        public void run() {  		
    		while (TaskRuning == true) {                	
                // While logged out, the task only sleeps one second and rechecks, so the weather
                // counter does not advance.
                if (m_App.getLogin() == false)  {
                	try {
         	           TimeUnit.SECONDS.sleep(1);            
         	         } catch (InterruptedException e) {
         	        	e.printStackTrace();
         	         	}
                	 continue;
                }
        		
              try {	
      	           //定时取天气预报
      	           iweather_count++;
      	           // The counter rises once per logged-in cycle, so weather is fetched when count
      	           // times 5 reaches 7200, which is on the 1440th cycle, roughly every two hours.
      	           // That cycle skips the device status poll.
      	           if (iweather_count * RF_STATUS_INTERVAL >= RF_WEATHER_INTERVAL) {
      	        	   {
      	        		  iweather_count = 0;
      	        	      GetWeather();
      	        	      Log.d("weather",  "refreshed");
      	        	   }
      	           }//是否为设置中选定的空调
      	           else if(aircon_list.size()>0)
      	           {
      	        	   // With no selection, only the publish check runs; then the cycle sleeps and
      	        	   // restarts.
      	        	   if(index_selected < 0)
      	        	   {
      	        		 loadDataListSysNot();
                 	     TimeUnit.SECONDS.sleep(RF_STATUS_INTERVAL);                   
        	        	   continue;
        	        	}
        	        	CloudAircon  curraircon = null;
        	        	
       	        		curr_aircon_id=index_selected;
       	        		// getAircon returns null for an index past the end, for example after the
       	        		// list shrank, and that cycle then only runs the publish check.
       	        		curraircon = getAircon(curr_aircon_id);   	        		
       	        	
                    if(curraircon==null)
                     {                   		
                		loadDataListSysNot();
             	        TimeUnit.SECONDS.sleep(RF_STATUS_INTERVAL);                   
         	        	continue;                 		
                     }
                     
                 // The status text is posted to RefreshHandler with arg2 set to the list position,
                 // so the receiver identifies the device by its position in aircon_list.
                 String jsostring = curraircon.AutoReflashStatus();
                 {
               	  Message msg = new Message();
               	  msg.what = 1;
               	  msg.arg1 = 10002;
               	  msg.arg2 = curr_aircon_id;               	  
               	  msg.obj = jsostring;
               	  m_App.RefreshHandler.sendMessage(msg);
                 }
      	           
              }
                  
	                // Every cycle that reaches this point runs the publish check before sleeping,
	                // whether it fetched weather, polled status or found the list empty.
	                loadDataListSysNot();
	                TimeUnit.SECONDS.sleep(RF_STATUS_INTERVAL);                   
	              }
	             catch (InterruptedException e) {
	                 System.err.println("RefreshAircon TASK faile" + Thread.currentThread().getId());
	             }
	        } //while(TaskRuning)
        } //run()  
        
        /**
         * Runs CheckPublish on this thread and posts its result to RefreshHandler with what and
         * arg1 set to 110028; the result is null when the request failed.
         */
        public void loadDataListSysNot() {
	           JSONObject jObj = CheckPublish();
	   	        	Message msg = new Message();
	   	        	msg.what = 110028;
	   	        	msg.arg1 = 110028;
	   	        	msg.obj = jObj;
	   	        	m_App.RefreshHandler.sendMessage(msg);
	           
	        	}
	} 
	
}
