/*
 * Forwards Wi-Fi system broadcasts to every handler in the static ehList. Scan results, Wi-Fi
 * state changes and network state changes each map to one EventHandler method. A supplicant
 * authentication error maps to handleErrAuthen. Handlers must already be in ehList when a
 * broadcast arrives, or they miss it.
 */
package com.landerex.iwfevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;

public class Iwfbroadcast extends BroadcastReceiver {

	public interface EventHandler
	{
		public void scanResultsAvailable();  //wifi扫描结果
		public void handleConnectChange(); //连接状态
		public void wifiStatusNotification();
		public void handleErrAuthen();
	}
	/**
	 * Static, so every instance of this receiver that the system creates reaches the same
	 * registered handlers.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	/**
	 * Compares the action with the WifiManager constants in turn, so at most one branch runs
	 * before the error check below.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i("wiftest", intent.getAction());
		if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
		{
			Log.i("wifitest", "android.net.wifi.SCAN_RESULTS");
			for (int i = 0; i < ehList.size(); i++)
				ehList.get(i).scanResultsAvailable();
		}
		else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			Log.e("wifitest", "android.net.wifi.WIFI_STATE_CHANGED");
			for (int i = 0; i < ehList.size(); i++)
			{
				ehList.get(i).wifiStatusNotification();
			}
		}
		else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			Log.e("wifitest", "android.net.wifi.STATE_CHANGE");
			for (int i = 0; i < ehList.size(); i++)
			{
				ehList.get(i).handleConnectChange();
			}
		}
		else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
		{
			// Supplicant changes are only logged here; their error extra is handled after the
			// branches.
			Log.e("wifitest", "android.net.wifi.SUPPLICANT_STATE_CHANGED_ACTION");
		}
		
		// This check runs for every action, so a supplicant-state broadcast carrying an
		// authentication error calls handleErrAuthen once on each handler. The default of -1
		// never matches.
		int wifiError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
		if (wifiError == WifiManager.ERROR_AUTHENTICATING) {
			Log.e("wifitest", "android.net.wifi.ERROR_AUTHENTICATING");
			for (int i = 0; i < ehList.size(); i++)
			{
				ehList.get(i).handleErrAuthen();
			}
		}		
	}

}
