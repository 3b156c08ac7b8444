/*
 * Stand-in for the Peergine P2P SDK's native node (com.peergine.plugin.lib.pgLibJNINode), which
 * can't be had here: the real one is a native plugin. This one keeps the objects the app adds and
 * the requests sent to them, with only the members the app calls.
 */
package com.peergine.plugin.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds object names and the latest request data for each in two maps, under the instance lock;
 * ObjectRequest answers at once with 0 or 1 and ignores its method and param arguments.
 */
public class pgLibJNINode {

    /** Error code for a request to an object that does not exist. */
    private static final int ERR_NO_OBJECT = 1;

    private static boolean pluginReady = false;

    /** Object name -> class name. */
    private final Map<String, String> objects = new HashMap<String, String>();

    /** Object name -> last request data, such as "(Item){10}(Value){2}". */
    private final Map<String, String> lastRequests = new HashMap<String, String>();

    /**
     * Loads the plugin. Here it only needs a context.
     */
    public static boolean Initialize(Context context) {
        pluginReady = context != null;
        return pluginReady;
    }

    public static void Clean() {
        pluginReady = false;
    }

    /**
     * Adds a named object of a class. False when the name is empty or already taken.
     */
    public synchronized boolean ObjectAdd(String name, String className, String group, int flag) {
        if (name == null || name.length() == 0 || objects.containsKey(name)) {
            return false;
        }
        objects.put(name, className);
        return true;
    }

    /**
     * Sends a request to an object. Returns 0 when the object exists, else an error code.
     */
    public synchronized int ObjectRequest(String name, int method, String data, String param) {
        if (!objects.containsKey(name)) {
            return ERR_NO_OBJECT;
        }
        lastRequests.put(name, data);
        return 0;
    }

    public synchronized void ObjectDelete(String name) {
        objects.remove(name);
        lastRequests.remove(name);
    }
}
