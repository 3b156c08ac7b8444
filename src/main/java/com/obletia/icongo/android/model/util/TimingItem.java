/*
 * Holds one timer entry: ID, on and off times, action, repeat text and enabled status.
 */
package com.obletia.icongo.android.model.util;

public class TimingItem{
        public String ID;
        public String on_time;
        public String off_time;
        public TimingActionMode action;
        public String repeat;
        public int status=0;//0:disabled 1:enabled
}
