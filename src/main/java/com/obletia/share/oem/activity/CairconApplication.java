/*
 * Holds the state every screen shares: server address, one JsonHttp client with the managers built
 * on it, session token, login flag, account and selected unit. onCreate must run first. It sets
 * the static instance, the data directory and s_Domain before InitHttp builds the managers, so
 * getInstance and the manager getters give null until then. Login, the relogin after an expiry and
 * ResetAll all move the same token and login fields. CheckOP gates unit operations on the unit's
 * cached state. Handler work and the dialogs it opens run on the main thread, while
 * dispatchCommand does its network work on its calling thread.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.AirconManager;
import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.CustomerServices;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.bll.UserManager;
import com.obletia.icongo.android.model.net.JsonHttp;
import com.obletia.icongo.android.model.util.AirHandlingMode;
import com.obletia.icongo.android.model.util.BlowinginMode;
import com.obletia.icongo.android.model.util.OPRule;
import com.obletia.icongo.android.model.util.RunningMode;
import com.obletia.icongo.android.model.util.SleepCustomParam;
import com.obletia.icongo.android.model.util.SleepMode;
import com.obletia.icongo.android.model.util.SwingWindMode;
import com.obletia.icongo.android.model.util.TimingItem;
import com.obletia.icongo.android.model.util.UserProfile;
import com.obletia.icongo.android.util.OPDefine;
import com.weltarix.p2p.P2pAssembly;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application object every screen works through. Screens hand a command number and its
 * parameter to dispatchCommand (on a worker thread, see BaseActivity.getAsyncData); the command
 * is served by the aircon manager, a unit, the customer services or, where none of them has a
 * method, by posting the JSON request the screen built. Results and the manager's pushes come
 * back on the main thread through RefreshHandler.
 */
public class CairconApplication extends Application {
	private static final String TAG = "CairconApplication";

	/**
	 * Set in onCreate; getInstance returns null to anything that runs before the Application is
	 * created.
	 */
	private static CairconApplication s_instance = null;
	/**
	 * Created once in onCreate with this application as its context and shared by every caller of
	 * getP2pAssembly.
	 */
	private static P2pAssembly s_p2pAssembly = null;

	/** Writable directory of the app; downloaded ads are kept under DB_FILE/ad. */
	public static String DB_FILE = null;

	/** Server address, from the "profileset"/"url" setting or the first entry of server_list. */
	public String s_Domain = "";
	/** Device id sent with every request (set by the login screen). */
	public String m_uuid = "";
	/** Password of the logged-in account, kept to log in again when the session expires. */
	public String m_pwd = "";
	/** Profile of the logged-in user (5632), null until read. */
	public UserProfile userprofile = null;
	/** Sleep mode being edited by the custom sleep screens. */
	public SleepMode m_mdf_sleepmode = null;
	/** Mail domain to web-mail host, used to open the mailbox after an e-mail registration. */
	public Map<String, String> m_mailMap = new HashMap<String, String>();
	/** The diagnosis screen while it is shown, null otherwise. */
	public Context diagnosisContext = null;
	/** Open screens by class name. */
	public Map<String, Activity> activitymap = new HashMap<String, Activity>();

	/**
	 * Created once. InitHttp reuses it and only calls setURL, so the aircon manager keeps the same
	 * client across address changes.
	 */
	private JsonHttp m_http = null;
	/**
	 * Built once and never replaced, so its unit list and selection outlive InitHttp; ResetAll
	 * empties them instead.
	 */
	private AirconManager m_airconManager = null;
	/**
	 * Replaced on every InitHttp, so a caller that kept an older instance from getUserManager
	 * still uses the old one.
	 */
	private UserManager m_userManager = null;
	private CustomerServices m_customerServices = null;

