/*
 * Wraps one private SharedPreferences file holding login and service settings. Each getter reads a
 * key with a fixed default. Each setter opens an editor, writes one key and commits synchronously,
 * so the value is stored before the setter returns.
 */
package com.obletia.icongo.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemSetting {
	/**
	 * Opened once in the constructor; every accessor reads or writes this same file.
	 */
	private SharedPreferences settingPreference;

	public static final String PREFERENCE_NAME = "com.xfdream.icongo.system";

	public static final String DOWNLOAD_MUSIC_DIRECTORY = "/icongo/download/";

	public static final String KEY_USERACCOUNT = "user_account";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_AUTO_LOGIN = "auto_login";
	public static final String KEY_SAVE_PASSWORD = "save_password";
	public static final String KEY_SERVICE_URL = "serivce_url";
	
	public static final String  KEY_ISSTARTUP= "isStartup";
	
	public static final String  KEY_BRIGHTNESS= "brightness";
	public static final float KEY_DARKNESS= 0.1f; 

	public SystemSetting(Context context) {
		settingPreference = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean IsAutoLogin() {

		// Returns false until a value has been stored.
		return settingPreference.getBoolean(KEY_AUTO_LOGIN, false);
	}

	public void setAutoLogin(boolean bAuto) {
		SharedPreferences.Editor editor = settingPreference.edit();

		editor.putBoolean(KEY_AUTO_LOGIN, bAuto);

		// commit writes to disk on the calling thread and blocks until the write finishes.
		editor.commit();

	}

	public boolean IsSavePassword() {
		return settingPreference.getBoolean(KEY_SAVE_PASSWORD, false);
	}

	public void setSavePassword(boolean bSave) {
		SharedPreferences.Editor editor = settingPreference.edit();

		editor.putBoolean(KEY_SAVE_PASSWORD, bSave);

		editor.commit();
	}

	public String getValue(String key) {
		// Returns null for a key that was never stored; any string key works here, including the
		// named constants.
		return settingPreference.getString(key, null);
	}

	public void setValue(String key, String value) {
		SharedPreferences.Editor editor = settingPreference.edit();

		editor.putString(key, value);

		editor.commit();
	}

	public String getServiceUrl() {

		return settingPreference.getString(KEY_SERVICE_URL, null);

	}

	public void setServiceUrl(String url) {
		SharedPreferences.Editor editor = settingPreference.edit();

		editor.putString(KEY_SERVICE_URL, url);

		editor.commit();
	}
}
