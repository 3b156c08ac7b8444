/*
 * Tests the app's start and BaseActivity's request path. The first test covers the splash screen
 * with a cached ad. The others use the Recorder screen to follow a getAsyncData request back to
 * processData, with the wait dialog and on failure. The last test checks the stored lock and
 * shield values after a login and a unit-list request, which must be made in that order.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import com.obletia.icongo.android.util.SPUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    /** The splash shows the cached ad picture, then the login screen opens after 3 s. */
    @Test
    public void splashShowsCachedAdThenLogin() {
        // Caches the URL of the first ad in the server database, so the splash loads its picture
        // from there.
        SPUtils.put(app, "adPicUrl", cloud.url() + "/icongo.server/ad/" + cloud.db().optJSONArray("ads").optJSONObject(0).optString("pic"));
        CueADViewActivity splash = Robolectric.buildActivity(CueADViewActivity.class).setup().get();
        waitFor("the ad picture", () -> splash.findViewById(R.id.iv_cue_ad).getBackground() instanceof BitmapDrawable);
        // Nothing may be started before the clock moves.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Moves the clock by the 3 s the splash waits; only then may the login screen start.
        advance(3000);
        assertNotNull(next(splash, LoginPageActivity.class).findViewById(R.id.btn_login));
        assertTrue(splash.isFinishing());
    }

    /** A screen that records what reaches processData. */
    public static class Recorder extends BaseActivity {
        /**
         * Each entry is {cmd, obj} in arrival order; the tests poll its size to know that a reply
         * came.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setContentView(new android.widget.FrameLayout(this));
        }

        @Override
        public void processData(int cmd, Object obj) {
            calls.add(new Object[] {cmd, obj});
        }

        void request(int cmd, Object param) {
            getAsyncData(cmd, param);
        }
    }

    /** A result reaches processData of the screen that asked, and the wait box goes. */
    @Test
    public void resultReachesProcessDataAndWaitBoxGoes() throws Exception {
        Recorder r = Robolectric.buildActivity(Recorder.class).setup().get();
        org.json.JSONObject login = new org.json.JSONObject().put("account", "demo").put("password", "wrong");
        // Sends 153 with an account and a wrong password; the checks below expect a non-null reply
        // object even so.
        r.request(153, login);
        // Checked right after the call, before any wait, so it proves the dialog shows as soon as
        // the request starts.
        assertNotNull("a wait box shows while the request runs", shadowOf(r).getDialogById(BaseActivity.WAIT_LOADING_DIALOG));
        waitFor("processData", () -> !r.calls.isEmpty());
        assertEquals(153, r.calls.get(0)[0]);
        assertNotNull(r.calls.get(0)[1]);
        assertNull("the wait box goes", shadowOf(r).getDialogById(BaseActivity.WAIT_LOADING_DIALOG));
    }

    /** A request that fails (no server) reaches processData with null. */
    @Test
    public void failedRequestReachesProcessDataWithNull() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the request cannot connect.
        // InitHttp is run again after the address change.
        app.setServerURL("http://127.0.0.1:1");
        app.InitHttp();
        Recorder r = Robolectric.buildActivity(Recorder.class).setup().get();
        r.request(110030, null);
        waitFor("processData", () -> !r.calls.isEmpty());
        assertEquals(110030, r.calls.get(0)[0]);
        assertNull(r.calls.get(0)[1]);
    }

    /** The unit list (3, server 10001) keeps a unit's lock apart from its shield. */
    @Test
    public void unitListKeepsLockApartFromShield() throws Exception {
        // Lock and shield get different values, so a swapped field fails one of the two
        // assertions.
        cloud.unit("AC0001").put("lock", 1).put("airShield", 0);
        Recorder r = Robolectric.buildActivity(Recorder.class).setup().get();
        r.request(153, new org.json.JSONObject().put("account", "demo").put("password", "123456"));
        // The unit list is requested only after the login reply, which is counted through the size
        // of calls.
        waitFor("the login", () -> r.calls.size() == 1);
        r.request(3, null);
        waitFor("the unit list", () -> r.calls.size() == 2);
        assertEquals(1, app.getAirconManager().getAircon("AC0001").getLock());
        assertEquals(0, app.getAirconManager().getAircon("AC0001").getairShield());
    }
}
