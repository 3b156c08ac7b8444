/*
 * Stand-in for the Umeng social SDK's WXCallbackActivity (com.umeng.socialize.weixin.view),
 * which can't be had here: the screen the WeChat app returns to after a sign-in. Sign-in here
 * never leaves the app (see UMShareAPI), so there is nothing to take over and it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once, where Umeng's activity first hands WeChat's reply to its SDK.
        finish();
    }
}
