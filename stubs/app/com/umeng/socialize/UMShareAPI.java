/*
 * Stand-in for the Umeng social sign-in SDK (com.umeng.socialize.UMShareAPI), which can't be had
 * here: the real one hands over to the WeChat, QQ or Weibo app and returns the signed-in
 * account's ids. This one signs in the device's own account of each platform: its id is
 * "<platform in lower case>_" followed by eight hex digits derived from the platform and the
 * app's package name (the same on every call). doOauthVerify answers onStart and then onComplete
 * on the main looper with the id under the key the platform uses (WEIXIN: "unionid" and
 * "openid", QQ: "openid", SINA: "uid"); a null platform answers onError. The authorized state is
 * kept in the app's preferences ("umeng_standin") for isAuthorize and deleteOauth.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final String PREFS = "umeng_standin";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    /**
     * Signs in with the platform's account and reports it to the listener.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (platform == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(null, ACTION_AUTHORIZE, new IllegalArgumentException("no platform"));
                    }
                }
            });
            return;
        }
        final String id = accountId(platform);
        final Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("unionid", id);
            data.put("openid", id);
        } else if (platform == SHARE_MEDIA.QQ) {
            data.put("openid", id);
        } else {
            data.put("uid", id);
        }
        // Marks the platform as authorized before the listener runs, so isAuthorize is already
        // true before onComplete arrives. The Umeng SDK counts it as authorized only after the
        // platform app reports success.
        prefs().edit().putBoolean(platform.name(), true).apply();
        // Only onStart and then onComplete are answered, never onCancel, because no platform app
        // is opened. The Umeng SDK calls onCancel when the user backs out of the platform's
        // sign-in screen.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onComplete(platform, ACTION_AUTHORIZE, data);
                }
            }
        });
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return platform != null && prefs().getBoolean(platform.name(), false);
    }

    /**
     * Drops the platform's authorization; the listener (may be null) gets onComplete with no data.
     */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (platform != null) {
            prefs().edit().remove(platform.name()).apply();
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, ACTION_DELETE, null);
                }
            });
        }
    }

    /**
     * Sign-in here needs no other activity, so there is no result to take over.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String accountId(SHARE_MEDIA platform) {
        int hash = (platform.name() + "/" + context.getPackageName()).hashCode();
        return platform.name().toLowerCase(Locale.US) + "_" + String.format(Locale.US, "%08x", hash);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
