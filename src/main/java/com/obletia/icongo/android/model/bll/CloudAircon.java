/*
 * Models one networked air conditioner. It holds the unit's registration and profile fields and
 * its last-known running state, and it drives the unit by posting JSON requests to a remote server
 * through JsonHttp. Each remote operation builds a JSON object with a numeric "cmd" and the unit's
 * id, posts it, and hands the reply text to a private parser. That parser checks result.code and
 * copies reply fields into this object. ParseStatus is the parser shared by the status refresh and
 * most control commands, and it also posts Messages to the application's RefreshHandler. The
 * sleep-mode methods depend on call order: getAllSleepModel fills m_list_sleep_mode, and the
 * parameter, modify, start and cancel methods then look modes up in that list by ID.
 */
package com.obletia.icongo.android.model.bll;

import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.obletia.icongo.android.model.net.JsonHttp;
import com.obletia.icongo.android.model.util.AirHandlingMode;
import com.obletia.icongo.android.model.util.BlowinginMode;
import com.obletia.icongo.android.model.util.DiagnosisInfo;
import com.obletia.icongo.android.model.util.NetWorkType;
import com.obletia.icongo.android.model.util.RunningMode;
import com.obletia.icongo.android.model.util.SleepCustomParam;
import com.obletia.icongo.android.model.util.SleepMode;
import com.obletia.icongo.android.model.util.SwingWindMode;
import com.obletia.icongo.android.model.util.TimingActionMode;
import com.obletia.icongo.android.model.util.TimingItem;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable per-unit state: the parsers overwrite fields in place as replies arrive, so the plain
 * getters below return whatever the latest successful reply, constructor or local setter stored.
 */
public class CloudAircon implements Cloneable {
	/**
	 * Starts as the empty string; setLock is the only request that sends this value as
	 * "aircondid", while every other request sends m_ID.
	 */
	private String m_RecordID = "";
	private String m_regCode;
	private String m_verfCode;
	/**
	 * Set from the same regcode as m_regCode in both constructors paths, updateAttr and
	 * setRegcode, and used as the "aircondid" of almost every request.
	 */
	private String m_ID;
	private String aircon_name;
	/**
	 * Null until ParseStatus reads a workMode or setAirconMode stores a mode.
	 */
	private RunningMode aircon_mode;
	private SwingWindMode m_inner_swing_wind;
	private SwingWindMode m_outer_swing_wind;
	private AirconUser m_mainuser;
	private ArrayList<AirconUser> bind_userlist;
	private String m_model;
	private String ModelNo;
	private String m_location;
	private String m_addr_id = "";
	private String m_addr_name;
	private String m_marketAdd;
	/**
	 * Left null, or left at its previous value in updateAttr, when the network type code is not 1,
	 * 2 or 3.
	 */
	private NetWorkType m_networkType;
	private String m_gprsNO;
	private String m_buyDate;
	private String m_heat_cap;
	private String m_refrig_cap;
	private String m_engEff;
	private String m_suer;
	private String m_userTelNO;
	private String m_userEmail;
	private String m_warranty;
	private int m_lock;
	private int m_airShield;
	private boolean m_isMain = false;
	private int m_selfCheck = 0;
	private String selCheckUserId = "";
	private String selCheckUserName = "";
	private String stopUserId = "";
	private String stopUserName = "";
	private int tmLock = 0;
	private String tmLockDes = "";
	/**
	 * Kept as text: status replies store "eh" with getString, and setEh sends its int argument as
	 * a string.
	 */
	private String m_eh = "-1";
	/**
	 * Set to -1 by the full constructor to mark "not yet reported"; the short constructor leaves
	 * it at the int default 0.
	 */
	private int cadapt_status;
	/**
	 * Updated only when a status reply carries cadapt equal to 1.
	 */
	private int cloudmode;
	/**
	 * 0 or 1, written by executeDiagnoses, cancelDiagnosis and the diagnosis reply parsers.
	 */
	private int diagnosis_status = 0;
	private DiagnosisInfo m_diagInfo = null;
	/**
	 * Application singleton that supplies the server domain, the RefreshHandler for status
	 * messages and string resources.
	 */
	private CairconApplication m_App;
	/**
	 * Cache of sleep modes rebuilt by ParseSleepMode; the lookup, start, cancel and modify methods
	 * search it by m_ID, so it must be loaded before they can find a mode.
	 */
	private ArrayList<SleepMode> m_list_sleep_mode = new ArrayList<SleepMode>();
	private String m_sleep_mode_id = "";
	/**
	 * Stays -1 until a status reply carries cusProfileIndex.
	 */
	private int m_sleep_mode_param_index = -1;
	private int cusSleepWorkMode = -1;
	/**
	 * 1 when sleep mode is on, 0 when off; set from status replies and from the start and cancel
	 * sleep parsers.
	 */
	private int m_sleepmode_enable;

	private BlowinginMode m_windspeed;
	private TimingActionMode m_timingmode;
	private AirHandlingMode m_handling_mode;

	private int m_outdoor_temperature;
	private String m_outdoor_humidity;
	private int m_indoor_temperature;
	private int m_status;
	private int m_temperature;
	/**
	 * Becomes true after the first fully parsed status reply; nothing in this class sets it back
	 * to false.
	 */
	private boolean m_isStatVal = false;
	private int m_autoUpdate;
	private String m_timing_time;
	public Object m_custObj;
	/**
	 * Selection flag for callers; updateAttr clears it whenever the profile is refreshed.
	 */
	public boolean m_selected = false;
	private String regionCode = "-1";
	private int tempType;
	
	private int isFh;
	private int fhTipSec;
	private String fhmsg;
	
	private int isFd;
	private int fdTipSec;
	private String fdmsg;
	
	private String fid;
	private String did;

	/**
	 * Client injected by the constructor and used for every control request; the two refresh
	 * methods build their own JsonHttp instead.
	 */
	private JsonHttp http;

	/**
	 * Leaves every profile field at its Java default (null strings, zero ints), with only the
	 * handling mode set to NONE.
	 */
	public CloudAircon(JsonHttp http) {
		m_handling_mode = AirHandlingMode.NONE;
		this.http = http;
		m_App = CairconApplication.getInstance();
	}

	/**
	 * Copies one server profile into a new instance; m_ID mirrors regcode, and m_handling_mode
	 * stays null here, unlike in the short constructor.
	 */
	public CloudAircon(JsonHttp http, String RecID, String regcode,
			String vefcode, String name, String model, String addr,
			String addr_id, String addr_name, String market, int networktype,
			String gprs_no, String date, String heat_cap, String refrig_cap,
			String energy_eff, String suser, String tel, String email, int lock,
			int airShield, boolean main, int tmLock, String tmLockDes,
			String eh, int isFh, int fhTipSec, String fhmsg, int isFd,
			int fdTipSec, String fdmsg, String fid, String did,
			String regionCode, int tempType) {
		this.http = http;
		m_RecordID = RecID;
		m_regCode = regcode;
		m_ID = regcode;
		m_verfCode = vefcode;
		aircon_name = name;
		m_model = model;
		m_location = addr;
		m_addr_id = addr_id;
		m_addr_name = addr_name;
		m_marketAdd = market;

		// Maps the numeric network type: 1 to WIFI, 2 to ETH, 3 to GPRS; any other value leaves
		// the field unset.
		switch (networktype) {
		case 1:
			m_networkType = NetWorkType.WIFI;
			break;
		case 2:
			m_networkType = NetWorkType.ETH;
			break;
		case 3:
			m_networkType = NetWorkType.GPRS;
			break;
		default:
			break;
		}

		m_gprsNO = gprs_no;
		m_buyDate = date;
		m_heat_cap = heat_cap;
		m_refrig_cap = refrig_cap;
		m_engEff = energy_eff;
		m_suer = suser;
		m_userTelNO = tel;
		m_userEmail = email;
		m_lock = lock;
		m_airShield = airShield;
		m_isMain = main;
		this.tmLock = tmLock;
		this.tmLockDes = tmLockDes;
		m_eh = eh;
		
		this.isFh = isFh;
		this.fhTipSec = fhTipSec;
		this.fhmsg = fhmsg;
		
		this.isFd = isFd;
		this.fdTipSec = fdTipSec;
		this.fdmsg = fdmsg;
		
		this.fid = fid;
		this.did = did;
		
		this.regionCode = regionCode;
		this.tempType = tempType;

		// -1 marks adaptive status and cloud mode as not yet reported until ParseStatus fills
		// them.
		cadapt_status = -1;
		cloudmode = -1;
		m_sleepmode_enable = 0;
		m_App = CairconApplication.getInstance();
	}

