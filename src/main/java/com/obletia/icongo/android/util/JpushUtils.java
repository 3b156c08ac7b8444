/*
 * Registers a JPush alias or tag set by posting a message to a Handler, whose handleMessage calls
 * JPushInterface.setAliasAndTags with the context saved by the last setter. When the callback
 * returns code 6002, it re-posts the same request at once. When the callback returns code 0 or any
 * other code, the request ends there. A caller must call setTag or setAlias, which store the
 * context before posting, because handleMessage reads that field.
 */
package com.obletia.icongo.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushUtils {
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private Context context;
    /**
     * Returns a new object on every call, so each caller gets its own Handler and context field
     * rather than a shared instance.
     */
    public static JpushUtils getInstance() {
        return new JpushUtils();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so that thread needs a Looper and handleMessage runs on it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, null,
                            new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    switch (code) {
                                        // The alias from the callback is queued again under the
                                        // same message code, which repeats this branch.
                                        case 6002:
                                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
                                            break;
                                        case 0:
                                            break;
                                    }
                                }
                            }
                    );
                    break;

                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                                switch (code) {
                                    case 0:
                                        break;
                                    case 6002:
                                        // Same retry as for aliases, re-posting the tag set that
                                        // the callback returned.
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tags));
                                }
                            }
                    });
                    break;

                default:
            }
        }
    };

    public void setTag(Set<String> tag, Context context) {
        // Stored before posting because handleMessage reads it later; a second call overwrites the
        // context for any request still queued.
        this.context = context;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tag));
    }

    public void setAlias(String alias, Context context) {
        this.context = context;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

}