	/**
	 * Empty means no session. ResetAll and backToLogin empty it, and addToken only overwrites it
	 * with non-null values.
	 */
	private String m_token = "";
	/**
	 * onSessionExpired reads this flag, so an expiry while logged out is ignored.
	 */
	private boolean m_bLogin = false;
	/**
	 * Never null, because SetUserId turns null into empty. An empty id sends an expired session
	 * straight to the login screen.
	 */
	private String m_userId = "";
	/**
	 * Only one listener gets pushes; setMsgNotify replaces it, so only the last screen registered
	 * hears of what 1 and 110028.
	 */
	private IMsgNotify m_msgNotify = null;
	/**
	 * Only a non-null weather reply replaces it, so a failed fetch keeps the previous one.
	 */
	private JSONObject m_weather = null;
	/**
	 * Stops startAutoUpdateAircon from starting a second refresh loop; stopAutoUpdateAircon clears
	 * it whatever its value.
	 */
	private boolean m_bAutoUpdate = false;
	/**
	 * Layout sizes kept for the screens, 0 until a screen sets them.
	 */
	private int m_menuHeight = 0;
	private int m_topBarHeight = 0;

	/** Aircon id and requesting user of the last stop request put to the user (what 2). */
	private String m_stopAsked = "";
	/**
	 * The stop question now on screen, kept so it can be dismissed when the diagnosis ends; null
	 * when none is open.
	 */
	private AlertDialog m_stopDialog = null;
	/**
	 * True while a relogin thread runs, so further expiry messages start no second login. It is
	 * set and cleared only on the main thread.
	 */
	private boolean m_bRelogin = false;

