/*
 * Stand-in for the JPush client's TagAliasCallback (cn.jpush.android.api), which can't be had
 * here: the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 is success; alias and tags are the ones the call asked for.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
