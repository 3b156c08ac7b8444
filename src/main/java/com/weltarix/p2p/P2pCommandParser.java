/*
 * Dispatches a device reply, given as text, to exactly one P2PEvent callback chosen by its act
 * string. One of the private helpers builds that callback's argument first. Every read has a
 * fallback, so a reply with missing keys still produces a full state object or list. A null event
 * or message ends the call at once. The class keeps no state between calls.
 */
package com.weltarix.p2p;

import android.util.Log;

import com.weltarix.p2p.entity.AirConditionState;
import com.weltarix.p2p.entity.FileInfo;
import com.weltarix.p2p.entity.HeatSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one reply of the device into P2PEvent calls. A reply is a JSON object whose "act" names
 * its kind, the same form RecoAuth reads for "reco_auth":
 * <ul>
 * <li>"state": the device state (keys below), gives onAirConditionStateChanged;</li>
 * <li>"file_query": {"type", "files":[{"id","name","time","type"}]}, gives onFileInfo;</li>
 * <li>"delete_file": {"result","file","msg"}, gives onDeleteFileResult;</li>
 * <li>"alarm" and "alarm_finish": give onAlarm and onAlarmFinish;</li>
 * <li>"heat_source": {"data":[{"angle","temperature"}]}, gives onHeatSource;</li>
 * <li>"debug": {"msg"}, gives onDebugMsg;</li>
 * <li>"error": {"type","desc"}, gives onError.</li>
 * </ul>
 * Any other act (such as "reco_auth", handled by RecoAuth) and text that is not JSON are logged
 * and dropped; parse never throws.
 */
public class P2pCommandParser {

    private static final String TAG = "P2pCommandParser";

    public static void parse(P2PEvent event, String msg) {
        // Either null ends the call before any parsing or callback.
        if (event == null || msg == null) {
            return;
        }
        try {
            // trim drops whitespace or line ends around the reply. The constructor is the only
            // call here that can throw JSONException, because every read afterwards is an opt call
            // with a fallback.
            JSONObject reply = new JSONObject(msg.trim());
            // A missing act becomes an empty string and ends up in the unhandled log.
            String act = reply.optString("act", "");
            if ("state".equals(act)) {
                event.onAirConditionStateChanged(parseState(reply));
            } else if ("file_query".equals(act)) {
                event.onFileInfo(parseFiles(reply));
            } else if ("delete_file".equals(act)) {
                // Example: {"act":"delete_file","result":true,"file":"a.mp4"} gives
                // onDeleteFileResult(true, "a.mp4", "").
                event.onDeleteFileResult(reply.optBoolean("result", false),
                        reply.optString("file", ""), reply.optString("msg", ""));
            } else if ("alarm".equals(act)) {
                event.onAlarm();
            } else if ("alarm_finish".equals(act)) {
                event.onAlarmFinish();
            } else if ("heat_source".equals(act)) {
                event.onHeatSource(parseHeatSources(reply));
            } else if ("debug".equals(act)) {
                event.onDebugMsg(reply.optString("msg", ""));
            } else if ("error".equals(act)) {
                event.onError(reply.optString("type", ""), reply.optString("desc", ""));
            } else {
                Log.d(TAG, "unhandled reply: " + msg);
            }
        } catch (JSONException e) {
            // Also catches a top-level JSON array or plain text, since the JSONObject constructor
            // rejects both.
            Log.w(TAG, "not a device reply: " + msg);
        }
    }

    /**
     * Keys missing from the reply keep the defaults of a cleared state.
     */
    private static AirConditionState parseState(JSONObject reply) {
        AirConditionState state = new AirConditionState();
        // p2p_enable is the only flag here that defaults to true when absent.
        state.setP2PEnable(reply.optBoolean("p2p_enable", true));
        state.setVideoLiving(reply.optBoolean("video_living", false));
        state.setInOutSideMode(reply.optBoolean("outside_mode", false));
        state.setVideoReplaying(reply.optBoolean("video_replaying", false));
        state.setVideoRecording(reply.optBoolean("video_recording", false));
        state.setEnableSendDebug(reply.optBoolean("send_debug", false));
        state.setVideoName(reply.optString("video_name", ""));
        state.setVersionId(reply.optString("version", ""));
        state.setLightMode(reply.optInt("light_mode", AirConditionState.LIGHTING_AUTO));
        // Width and height default to 0 separately, so a reply with only width 640 gives (640, 0).
        state.setResolution(reply.optInt("width", 0), reply.optInt("height", 0));
        state.setWindMode(reply.optInt("wind_mode", 3));
        state.setMachineOpen(reply.optBoolean("machine_open", false));
        state.setGestureMode(reply.optInt("gesture_mode", 0));
        state.setIntelligentEnable(reply.optBoolean("intelligent_enable", false));
        state.setHeatSourceEnable(reply.optBoolean("heat_source_enable", false));
        return state;
    }

    /**
     * An entry without its own type takes the type of the query.
     */
    private static List<FileInfo> parseFiles(JSONObject reply) {
        // Example: {"type":"video","files":[{"id":"3","name":"a.mp4"}]} yields one FileInfo with
        // id "3", name "a.mp4", time "" and type "video".
        List<FileInfo> files = new ArrayList<FileInfo>();
        JSONArray array = reply.optJSONArray("files");
        String queryType = reply.optString("type", "");
        // Checking for null in the loop condition makes a missing or non-array files key give an
        // empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Array entries that are not objects, such as a bare number, are skipped rather than
            // added blank.
            if (item == null) {
                continue;
            }
            FileInfo info = new FileInfo();
            // The id stays a string; optString turns a numeric id into its text, so 7 becomes "7".
            info.setId(item.optString("id", "0"));
            info.setFileName(item.optString("name", ""));
            info.setTime(item.optString("time", ""));
            info.setType(item.optString("type", queryType));
            files.add(info);
        }
        return files;
    }

    private static List<HeatSource> parseHeatSources(JSONObject reply) {
        List<HeatSource> sources = new ArrayList<HeatSource>();
        JSONArray array = reply.optJSONArray("data");
        // A missing data key gives an empty list, so onHeatSource is still called.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // Example: data [{"angle":30,"temperature":36}, 5] yields one HeatSource(30, 36),
                // and the 5 is skipped. A missing angle or temperature becomes 0.
                sources.add(new HeatSource(item.optInt("angle", 0), item.optInt("temperature", 0)));
            }
        }
        return sources;
    }
}
