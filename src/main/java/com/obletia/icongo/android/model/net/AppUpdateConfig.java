/*
 * Reads the installed app's versionCode from the PackageManager so it can be compared with a
 * version the server sends.
 */
package com.obletia.icongo.android.model.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Version facts of the installed app, compared with the server's 90200 reply.
 */
public class AppUpdateConfig {

	/**
	 * The installed versionCode, or -1 when the package cannot be read.
	 */
	public static int getVerCode(Context context) {
		// This start value is what is returned if the lookup below throws.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUpdateConfig", e.getMessage());
		}
		return verCode;
	}
}