	/**
	 * Refreshes an existing instance with the same assignments as the full constructor, without
	 * touching running state, cadapt_status, cloudmode, sleep data or the diagnosis fields.
	 */
	public void updateAttr(String RecID, String regcode, String vefcode,
			String name, String model, String addr, String addr_id,
			String addr_name, String market, int networktype, String gprs_no,
			String date, String heat_cap, String refrig_cap,
			String energy_eff, String suser, String tel, String email,
			int lock, int airShield, boolean main, int tmLock,
			String tmLockDes, String eh, int isFh, int fhTipSec, String fhmsg,
			int isFd, int fdTipSec, String fdmsg, String fid, String did,
			String regionCode, int tempType) {
		m_RecordID = RecID;
		m_regCode = regcode;
		m_ID = regcode;
		m_verfCode = vefcode;
		aircon_name = name;
		m_model = model;
		m_location = addr;
		m_addr_id = addr_id;
		m_addr_name = addr_name;
		m_marketAdd = market;

		// An unknown code keeps the earlier value; for example, networktype 5 after an earlier 1
		// leaves the type at WIFI.
		switch (networktype) {
		case 1:
			m_networkType = NetWorkType.WIFI;
			break;
		case 2:
			m_networkType = NetWorkType.ETH;
			break;
		case 3:
			m_networkType = NetWorkType.GPRS;
			break;
		default:
			break;
		}

		m_gprsNO = gprs_no;
		m_buyDate = date;
		m_heat_cap = heat_cap;
		m_refrig_cap = refrig_cap;
		m_engEff = energy_eff;
		m_suer = suser;
		m_userTelNO = tel;
		m_userEmail = email;
		m_lock = lock;
		m_airShield = airShield;
		m_isMain = main;
		this.tmLock = tmLock;
		this.tmLockDes = tmLockDes;
		m_eh = eh;
		
		this.isFh = isFh;
		this.fhTipSec = fhTipSec;
		this.fhmsg = fhmsg;
		
		this.isFd = isFd;
		this.fdTipSec = fdTipSec;
		this.fdmsg = fdmsg;
		
		this.fid = fid;
		this.did = did;

		this.regionCode = regionCode;
		this.tempType = tempType;

		m_selected = false;
	}

	public String getRecordID() {
		return m_RecordID;
	}

	public void setRecordID(String recordID) {
		m_RecordID = recordID;
	}

	public String getEh() {
		return m_eh;
	}
	
	public int getIsFh() {
		return isFh;
	}
	
	public void setIsFh(int isFh) {
		this.isFh = isFh;
	}
	
	public int getFhTipSec() {
		return fhTipSec;
	}
	
	public void setFhTipSec(int fhTipSec) {
		this.fhTipSec = fhTipSec;
	}
	
	public String getFhmsg() {
		return fhmsg;
	}
	
	public void setFhmsg(String fhmsg) {
		this.fhmsg = fhmsg;
	}
	
	public int getIsFd() {
		return isFd;
	}
	
	public void setIsFd(int isFd) {
		this.isFd = isFd;
	}
	
	public int getFdTipSec() {
		return fdTipSec;
	}
	
	public void setFdTipSec(int fdTipSec) {
		this.fdTipSec = fdTipSec;
	}
	
	public String getFdmsg() {
		return fdmsg;
	}
	
	public void setFdmsg(String fdmsg) {
		this.fdmsg = fdmsg;
	}
	
	public String getFid() {
		return fid;
	}
	
	public void setFid(String fid) {
		this.fid = fid;
	}
	
	public String getDid() {
		return did;
	}
	
	public void setDid(String did) {
		this.did = did;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}

	public int getTmLock() {
		return tmLock;
	}

	/**
	 * Changes only the local field; no request is sent.
	 */
	public void sTmLock(int tmlock) {
		tmLock = tmlock;
	}

	public String getTmLockDes() {
		return tmLockDes;
	}

	public int getSelfCheck() {
		return m_selfCheck;
	}

	public String getModel() {
		return m_model;
	}

	public String getRegCode() {
		return m_regCode;
	}

	public String getVerfCode() {
		return m_verfCode;
	}

	public String getAddr_id() {
		return m_addr_id;
	}

	/**
	 * Local assignment only; the result is true on every call.
	 */
	public boolean setAddr_id(String addr_id) {
		m_addr_id = addr_id;
		return true;
	}

	public String getAddr_name() {
		return m_addr_name;
	}

	public boolean setAddr_name(String addr_name) {
		m_addr_name = addr_name;
		return true;
	}

	public boolean setAddr(String addr) {
		m_location = addr;
		return true;
	}

	/**
	 * Nothing in this class assigns these four fields, so their getters return null unless another
	 * caller sets them.
	 */
	private String m_addr_provence;
	private String m_addr_city;
	private String m_addr_county;
	private String m_addr_area;

	/**
	 * Returns the county field.
	 */
	public String getAddr_Country() {
		return m_addr_county;
	}

	public String getAddr_Province() {
		return m_addr_provence;
	}

	public String getMarket() {
		return m_marketAdd;
	}

	public String getHeatCap() {
		return m_heat_cap;
	}

	public String getRefrigCap() {
		return m_refrig_cap;
	}

	public String getEnergyEff() {
		return m_engEff;
	}

	public String getSuser() {
		return m_suer;
	}

	public String getTel() {
		return m_userTelNO;
	}

	public String getEmail() {
		return m_userEmail;
	}

	public String getBuyDate() {
		return m_buyDate;
	}

	public String getWarranty() {
		return m_warranty;
	}

	public int getLock() {
		return m_lock;
	}

	/**
	 * Local only; setLock is the method that sends the lock to the server.
	 */
	public void sLock(int lock) {
		m_lock = lock;
	}

	public boolean isMain() {
		return m_isMain;
	}

	public DiagnosisInfo getDiagInfo() {
		return m_diagInfo;
	}

	public void setDiagInfo(DiagnosisInfo info) {
		m_diagInfo = info;
	}

	public String getOpenDiagnosisUId() {
		return selCheckUserId;
	}

	public String getOpenDiagnosisUserName() {
		return selCheckUserName;
	}

	public String getStopDiagnosisUId() {
		return stopUserId;
	}

	public String getStopDiagnosisUserName() {
		return stopUserName;
	}

	public boolean isStatUpdate() {
		return m_isStatVal;
	}

	/**
	 * Keeps m_regCode and m_ID in step, so later requests use the new id.
	 */
	public void setRegcode(String ID) {
		m_regCode = ID;
		m_ID = ID;
	}

	public String getID() {
		return m_ID;
	}

	public void setAirconName(String name) {
		aircon_name = name;
	}

	public int getCadaptStatus() {
		return cadapt_status;
	}

	public int getCloudMode() {
		return cloudmode;
	}

	public String getAirconName() {
		return aircon_name;
	}

	public String getAirconModelNO() {
		return ModelNo;
	}

	public void setAirconModelNO(String model) {
		ModelNo = model;
	}

	public String getAirconLoacation() {
		return m_location;
	}

	public void setAirconLoacation(String location) {
		m_location = location;
	}

	public int getStatus() {
		return m_status;
	}

	/**
	 * Returns the value just stored, so callers can chain on it.
	 */
	public int setStatus(int status) {
		m_status = status;
		return m_status;
	}

	public int getairShield() {
		return m_airShield;
	}

	public void setairShield(int airShield) {
		m_airShield = airShield;
	}

	public void setSleepModeEnable(boolean open) {
		if (open)
			this.m_sleepmode_enable = 1;
		else
			this.m_sleepmode_enable = 0;
	}

	public int getSleepModeEnable() {
		return m_sleepmode_enable;
	}

