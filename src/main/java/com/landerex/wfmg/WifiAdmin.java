/*
 * Wraps the system WifiManager behind one shared instance: getInstance builds it, or builds a new
 * one when handed a context of another application, and every other method talks to the manager it
 * holds. Connect is the main path. It asks for Wi-Fi to be on, drops any saved configuration of
 * the same quoted SSID found by findConfigured, builds a fresh configuration in createWifiInfo,
 * adds and enables it, then requests a reconnect. getWifiApState reads the hotspot state by
 * reflection and falls back to the disabled constant on any failure.
 */
package com.landerex.wfmg;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Wi-Fi helper over the system WifiManager: switches Wi-Fi on, starts scans, reports the current
 * connection and joins a network by SSID and password. One instance per application.
 */
public class WifiAdmin {

	private static final String TAG = "WifiAdmin";
	/** WifiManager.WIFI_AP_STATE_DISABLED, returned when the hotspot state can't be read. */
	private static final int WIFI_AP_STATE_DISABLED = 11;

	/** How a network is secured: open, or WPA/WPA2 with a pre-shared key. */
	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WPA
	}

	/**
	 * Shared by all callers and replaced under the class lock of getInstance, whenever that method
	 * sees a different application context.
	 */
	private static WifiAdmin instance = null;

	public WifiManager mWifiManager;
	private Context appContext;

	private WifiAdmin(Context appContext) {
		this.appContext = appContext;
		mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The instance of the application the context belongs to.
	 */
	public static synchronized WifiAdmin getInstance(Context context) {
		// Comparing application contexts rather than the contexts passed in means calls from
		// different activities of one app share one instance.
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new WifiAdmin(appContext);
		}
		return instance;
	}

	/**
	 * State of this phone's own hotspot (13, or 3 on old systems, means on). The call is not part
	 * of the public API, so it goes through reflection; when it fails the hotspot counts as off.
	 */
	public int getWifiApState() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			// The cast unboxes the reflective result; a null or non-Integer result throws and
			// lands in the catch, just like a missing method.
			return (Integer) method.invoke(mWifiManager);
		} catch (Throwable e) {
			Log.d(TAG, "getWifiApState: " + e);
			return WIFI_AP_STATE_DISABLED;
		}
	}

	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Results arrive later with the SCAN_RESULTS_AVAILABLE broadcast.
	 */
	public void startScan() {
		mWifiManager.startScan();
	}

	/**
	 * The current connection, read fresh on every call.
	 */
	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * Joins the network ssid: an earlier saved configuration of the same SSID is replaced by one
	 * with this password and cipher type, which is then enabled (and the others disabled). Returns
	 * false when the system refuses the configuration or the switch; the outcome of the
	 * connection itself comes later by broadcast.
	 */
	public boolean Connect(String ssid, String password, WifiCipherType type) {
		OpenWifi();
		WifiConfiguration existing = findConfigured(ssid);
		// Removing first keeps a single saved entry for the SSID, so the new password replaces the
		// old one instead of sitting beside it.
		if (existing != null) {
			mWifiManager.removeNetwork(existing.networkId);
		}
		WifiConfiguration config = createWifiInfo(ssid, password, type);
		int netId = mWifiManager.addNetwork(config);
		// -1 is addNetwork's refusal value; in that case enableNetwork and reconnect are not
		// tried.
		if (netId == -1) {
			Log.d(TAG, "addNetwork failed: " + ssid);
			return false;
		}
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		// reconnect is requested whatever enableNetwork returned, but only enableNetwork's answer
		// is reported to the caller.
		mWifiManager.reconnect();
		return enabled;
	}

	private WifiConfiguration findConfigured(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration config : configs) {
			// Saved SSIDs are held inside double quotes, so the plain ssid is quoted before
			// comparing; e.g. MyNet matches the stored "MyNet".
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	private WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// Quoted the same way findConfigured expects; quoted SSID and key values mark them as text
		// rather than hex.
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			// Allows both WPA and WPA2 (RSN) with TKIP or CCMP, so one configuration fits either
			// kind of access point.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		} else {
			// Open networks need only key management NONE; the password argument is not used on
			// this path.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		config.status = WifiConfiguration.Status.ENABLED;
		return config;
	}
}
