/*
 * Base activity that stores the CairconApplication in APP for subclasses. When it is recreated
 * from saved state while the application reports no login, it finishes at once.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ExActivity extends Activity {
	protected CairconApplication APP = null;
	protected void onCreate(Bundle savedInstanceState) 
	{
		APP = (CairconApplication) getApplication();
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// The log tag strips that package prefix from the class name.
			Log.v("InstanceState", getClass().getName().replace("com.obletia.icongo.android.controller.activity", "")+":-------------savedInstanceState is Not NULL-----");
			if (APP.getLogin() == false)
			{
				finish();
			}	
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
