/*
 * Gives the management and user-centre tests their shared way in and their gestures, on top of
 * AppTestBase. Each test starts from a cleared Session and logs in, and settled then waits until
 * the main screen has loaded all of the user's units with record ids before any page is opened.
 * Sub-screens started for a result are rebuilt by forResult from the captured intent, and giveBack
 * later feeds their result to the caller, so each flow is opened, driven, then handed back, in
 * that order. Counts and lookups read the cloud's database JSON directly, so what the tests expect
 * follows its current state.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obletia.icongo.android.util.Session;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the unit-management and personal-centre tests share: the way in and a few moves. */
public abstract class ManageTestBase extends AppTestBase {

    @Before
    public void clearSession() {
        // Clears the Session before each test, so keys such as "cmd", which chooseAddress waits
        // on, start out absent.
        Session.getSession().clear();
    }

    /** Logs in, then opens the first page of ServicesManagerActivity (CloudManageActivity). */
    protected CloudManageActivity managePage() {
        return managePage(login());
    }

    /**
     * Lets the main screen's start-up chain (3, 103, 50001, 5888, 5120 and its list refresh)
     * finish: its list replies rebuild the unit list the screens below read.
     */
    @Override
    protected MainNavActivity login() {
        // The override means every login through this class waits for u1's units, including the
        // one made inside managePage.
        return settled(super.login(), "u1");
    }

    protected MainNavActivity settled(MainNavActivity main, String userid) {
        int units = unitsOf(userid);
        waitFor("the main screen's start-up", () -> {
            // Ready only when Init is set and the manager holds exactly as many units as the cloud
            // gives the user; for u1 with 3 units, the size must be 3.
            if (!main.Init || app.getAirconManager().getAirconInfoList().size() != units) return false;
            for (com.obletia.icongo.android.model.bll.CloudAircon a : app.getAirconManager().getAirconInfoList())
                if (a.getRecordID().isEmpty()) return false;
            return true;
        });
        return main;
    }

    protected static CloudManageActivity managePage(MainNavActivity main) {
        // Passes the menu item's layout id, the page key and the activity class the page must be.
        return servicesPage(main, R.id.lay_menu_manage, "aircon_manager", CloudManageActivity.class);
    }

    /** Logs in as another account of the seed, up to the main screen. */
    protected MainNavActivity loginAs(String account, String password) {
        // findUser maps the login name to its user id so settled can count that user's units; an
        // unknown name gives "" and so expects zero units.
        return settled(login(account, password), findUser(account));
    }

    /** The unit list, opened from the page's first tile, once its rows are shown. */
    protected AirCondManageInfoActivity unitList(int rows) {
        return unitList(managePage(), rows);
    }

