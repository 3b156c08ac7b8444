/*
 * Empty subclass of WXCallbackActivity, so all of its behavior comes unchanged from that library
 * class.
 */
package com.ixvetix.android.controller.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
