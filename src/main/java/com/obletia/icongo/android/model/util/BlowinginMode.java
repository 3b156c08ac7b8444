/*
 * Enumerates the fan speed settings, from AUTOMATIC through LOW up to ULTRAHIGH.
 */
package com.obletia.icongo.android.model.util;

//风速类型
public enum BlowinginMode {
    AUTOMATIC,LOW,MIDDLE,HIGH,ULTRAHIGH;
}
