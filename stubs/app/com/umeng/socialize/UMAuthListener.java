/*
 * Stand-in for the Umeng social SDK's UMAuthListener (com.umeng.socialize), which can't be had
 * here: the answer to UMShareAPI.doOauthVerify and deleteOauth. action is 0 for an
 * authorization and 1 for a deletion.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
