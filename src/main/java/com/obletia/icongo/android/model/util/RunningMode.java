/*
 * Enumerates the operating modes; CommResConvert maps each one to a display string resource.
 */
package com.obletia.icongo.android.model.util;

//运行模式类型
public enum RunningMode {
    AUTOMATIC,REFRIGERATION,DEHUMIDIFICATION,BLOWING_IN,HEATING;
}
