/*
 * Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface), which can't be had
 * here: the real one keeps a connection to the push service, which routes a message sent to an
 * alias to this device. This one keeps the alias, the tags and the stopped/resumed state in the
 * app's preferences ("jpush_standin"), answers setAliasAndTags with success (code 0) later on the
 * main looper, and delivers a pushed notification as the broadcast the push client sends when the
 * user opens a notification: action ACTION_NOTIFICATION_OPENED, addressed to the app's package,
 * with the text in EXTRA_ALERT and the sender's extras (JSON text) in EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_STOPPED = "stopped";

    /**
     * Sets the alias and/or the tags this device receives pushes for. A null alias or null tags
     * leave the kept value as it is; "" or an empty set clear it. The callback (may be null) gets
     * code 0 on the main looper after this call returns.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString(KEY_ALIAS, alias);
        }
        if (tags != null) {
            editor.putStringSet(KEY_TAGS, new HashSet<String>(tags));
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Always code 0 in this stub, with nothing checked or sent; the real client
                    // reports the push server's answer and gives a nonzero code on failure, such
                    // as a timeout or an invalid alias.
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /** Receives pushes again after stopPush. */
    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /** No pushes are delivered until resumePush. */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** Stand-in hook: the alias set last, or null when none was set. */
    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, null);
    }

    /**
     * Stand-in hook for the push service: delivers a notification sent to an alias. It reaches
     * the app (as the ACTION_NOTIFICATION_OPENED broadcast) only when push is not stopped and the
     * alias is the one this device set. Returns whether it was delivered.
     */
    public static boolean deliverNotification(Context context, String alias, String alert, String extras) {
        if (isPushStopped(context) || alias == null || !alias.equals(getAlias(context))) {
            return false;
        }
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ALERT, alert);
        if (extras != null) {
            intent.putExtra(EXTRA_EXTRA, extras);
        }
        context.sendBroadcast(intent);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
