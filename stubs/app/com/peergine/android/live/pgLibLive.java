/*
 * Stand-in for the Peergine P2P live SDK (com.peergine.android.live.pgLibLive), which can't be
 * had here: the real one is a native peer-to-peer engine that reaches cameras through a P2P
 * server. This one plays the camera itself, with only the members the app calls:
 * Initialize checks the server address ("host:port") and keeps the listener's context;
 * Start(devId) answers with the events Login then Connect; MessageSend hands the text command to
 * the device and answers with "Message" events carrying the device's JSON replies (the form
 * com.weltarix.p2p.P2pCommandParser reads); FileGetRequest copies a recorded file of the device to
 * the local path with FileProgress events ("path=&total=&position=") and then FileFinish;
 * FileCancel aborts with FileAbort ("path="). Every event goes out later on the main looper,
 * never inside the call that caused it.
 *
 * The device keeps its recordings as files under the app's cache directory
 * (cache/pg-device/<devId>/video_normal|video_alarm/rec_<yyyyMMdd-HHmmss>_<id>.mp4): stop_record
 * stores a normal clip, and deviceAlarm (a hook for the device's motion/heat detector, which
 * nothing in the app can trigger) stores an alarm clip and tells connected sessions.
 */
package com.peergine.android.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.peergine.plugin.lib.pgLibJNINode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class pgLibLive {

    public interface OnEventListener {
        void event(String sAct, String sData, String sPeer);
    }

    /** Error codes of the file calls; 0 is success. */
    private static final int ERR_NOT_CONNECTED = 1;
    private static final int ERR_BUSY = 2;
    private static final int ERR_NO_FILE = 3;
    private static final int ERR_NO_REQUEST = 4;

    private static final int CHUNK_SIZE = 32 * 1024;

    /** Devices per application context, so each app instance sees its own cameras. */
    private static final Map<Context, Map<String, Device>> DEVICES =
            new WeakHashMap<Context, Map<String, Device>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnEventListener listener;
    private Context context;
    private boolean initialized = false;
    private pgLibJNINode node;
    private int serverNetMode = 0;

    private Device device;
    private String peer = "";
    private boolean connected = false;
    private boolean videoStarted = false;
    private SurfaceView wnd;
    private Transfer transfer;
    /** Raised by Stop and Clean, so events posted for an earlier session are dropped. */
    private int generation = 0;

    public void SetEventListener(OnEventListener eventListener) {
        listener = eventListener;
    }

    /**
     * Sets the engine up for the P2P server "host:port". False when the context is missing, the
     * address is not "host:port" with a port from 1 to 65535, or the engine is already set up
     * (call Clean first).
     */
    public boolean Initialize(int mode, String user, String pass, String svrAddr, String relayAddr,
                              int p2pTryTime, String videoParam, Context ctx) {
        // Only svrAddr and ctx are looked at in this stub: mode, user, pass, relayAddr, p2pTryTime
        // and videoParam are ignored, while the real engine logs in to the P2P server with them.
        if (initialized || ctx == null || !isServerAddress(svrAddr)) {
            return false;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        node = new pgLibJNINode();
        initialized = true;
        return true;
    }

    private static boolean isServerAddress(String addr) {
        if (addr == null) {
            return false;
        }
        int colon = addr.lastIndexOf(':');
        if (colon <= 0) {
            return false;
        }
        try {
            int port = Integer.parseInt(addr.substring(colon + 1));
            return port > 0 && port < 65536;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Stops any session and releases the engine. The listener stays set.
     */
    public void Clean() {
        Stop();
        WndDestroy();
        node = null;
        initialized = false;
    }

    public void ServerNetMode(int mode) {
        serverNetMode = mode;
    }

    public pgLibJNINode GetNode() {
        return node;
    }

    /**
     * The video window, sized w x h (-1 fills the parent). Null before Initialize.
     */
    public SurfaceView WndCreate(int x, int y, int w, int h) {
        if (!initialized) {
            return null;
        }
        wnd = new SurfaceView(context);
        wnd.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        return wnd;
    }

    public void WndDestroy() {
        wnd = null;
    }

    /**
     * Starts the stream from the connected device; false when not connected.
     */
    public boolean VideoStart() {
        // In this stub only a flag is set and nothing is drawn in the window from WndCreate; the
        // real engine shows the device's video there.
        videoStarted = connected;
        return videoStarted;
    }

    public void VideoStop() {
        videoStarted = false;
    }

    /**
     * Saves a JPEG of the current frame to the path and then reports "VideoCamera" with the path.
     * False when no video is running or the file can't be written.
     */
    public boolean VideoCamera(String path) {
        if (!videoStarted || device == null) {
            return false;
        }
        int[] size = device.resolution();
        // A plain dark gray image at the device's resolution is saved, not a frame of video as
        // with the real engine.
        Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
        post("VideoCamera", path, peer);
        return true;
    }

    /**
     * Opens a session to the device: answers with Login, then Connect. False before Initialize,
     * for an empty id or while a session is open.
     */
    public boolean Start(String devId) {
        if (!initialized || devId == null || devId.length() == 0 || device != null) {
            return false;
        }
        // The device is an in-process Device looked up by id, and Login and Connect follow without
        // any server; the real engine reaches the camera through the P2P server, so there these
        // events depend on the network.
        device = deviceOf(context, devId);
        device.sessions.add(this);
        peer = "_DEV_" + devId;
        final int gen = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    deliver("Login", "", "");
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    connected = true;
                    deliver("Connect", "", peer);
                }
            }
        });
        return true;
    }

    /**
     * Closes the session. A running download is aborted (FileAbort).
     */
    public void Stop() {
        generation++;
        if (transfer != null) {
            abortTransfer();
        }
        if (device != null) {
            device.sessions.remove(this);
        }
        device = null;
        connected = false;
        videoStarted = false;
    }

    /**
     * Sends a text command to the device ("name?key=value&...", several joined by "|"). Each reply
     * comes back as a "Message" event. False when not connected.
     */
    public boolean MessageSend(String msg, String session) {
        if (!connected || device == null || msg == null) {
            return false;
        }
        // The in-process Device answers at once, and every reply is queued here; the real engine
        // only sends the text to the peer, and replies arrive as and when the device sends them.
        for (String reply : device.handle(msg)) {
            post("Message", reply, peer);
        }
        return true;
    }

    /**
     * Accepts a file the peer offered with FilePutRequest. The camera offers none, so this
     * answers ERR_NO_REQUEST.
     */
    public int FileAccept(String sPeer, String path) {
        return connected ? ERR_NO_REQUEST : ERR_NOT_CONNECTED;
    }

    /**
     * Empty in this stub, since the device never offers a file; nothing is sent to the peer.
     */
    public void FileReject(String sPeer) {
    }

    /**
     * Downloads the device file named by remotePath to localPath. Returns 0 when the transfer
     * starts, else an error code (not connected, another transfer running, no such file).
     */
    public int FileGetRequest(String sPeer, String localPath, String remotePath) {
        if (!connected || device == null) {
            return ERR_NOT_CONNECTED;
        }
        if (transfer != null) {
            return ERR_BUSY;
        }
        // The file is read from the device folder in the app's cache; the real engine requests it
        // from the peer over the P2P link.
        File source = device.find(remotePath);
        if (source == null || localPath == null || localPath.length() == 0) {
            return ERR_NO_FILE;
        }
        transfer = new Transfer(source, new File(localPath));
        postChunk(transfer, generation);
        return 0;
    }

    /**
     * Aborts the running download; FileAbort follows with the local path.
     */
    public void FileCancel(String sPeer) {
        if (transfer != null) {
            abortTransfer();
        }
    }

    /**
     * Hook for the camera's detector (nothing in the app can trigger it): the device stores an
     * alarm clip of the given length and tells every session connected to it ("alarm", then
     * "alarm_finish"). Returns the clip's name. Call on the main thread.
     */
    public static String deviceAlarm(Context context, String devId, int seconds) {
        Device dev = deviceOf(context.getApplicationContext(), devId);
        String name = dev.store(Device.TYPE_ALARM, seconds);
        for (pgLibLive live : new ArrayList<pgLibLive>(dev.sessions)) {
            if (live.connected) {
                live.post("Message", "{\"act\":\"alarm\"}", live.peer);
                live.post("Message", "{\"act\":\"alarm_finish\"}", live.peer);
            }
        }
        return name;
    }

    private static synchronized Device deviceOf(Context ctx, String devId) {
        Map<String, Device> devices = DEVICES.get(ctx);
        if (devices == null) {
            devices = new HashMap<String, Device>();
            DEVICES.put(ctx, devices);
        }
        Device dev = devices.get(devId);
        if (dev == null) {
            String dirName = devId.replaceAll("[^A-Za-z0-9_-]", "_");
            dev = new Device(new File(ctx.getCacheDir(), "pg-device/" + dirName));
            devices.put(devId, dev);
        }
        return dev;
    }

    private void post(final String act, final String data, final String sPeer) {
        final int gen = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    deliver(act, data, sPeer);
                }
            }
        });
    }

    private void deliver(String act, String data, String sPeer) {
        if (listener != null) {
            listener.event(act, data, sPeer);
        }
    }

    /**
     * Writes one chunk per main-looper turn, each followed by FileProgress; FileFinish after the
     * last one.
     */
    private void postChunk(final Transfer t, final int gen) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (transfer != t || gen != generation) {
                    return;
                }
                try {
                    boolean done = t.writeChunk();
                    deliver("FileProgress", "path=" + t.target.getPath() + "&total=" + t.total
                            + "&position=" + t.position, peer);
                    if (done) {
                        t.close();
                        transfer = null;
                        deliver("FileFinish", "path=" + t.target.getPath(), peer);
                    } else {
                        postChunk(t, gen);
                    }
                } catch (IOException e) {
                    abortTransfer();
                }
            }
        });
    }

    private void abortTransfer() {
        Transfer t = transfer;
        transfer = null;
        t.close();
        post("FileAbort", "path=" + t.target.getPath(), peer);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One download from the device into a local file. */
    private static class Transfer {
        final File source;
        final File target;
        final int total;
        int position = 0;
        private FileInputStream in;
        private FileOutputStream out;

        Transfer(File source, File target) {
            this.source = source;
            this.target = target;
            this.total = (int) source.length();
        }

        /** Returns true when the whole file has been written. */
        boolean writeChunk() throws IOException {
            if (in == null) {
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                in = new FileInputStream(source);
                out = new FileOutputStream(target);
            }
            byte[] buffer = new byte[CHUNK_SIZE];
            int read = in.read(buffer);
            if (read > 0) {
                out.write(buffer, 0, read);
                position += read;
            }
            return position >= total || read < 0;
        }

        void close() {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** The camera: its settings and its recordings. */
    private static class Device {
        static final String TYPE_NORMAL = "video_normal";
        static final String TYPE_ALARM = "video_alarm";
        static final int BYTES_PER_SECOND = 64 * 1024;

        final File dir;
        final List<pgLibLive> sessions = new ArrayList<pgLibLive>();

        boolean videoLiving = false;
        boolean outsideMode = false;
        boolean videoReplaying = false;
        String videoName = "";
        boolean sendDebug = false;
        int lightMode = 0;
        int width = 640;
        int height = 480;
        int windMode = 3;
        int gestureMode = 0;
        boolean intelligent = false;
        boolean heatSource = false;
        long recordStart = -1;

        Device(File dir) {
            this.dir = dir;
        }

        int[] resolution() {
            return new int[]{width, height};
        }

        /**
         * Runs each "|"-separated command and returns the replies: one per query or failure, and
         * one state reply when any setting changed.
         */
        synchronized List<String> handle(String msg) {
            List<String> replies = new ArrayList<String>();
            boolean changed = false;
            for (String part : msg.split("\\|")) {
                String command = part.trim();
                if (command.length() == 0) {
                    continue;
                }
                int q = command.indexOf('?');
                String name = (q < 0 ? command : command.substring(0, q)).trim();
                Map<String, String> args = parseArgs(q < 0 ? "" : command.substring(q + 1));
                try {
                    String reply = run(name, args);
                    if (reply == null) {
                        changed = true;
                    } else {
                        replies.add(reply);
                    }
                } catch (IllegalArgumentException e) {
                    replies.add(error("bad_command", command + ": " + e.getMessage()));
                } catch (JSONException e) {
                    replies.add(error("device", e.getMessage()));
                }
                if (sendDebug) {
                    replies.add(debug("handled " + name));
                }
            }
            if (changed) {
                try {
                    replies.add(state());
                } catch (JSONException e) {
                    replies.add(error("device", e.getMessage()));
                }
            }
            return replies;
        }

        /**
         * Returns the reply of a query, or null when the command changed a setting.
         */
        private String run(String name, Map<String, String> args) throws JSONException {
            if ("state_query".equals(name)) {
                return state();
            } else if ("file_query".equals(name)) {
                return fileQuery(intArg(args, "top"), intArg(args, "skip"), args.get("type"));
            } else if ("delete_file".equals(name)) {
                return deleteFile(args.get("filename"));
            } else if ("reco_auth".equals(name)) {
                String token = args.get("token");
                boolean ok = token != null && token.length() > 0;
                return new JSONObject().put("act", "reco_auth").put("result", ok)
                        .put("msg", ok ? "" : "empty token").toString();
            } else if ("change_resolution".equals(name)) {
                int w = intArg(args, "width");
                int h = intArg(args, "height");
                if (w <= 0 || h <= 0) {
                    throw new IllegalArgumentException("width and height must be positive");
                }
                width = w;
                height = h;
            } else if ("start_record".equals(name)) {
                if (recordStart < 0) {
                    recordStart = System.currentTimeMillis();
                }
            } else if ("stop_record".equals(name)) {
                if (recordStart >= 0) {
                    int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
                    recordStart = -1;
                    store(TYPE_NORMAL, seconds);
                }
            } else if ("start_video_live".equals(name) || "stop_video_live".equals(name)) {
                videoLiving = name.startsWith("start");
            } else if ("start_outside_mode".equals(name) || "stop_outside_mode".equals(name)) {
                outsideMode = name.startsWith("start");
            } else if ("wind_blow_person".equals(name)) {
                windMode = 1;
            } else if ("wind_avoid_person".equals(name)) {
                windMode = 2;
            } else if ("wind_blow_disable".equals(name)) {
                windMode = 3;
            } else if ("infrared_light_auto".equals(name)) {
                lightMode = 0;
            } else if ("infrared_light_open".equals(name)) {
                lightMode = 1;
            } else if ("infrared_light_close".equals(name)) {
                lightMode = 2;
            } else if ("enable_send_debug".equals(name) || "disable_send_debug".equals(name)) {
                sendDebug = name.startsWith("enable");
            } else if ("intelligent_enable".equals(name)) {
                intelligent = boolArg(args, "opt");
            } else if ("heat_source_enable".equals(name)) {
                heatSource = boolArg(args, "opt");
            } else if ("gesture_control".equals(name)) {
                int mode = intArg(args, "opt");
                if (mode < 0 || mode > 3) {
                    throw new IllegalArgumentException("opt must be 0 to 3");
                }
                gestureMode = mode;
            } else if ("video_replay".equals(name)) {
                String video = args.get("video");
                if (find(video) == null) {
                    throw new IllegalArgumentException("no such video");
                }
                videoReplaying = true;
                videoName = video;
            } else if ("stop_video_replay".equals(name)) {
                videoReplaying = false;
                videoName = "";
            } else {
                return error("unknown_command", name);
            }
            return null;
        }

        private String state() throws JSONException {
            return new JSONObject()
                    .put("act", "state")
                    .put("p2p_enable", true)
                    .put("video_living", videoLiving)
                    .put("outside_mode", outsideMode)
                    .put("video_replaying", videoReplaying)
                    .put("video_recording", recordStart >= 0)
                    .put("send_debug", sendDebug)
                    .put("video_name", videoName)
                    .put("version", "standin-1")
                    .put("light_mode", lightMode)
                    .put("width", width)
                    .put("height", height)
                    .put("wind_mode", windMode)
                    .put("machine_open", true)
                    .put("gesture_mode", gestureMode)
                    .put("intelligent_enable", intelligent)
                    .put("heat_source_enable", heatSource)
                    .toString();
        }

        /**
         * Newest first (highest id), skipping "skip" files and giving at most "top".
         * video_all lists both kinds.
         */
        private String fileQuery(int top, int skip, String type) throws JSONException {
            if (type == null) {
                throw new IllegalArgumentException("type missing");
            }
            List<File> files = new ArrayList<File>();
            if (TYPE_NORMAL.equals(type) || "video_all".equals(type)) {
                files.addAll(list(TYPE_NORMAL));
            }
            if (TYPE_ALARM.equals(type) || "video_all".equals(type)) {
                files.addAll(list(TYPE_ALARM));
            }
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return idOf(b.getName()) - idOf(a.getName());
                }
            });
            JSONArray array = new JSONArray();
            for (int i = Math.max(skip, 0); i < files.size() && array.length() < top; i++) {
                File f = files.get(i);
                array.put(new JSONObject()
                        .put("id", String.valueOf(idOf(f.getName())))
                        .put("name", f.getName())
                        .put("time", timeOf(f.getName()))
                        .put("type", f.getParentFile().getName()));
            }
            return new JSONObject().put("act", "file_query").put("type", type)
                    .put("files", array).toString();
        }

        private String deleteFile(String name) throws JSONException {
            File f = find(name);
            boolean ok = f != null && f.delete();
            return new JSONObject().put("act", "delete_file").put("result", ok)
                    .put("file", name == null ? "" : name)
                    .put("msg", ok ? "" : "no such file").toString();
        }

        /**
         * Writes a clip of the given length (at least one second) and returns its name.
         */
        synchronized String store(String type, int seconds) {
            File typeDir = new File(dir, type);
            typeDir.mkdirs();
            int id = 0;
            for (File f : list(TYPE_NORMAL)) {
                id = Math.max(id, idOf(f.getName()));
            }
            for (File f : list(TYPE_ALARM)) {
                id = Math.max(id, idOf(f.getName()));
            }
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            String name = "rec_" + stamp + "_" + (id + 1) + ".mp4";
            int size = Math.max(seconds, 1) * BYTES_PER_SECOND;
            byte[] header = ("clip " + name + " " + width + "x" + height + "\n").getBytes();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(typeDir, name));
                for (int i = 0; i < size; i++) {
                    out.write(i < header.length ? header[i] : (byte) (i * 31));
                }
            } catch (IOException e) {
                return null;
            } finally {
                closeQuietly(out);
            }
            return name;
        }

        File find(String name) {
            if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
                return null;
            }
            for (String type : new String[]{TYPE_NORMAL, TYPE_ALARM}) {
                File f = new File(new File(dir, type), name);
                if (f.isFile()) {
                    return f;
                }
            }
            return null;
        }

        private List<File> list(String type) {
            List<File> result = new ArrayList<File>();
            File[] files = new File(dir, type).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && idOf(f.getName()) > 0) {
                        result.add(f);
                    }
                }
            }
            return result;
        }

        /** The id after the last "_" of "rec_<stamp>_<id>.mp4"; 0 for other names. */
        private static int idOf(String name) {
            int start = name.lastIndexOf('_');
            int end = name.lastIndexOf('.');
            try {
                return start >= 0 && end > start ? Integer.parseInt(name.substring(start + 1, end)) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** "yyyy-MM-dd HH:mm:ss" from the stamp in the name; "" when it has none. */
        private static String timeOf(String name) {
            String[] parts = name.split("_");
            if (parts.length < 3) {
                return "";
            }
            try {
                Date date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).parse(parts[1]);
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
            } catch (ParseException e) {
                return "";
            }
        }

        private static Map<String, String> parseArgs(String query) {
            Map<String, String> args = new LinkedHashMap<String, String>();
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            return args;
        }

        private static int intArg(Map<String, String> args, String key) {
            String value = args.get(key);
            if (value == null) {
                throw new IllegalArgumentException(key + " missing");
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(key + " not a number");
            }
        }

        private static boolean boolArg(Map<String, String> args, String key) {
            String value = args.get(key);
            if (!"true".equals(value) && !"false".equals(value)) {
                throw new IllegalArgumentException(key + " must be true or false");
            }
            return "true".equals(value);
        }

        private static String error(String type, String desc) {
            try {
                return new JSONObject().put("act", "error").put("type", type)
                        .put("desc", desc).toString();
            } catch (JSONException e) {
                return "{\"act\":\"error\"}";
            }
        }

        private static String debug(String text) {
            try {
                return new JSONObject().put("act", "debug").put("msg", text).toString();
            } catch (JSONException e) {
                return "{\"act\":\"debug\"}";
            }
        }
    }
}
