/*
 * Turns a count of seconds into clock text: secToTime splits it into parts, and unitFormat pads
 * each part.
 */
package com.obletia.icongo.android.util;

/**
 * Time text helpers.
 */
public class TimeUtils {

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour on. 65 gives "01:05" and 3725 gives
     * "01:02:05"; a negative value counts as 0.
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int hour = time / 3600;
        // 3599 gives hour 0, minute 59 and second 59, so the result is "59:59".
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        return unitFormat(minute) + ":" + unitFormat(second);
    }

    /**
     * Two digits with a leading zero below 10.
     */
    private static String unitFormat(int i) {
        // Only pads and never cuts, so 100 hours gives "100:00:00".
        return i < 10 ? "0" + i : String.valueOf(i);
    }
}