    protected AirCondManageInfoActivity unitList(CloudManageActivity page, int rows) {
        ((GridView) page.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        AirCondManageInfoActivity list = next(page, AirCondManageInfoActivity.class);
        ListView lv = list.findViewById(R.id.lv_aircond_A);
        // Both counts are needed, because menu later clicks row views that exist only after
        // layout.
        waitFor(rows + " units listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows
                && lv.getChildCount() == rows);
        return list;
    }

    /** Taps row pos of the unit list, then a button of the menu that pops up. */
    protected static void menu(AirCondManageInfoActivity list, int pos, int button) {
        ListView lv = list.findViewById(R.id.lv_aircond_A);
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        // The row click must have opened menuWindow; performClick returns true only when the
        // button has a click listener.
        assertTrue(list.menuWindow.isShowing());
        assertTrue(list.menuWindow.getContentView().findViewById(button).performClick());
    }

    /** The screen the app started for a result, built from that Intent. */
    protected static <T extends Activity> T forResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] request) {
        // The start is taken from the for-result queue first; the call after the asserts also
        // drains the same start from the plain queue, so a later getNextStartedActivity does not
        // see it again.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), r);
        assertTrue("started " + r.intent.getComponent(), r.intent.getComponent().getClassName().equals(type.getName()));
        shadowOf(from).getNextStartedActivity();
        // The request is kept for giveBack, which needs its intent to match the result to the
        // caller.
        request[0] = r;
        // setup takes the screen through create, start and resume, as the app would.
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }

    /** Hands what a sub-screen finished with back to the screen that asked for it. */
    protected static void giveBack(Activity from, ShadowActivity.IntentForResult request, Activity sub) {
        // The sub-screen must have finished, or its result code and intent would not be final.
        assertTrue(sub.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** A finger lifted from the view (the forms open their pickers on it). */
    protected static void touch(Activity a, int id) {
        // Only ACTION_UP at (0,0) is sent, with no ACTION_DOWN before it, and both event times are
        // 0.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Steps the address picker through its levels, choosing the named entry the server offers. */
    protected static void chooseAddress(AddressSettingsPopDialog picker, String... names) {
        // Each level pairs the field that opens it with its spinner, so at most four names can be
        // given.
        int[][] levels = {{R.id.tv_country, R.id.sele_country}, {R.id.tv_province, R.id.sele_province},
                {R.id.tv_city, R.id.sele_city}, {R.id.tv_district, R.id.sele_area}};
        for (int i = 0; i < names.length; i++) {
            TextView field = picker.findViewById(levels[i][0]);
            Spinner spinner = picker.findViewById(levels[i][1]);
            String name = names[i];
            field.performClick();
            // Waits until no "cmd" remains in the Session, which marks the level's request as
            // answered, and until the name is in the spinner.
            waitFor(name + " offered", () -> !Session.getSession().containsKey("cmd") && position(spinner, name) >= 0);
            spinner.setSelection(position(spinner, name));
            // The field shows the name only after the selection has been handled.
            waitFor(name + " chosen", () -> name.equals(field.getText().toString()));
        }
    }

    private static int position(Spinner s, String name) {
        // Compares each item's toString with the name; the first match wins, and -1 means it is
        // absent.
        for (int i = 0; i < s.getAdapter().getCount(); i++) if (name.equals(s.getAdapter().getItem(i).toString())) return i;
        return -1;
    }

    /** A camera preview frame (NV21, 640x480) showing a QR code of text. */
    protected static byte[] qrFrame(String text) throws Exception {
        int w = 640, h = 480;
        // A 400x400 matrix fits inside the 640x480 frame with a margin on every side.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds w*h luma bytes followed by half as many chroma bytes: 640*480*3/2 = 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma; the luma part is overwritten below.
        Arrays.fill(frame, (byte) 128);
        // Centres the code: left = (640-400)/2 = 120 and top = (480-400)/2 = 40.
        int left = (w - m.getWidth()) / 2, top = (h - m.getHeight()) / 2;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int mx = x - left, my = y - top;
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                // Only the luma plane is written, 0 for dark modules and 255 elsewhere, including
                // outside the code.
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        return frame;
    }

    /** Logs in, then opens the user centre page of ServicesManagerActivity, which asks for the profile (5632). */
    protected CondUserActivityNew userCentre() {
        CondUserActivityNew uc = servicesPage(login(), R.id.lay_menu_usercenter, "personal_ceneter", CondUserActivityNew.class);
        // The profile has arrived once et_name shows the account's name.
        waitFor("the profile", () -> "Demo User".equals(((EditText) uc.findViewById(R.id.et_name)).getText().toString()));
        return uc;
    }

    /** How many units the user owns or shares at the cloud stand-in now. */
    protected static int unitsOf(String userid) {
        org.json.JSONArray a = cloud.db().optJSONArray("units");
        int n = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.optJSONObject(i);
            // A unit counts once whether it is owned or shared; shares are matched by quoted id,
            // as in shared.
            if (userid.equals(u.optString("owner")) || u.optJSONArray("shares").toString().contains("\"" + userid + "\"")) n++;
        }
        return n;
    }

    private static String findUser(String account) {
        org.json.JSONArray a = cloud.db().optJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) if (account.equals(a.optJSONObject(i).optString("account"))) return a.optJSONObject(i).optString("userid");
        // Returns "" when no account has that login name.
        return "";
    }

    protected static JSONObject account(String userid) {
        org.json.JSONArray a = cloud.db().optJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) if (userid.equals(a.optJSONObject(i).optString("userid"))) return a.optJSONObject(i);
        // Returns null when no account has that id, so callers that chain optString on it would
        // throw.
        return null;
    }
}
