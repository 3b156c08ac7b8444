/*
 * Drives NetworkActivity's module setup under Robolectric against a WifiModule that is started
 * once for the class and shared by both tests. phoneAndModule points the app's "module" preference
 * at that module and gives the shadow WifiManager a scan holding the router and the module's open
 * access point. networkSetup logs in, opens the activity with nav=true and picks the one entry in
 * each list. Each test then types a key, clicks try and polls with phone(), which answers the
 * app's last enabled network by broadcast, so every wait that expects a join must call it. The
 * tests then check the module's requests and the screen that follows.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import wifimodule.WifiModule;

public class WifiSetupTest extends ManageTestBase {
    /**
     * The key holds a non-ASCII letter, so the passphrase the module is told (checked in
     * setsUpTheModule) must come through the app unchanged.
     */
    private static final String ROUTER = "HomeNet", ROUTER_KEY = "sécret-99", MODULE = "icongo-8A21";
    /**
     * Static and kept across tests, so its request list grows from one test to the next;
     * wrongRouterKeyIsReported compares against a count taken at its own start.
     */
    private static WifiModule module;
    private WifiManager wifi;
    /**
     * The enabled-network pair phone() answered last; it is compared by reference, so each pair is
     * answered once however often a wait polls.
     */
    private Pair<Integer, Boolean> joined;

    @BeforeClass
    public static void startModule() throws Exception {
        // The module's own scan lists the router under the same BSSID and signal as the phone's
        // scan below, plus a second network.
        module = WifiModule.start(0).sees(ROUTER, "00:11:22:33:44:55", "wpa2", 6, -48).sees("Neighbour", "00:11:22:33:44:66", "wpa2", 11, -80);
    }

    @AfterClass
    public static void stopModule() {
        module.stop();
    }

    /** The phone sees the router and the unit's module; the module setting points at the stand-in. */
    @Before
    public void phoneAndModule() {
        // commit() writes synchronously, so the address is stored before login() starts the app's
        // screens.
        app.getSharedPreferences("profileset", Context.MODE_PRIVATE).edit().putString("module", module.address()).commit();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The router is WPA2 and the module's network is open ("[ESS]" only); networkSetup waits
        // until each of the activity's two lists holds one of them.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(ROUTER, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -48, 2437),
                ShadowScanResult.newInstance(MODULE, "02:00:00:00:8a:21", "[ESS]", -40, 2412)));
    }

    /**
     * Plays the phone's Wi-Fi: when the app enables a network, the phone joins it if the key fits
     * (router: WPA key; module: open) and says so by broadcast, else reports a failed authentication.
     */
    private void phone() {
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        // Null until the app enables a network; the same pair again means it was already answered.
        if (last == null || last == joined) return;
        joined = last;
        WifiConfiguration c = shadowOf(wifi).getWifiConfiguration(last.first);
        // WifiConfiguration keeps the SSID in double quotes, as Android does, so they are dropped
        // before comparing.
        String ssid = c.SSID.replace("\"", "");
        // The module's network fits only with no key, and the router only with ROUTER_KEY in
        // quotes, the form a WPA passphrase takes in preSharedKey. Typing "wrong-key" gives
        // "\"wrong-key\"", which differs, so the failure branch runs.
        boolean fits = ssid.equals(MODULE) ? c.preSharedKey == null : ("\"" + ROUTER_KEY + "\"").equals(c.preSharedKey);
        if (!fits) {
            // Android reports a wrong key as a supplicant state change carrying
            // ERROR_AUTHENTICATING; the connection info is left as it was.
            app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            return;
        }
        // Connection info and the active network are set before the broadcast, so an app that
        // reads WifiManager or ConnectivityManager on NETWORK_STATE_CHANGED already sees the
        // joined SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** NetworkActivity as a bind opens it (nav=true), once the scan has sorted the networks. */
    private NetworkActivity networkSetup() {
        MainNavActivity main = login();
        NetworkActivity net = Robolectric.buildActivity(NetworkActivity.class,
                new Intent(main, NetworkActivity.class).putExtra("nav", true)).setup().get();
        ListView routers = net.findViewById(R.id.lvAPlist), modules = net.findViewById(R.id.lvAPlist_iconcgo);
        // The scan is handled asynchronously; one child per list means the router and the module
        // were sorted into separate lists.
        waitFor("the scan sorted", () -> routers.getChildCount() == 1 && modules.getChildCount() == 1);
        modules.performItemClick(modules.getChildAt(0), 0, 0);
        routers.performItemClick(routers.getChildAt(0), 0, 0);
        return net;
    }

    /**
     * The router's key is proved by joining it, then the phone joins the module's access
     * point and tells the module (scan, network, reboot) to join the router; back to the main screen.
     */
    @Test
    public void setsUpTheModule() {
        NetworkActivity net = networkSetup();
        type(net, R.id.et_password, ROUTER_KEY);
        click(net, R.id.tv_try);
        TextView log = net.findViewById(R.id.tv_log);
        // The log shows the link text and the module's SSID once the router key has been accepted
        // and the app has moved on to the module's access point; calling phone() in the condition
        // answers each enable on the way.
        waitFor("router joined", () -> { phone(); return log.getText().toString().equals(net.getString(R.string.link) + " " + MODULE); });
        // phone() still runs so that the join of the module's open network gets answered.
        waitFor("module told the network", () -> { phone(); return module.network() != null; });
        waitFor("module rebooted", () -> module.reboots() == 1);
        JSONObject told = module.network();
        assertEquals(ROUTER, told.optString("ssid"));
        assertEquals(ROUTER_KEY, told.optString("passphrase"));
        assertEquals(ROUTER, module.joined());
        // Only the last three requests are compared, so requests from earlier in this test or from
        // the other test don't matter; they must come in the order scan, network, command.
        assertEquals(Arrays.asList("GET /sys/scan", "POST /sys/network", "POST /sys/command"), module.requests().subList(module.requests().size() - 3, module.requests().size()));

        // Confirming the success dialog must finish the activity and start MainNavActivity.
        dialogWithMessage(net.getString(R.string.ac_link_network_success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("closed", net::isFinishing);
        assertEquals(MainNavActivity.class.getName(), shadowOf(net).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong router key: the phone's authentication error is shown and the module is not contacted. */
    @Test
    public void wrongRouterKeyIsReported() {
        // Taken before networkSetup, so any request the module receives from here on, even while
        // the lists fill, fails the count check below.
        int before = module.requests().size();
        NetworkActivity net = networkSetup();
        type(net, R.id.et_password, "wrong-key");
        click(net, R.id.tv_try);
        // phone() sends the authentication failure broadcast, which makes the activity show
        // checking_error.
        waitFor("the error shown", () -> { phone(); return net.getString(R.string.checking_error).equals(((TextView) net.findViewById(R.id.tv_log)).getText().toString()); });
        assertEquals(before, module.requests().size());
        // The view argument is null; the return must still finish the activity after a failed
        // check.
        net.onTopBarReturnClick(null);
        assertTrue(net.isFinishing());
    }
}