	/**
	 * Main-thread handler for everything that comes back from worker threads:
	 * <ul>
	 * <li>what 0: a request of BaseActivity.getAsyncData ended; arg1 is the command. With arg2 0,
	 * obj is {o-from: the screen, o-hr: the result (absent when null)}; with arg2 1 the request
	 * failed and obj is the screen. The wait box goes, then processData(arg1, result).</li>
	 * <li>what 1: a status push; for arg1 10002 obj is the status reply of the unit at list index
	 * arg2, applied to it before the registered screen hears of it.</li>
	 * <li>what 110028: the publish poll, passed to the registered screen.</li>
	 * <li>what 2: diagnosis state from a status reply; arg1 1 with obj the unit means another user
	 * asks to stop the running diagnosis.</li>
	 * <li>what 10: the session expired ("sys:-10000"); log in again with the kept account, or go
	 * back to the login screen.</li>
	 * </ul>
	 */
	public Handler RefreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages posted from any thread are handled here one at a time, in order, on the
			// main looper, so every branch may touch views.
			switch (msg.what) {
			case 0:
				onRequestDone(msg);
				break;
			case 1:
				// The status is applied to the cached unit before the listener is told, so the
				// listener reads the new values. When getAircon returns null, the update is
				// skipped but the listener is still told.
				if (msg.arg1 == 10002 && msg.obj != null && m_airconManager != null) {
					CloudAircon aircon = m_airconManager.getAircon(msg.arg2);
					if (aircon != null) {
						aircon.UpdateStatus((String) msg.obj);
					}
				}
				// Other arg1 values reach the listener unchanged; with no listener, the push is
				// dropped.
				if (m_msgNotify != null) {
					m_msgNotify.onMsgNotify(msg.arg1, msg.obj);
				}
				break;
			case 110028:
				if (m_msgNotify != null) {
					m_msgNotify.onMsgNotify(110028, msg.obj);
				}
				break;
			case 2:
				// A null unit is accepted here; onDiagnosisState then asks nothing but still
				// withdraws on arg1 0.
				onDiagnosisState(msg.arg1, (CloudAircon) msg.obj);
				break;
			case 10:
				// obj is the error text that backToLogin shows as a toast.
				onSessionExpired((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		s_instance = this;
		DB_FILE = getFilesDir().getAbsolutePath();

		// A saved address wins. An absent or empty one falls back to the first entry of the
		// server_list resource, which must then hold at least one entry.
		SharedPreferences sp = getSharedPreferences("profileset", MODE_PRIVATE);
		String url = sp.getString("url", null);
		if (url == null || url.length() == 0) {
			url = getResources().getStringArray(R.array.server_list)[0];
		}
		s_Domain = url;

		// A user at msn.com, for example, is sent to the outlook.com web mail.
		m_mailMap.put("googlemail.com", "gmail.com");
		m_mailMap.put("hotmail.com", "outlook.com");
		m_mailMap.put("live.com", "outlook.com");
		m_mailMap.put("msn.com", "outlook.com");

		// Must follow the s_Domain assignment above, since setURL and the UserManager constructor
		// read it.
		InitHttp();
		s_p2pAssembly = new P2pAssembly(this);
	}

	public static CairconApplication getInstance() {
		return s_instance;
	}

	public static P2pAssembly getP2pAssembly() {
		return s_p2pAssembly;
	}

	/**
	 * Points the HTTP layer at s_Domain. The aircon manager and its cache survive; the user
	 * manager and customer services are rebuilt for the current address.
	 */
	public void InitHttp() {
		if (m_http == null) {
			m_http = new JsonHttp();
		}
		m_http.setURL(s_Domain);
		if (m_airconManager == null) {
			m_airconManager = new AirconManager(m_http);
		}
		m_userManager = new UserManager(m_http, s_Domain);
		m_customerServices = new CustomerServices(m_http);
	}

	public void setServerURL(String url) {
		// Only stores the address: InitHttp must be called afterwards for requests to use it, and
		// nothing here saves it to profileset.
		s_Domain = url;
	}

	public AirconManager getAirconManager() {
		return m_airconManager;
	}

	public UserManager getUserManager() {
		return m_userManager;
	}

	public String getToken() {
		return m_token;
	}

	/** Keeps the session id (JSESSIONID) sent with later requests; null is ignored. */
	public void addToken(String token) {
		if (token != null) {
			m_token = token;
		}
	}

	public boolean getLogin() {
		return m_bLogin;
	}

	public void setLogin(boolean login) {
		m_bLogin = login;
	}

	public void SetUserId(String userId) {
		m_userId = userId == null ? "" : userId;
	}

	public String getUserId_2() {
		return m_userId;
	}

	/**
	 * Forgets the session before a new login: token, login state, account, profile, weather,
	 * the cached units and the selection.
	 */
	public void ResetAll() {
		// The aircon manager itself is kept and only emptied, and m_bAutoUpdate is untouched, so a
		// running refresh loop is not stopped here.
		m_token = "";
		m_bLogin = false;
		m_userId = "";
		m_pwd = "";
		userprofile = null;
		m_weather = null;
		m_stopAsked = "";
		if (m_airconManager != null) {
			m_airconManager.ClearAllList();
			m_airconManager.setSelectedAircon(-1);
		}
	}

	public CloudAircon getCurrentSelectedAircon() {
		return m_airconManager.getSelectedAircon();
	}

	/**
	 * Selects the unit at this list index and keeps its id in "settings"/"selectname", from
	 * where the main screen restores the selection.
	 */
	public void setCurrentSelectedAircon(int index) {
		// The selection and the saved id come from the same index. An index with no unit stores an
		// empty id, so no selection is restored later.
		m_airconManager.setSelectedAircon(index);
		CloudAircon aircon = m_airconManager.getAircon(index);
		SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
		editor.putString("selectname", aircon == null ? "" : aircon.getID());
		// commit writes before returning, on the calling thread.
		editor.commit();
	}

	public List<CloudAircon> getAircons() {
		return m_airconManager.getAircons();
	}

	/** Starts the manager's refresh loop unless it already runs. */
	public void startAutoUpdateAircon() {
		if (!m_bAutoUpdate) {
			m_bAutoUpdate = true;
			m_airconManager.startRefresh();
		}
	}

	public void stopAutoUpdateAircon() {
		m_bAutoUpdate = false;
		m_airconManager.stopRefresh();
	}

	public IMsgNotify getMsgNotify() {
		return m_msgNotify;
	}

	public void setMsgNotify(IMsgNotify notify) {
		m_msgNotify = notify;
	}

	/** The last weather reply (5888), null until one arrived. */
	public JSONObject getWeather() {
		return m_weather;
	}

	public int getMenuHeight() {
		return m_menuHeight;
	}

	public void setMenuHeight(int height) {
		m_menuHeight = height;
	}

	public int getTopBarHeight() {
		return m_topBarHeight;
	}

	public void setTopBarHeight(int height) {
		m_topBarHeight = height;
	}

	/** Today's date, e.g. "2024-05-01". */
	public String StringDate() {
		// A new formatter on each call lets several threads use this method, since
		// SimpleDateFormat instances are not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/** The first len characters of str (the whole of it when shorter). */
	public String getSubString(String str, int len) {
		// A null string gives "" and ("abcdef", 3) gives "abc". A negative len on a non-empty
		// string makes substring throw StringIndexOutOfBoundsException.
		if (str == null) {
			return "";
		}
		return str.length() > len ? str.substring(0, len) : str;
	}

	/** A picture from the assets, null when it cannot be read. */
	public Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		try {
			InputStream is = getAssets().open(fileName);
			// decodeStream returns null for data that is not an image, so null also comes back for
			// an asset that exists but cannot be decoded.
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Log.d(TAG, "no asset " + fileName);
		}
		return image;
	}

	public boolean isCellphone(String str) {
		// Null is rejected here before BaseActivity.isMobileNO sees it.
		return str != null && BaseActivity.isMobileNO(str);
	}

	public boolean isEmail(String str) {
		return str != null && BaseActivity.isEmail(str);
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// No active network gives false, as does one that is still connecting.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True for the commands that show no wait box: background queries and polls (the diagnosis
	 * poll 4608 is sent from a timer thread, which must not touch a dialog), and the start-up
	 * fetches of the login and main screens.
	 */
	public boolean isFilter(int cmd) {
		switch (cmd) {
		case 4608: // diagnosis poll
		case 4352: // unit status
		case 50019: // hint query
		case 5888: // weather
		case 110028: // publish poll
		case 110029: // publish read
		case 102: // update check
		case 103: // ads
		case 6645: // update endpoint handshake
		case 50001: // third-party login settings
		case 50005: // splash ad
			return true;
		// Every command not listed above gets the wait box.
		default:
			return false;
		}
	}

	/**
	 * Checks whether the unit may take the operation rule.OpType (OPDefine, 100 to 115). The
	 * returned rule has bOperable false and errmsg set when it may not: no unit, a shielded, off-
	 * line or locked unit, a unit inside a locked time span, a unit that is switched off (except
	 * to switch it on or to diagnose it), a unit under diagnosis (except for the diagnosis
	 * itself), electric heating on a unit without it, and wind speed while in boost mode.
	 */
	public OPRule CheckOP(OPRule rule, CloudAircon aircon) {
		// A fresh rule is returned and the caller's rule is never changed; a null rule throws
		// NullPointerException here.
		OPRule ret = new OPRule();
		ret.OpType = rule.OpType;
		ret.OpValue = rule.OpValue;
		ret.bOperable = true;
		ret.errmsg = "";

		int op = rule.OpType;
		// Sleep gets its own wording in most of the messages below; the checks are the same.
		boolean sleep = (op == OPDefine.OP_SET_FUNC_SLEEP);

		// The checks run in this order and only the first that fails sets errmsg, so a unit that
		// is both offline and locked reports offline.
		if (aircon == null) {
			ret.errmsg = getString(R.string.select_ac);
		} else if (aircon.getStatus() == 3 || aircon.getairShield() == 1) {
			ret.errmsg = getString(R.string.ac_shield);
		} else if (aircon.getStatus() == 2) {
			ret.errmsg = getString(sleep ? R.string.ac_off_line_not_sleep : R.string.ac_off_line_not_handle_ac);
		} else if (aircon.getLock() == 1) {
			ret.errmsg = getString(sleep ? R.string.ac_yet_lock_not_sleep : R.string.ac_y_lock_not_handle_ac);
		} else if (aircon.getTmLock() == 1) {
			// The message puts the unit's own description of its locked span between two fixed
			// strings.
			ret.errmsg = getString(R.string.ac_lock) + aircon.getTmLockDes() + getString(R.string._not_handle_ac);
		} else if (op != OPDefine.OP_SET_POWER_ON && op != OPDefine.OP_SET_DIAGNOS && aircon.getStatus() != 1) {
			ret.errmsg = getString(sleep ? R.string.ac_shoutdown_not_sleep : R.string.ac_shout_down_not_handle_ac);
		} else if (op != OPDefine.OP_SET_DIAGNOS && aircon.getSelfCheck() == 1) {
			ret.errmsg = getString(sleep ? R.string.clouddiagnosising_not_sleep : R.string.cloud_diagnoseing_not_handle_ac);
		} else if (op == OPDefine.OP_SET_FUNC_EH && "-1".equals(aircon.getEh())) {
			ret.errmsg = getString(R.string.ac_not_support_electricity_hot);
		} else if (op == OPDefine.OP_SET_WINDSPEED && aircon.getAirHandlingMode() == AirHandlingMode.BRUTE_FORCE) {
			ret.errmsg = getString(R.string.force_not_set_speed);
		}

		// bOperable depends on errmsg alone, so any check that sets a message blocks the
		// operation.
		ret.bOperable = ret.errmsg.length() == 0;
		return ret;
	}

	/**
	 * Posts a request the caller built in full ("cmd" included) and returns the parsed reply.
	 */
	public JSONObject executeCommand(JSONObject request) {
		// The post runs on the caller's thread, as in dispatchCommand.
		return postRequest(request);
	}

	/**
	 * Serves one command of a screen (on the caller's thread) and returns what that screen's
	 * processData reads for it. Unknown commands give null.
	 */
	@SuppressWarnings("unchecked")
	public Object dispatchCommand(int cmd, Object param) {
		AirconManager am = m_airconManager;
		// A parameter that is not a Map leaves map null, so a case below that reads map throws
		// NullPointerException when given another type.
		Map<String, Object> map = (param instanceof Map) ? (Map<String, Object>) param : null;

		switch (cmd) {
		// ---- account and start-up ----
		case 3:
			return am.getAirconList(100, 1);
		case 102:
			return am.CheckUpdate();
		case 103:
			return am.CheckAD(param);
		case 6645:
			return am.cmdnull();
		case 153: {
			// param must be a JSONObject; optString turns missing keys into empty strings.
			JSONObject account = (JSONObject) param;
			return m_userManager.login(account.optString("account"), account.optString("password"));
		}
		case 50001:
			return am.getAuthPage(map);
		case 50002:
			return am.getOtherLogin(param);
		case 50003:
			return am.getAssociationAccount(param);
		case 50023:
			return am.getEmailConfirmVerify(param);
		case 50005:
			return am.getCueAD(param);
		case 10:
			return am.SendVefCode(map);
		case 100:
			return am.Register(map);
		case 110019:
			return am.OemRegister(map);
		case 110023:
			return am.OemFpw(map);
		case 5632: {
			// Only a reply with errcode 0 replaces the kept profile, so a failed read or save
			// keeps the last good one, while the screen still gets the failed reply.
			UserProfile profile = am.GetMyProfile();
			keepProfile(profile);
			return profile;
		}
		case 5633: {
			UserProfile profile = am.setMyProfile((UserProfile) param);
			keepProfile(profile);
			return profile;
		}
		case 5634:
			return am.SetNewPwd(map);
		case 5635:
			return am.SetNewTEL(map);
		case 5636:
			return am.SetNewEmail(map);
		case 5888: {
			JSONObject weather = am.GetWeather();
			if (weather != null) {
				m_weather = weather;
			}
			return weather;
		}
		case 110029:
			return am.EditPublish();
		case 110030:
			return m_customerServices.getSystemNotices(param);

		// ---- unit management and sharing ----
		case 5120:
			// A missing pageSize or pageNO throws NullPointerException when it is unboxed.
			return am.reflashAircondInfoList((Integer) map.get("pageSize"), (Integer) map.get("pageNO"));
		case 5121:
			return am.searchAircondInfoList((String) map.get("name"), (String) map.get("code"),
					(Integer) map.get("pageSize"), (Integer) map.get("pageNO"));
		case 5122:
			return am.bindAircondInfo(map);
		case 5123:
			return am.eidtAircondInfo(map);
		case 5124:
			return am.unboundAircondInfo(map);
		case 5125: {
			// This case and 5126 find the unit with getAirconByRecordID; the control cases below
			// use getAircon.
			CloudAircon aircon = am.getAirconByRecordID((String) map.get("aircondid"));
			return aircon == null ? null : aircon.setLock((Integer) map.get("lock"));
		}
		case 5126: {
			CloudAircon aircon = am.getAirconByRecordID((String) map.get("aircondid"));
			return aircon == null ? null : aircon.setStatLock(map);
		}
		case 110014:
			return am.updateAircondAddr(map);
		case 5376:
			return am.AddSlaveUser(map);
		case 5377:
			return am.GetAllSlaveUser();
		case 5378:
			return am.DelSlaveUser(map);
		case 5379:
			return am.GetAssignAircond((String) param);
		case 5380:
			return am.SetAssign(map);
		case 5381:
			return am.CheckUser(map);

		// ---- control of one unit (param: its id, or a map holding it) ----
		case 4352: {
			// Every unit case returns null when no cached unit matches. The screen receives that
			// null as its result, like any other result.
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.ReflashStatus();
		}
		case 4355: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.turnOn();
		}
		case 4356: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.turnOff();
		}
		case 4357: {
			CloudAircon aircon = am.getAircon((String) map.get("id"));
			return aircon == null ? null : aircon.setAirconMode((RunningMode) map.get("mode"));
		}
		case 4358: {
			CloudAircon aircon = am.getAircon((String) map.get("id"));
			return aircon == null ? null : aircon.setAirHandlingMode((AirHandlingMode) map.get("mode"));
		}
		case 4359: {
			CloudAircon aircon = am.getAircon((String) map.get("id"));
			return aircon == null ? null : aircon.setWindSpeedMode((BlowinginMode) map.get("speed"));
		}
		case 4360: {
			CloudAircon aircon = am.getAircon((String) map.get("id"));
			return aircon == null ? null : aircon.setInnerSwingWindMode((Integer) map.get("swing"));
		}
		case 4361: {
			CloudAircon aircon = am.getAircon((String) map.get("id"));
			return aircon == null ? null : aircon.setOuterSwingWindMode((SwingWindMode) map.get("swing"));
		}
		case 4370: {
			CloudAircon aircon = am.getAircon((String) map.get("id"));
			return aircon == null ? null : aircon.setAcTemp((Integer) map.get("temp"));
		}
		case 4371: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.setEh((Integer) map.get("eh"));
		}
		case 4608: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.updateDiagnosisStatus();
		}
		case 4609: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.startDiagnosis();
		}
		case 4610: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.cancelDiagnosis();
		}
		case 4611: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.requestCancelDiagnosis();
		}
		case 4612: {
			JSONObject req = (JSONObject) param;
			// 4612 takes a JSONObject like the one the stop question in onDiagnosisState builds.
			CloudAircon aircon = am.getAircon(req.optString("airconid"));
			return aircon == null ? null : aircon.verifyCancelDiagnosis(req.optBoolean("cancel"));
		}
		case 4624: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.getAllSleepModel();
		}
		case 4626: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.getSleepModelParam((String) map.get("sleepmodeid"));
		}
		case 4629: {
			// 4629 takes the unit object itself from the map rather than an id.
			CloudAircon aircon = (CloudAircon) map.get("aircond");
			return aircon == null ? null : aircon.modifySleepModelParam(
					(List<SleepCustomParam>) map.get("paramlist"), (String) map.get("sleepmodeid"),
					(String) map.get("name"));
		}
		case 4630: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.startSleepModel((String) map.get("select"),
					(Integer) map.get("tempType"));
		}
		case 4631: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.cancelSleepModel((String) map.get("select"));
		}
		case 4864: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.reflashUpdateSettings();
		}
		case 4865: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.setUpdateSettings((Integer) map.get("autoupdate"));
		}
		case 30001: {
			CloudAircon aircon = am.getAircon((String) param);
			return aircon == null ? null : aircon.getTimingList();
		}
		case 30002: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.addTimingItem((TimingItem) map.get("timingitem"));
		}
		case 30003: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.mdfTimingItem((TimingItem) map.get("timingitem"));
		}
		case 30004: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.delTimingItem((TimingItem) map.get("timingitem"));
		}
		case 30006: {
			CloudAircon aircon = am.getAircon((String) map.get("aircondid"));
			return aircon == null ? null : aircon.startTimingItem((TimingItem) map.get("timingitem"));
		}
		case 100003:
			return am.getACRecentData((String) map.get("aircondid"), (String) map.get("reqDate"),
					(String) map.get("reqCount"));
		case 100004:
			return am.setACStatusToRecentData((String) map.get("aircondid"));

		// ---- extensions ----
		case 50007:
			return am.controlGroup(map);
		case 50014:
			return am.editGroupInfo(map);
		case 50017:
			return am.getPM25Info((String) param);
		case 50018:
			return am.setPM25Info(map);
		case 50019:
			// The screens read the hint reply as a JSONObject.
			return parse((String) am.getACHintInfo(param));

		// ---- customer services ----
		case 21000:
			return m_customerServices.getMyLeaveWords(param);
		case 21001:
			return m_customerServices.newMyLeaveWord(param);
		case 21002:
			return m_customerServices.getReplyAboutLeaveWord(param);
		case 22000:
			return m_customerServices.getPublicLeaveWords(param);
		case 23000:
			return m_customerServices.getApplyforMaintainanceItems(param);
		case 23001:
			return m_customerServices.newMaintainanceApplyfor(param);
		case 23002:
			return m_customerServices.changeMaintainanceApplyfor(param);
		case 23003:
			return m_customerServices.delMantaniancRecord(param);
		case 23004:
			return m_customerServices.getMantainanceInforByID(param);

		// ---- no manager method: the screen built the whole request ----
		case 24000: case 24001: case 24002: case 24003: case 24004: // repairs
		case 25000: case 25001: case 25002: case 25003: case 25004: // relocation
		case 26000: case 26001: case 26002: case 26003: case 26004: // complaints
		case 90002: // address levels
		case 12015: // address of a unit
		case 13006: // phone number taken?
		case 13007: // e-mail taken?
		case 100002: // new password by SMS code
		case 110016: // unit already bound?
		case 10200: // languages
		case 17201: // cloud adapt
		case 50020: // alarm handled
			return postRequest((JSONObject) param);

		default:
			// A handled command can also return null, so the screen cannot tell the two cases
			// apart from the result.
			Log.w(TAG, "dispatchCommand: no handler for " + cmd);
			return null;
		}
	}

	private void keepProfile(UserProfile profile) {
		if (profile != null && profile.errcode == 0) {
			userprofile = profile;
		}
	}

	private JSONObject postRequest(JSONObject request) {
		// Every raw command goes through this single post. A null or empty reply text becomes null
		// through parse.
		return parse(m_http.postRequest("", request.toString()));
	}

	/** The reply parsed, or null when it is empty or not JSON. */
	private JSONObject parse(String reply) {
		if (reply == null || reply.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(reply);
		} catch (JSONException e) {
			// The whole reply text is logged, which helps tell a server error page from a network
			// failure.
			Log.w(TAG, "reply is not JSON: " + reply);
			return null;
		}
	}

	private void onRequestDone(Message msg) {
		BaseActivity from = null;
		Object result = null;
		// A success whose result was null still carries o-from, so processData gets null. A
		// failure passes the screen alone, and result stays null as well.
		if (msg.arg2 == 0 && msg.obj instanceof JSONObject) {
			JSONObject rs = (JSONObject) msg.obj;
			from = (BaseActivity) rs.opt("o-from");
			result = rs.opt("o-hr");
		} else if (msg.obj instanceof BaseActivity) {
			from = (BaseActivity) msg.obj;
		}
		// A message that names no screen is dropped, and no wait box is closed.
		if (from == null) {
			return;
		}
		// The wait box is closed first, so processData runs after it is gone.
		from.dismissDialogById(BaseActivity.WAIT_LOADING_DIALOG);
		from.processData(msg.arg1, result);
	}

	/**
	 * arg1 1: another user asks to stop the diagnosis running on this unit. While the diagnosis
	 * screen is shown, its user is asked once per request whether to agree (4612). arg1 0: no
	 * diagnosis runs any more, so a pending question is withdrawn.
	 */
	private void onDiagnosisState(int selfCheck, final CloudAircon aircon) {
		// Any value other than 1 clears the remembered request, so the same user asking again
		// later is asked about anew.
		if (selfCheck != 1) {
			m_stopAsked = "";
			if (m_stopDialog != null && m_stopDialog.isShowing()) {
				m_stopDialog.dismiss();
			}
			m_stopDialog = null;
			return;
		}
		// With the diagnosis screen not shown, nothing is asked and the request is not remembered,
		// so a later status while that screen is up asks it then.
		if (aircon == null || !(diagnosisContext instanceof BaseActivity)) {
			return;
		}
		// The user who asked to stop is not asked back.
		if (userprofile != null && aircon.getStopDiagnosisUId().equals(userprofile.UserId)) {
			return;
		}
		// The key joins the unit id and the requester, so unit A1 with requester U7 gives "A1/U7".
		// That pair is asked once until the diagnosis ends; a new requester is asked again.
		String key = aircon.getID() + "/" + aircon.getStopDiagnosisUId();
		if (key.equals(m_stopAsked)) {
			return;
		}
		m_stopAsked = key;

		final BaseActivity screen = (BaseActivity) diagnosisContext;
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JSONObject obj = new JSONObject();
				try {
					// Yes sends cancel true and No sends cancel false, both through 4612 from the
					// diagnosis screen.
					obj.put("cancel", which == DialogInterface.BUTTON_POSITIVE);
					obj.put("airconid", aircon.getID());
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				screen.getAsyncData(4612, obj);
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(screen);
		b.setTitle(getString(R.string.cloud_diagnose_stop));
		b.setMessage(aircon.getStopDiagnosisUserName() + " " + getString(R.string.if_stop_cloud_diagnose));
		b.setPositiveButton(getString(R.string.btn_yes), answer);
		b.setNegativeButton(getString(R.string.btn_no), answer);
		// Kept in the field so that the arg1 0 path can dismiss it.
		m_stopDialog = b.create();
		m_stopDialog.show();
	}

	/**
	 * While logged in, logs in again with the kept account on a worker thread; when that fails,
	 * or no account is kept, the login screen opens.
	 */
	private void onSessionExpired(final String errmsg) {
		// Expiries while logged out, or while a relogin is already running, are ignored, so a
		// burst of failing requests starts only one login.
		if (m_bRelogin || !m_bLogin) {
			return;
		}
		if (m_userId.length() == 0) {
			backToLogin(errmsg);
			return;
		}
		// Set before the thread starts and cleared in the post below, so the flag is only touched
		// on the main thread.
		m_bRelogin = true;
		new Thread(new Runnable() {
			public void run() {
				JSONObject ret = m_userManager.login(m_userId, m_pwd);
				JSONObject result = ret == null ? null : ret.optJSONObject("result");
				// Success needs result.code 0. A null reply, a missing result or a missing code
				// (read as -1) all count as failure.
				final boolean ok = result != null && result.optInt("code", -1) == 0;
				// Posting back keeps the flag change and the start of the login screen on the main
				// thread.
				RefreshHandler.post(new Runnable() {
					public void run() {
						m_bRelogin = false;
						if (!ok) {
							// After a successful relogin nothing else happens here, and the
							// request that failed is not resent.
							backToLogin(errmsg);
						}
					}
				});
			}
		}).start();
	}

	private void backToLogin(String errmsg) {
		// The kept account and password stay set; only the login flag and the token are cleared.
		m_bLogin = false;
		m_token = "";
		Intent intent = new Intent(this, LoginPageActivity.class);
		// NEW_TASK is needed to start a screen from an application context. CLEAR_TASK removes
		// every open screen, so Back cannot return into the expired session.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// A null or empty message shows no toast.
		if (errmsg != null && errmsg.length() > 0) {
			Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
		}
	}
}
