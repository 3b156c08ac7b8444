/*
 * Enumerates the actions a timer entry can take: A_ON, A_OFF or A_DIS.
 */
package com.obletia.icongo.android.model.util;

public enum TimingActionMode {
    A_ON,A_OFF,A_DIS;
}
