/*
 * Shared steps for tests of the main screen and of one unit's control screen: logging in and
 * opening Control, finding the control tab, tapping the extension drawer, waiting for a unit's
 * first status, and setting or reading a unit's status at the cloud. The control screen opened
 * last is kept in opened. Any test that opens Control through these steps, or assigns opened
 * itself, has that screen's timer stopped afterwards.
 */
package com.obletia.share.oem.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import com.obletia.icongo.android.ui.MenuListAdapter;
import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.util.SPUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;

/**
 * The main screen and one unit's control screen (ControlNavActivity and its control tab), reached
 * as a user reaches them: log in, then Control on the main screen.
 */
abstract class ControlTestBase extends AppTestBase {

    /**
     * This is null until control() or a test assigns it, and only this screen's timer is stopped
     * after a test.
     */
    protected ControlNavActivity opened;

    /** Stops the control screen's timer (Robolectric does not destroy the screens). */
    @After
    public void stopTimer() {
        if (opened != null) opened.stopTimer();
    }

    /** Logs in (with this unit chosen on an earlier run, null: none) and opens Control. */
    protected ControlNavActivity control(String regcode) {
        // The choice is written before login, so the app starts with this unit selected.
        if (regcode != null) app.getSharedPreferences("settings", 0).edit().putString("selectname", regcode).commit();
        MainNavActivity main = login();
        // When a unit is given, the wait also requires a selected unit marked main, so that
        // Control opens on it.
        waitFor("the main screen's start requests", () -> main.Init
                && ((String) SPUtils.get(app, "priCodes", "")).length() > 0
                && (regcode == null || (app.getCurrentSelectedAircon() != null && app.getCurrentSelectedAircon().isMain())));
        click(main, R.id.lay_menu_control);
        return opened = next(main, ControlNavActivity.class);
    }

    protected static CloudControlActivity tab(ControlNavActivity nav) {
        // The control tab is the child activity kept under the id "ONE" in nav's
        // LocalActivityManager.
        return (CloudControlActivity) nav.getLocalActivityManager().getActivity("ONE");
    }

    /** Opens the extension drawer (the control tab's menu button) and taps the item of this code. */
    static void drawerItem(ControlNavActivity nav, String extCode) {
        click(tab(nav), R.id.title_btn_settings);
        ListView list = (ListView) nav.findViewById(R.id.leftmenu_list);
        waitFor("the extension list", () -> list.getAdapter().getCount() > 0);
        MenuListAdapter menu = (MenuListAdapter) list.getAdapter();
        // This is a linear search by code from the first item; a code that is not in the list runs
        // past the end and fails with an index error.
        int item = 0;
        while (!menu.beans.get(item).getExtCode().equals(extCode)) item++;
        list.performItemClick(menu.getView(item, null, list), item, item);
    }

    /** The control tab of this unit, once the first status push has been drawn. */
    protected CloudControlActivity unit(String regcode) {
        CloudControlActivity cc = tab(control(regcode));
        CloudAircon aircon = app.getCurrentSelectedAircon();
        // isStatUpdate being set means a status push has been applied to the selected unit.
        waitFor("the unit's status", aircon::isStatUpdate);
        return cc;
    }

    /** The unit's state at the cloud, set to these key/value pairs first. */
    protected static JSONObject status(String regcode, Object... keyValues) {
        // The puts go into the unit's status object, which the tests read back as the cloud's
        // state.
        JSONObject st = cloud.unit(regcode).optJSONObject("status");
        try {
            // Arguments come in pairs, key then value. With no pairs nothing changes, an odd count
            // fails on the missing value, and a key that is not a String fails its cast.
            for (int i = 0; i < keyValues.length; i += 2) st.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rethrown as an AssertionError to fail
            // the test.
            throw new AssertionError(e);
        }
        return st;
    }

    protected static int res(Drawable d) {
        // Returns the id of the resource the drawable was made from, so tests can compare drawn
        // images by their R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }
}
