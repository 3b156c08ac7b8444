/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean), which can't be had
 * here: the sign-in platforms the app offers.
 */
package com.umeng.socialize.bean;

/**
 * Only three platforms here, where the Umeng SDK's enum lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    QQ,
    SINA
}