	/**
	 * Parses the reply to a swing command and updates only the swing fields; the keys here are
	 * lowercase ("insideswing"), unlike the camel-case keys that ParseStatus reads.
	 */
	private boolean ParseSwingStatus(String strResult) {
		try {
			if (strResult == null)
				return false;
			// Text shorter than 5 characters counts as no reply, so "{}" returns false before any
			// JSON parsing.
			if (strResult.length() < 5)
				return false;
			JSONObject jResultObj = null;
			JSONObject jContentObj = null;
			// A reply without "result" or "code" throws JSONException, which the catch turns into
			// false.
			jResultObj = new JSONObject(strResult).getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code != 0) {

				return false;
			}

			jContentObj = new JSONObject(strResult).getJSONObject("content");

			if (jContentObj.has("insideswing")) {
				// Inner swing: 0 is fixed and 1 is swing; any other value falls back to fixed.
				int swing_wind = jContentObj.getInt("insideswing");
				switch (swing_wind) {
				case 0:
					m_inner_swing_wind = SwingWindMode.FIXED_WIND;
					break;
				case 1:
					m_inner_swing_wind = SwingWindMode.SWING_WIND;
					break;
				default:
					m_inner_swing_wind = SwingWindMode.FIXED_WIND;
				}
			}

			if (jContentObj.has("outsideswing")) {
				// Outer swing: 0 is natural, 1 is fixed and 2 is swing, which is the same
				// numbering setOuterSwingWindMode sends; unknown values fall back to natural.
				int outsideSwing = jContentObj.getInt("outsideswing");
				switch (outsideSwing) {
				case 0:
					m_outer_swing_wind = SwingWindMode.NATURAL_WIND;
					break;
				case 1:
					m_outer_swing_wind = SwingWindMode.FIXED_WIND;
					break;
				case 2:
					m_outer_swing_wind = SwingWindMode.SWING_WIND;
					break;
				default:
					m_outer_swing_wind = SwingWindMode.NATURAL_WIND;
				}
			}

			return true;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Parses the reply to a wind speed command; only the "windspeed" key is read.
	 */
	private boolean ParseWindSpeedStatus(String strResult) {
		try {
			if (strResult == null)
				return false;
			if (strResult.length() < 5)
				return false;
			JSONObject jResultObj = null;
			JSONObject jContentObj = null;
			jResultObj = new JSONObject(strResult).getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code != 0) {

				return false;
			}
			jContentObj = new JSONObject(strResult).getJSONObject("content");

			if (jContentObj.has("windspeed")) {
				int windspeed = jContentObj.getInt("windspeed");
				// Values 0 to 4 map to AUTOMATIC through ULTRAHIGH; there is no default branch, so
				// a value such as 7 leaves m_windspeed unchanged.
				switch (windspeed) {
				case 0:
					m_windspeed = BlowinginMode.AUTOMATIC;
					break;
				case 1:
					m_windspeed = BlowinginMode.LOW;
					break;
				case 2:
					m_windspeed = BlowinginMode.MIDDLE;
					break;
				case 3:
					m_windspeed = BlowinginMode.HIGH;
					break;
				case 4:
					m_windspeed = BlowinginMode.ULTRAHIGH;
					break;
				}
			}

			return true;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Fetches and applies the current status in one call: it posts the status command to the
	 * application's domain through a fresh JsonHttp, then parses the reply with ParseStatus.
	 */
	public boolean ReflashStatus() {
		String strRet = "";
		if (this.m_App == null)
			m_App = CairconApplication.getInstance();
		JsonHttp jsoHttp = new JsonHttp();
		jsoHttp.setURL(m_App.s_Domain);

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10002);
			// String concatenation sends a null m_ID as the text "null" rather than omitting the
			// key.
			obj.put("aircondid", "" + this.m_ID);

			// Timestamp in whole seconds; for example, 1234567890123 ms becomes 1234567890.
			obj.put("req_timestamp", System.currentTimeMillis() / 1000);
			String req = obj.toString();
			
			strRet = jsoHttp.postRequest("", req);
			Log.d("GET_STATUS_RET", strRet);

		} catch (JSONException e) {
			Log.d("GET_STATUS_RET", "EX=" + e.getMessage());
			e.printStackTrace();
		}
		if (strRet == null || strRet == "")
			return false;
		else
			return ParseStatus(strRet);

	}

	/**
	 * Sends the same status request as ReflashStatus but does not parse it; the caller gets the
	 * raw reply text and can apply it later through UpdateStatus.
	 */
	public String AutoReflashStatus() {
		String strRet = "";
		if (this.m_App == null)
			m_App = CairconApplication.getInstance();
		JsonHttp jsoHttp = new JsonHttp();
		jsoHttp.setURL(m_App.s_Domain);

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10002);
			obj.put("aircondid", "" + this.m_ID);

			obj.put("req_timestamp", System.currentTimeMillis() / 1000);
			String req = obj.toString();
			strRet = jsoHttp.postRequest("reflash-status", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strRet;

	}

	/**
	 * Lets a caller apply reply text fetched elsewhere, such as the text from AutoReflashStatus.
	 */
	public boolean UpdateStatus(String strResult) {
		return ParseStatus(strResult);
	}

