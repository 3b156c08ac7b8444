/*
 * Enumerates the air handling modes a unit can be set to, including NONE.
 */
package com.obletia.icongo.android.model.util;

//空气处理模式类型
public enum AirHandlingMode {
    NONE,BRUTE_FORCE,CLEANSING,AERATION,BRUTE_FORCE_DIS;
}
