/*
 * Wraps android.util.Log so each level method forwards only while the compile-time DEBUG flag is
 * true, and keeps a per-key stopwatch for elapsed-time messages. Start times go into startTimes
 * through recordStartTime, and the *4Elapsed methods read them back through getElapseMsg, so a key
 * must be recorded before it is reported. Each construction also creates and starts a new
 * LooperExecutor and stores it in the static field shared by all instances.
 */
package com.weltarix.p2p.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LogManager {

    private static LooperExecutor executor = null;

    /**
     * Putting the same key again replaces its earlier start time, so overlapping measurements
     * under one key are not kept apart.
     */
    private Map<String, Long> startTimes = new HashMap<>();

    private String lastStartDevID;

    /**
     * 日志开关标识，默认打开
     */
    private static final boolean DEBUG = true;

    /**
     * The executor field is static, so each new instance replaces the executor an earlier one
     * created.
     */
    public LogManager() {
        executor = new LooperExecutor();
        executor.requestStart();
    }

    public void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    @SuppressWarnings("unused")
    private String createRequestURL(String base,
                                    String actionName,
                                    long elapsedTime,
                                    String devID) {
        // Spaces are stripped from the action for the event parameter, e.g. "open door" becomes
        // event=opendoor; none of the values are URL-encoded.
        return base + "?app=midea"
                + "&event=" + toEventName(actionName)
                + "&time=" + elapsedTime
                + "&devID=" + devID;

    }

    /**
     * 将action过滤掉空格后作为事件名称
     */
    private String toEventName(String action) {
        // String.replace is literal, so only the plain space character is removed; tabs and other
        // whitespace stay.
        return action.replace(" ", "");
    }

    public void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    private void recordStartTime(String key, String devID) {
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so intervals are
        // unaffected by wall-clock changes.
        final long startTime = SystemClock.elapsedRealtime();
        lastStartDevID = devID;
        startTimes.put(key, startTime);
    }

    public void v4Elapsed(String tag, String key) {
        if (DEBUG) {
            Log.v(tag, getElapseMsg(key));
        }
    }

    private void i4Elapsed(String tag, String key) {
        if (DEBUG) {
            Log.i(tag, getElapseMsg(key));
        }
    }

    private void d4Elapsed(String tag, String key) {
        if (DEBUG) {
            Log.d(tag, getElapseMsg(key));
        }
    }

    private void w4Elapsed(String tag, String key) {
        if (DEBUG) {
            Log.w(tag, getElapseMsg(key));
        }
    }

    private void e4Elapsed(String tag, String key) {
        if (DEBUG) {
            Log.e(tag, getElapseMsg(key));
        }
    }

    /**
     * A start recorded at 1000 and a call at 1250 give "load elapsed: 250ms." for key load.
     */
    private String getElapseMsg(String key) {
        long elapsedTime = getElapseTime(key);
        return key + " elapsed: " + elapsedTime + "ms.";
    }

    private long getElapseTime(String key) {
        long stopTime = SystemClock.elapsedRealtime();
        // startTimes.get returns null for a key never recorded, and unboxing it throws
        // NullPointerException; the entry is not removed, so repeated calls measure from the same
        // start.
        return stopTime - startTimes.get(key);
    }
}
