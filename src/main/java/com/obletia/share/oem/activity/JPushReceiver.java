/*
 * Reacts only to the opened-notification action. Any other broadcast that reaches this receiver is
 * ignored.
 */
package com.obletia.share.oem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push client's broadcast for an opened notification (a pushed alarm, sent to the
 * alias set at login) and shows its text in AlarmInfoOfJPushActivity (extra "extra_alert").
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent alarm = new Intent(context, AlarmInfoOfJPushActivity.class);
			// The extra is null when the notification carries no alert text.
			alarm.putExtra("extra_alert", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
			// started from a receiver, outside any screen
			alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alarm);
		}
	}
}
