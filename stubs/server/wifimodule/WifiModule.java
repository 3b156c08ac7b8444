// Stand-in for the Wi-Fi module of an air conditioner, a device that can't be had here. On its own
// access point the real module answers HTTP at a fixed address; this one listens on 127.0.0.1 (the
// app's "profileset"/"module" setting points NetworkActivity at address()). It serves
//   GET  /sys/scan     {"networks":[[ssid, mac, security, channel, rssi], ...]}: the routers it sees
//   POST /sys/network  {wlan_mode, apchannel, ssid, security, passphrase, dhcp}: the router to join
//   POST /sys/command  {"command":"reboot"}: restarts into the router given last
// and keeps what it was told. Each connection carries one request and is closed after the reply.
package wifimodule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiModule {
    private final ServerSocket server;
    private final JSONArray networks = new JSONArray();
    private JSONObject network = null;
    private String joined = null;
    private int reboots = 0;
    private final List<String> requests = new ArrayList<>();

    private WifiModule(ServerSocket server) {
        this.server = server;
        Thread t = new Thread(this::serve, "wifi-module");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one). */
    public static WifiModule start(int port) throws IOException {
        return new WifiModule(new ServerSocket(port, 8, InetAddress.getLoopbackAddress()));
    }

    /** "host:port" of the module, the value of the app's module setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Adds a router to what the module's own scan finds. */
    public synchronized WifiModule sees(String ssid, String mac, String security, int channel, int rssi) {
        networks.put(new JSONArray().put(ssid).put(mac).put(security).put(channel).put(rssi));
        return this;
    }

    /** The last network settings posted to /sys/network, or null. */
    public synchronized JSONObject network() {
        return network;
    }

    /** The ssid of the router the module joined at its last reboot, or null. */
    public synchronized String joined() {
        return joined;
    }

    public synchronized int reboots() {
        return reboots;
    }

    /** "METHOD /path" of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                handle(s);
            } catch (SocketException e) {
                if (server.isClosed()) return;
            } catch (IOException | RuntimeException e) {
                // a broken request ends that connection only
            }
        }
    }

    private void handle(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String head = readHead(in);
        if (head == null) return;
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) {
            reply(s.getOutputStream(), 400, "{\"error\":\"bad request\"}");
            return;
        }
        int length = 0;
        for (String l : lines) {
            int c = l.indexOf(':');
            if (c > 0 && l.substring(0, c).trim().equalsIgnoreCase("Content-Length"))
                length = Integer.parseInt(l.substring(c + 1).trim());
        }
        byte[] body = in.readNBytes(length);
        String method = first[0].toUpperCase(Locale.ROOT), path = first[1];
        synchronized (this) {
            requests.add(method + " " + path);
        }
        int status = 200;
        String answer;
        try {
            answer = answer(method, path, new String(body, StandardCharsets.UTF_8).trim());
            if (answer == null) {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"bad json\"}";
        }
        reply(s.getOutputStream(), status, answer);
    }

    private synchronized String answer(String method, String path, String body) throws JSONException {
        if (method.equals("GET") && path.equals("/sys/scan")) {
            return new JSONObject().put("networks", networks).toString();
        }
        if (method.equals("POST") && path.equals("/sys/network")) {
            JSONObject n = new JSONObject(body);
            if (n.optString("ssid").isEmpty()) throw new JSONException("no ssid");
            network = n;
            return "{\"status\":\"ok\"}";
        }
        if (method.equals("POST") && path.equals("/sys/command")) {
            if (!new JSONObject(body).optString("command").equals("reboot")) throw new JSONException("unknown command");
            reboots++;
            joined = network == null ? null : network.optString("ssid");
            return "{\"status\":\"rebooting\"}";
        }
        return null;
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString(StandardCharsets.UTF_8.name()).endsWith("\r\n\r\n")) return head.toString(StandardCharsets.UTF_8.name());
        }
        return head.size() == 0 ? null : head.toString(StandardCharsets.UTF_8.name());
    }

    private static void reply(OutputStream out, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.getBytes(StandardCharsets.UTF_8));
        all.write(body);
        out.write(all.toByteArray());
        out.flush();
    }
}
