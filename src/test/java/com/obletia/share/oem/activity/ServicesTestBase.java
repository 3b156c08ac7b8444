/*
 * Builds the customer-services test flow on AppTestBase. services() logs in, waits until the
 * cached privilege codes include an AC_SE_ code and three main units are loaded, and then opens
 * the service grid. From there, tile() and openList() start a service screen, which open() builds
 * from the intent the app recorded. pick(), touch() and the picker helpers drive the forms, and
 * records() reads what the server database stored. Helpers that take the next started intent
 * consume it, so each start must be taken once and in the order it happened.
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
import android.widget.TextView;
import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.util.SPUtils;
import com.obletia.icongo.android.util.Session;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** What the customer-services tests share: the way in (main screen -> Service page) and a few moves. */
public abstract class ServicesTestBase extends AppTestBase {

    @Before
    public void clearSession() {
        Session.getSession().clear();
    }

    /**
     * Logs in as "demo" and opens the service grid the way ServicesManagerActivity's third page
     * does, once the main screen has the privileges and the unit list.
     */
    protected CloudServicesActivity services() {
        MainNavActivity main = login();
        // Both conditions are polled together, so the grid is opened only once the privileges and
        // the full unit list are both in place.
        waitFor("privileges and units", () -> ((String) SPUtils.get(app, "priCodes", "")).contains("AC_SE_")
                && units() == 3);
        return servicesPage(main, R.id.lay_menu_server, "customer", CloudServicesActivity.class);
    }

    private int units() {
        int n = 0;
        // Counts only main units from the manager's list; the wait in services() expects exactly
        // 3.
        for (CloudAircon a : app.getAirconManager().getAirconInfoList()) if (a.isMain()) n++;
        return n;
    }

    /** Taps the grid tile with this text; the grid starts its screen. */
    protected static void tile(CloudServicesActivity s, int textId) {
        GridView grid = s.findViewById(R.id.gridView1);
        String text = s.getString(textId);
        // Adapter items are maps whose "itemText" entry holds the tile label. The first match by
        // position is clicked, with its position passed as both position and id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no tile carries the text, so an absent tile fails here, naming the
        // text, rather than later.
        throw new AssertionError("no tile " + text);
    }

    /** The next screen the app started, with its controller (for pause/resume around a sub-screen). */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Takes the intent off the activity's started queue, so a second call sees the next start,
        // not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // setup() drives the new screen through create, start and resume with the recorded intent,
        // so the screen sees the extras the app put there.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the screen the tile starts, and waits for its list to fill. */
    protected <T extends Activity> ActivityController<T> openList(CloudServicesActivity s, int tileText, Class<T> type, int listId) {
        tile(s, tileText);
        ActivityController<T> c = open(s, type);
        ListView lv = c.get().findViewById(listId);
        // Waits for child views as well as adapter items, because pick() taps laid-out rows by
        // child index.
        waitFor("the list", () -> lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0);
        return c;
    }

    /** Back on a list screen after a sub-screen closed. */
    protected static void backTo(ActivityController<?> c) {
        // Runs onPause and then onResume, as a return from a sub-screen would, so whatever the
        // list screen does on resume runs again.
        c.pause().resume();
    }

    /** Taps row pos of the list, as a finger does. */
    protected static void pick(ListView lv, int pos) {
        // getChildAt counts laid-out rows from the first visible one, so pos matches the adapter
        // position only while the list shows its first row.
        waitFor("row " + pos, () -> lv.getChildCount() > pos);
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
    }

    /** A finger lifted from the view (the forms open the address picker on it). */
    protected static void touch(Activity a, int id) {
        // A lone ACTION_UP at (0, 0) with no DOWN before it, which is enough for a listener that
        // acts on the lift.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The address picker the form started for a result. */
    protected static ShadowActivity.IntentForResult pickerRequest(Activity form) {
        ShadowActivity.IntentForResult r = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("no address picker", r);
        // A start for a result is also queued as a plain start; taking it off here keeps a later
        // open() from getting the picker instead of the next screen.
        shadowOf(form).getNextStartedActivity();
        return r;
    }

    /** Hands what the picker finished with back to the form that asked. */
    protected static void returnResult(Activity form, ShadowActivity.IntentForResult request, Activity picker) {
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Steps the address picker through its levels (country, province, city, district) by tapping
     * each level's field and choosing the named entry from the list the server sends.
     */
    protected static void chooseAddress(AddressSettingsPopDialog picker, String... names) {
        // Each row pairs a level's text field with its spinner, in the order the picker fills
        // them. names may stop early, but more than four names would index past this table.
        int[][] levels = {{R.id.tv_country, R.id.sele_country}, {R.id.tv_province, R.id.sele_province},
                {R.id.tv_city, R.id.sele_city}, {R.id.tv_district, R.id.sele_area}};
        for (int i = 0; i < names.length; i++) {
            TextView field = picker.findViewById(levels[i][0]);
            Spinner list = picker.findViewById(levels[i][1]);
            String name = names[i];
            field.performClick();
            // A name is chosen only once the session holds no "cmd" entry and the spinner offers
            // the name, so a selection never lands on a list that is still being refilled.
            waitFor(name + " offered", () -> !Session.getSession().containsKey("cmd") && position(list, name) >= 0);
            list.setSelection(position(list, name));
            // The level counts as done only when its field shows the name; only then does the loop
            // click the next level.
            waitFor(name + " chosen", () -> name.equals(field.getText().toString()));
        }
    }

    private static int position(Spinner list, String name) {
        // Returns the index of the first entry whose toString equals name, or -1, which keeps the
        // wait in chooseAddress polling.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (name.equals(list.getAdapter().getItem(i).toString())) return i;
        return -1;
    }

    /** The day after the date the form shows (the forms start with today). */
    protected static String dayAfter(String date) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
        // Adds 36 hours to midnight of the parsed date, which lands at noon the next day, so a 23-
        // or 25-hour day around a clock change still gives the next date.
        return f.format(new java.util.Date(f.parse(date).getTime() + 36L * 3600 * 1000));
    }

    /** The records of one service family (23 maintenance ... 26 complaints) at the cloud stand-in. */
    protected static JSONArray records(int family) {
        // The database keys records by the family number as text. A family with no entry gives
        // null, and a missing "records" object throws here.
        return cloud.db().optJSONObject("records").optJSONArray("" + family);
    }

    protected static JSONObject lastRecord(int family) {
        JSONArray a = records(family);
        // Index length-1 is the last appended record. On an empty array the index is -1, and
        // optJSONObject returns null.
        return a.optJSONObject(a.length() - 1);
    }
}
