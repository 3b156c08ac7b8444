/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.obletia.share.oem.activity;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.ixvetix.android.controller.activity.permission.JPUSH_MESSAGE";
    }
}
