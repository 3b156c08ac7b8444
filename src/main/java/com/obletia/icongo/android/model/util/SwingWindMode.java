/*
 * Enumerates the swing wind modes: fixed, swinging and natural wind.
 */
package com.obletia.icongo.android.model.util;

//摆风模式
public enum SwingWindMode {
    FIXED_WIND,SWING_WIND,NATURAL_WIND;
}
