/*
 * Gives the platform's sandbox-activity check an answer Robolectric can supply, so screens
 * embedded through LocalActivityManager start as ordinary activities.
 */
package com.obletia.share.oem.activity;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager can't answer SDK 35's sandbox check that ActivityThread makes when
 * an ActivityGroup or TabActivity starts its embedded screens (LocalActivityManager); no screen of
 * this app is a sandbox screen.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Always false: every intent is treated as a normal activity start.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