	/**
	 * Central status parser. It returns false on null, on a non-zero code or on any JSON error,
	 * and otherwise copies every key present in "content" into fields; absent keys leave the old
	 * values in place.
	 */
	private boolean ParseStatus(String strResult) {
		try {

			if (strResult == null)
				return false;
			
			// Unlike the other parsers, there is no minimum-length check, so short text goes
			// straight to the JSON parser and fails there.
			Log.d("ParseStatus", strResult);

			JSONObject jResultObj = null;
			JSONObject jContentObj = null;
			jResultObj = new JSONObject(strResult).getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code != 0) {
				// A non-zero reply must carry errmsg, or getString throws and the catch returns
				// false.
				String err_msg = jResultObj.getString("errmsg");
				// Only errors containing "sys:-10000" are forwarded to the handler, as message 10
				// with the error text.
				if (err_msg.contains("sys:-10000")) {
					Message msg = new Message();
					msg.what = 10;
					msg.obj = jResultObj.getString("errmsg");
					this.m_App.RefreshHandler.sendMessage(msg);
				}
				return false;
			}

			jContentObj = new JSONObject(strResult).getJSONObject("content");

			if (jContentObj.has("cadapt")) {
				cadapt_status = jContentObj.getInt("cadapt");
				if (cadapt_status == 1) {
					// An empty cloudmode string becomes 0, because getInt on "" would throw and
					// abort the whole parse.
					if (jContentObj.getString("cloudmode").equals("")) {
						cloudmode = 0;
					} else {
						cloudmode = jContentObj.getInt("cloudmode");
					}

				}

			}

			if (jContentObj.has("selfCheck")) {
				m_selfCheck = jContentObj.getInt("selfCheck");
				// Each user id and name is replaced only when present in this reply, so a missing
				// key keeps the value from an earlier reply.
				if (jContentObj.has("selCheckUserId")) {
					selCheckUserId = jContentObj.getString("selCheckUserId");
				}
				if (jContentObj.has("selCheckUserName")) {
					selCheckUserName = jContentObj
							.getString("selCheckUserName");
				}
				if (jContentObj.has("stopUserId")) {
					stopUserId = jContentObj.getString("stopUserId");
				}
				if (jContentObj.has("stopUserName")) {
					stopUserName = jContentObj.getString("stopUserName");
				}
				// Message 2 is sent with arg1 1 and this object only when self-check is 1 and a
				// stop user is recorded; self-check 0 sends message 2 with arg1 0 and no object;
				// self-check 1 with no stop user sends nothing.
				if (m_selfCheck == 1 && stopUserId != null
						&& stopUserId.length() > 0) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = m_selfCheck;
					msg.obj = this;
					this.m_App.RefreshHandler.sendMessage(msg);

					String message = String
							.format("请求停止云诊断, 启动用户:%s, 请求停止用户:%s",
									selCheckUserId, stopUserId);
					Log.i("CloudAircon", message);
				}

				else if (m_selfCheck == 0) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = 0;
					this.m_App.RefreshHandler.sendMessage(msg);
				}

			}

			if (jContentObj.has("sleepmode")) {
				this.m_sleepmode_enable = jContentObj.getInt("sleepmode");
				Log.d("SleepTest", "sleepmode =" + this.m_sleepmode_enable);
			}

			if (jContentObj.has("workMode")) {
				int workMode = jContentObj.getInt("workMode");
				// Work modes 0 to 4 map to the five RunningMode values in the same order
				// setAirconMode sends; unknown values become AUTOMATIC.
				switch (workMode) {
				case 0:
					this.aircon_mode = RunningMode.AUTOMATIC;
					break;
				case 1:
					this.aircon_mode = RunningMode.REFRIGERATION;
					break;
				case 2:
					this.aircon_mode = RunningMode.DEHUMIDIFICATION;
					break;
				case 3:
					this.aircon_mode = RunningMode.BLOWING_IN;
					break;
				case 4:
					this.aircon_mode = RunningMode.HEATING;
					break;
				default:
					this.aircon_mode = RunningMode.AUTOMATIC;
					break;
				}
			}

			if (jContentObj.has("acMode")) {
				int acMode = jContentObj.getInt("acMode");
				// acMode 0 to 3 follows the numbering setAirHandlingMode sends; unknown values
				// become CLEANSING.
				switch (acMode) {
				case 0:
					m_handling_mode = AirHandlingMode.BRUTE_FORCE_DIS;
					break;
				case 1:
					m_handling_mode = AirHandlingMode.BRUTE_FORCE;
					break;
				case 2:
					m_handling_mode = AirHandlingMode.CLEANSING;
					break;
				case 3:
					m_handling_mode = AirHandlingMode.AERATION;
					break;
				default:
					m_handling_mode = AirHandlingMode.CLEANSING;
					break;
				}
			}

			if (jContentObj.has("acTemperature")) {
				this.m_temperature = jContentObj.getInt("acTemperature");
			}
			if (jContentObj.has("acSwitch")) {
				this.m_status = jContentObj.getInt("acSwitch");
			}
			if (jContentObj.has("airSpeed")) {
				int windspeed = jContentObj.getInt("airSpeed");
				// airSpeed uses the same 0 to 4 scale as setWindSpeedMode; an unknown value leaves
				// the speed unchanged.
				switch (windspeed) {
				case 0:
					m_windspeed = BlowinginMode.AUTOMATIC;
					break;
				case 1:
					m_windspeed = BlowinginMode.LOW;
					break;
				case 2:
					m_windspeed = BlowinginMode.MIDDLE;
					break;
				case 3:
					m_windspeed = BlowinginMode.HIGH;
					break;
				case 4:
					m_windspeed = BlowinginMode.ULTRAHIGH;
					break;
				}
			}

			if (jContentObj.has("humidity")) {
				// The humidity is kept as text in the outdoor humidity field; getIndoorHumidity
				// does not read it.
				this.m_outdoor_humidity = jContentObj.getString("humidity");
			}

			if (jContentObj.has("indoorTemperature")) {
				this.m_indoor_temperature = jContentObj
						.getInt("indoorTemperature");
			}

			// Same mapping as ParseSwingStatus, but read from the camel-case key.
			if (jContentObj.has("insideSwing")) {
				int swing_wind = jContentObj.getInt("insideSwing");
				switch (swing_wind) {
				case 0:
					m_inner_swing_wind = SwingWindMode.FIXED_WIND;
					break;
				case 1:
					m_inner_swing_wind = SwingWindMode.SWING_WIND;
					break;
				default:
					m_inner_swing_wind = SwingWindMode.FIXED_WIND;
				}
			}

			if (jContentObj.has("outdoorTemperature")) {
				this.m_outdoor_temperature = jContentObj
						.getInt("outdoorTemperature");
			}

			if (jContentObj.has("outsideSwing")) {
				int outsideSwing = jContentObj.getInt("outsideSwing");
				switch (outsideSwing) {
				case 0:
					m_outer_swing_wind = SwingWindMode.NATURAL_WIND;
					break;
				case 1:
					m_outer_swing_wind = SwingWindMode.FIXED_WIND;
					break;
				case 2:
					m_outer_swing_wind = SwingWindMode.SWING_WIND;
					break;
				default:
					m_outer_swing_wind = SwingWindMode.NATURAL_WIND;
				}
			}

			// The lock, air-shield and timed-lock values arrive here as well as through their
			// dedicated lock commands.
			if (jContentObj.has("lock")) {
				m_lock = jContentObj.getInt("lock");
			}

			if (jContentObj.has("airShield")) {
				m_airShield = jContentObj.getInt("airShield");
			}

			if (jContentObj.has("tmLock")) {
				tmLock = jContentObj.getInt("tmLock");
			}

			if (jContentObj.has("tmLockDes")) {
				tmLockDes = jContentObj.getString("tmLockDes");
			}

			// Sleep selection reported by the unit; these values are independent of the cached
			// m_list_sleep_mode.
			if (jContentObj.has("cusSleepId")) {
				m_sleep_mode_id = jContentObj.getString("cusSleepId");
			}

			if (jContentObj.has("cusProfileIndex")) {
				m_sleep_mode_param_index = jContentObj
						.getInt("cusProfileIndex");
			}

			if (jContentObj.has("cusSleepWorkMode")) {
				cusSleepWorkMode = jContentObj.getInt("cusSleepWorkMode");
			}
			if (jContentObj.has("eh")) {
				m_eh = jContentObj.getString("eh");
			}
			if (jContentObj.has("isFh")) {
				isFh = jContentObj.getInt("isFh");
			}
			if (jContentObj.has("fhTipSec")) {
				fhTipSec = jContentObj.getInt("fhTipSec");
			}
			if (jContentObj.has("fhmsg")) {
				fhmsg = jContentObj.getString("fhmsg");
			}
			if (jContentObj.has("isFd")) {
				isFd = jContentObj.getInt("isFd");
			}
			if (jContentObj.has("fdTipSec")) {
				fdTipSec = jContentObj.getInt("fdTipSec");
			}
			if (jContentObj.has("fdmsg")) {
				fdmsg = jContentObj.getString("fdmsg");
			}
			if (jContentObj.has("fid")) {
				fid = jContentObj.getString("fid");
			}
			if (jContentObj.has("did")) {
				did = jContentObj.getString("did");
			}

			if (jContentObj.has("regionCode")) {
				regionCode = jContentObj.getString("regionCode");
			}

			if (jContentObj.has("tempType")) {
				tempType = jContentObj.getInt("tempType");
			}

			// Reached only if every present key parsed; a JSONException earlier (for example a
			// non-numeric "lock") returns false, but the fields assigned before that key keep
			// their new values.
			this.m_isStatVal = true;
			return true;

		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends the power-on command; if building the request fails, strRet stays "", ParseStatus
	 * cannot parse it and the result is false.
	 */
	public boolean turnOn() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10004);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// True means the reply had code 0 and its content was applied, so the fields reflect the
		// unit's state after the command.
		return ParseStatus(strRet);
	}

	/**
	 * Sends the power-off command and reports the ParseStatus result.
	 */
	public boolean turnOff() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10003);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ParseStatus(strRet))
			return true;
		else
			return false;
	}

	/**
	 * Returns the whole reply as a JSONObject, or null if the reply is not valid JSON; no field of
	 * this object changes.
	 */
	public JSONObject getTimingInfo() {
		JSONObject j_obj = null;
		try {
			JSONObject obj = new JSONObject();

			obj.put("cmd", 10005);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			String strRet = this.http.postRequest("", req);
			j_obj = new JSONObject(strRet);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j_obj;
	}

	/**
	 * The timing getters and the three setters after them work only on local fields; none of them
	 * sends a request.
	 */
	public TimingActionMode getTimingAction() {
		return m_timingmode;
	}

	public String getTimingtime() {
		return m_timing_time;
	}

	public boolean setTimingBoot(String time) {
		m_timingmode = TimingActionMode.A_ON;
		m_timing_time = time;

		return true;
	}

	public boolean setTimingShutoff(String time) {
		m_timingmode = TimingActionMode.A_OFF;
		m_timing_time = time;
		return true;
	}

	/**
	 * Changes only the action; m_timing_time keeps the last time set.
	 */
	public boolean setTimingNothing() {
		m_timingmode = TimingActionMode.A_DIS;
		return true;
	}

	/**
	 * Sends a timing action: A_ON is sent as 1, A_OFF as 2 and A_DIS as 3. The raw reply is
	 * returned, and m_timingmode is not updated here.
	 */
	public JSONObject SetTimingAction(TimingActionMode action, String time,
			String repeat) {

		int nAction = 3;
		switch (action) {
		case A_ON:
			nAction = 1;
			break;
		case A_OFF:
			nAction = 2;
			break;
		case A_DIS:
			nAction = 3;
			break;
		}

		JSONObject j_obj = null;
		try {
			JSONObject obj = new JSONObject();

			obj.put("cmd", 10006);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("action", nAction);
			obj.put("time", time);
			obj.put("repeat", repeat);
			String req = obj.toString();
			String strRet = this.http.postRequest("", req);
			j_obj = new JSONObject(strRet);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j_obj;
	}

	/**
	 * Stores the requested mode locally before sending, so aircon_mode changes even when the
	 * request fails, unless a successful reply overwrites it with the unit's reported workMode.
	 */
	public boolean setAirconMode(RunningMode aircon_mode) {

		int nWorkMode = 0;
		switch (aircon_mode) {
		case AUTOMATIC:
			nWorkMode = 0;
			break;
		case REFRIGERATION:
			nWorkMode = 1;
			break;
		case DEHUMIDIFICATION:
			nWorkMode = 2;
			break;
		case BLOWING_IN:
			nWorkMode = 3;
			break;
		case HEATING:
			nWorkMode = 4;
			break;
		default:
			nWorkMode = 0;
			break;

		}
		this.aircon_mode = aircon_mode;

		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10011);
			// m_ID is put directly here; with org.json, a null value removes the key instead of
			// sending "null".
			obj.put("aircondid", this.m_ID);
			obj.put("workmode", nWorkMode);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ParseStatus(strRet))
			return true;
		else
			return false;

	}

	public RunningMode getAirconMode() {
		return aircon_mode;
	}

	/**
	 * Local only; synchronized with getAcTemp on this instance. Use setAcTemp to change the unit's
	 * temperature.
	 */
	public synchronized boolean setTemperature(int value) {
		m_temperature = value;
		return true;
	}

	public synchronized int getAcTemp() {
		return m_temperature;
	}

	/**
	 * Sends a step-up command with no amount; the new set point comes back through acTemperature
	 * in the reply.
	 */
	public boolean setTEMP_UP() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10009);
			obj.put("aircondid", this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ParseStatus(strRet);

	}

	/**
	 * Step-down counterpart of setTEMP_UP.
	 */
	public boolean setTEMP_DOWN() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10010);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseStatus(strRet);
	}

	/**
	 * Sends an absolute target temperature; the unit's accepted value is read back from the reply
	 * by ParseStatus.
	 */
	public boolean setAcTemp(int temp) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10014);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("temp", temp);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseStatus(strRet);
	}

	public boolean setEh(int eh) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10015);
			obj.put("aircondid", "" + this.m_ID);
			// Sent as text to match the string form of m_eh; for example, 1 is sent as "1".
			obj.put("eh", "" + eh);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseStatus(strRet);
	}

	/**
	 * Sends the outer swing code (natural 0, fixed 1, swing 2). ParseSwingStatus then updates
	 * m_outer_swing_wind when the reply code is 0.
	 */
	public boolean setOuterSwingWindMode(SwingWindMode outer) {
		int w_mode = 0;
		switch (outer) {
		case FIXED_WIND:
			w_mode = 1;
			break;
		case SWING_WIND:
			w_mode = 2;
			break;
		case NATURAL_WIND:
			w_mode = 0;
			break;
		}

		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10013);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("outsideswing", w_mode);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (ParseSwingStatus(strRet))
			return true;
		else
			return true;
	}

	public SwingWindMode getOuterSwingWindMode() {
		return m_outer_swing_wind;
	}

	/**
	 * Takes the raw inner swing code; per ParseSwingStatus, 0 is fixed and 1 is swing.
	 */
	public boolean setInnerSwingWindMode(int inSwing) {

		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10008);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("insideswing", inSwing);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ParseSwingStatus(strRet))
			return true;
		else
			return true;

	}

	public SwingWindMode getInnerSwingWindMode() {
		return m_inner_swing_wind;
	}

	/**
	 * Sends the speed as 0 to 4; the reply is read by ParseWindSpeedStatus, which expects the
	 * lowercase "windspeed" key.
	 */
	public boolean setWindSpeedMode(BlowinginMode blowingin_mode) {
		int nSpeed = 0;
		switch (blowingin_mode) {
		case AUTOMATIC:
			nSpeed = 0;
			break;
		case LOW:
			nSpeed = 1;
			break;
		case MIDDLE:
			nSpeed = 2;
			break;
		case HIGH:
			nSpeed = 3;
			break;
		case ULTRAHIGH:
			nSpeed = 4;
			break;
		}

		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10007);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("windspeed", nSpeed);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ParseWindSpeedStatus(strRet))
			return true;
		else
			return true;
	}

	public BlowinginMode getWindSpeedMode() {
		return m_windspeed;
	}

	public boolean setAirHandlingMode(AirHandlingMode ahm) {
		// Starts at 3, so a mode with no case below, such as NONE, is sent as 3.
		int nAirMode = 3;
		switch (ahm) {
		case BRUTE_FORCE_DIS:
			nAirMode = 0;
			break;
		case BRUTE_FORCE:
			nAirMode = 1;
			break;
		case CLEANSING:
			nAirMode = 2;
			break;
		case AERATION:
			nAirMode = 3;
			break;
		}

		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 10012);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("acmode", nAirMode);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ParseStatus(strRet))
			return true;
		else
			return true;
	}

	public AirHandlingMode getAirHandlingMode() {
		return m_handling_mode;
	}

	public int getIndoorTemperature() {
		return m_indoor_temperature;
	}

	public int getOutdoorTemperature() {
		return m_outdoor_temperature;
	}

	/**
	 * Returns a fixed 0; humidity from status replies is stored in m_outdoor_humidity.
	 */
	public int getIndoorHumidity() {
		return 0;
	}

	/**
	 * Sets the local flag only; startDiagnosis is the method that contacts the server.
	 */
	public void executeDiagnoses() {
		diagnosis_status = 1;
	}

	public int getDiagnoses() {
		return diagnosis_status;
	}

	/**
	 * These three methods make no request and change no state; each returns true.
	 */
	public boolean setSelfAdaptionHeating() {
		return true;
	}

	public boolean setSelfAdaptionRefrigeration() {

		return true;
	}

	public boolean setSelfAdaptionDehumidification() {
		return true;
	}

	/**
	 * Requests the unit's sleep modes and refreshes m_list_sleep_mode from the reply.
	 */
	public JSONObject getAllSleepModel() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11000);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseSleepMode(strRet);
	}

	/**
	 * Rebuilds the sleep mode cache. A non-zero code returns the full reply with the cache
	 * untouched. A JSON error returns only the "result" object, or null if that was never read.
	 */
	private JSONObject ParseSleepMode(String strResult) {
		JSONObject jResultObj = null;
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code != 0) {

				return jRet;
			}
			// "select" sits at the top level of the reply; the mode whose id equals it is marked
			// selected, and all others are cleared.
			String select = jRet.getString("select");
			JSONArray jsonModes = jRet.getJSONArray("content");
			// The cache is cleared before the loop, so an exception part-way through leaves only
			// the modes parsed so far.
			this.m_list_sleep_mode.clear();
			for (int i = 0; i < jsonModes.length(); i++) {
				JSONObject j_mode = (JSONObject) jsonModes.opt(i);
				SleepMode s_mode = new SleepMode();
				s_mode.m_ID = j_mode.getString("id");
				s_mode.m_type = j_mode.getInt("modetype");
				s_mode.m_strName = j_mode.getString("name");
				s_mode.m_profilesUserId = j_mode.getString("profilesUserId");
				if (select.equals(s_mode.m_ID))
					s_mode.m_bSelected = true;
				else
					s_mode.m_bSelected = false;
				this.m_list_sleep_mode.add(s_mode);
			}

			return jRet;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return jResultObj;
		}
	}

	/**
	 * Sends a mode selection without a mode type and returns only the reply's "result" object; no
	 * local field changes.
	 */
	public JSONObject setSleepModel(String sleepmodeID) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11001);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("select", "" + sleepmodeID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseSleepModeSet(strRet);
	}

	/**
	 * Both code paths return the "result" object, so the caller must check its code.
	 */
	private JSONObject ParseSleepModeSet(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code != 0) {

				return jResultObj;
			}
			return jResultObj;

		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the live cached list, not a copy, so changes made by callers alter the cache that
	 * the other sleep methods read.
	 */
	public ArrayList<SleepMode> getSleepModel() {
		return this.m_list_sleep_mode;
	}

	public String getSleepModelSelected() {
		return this.m_sleep_mode_id;
	}

	public void setSleepModelSelected(String ID) {
		this.m_sleep_mode_id = ID;
	}

	public int getSleepModeParamIndex() {
		return this.m_sleep_mode_param_index;
	}

	/**
	 * Linear search that returns the first mode with a matching ID, or null.
	 */
	public SleepMode getSleepModeByID(String ID) {
		for (int i = 0; i < m_list_sleep_mode.size(); i++) {
			if (m_list_sleep_mode.get(i).m_ID.equals(ID))
				return m_list_sleep_mode.get(i);
		}
		return null;
	}

	/**
	 * Returns -1 when the mode is not cached; m_temp_type is filled by ParseSleepModeParam.
	 */
	public int getSleepModeTempTypeByID(String ID) {
		for (int i = 0; i < m_list_sleep_mode.size(); i++) {
			if (m_list_sleep_mode.get(i).m_ID.equals(ID))
				return m_list_sleep_mode.get(i).m_temp_type;
		}
		return -1;
	}

	/**
	 * Modes with type 1 go here and all other types go to getSleepModeList_Cust, so the two lists
	 * split the cache between them.
	 */
	public ArrayList<SleepMode> getSleepModeList_Default() {
		ArrayList<SleepMode> m_list_def = new ArrayList<SleepMode>();
		for (int i = 0; i < m_list_sleep_mode.size(); i++) {
			if (m_list_sleep_mode.get(i).m_type == 1)
				m_list_def.add(m_list_sleep_mode.get(i));
		}
		return m_list_def;
	}

	public ArrayList<SleepMode> getSleepModeList_Cust() {
		ArrayList<SleepMode> m_list_def = new ArrayList<SleepMode>();
		for (int i = 0; i < m_list_sleep_mode.size(); i++) {
			if (m_list_sleep_mode.get(i).m_type != 1)
				m_list_def.add(m_list_sleep_mode.get(i));
		}
		return m_list_def;
	}

	/**
	 * Removes a parameter from the cached mode only. The change reaches the server only when
	 * modifySleepModelParam later sends that mode's list.
	 */
	public void delSleepModeParam(String ID, int index) {
		for (int i = 0; i < m_list_sleep_mode.size(); i++) {
			if (this.m_list_sleep_mode.get(i).m_ID.equals(ID)) {
				this.m_list_sleep_mode.get(i).m_listParam.remove(index);
				break;
			}
		}
	}

	/**
	 * Requests one mode's parameter list; the reply is applied to the cached mode with the same
	 * ID.
	 */
	public JSONObject getSleepModelParam(String sleepModeID) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11002);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("sleepmodeid", "" + sleepModeID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("sleepmode", strRet);
		return ParseSleepModeParam(strRet);
	}

	/**
	 * Applies a mode's parameters to its cached entry. Only code 1 returns early; any other code
	 * goes on to read sleepmodeid. If that mode is not cached, the result is null, so
	 * getAllSleepModel must run first.
	 */
	private JSONObject ParseSleepModeParam(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int code = jResultObj.getInt("code");
			int cmd = jResultObj.getInt("cmd");
			if (code == 1)
				return jRet;

			SleepMode smode = null;
			String strID = jRet.getString("sleepmodeid");
			for (int i = 0; i < this.m_list_sleep_mode.size(); i++) {
				if (this.m_list_sleep_mode.get(i).m_ID.equals(strID)) {
					this.m_list_sleep_mode.get(i).m_temp_type = jRet
							.getInt("tempType");
					this.m_list_sleep_mode.get(i).m_time_type = jRet
							.getInt("timeType");
					this.m_list_sleep_mode.get(i).m_profilesUserId = jRet
							.getString("profilesUserId");
					smode = this.m_list_sleep_mode.get(i);

					Log.d("sleepmode", "strID:" + strID + "tmptype:"
							+ smode.m_temp_type);
					break;
				}
			}
			if (smode == null)
				return null;

			JSONArray jsonModes = jRet.getJSONArray("content");
			smode.m_listParam.clear();
			for (int i = 0; i < jsonModes.length(); i++) {
				JSONObject j_mode = (JSONObject) jsonModes.opt(i);
				SleepCustomParam s_param = new SleepCustomParam();
				// Relative timing: the server value goes to m_rel_time, and m_abs_time is built
				// for display from the current clock plus i minutes. For example, at 14:05 the
				// entry with i = 3 becomes 14:08; at 14:58 the sum 61 reaches 60, so the minutes
				// become 03, giving 14:03.
				if (smode.m_time_type == 0)// 相对时间
				{
					s_param.m_rel_time = j_mode.getString("time");
					Time t = new Time();
					t.setToNow();
					int nHour = t.hour;
					int nMin = t.minute;
					// Pads hours below 10; for example, 9 becomes "09".
					String tempTime = (nHour < 10 ? "0" + nHour : nHour + "")
							+ "";
					tempTime = tempTime + ":";
					if (nMin + i >= 60)
						tempTime = tempTime+ (i< 10 ? ("0" + i) : (i + ""));
					else
						tempTime = tempTime
								+ ""
								+ ((nMin + i < 10) ? ("0" + (nMin + i))
										: ((nMin + i) + ""));
					s_param.m_abs_time = tempTime;
				} else {
					s_param.m_abs_time = j_mode.getString("time");
					s_param.m_rel_time = "60";
				}
				s_param.m_cool_temp = j_mode.getString("coolTemp");
				s_param.m_heat_temp = j_mode.getString("heatTemp");
				s_param.m_windspeed = j_mode.getInt("windspeed");
				s_param.m_out_door_wind = j_mode.getInt("outswing");
				smode.m_listParam.add(s_param);

				// Set inside the loop, so the application's shared mode is updated only when the
				// reply has at least one parameter.
				this.m_App.m_mdf_sleepmode = smode;

				Log.d("sleepmode", "strID:" + strID + "tmptype:"
						+ smode.m_temp_type);
			}
			return jRet;

		} catch (JSONException e) {

			System.out.println(e.getStackTrace());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks every character with Character.isDigit. An empty string returns true because the loop
	 * never runs, "-5" returns false, and a null argument throws at str.length().
	 */
	public static boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empty input gives "25". Digit strings below 16 or above 32 also give "25". Any other input,
	 * such as "20" or "abc", gives the empty string. A digit string beyond the int range, such as
	 * "99999999999", makes parseInt throw NumberFormatException.
	 */
	private String defualtTemp(String str) {
		String temp = "";
		if (str.equals("")) {
			temp = "25";
		} else if (isNumeric(str)) {
			int ntemp = Integer.parseInt(str);
			if (ntemp < 16) {
				temp = "25";
			} else if (ntemp > 32) {
				temp = "25";
			}
		}
		return temp;
	}

	/**
	 * Sends a cached mode's parameters to the server and re-reads them. It returns null without
	 * any request when the mode is not cached, and it renames the cached mode before sending.
	 */
	public JSONObject modifySleepModelParam(List<SleepCustomParam> listData,
			String strModeID, String strName) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		SleepMode smode = null;
		try {

			for (int i = 0; i < m_list_sleep_mode.size(); i++) {
				if (m_list_sleep_mode.get(i).m_ID.equals(strModeID)) {
					smode = m_list_sleep_mode.get(i);
					break;
				}
			}
			if (smode == null)
				return null;
			smode.m_strName = strName;
			obj.put("cmd", 11005);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("sleepmodeid", "" + strModeID);
			obj.put("tempType", smode.m_temp_type);
			obj.put("timeType", smode.m_time_type);
			obj.put("profilesName", smode.m_strName);
			obj.put("profilesUserId", smode.m_profilesUserId);
			// The array is built from the cached mode's m_listParam. Relative-time modes send
			// m_rel_time and the others send m_abs_time, matching how ParseSleepModeParam filled
			// them.
			JSONArray j_arry_param = new JSONArray();
			for (int i = 0; i < smode.m_listParam.size(); i++) {
				JSONObject objParam = new JSONObject();
				if (smode.m_time_type == 0) {
					objParam.put("time", smode.m_listParam.get(i).m_rel_time);
				} else
					objParam.put("time", smode.m_listParam.get(i).m_abs_time);
				objParam.put("coolTemp", smode.m_listParam.get(i).m_cool_temp);
				objParam.put("heatTemp", smode.m_listParam.get(i).m_heat_temp);
				objParam.put("windspeed", smode.m_listParam.get(i).m_windspeed);
				objParam.put("outswing", smode.m_listParam.get(i).m_out_door_wind);
				j_arry_param.put(objParam);
			}

			obj.put("content", j_arry_param);

			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply goes through ParseSleepModeParam, which needs it to echo sleepmodeid and
		// content and then rebuilds the cached parameters.
		return ParseSleepModeParam(strRet);
	}

	/**
	 * Sends the same command number as setSleepModel but adds modetype and tempType; the mode type
	 * comes from the cache, or 1 when the mode is not cached.
	 */
	public JSONObject startSleepModel(String modeID, int tempType) {
		String strRet = "";
		SleepMode smode = null;
		for (int i = 0; i < m_list_sleep_mode.size(); i++) {
			if (m_list_sleep_mode.get(i).m_ID.equals(modeID)) {
				smode = m_list_sleep_mode.get(i);
				break;
			}
		}
		if (smode == null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("cmd", 11001);
				obj.put("aircondid", "" + this.m_ID);
				obj.put("modetype", 1);
				obj.put("select", "" + modeID);
				obj.put("tempType", tempType);
				String req = obj.toString();
				strRet = this.http.postRequest("", req);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			JSONObject obj = new JSONObject();
			try {
				obj.put("cmd", 11001);
				obj.put("aircondid", "" + this.m_ID);
				obj.put("modetype", smode.m_type);
				obj.put("select", "" + modeID);
				obj.put("tempType", tempType);
				String req = obj.toString();
				strRet = this.http.postRequest("", req);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ParseStartSleepMode(strRet);
	}

	/**
	 * "select" is read from the "result" object here, not from the top level; if it is missing,
	 * the parse throws and the method returns null.
	 */
	private JSONObject ParseStartSleepMode(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");
			String select_id = jResultObj.getString("select");
			if (code != 0 || select_id == null || select_id.equals("")) {

				return jRet;
			}

			// Sleep mode is marked on locally only when the code is 0 and the selected id is
			// non-empty.
			setSleepModeEnable(true);
			return jRet;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the same mode-type choice as startSleepModel: the cached type, or 1 when the mode is
	 * not cached.
	 */
	public JSONObject cancelSleepModel(String modeID) {
		String strRet = "";
		SleepMode smode = null;
		JSONObject obj = new JSONObject();

		try {
			for (int i = 0; i < m_list_sleep_mode.size(); i++) {
				if (m_list_sleep_mode.get(i).m_ID.equals(modeID)) {
					smode = m_list_sleep_mode.get(i);
					break;
				}
			}
			if (smode == null) {
				obj.put("cmd", 11003);
				obj.put("aircondid", "" + this.m_ID);
				obj.put("sleepmodeid", "" + modeID);
				obj.put("modetype", 1);
				String req = obj.toString();
				strRet = this.http.postRequest("", req);
			} else {
				obj.put("cmd", 11003);
				obj.put("aircondid", "" + this.m_ID);
				obj.put("sleepmodeid", "" + modeID);
				obj.put("modetype", smode.m_type);
				String req = obj.toString();
				strRet = this.http.postRequest("", req);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ParseCancelSleepMode(strRet);
	}

	/**
	 * Returns the full reply; local sleep mode is switched off only when the code is 0.
	 */
	private JSONObject ParseCancelSleepMode(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");
			if (code == 0) {

				setSleepModeEnable(false);				
			}

			return jRet;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Polls diagnosis progress and stores the outcome in m_diagInfo and diagnosis_status.
	 */
	public JSONObject updateDiagnosisStatus() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11101);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseDiagnosisStatus(strRet);
	}

	/**
	 * Builds a DiagnosisInfo from the reply and returns only the "result" object; errmsg is
	 * required, or the catch returns null.
	 */
	private JSONObject ParseDiagnosisStatus(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");
			DiagnosisInfo dInfo = new DiagnosisInfo();
			dInfo.m_ret_code = code;
			dInfo.m_ret_msg = jResultObj.getString("errmsg");
			if (jRet.has("sub_sys")) {

				// An empty sub_sys means no fault: the message comes from the app's resources and
				// the status drops to 0. Any other value counts as an active diagnosis, with the
				// status set to 1.
				if (jRet.getString("sub_sys").equals("")) {
					dInfo.m_is_error = true;
					dInfo.m_diagnosis_sub_pro = 0;
					dInfo.m_diagnosis_msg = m_App.getString(R.string.ac_Okay);
					m_diagInfo = dInfo;
					diagnosis_status = 0;

				} else {
					dInfo.m_diagnosis_sub_sys = jRet.getInt("sub_sys");
					dInfo.m_diagnosis_sub_pro = jRet.getInt("sub_pro");
					dInfo.m_diagnosis_code = jRet.getString("diagnosi_statu");
					dInfo.m_diagnosis_msg = jRet.getString("diagnosi_msg");
					// Only code 1 marks this detailed result as an error.
					if (code == 1)
						dInfo.m_is_error = true;
					else
						dInfo.m_is_error = false;

					m_diagInfo = dInfo;
					diagnosis_status = 1;
				}
			} else {
				// A reply without sub_sys stores sub-system -1 and resets the status to 0.
				dInfo.m_is_error = true;
				dInfo.m_diagnosis_sub_sys = -1;
				dInfo.m_diagnosis_sub_pro = 0;
				dInfo.m_diagnosis_msg = "";
				m_diagInfo = dInfo;
				diagnosis_status = 0;
			}

			return jResultObj;

		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	public int getDiagnosisStatus() {
		return diagnosis_status;
	}

	/**
	 * Starts a diagnosis; ParseDiagnosisStart records a fresh, empty DiagnosisInfo.
	 */
	public JSONObject startDiagnosis() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11100);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseDiagnosisStart(strRet);
	}

	/**
	 * Sets diagnosis_status to 1 for any reply that parses, whatever its code; the error flag is
	 * true when the code is 0.
	 */
	private JSONObject ParseDiagnosisStart(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");
			DiagnosisInfo dInfo = new DiagnosisInfo();
			dInfo.m_diagnosis_sub_sys = 0;
			dInfo.m_diagnosis_sub_pro = 0;
			dInfo.m_diagnosis_code = "";
			dInfo.m_diagnosis_msg = "";
			if (jRet.has("aircondid"))
				dInfo.m_ac_id = jRet.getString("aircondid");
			if (code == 0)
				dInfo.m_is_error = true;
			else
				dInfo.m_is_error = false;
			m_diagInfo = dInfo;
			diagnosis_status = 1;
			return jResultObj;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Answers a cancel request with type 1 for cancel and 0 otherwise; the raw reply is returned
	 * or null if it is not JSON.
	 */
	public JSONObject verifyCancelDiagnosis(boolean cancel) {
		JSONObject j_obj = null;
		try {
			JSONObject obj = new JSONObject();

			obj.put("cmd", 11104);
			obj.put("aircondid", "" + this.m_ID);
			if (cancel)
				obj.put("type", 1);
			else
				obj.put("type", 0);
			String req = obj.toString();
			String strRet = this.http.postRequest("", req);
			j_obj = new JSONObject(strRet);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j_obj;
	}

	/**
	 * Raw request-and-return like getTimingInfo; no local state changes.
	 */
	public JSONObject requestCancelDiagnosis() {
		JSONObject j_obj = null;
		try {
			JSONObject obj = new JSONObject();

			obj.put("cmd", 11103);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			String strRet = this.http.postRequest("", req);
			j_obj = new JSONObject(strRet);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j_obj;
	}

	public JSONObject cancelDiagnosis() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		// Cleared before sending, so the status reads 0 even when the request fails.
		diagnosis_status = 0;
		try {
			obj.put("cmd", 11102);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			Log.d("cancelDiagnosis", req);
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ParseDiagnosisCancel(strRet);
	}

	/**
	 * Besides "result", the reply must carry a top-level "aircondid", or the method returns null.
	 */
	private JSONObject ParseDiagnosisCancel(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			String id = jRet.getString("aircondid");

			return jResultObj;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads the unit's update settings; ParseUpdateSettings also refreshes the address fields when
	 * present.
	 */
	public JSONObject reflashUpdateSettings() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11200);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseUpdateSettings(strRet);
	}

	/**
	 * On code 0, "autoupdate" is required, while "addr" and "addr_name" are applied only if
	 * present; the "result" object is returned either way.
	 */
	private JSONObject ParseUpdateSettings(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code == 0) {
				m_autoUpdate = jRet.getInt("autoupdate");
				if (jRet.has("addr"))
					m_location = jRet.getString("addr");
				if (jRet.has("addr_name"))
					m_addr_name = jRet.getString("addr_name");
			}

			return jResultObj;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	public int getUpdateSettings() {
		return this.m_autoUpdate;
	}

	/**
	 * Shares ParseUpdateSettings, so a successful reply must also carry "autoupdate".
	 */
	public JSONObject setUpdateSettings(int nAuto) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 11201);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("autoupdate", nAuto);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseUpdateSettings(strRet);
	}

	public JSONObject setLock(int lock) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12010);
			// Sends the record id rather than m_ID, unlike the other commands.
			obj.put("aircondid", "" + this.m_RecordID);
			obj.put("lock", lock);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseLock(strRet);
	}

	/**
	 * On code 0 the reply must include a top-level "lock", which replaces m_lock; the full reply
	 * is returned.
	 */
	private JSONObject ParseLock(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code == 0)
				m_lock = jRet.getInt("lock");

			return jRet;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 用户从手机端更改空调状态后锁定该状态
	 * 
	 * @param mapParam
	 * @return
	 */
	public JSONObject setStatLock(Map<String, Object> mapParam) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 12012);
			// All values come from the map, including the unit id. A missing key casts to null,
			// and org.json then drops that key from the request.
			obj.put("aircondid", (String) mapParam.get("aircondid"));
			obj.put("workMode", (Integer) mapParam.get("workMode"));
			obj.put("acTemperature", (Integer) mapParam.get("acTemperature"));
			obj.put("tmLock", (Integer) mapParam.get("tmLock"));
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseStatLock(strRet);
	}

	/**
	 * On code 0 the reply must include a top-level "tmLock", which replaces the local timed-lock
	 * value.
	 */
	private JSONObject ParseStatLock(String strResult) {
		try {
			if (strResult == null)
				return null;
			if (strResult.length() < 5)
				return null;
			JSONObject jResultObj = null;
			JSONObject jRet = new JSONObject(strResult);
			jResultObj = jRet.getJSONObject("result");
			int cmd = jResultObj.getInt("cmd");
			int code = jResultObj.getInt("code");

			if (code == 0)
				tmLock = jRet.getInt("tmLock");

			return jRet;
		} catch (JSONException ex) {
			System.out.println("Json parse error");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取定时列表
	 * 
	 * @return null 获取失败 | 返回获取的定时列表
	 */
	public JSONArray getTimingList() {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			// Replies shorter than 5 characters or with a non-zero code both yield null from
			// ParseTimingList.
			obj.put("cmd", 30001);
			obj.put("aircondid", "" + this.m_ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseTimingList(strRet);
	}

	/**
	 * 解析定时列表
	 * 
	 * @param strResult
	 *            - json字符串
	 * @return null 解析失败 | 返回json定时数组
	 */
	private JSONArray ParseTimingList(String strResult) {
		if (strResult == null) {
			return null;
		} else if (strResult.length() < 5) {
			return null;
		} else {
			try {
				JSONObject jResultObj = null;
				JSONObject jRet = new JSONObject(strResult);
				jResultObj = jRet.getJSONObject("result");
				int cmd = jResultObj.getInt("cmd");
				int code = jResultObj.getInt("code");
				// The array is returned as parsed; its entries are not converted to TimingItem
				// objects.
				if (code == 0)
					return jRet.getJSONArray("content");
				else
					return null;
			} catch (JSONException ex) {
				System.out.println("Json parse error");
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 添加定时节点
	 * 
	 * @param item
	 *            - 定时节点对象
	 * @return 添加后返回结果
	 */
	public JSONObject addTimingItem(TimingItem item) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 30002);
			obj.put("aircondid", "" + this.m_ID);
			// Fields are copied from the TimingItem as they are; the server assigns the new
			// entry's id.
			obj.put("onTimeSetting", item.on_time);
			obj.put("offTimeSetting", item.off_time);
			obj.put("weekSetting", item.repeat);
			obj.put("status", item.status);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);
			// Logged after the post, so the request and reply are logged together; if building the
			// request throws, neither is logged.
			Log.i("addTimingItem_req", req);
			Log.i("addTimingItem_ret", strRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseMdfTimingItem(strRet);
	}

	/**
	 * 修改定时节点
	 * 
	 * @param item
	 *            - 定时节点对象
	 * @return 修改后返回结果
	 */
	public JSONObject mdfTimingItem(TimingItem item) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 30003);
			obj.put("aircondid", "" + this.m_ID);
			// Same fields as addTimingItem plus the id of the entry being changed.
			obj.put("timeSettingId", item.ID);
			obj.put("onTimeSetting", item.on_time);
			obj.put("offTimeSetting", item.off_time);
			obj.put("weekSetting", item.repeat);
			obj.put("status", item.status);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);
			Log.i("mdfTimingItem_req", req);
			Log.i("mdfTimingItem_ret", strRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseMdfTimingItem(strRet);
	}

	/**
	 * 删除定时节点
	 * 
	 * @param item
	 *            - 定时节点对象
	 * @return 删除后返回结果
	 */
	public JSONObject delTimingItem(TimingItem item) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 30004);
			obj.put("aircondid", "" + this.m_ID);
			// Only the entry id is needed to delete it.
			obj.put("timeSettingId", item.ID);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseMdfTimingItem(strRet);
	}

	/**
	 * 启动、停止定时节点
	 * 
	 * @param item
	 *            - 定时节点对象
	 * @return 请求返回结果
	 */
	public JSONObject startTimingItem(TimingItem item) {
		String strRet = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 30006);
			obj.put("aircondid", "" + this.m_ID);
			obj.put("timeSettingId", item.ID);
			// Sends only the id and the new status, which switches the entry on or off.
			obj.put("status", item.status);
			String req = obj.toString();
			strRet = this.http.postRequest("", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseMdfTimingItem(strRet);
	}

	/**
	 * 解析定时数据的添加、修改、删除、启用/停止 请求返回结果
	 * 
	 * @param strResult
	 *            - json字符串
	 * @return null 解析失败 | 返回json结果
	 */
	private JSONObject ParseMdfTimingItem(String strResult) {
		if (strResult == null) {
			return null;
		} else if (strResult.length() < 5) {
			return null;
		} else {
			try {
				JSONObject jResultObj = null;
				JSONObject jRet = new JSONObject(strResult);
				// Only the "result" object is returned; the rest of the reply is discarded, and
				// callers read its code to judge success.
				jResultObj = jRet.getJSONObject("result");
				return jResultObj;
			} catch (JSONException ex) {
				System.out
						.println("ParseMdfTimingItem : get json object result error");
				ex.printStackTrace();
				return null;
			}
		}
	}
}
