/*
 * Checks the main screen after login: its start requests, its menu entries and logout, the
 * fetching of privilege codes when none are cached, and the hint shown when Control opens for a
 * unit. The tests log in through the base class and then wait on the app's state and its cached
 * preferences, because the start requests finish after the screen appears.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.obletia.icongo.android.util.SPUtils;
import org.junit.Test;

public class ControlMainTest extends ControlTestBase {

    /** The main screen's start requests (3, 50001, 5888, 5120), its menu entries and logout. */
    @Test
    public void mainScreenLoadsThenOpensItsMenusAndLogsOut() {
        MainNavActivity main = login();
        // Init, the weather, the cached codes, and three units with the first marked main show
        // together that the start requests are done.
        waitFor("the start requests", () -> main.Init && app.getWeather() != null
                && ((String) SPUtils.get(app, "priCodes", "")).length() > 0
                && app.getAircons().size() == 3 && app.getAircons().get(0).isMain());
        // The cached codes must equal the cloud's codes exactly, not merely be present.
        assertEquals(cloud.db().optString("priCodes"), SPUtils.get(app, "priCodes", ""));

        int[] menus = {R.id.lay_menu_manage, R.id.lay_menu_usercenter, R.id.lay_menu_server};
        String[] types = {"CLOUD_MANAGE", "CLOUD_USERCENTER", "CLOUD_SERVICE"};
        // menus[i] and types[i] pair up by index, so the two arrays must stay in the same order.
        for (int i = 0; i < menus.length; i++) {
            click(main, menus[i]);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(ServicesManagerActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(types[i], opened.getStringExtra("type"));
        }
        click(main, R.id.lay_menu_control);
        // Assigning opened lets the base class stop this control screen's timer after the test.
        assertNotNull("the control tab", tab(opened = next(main, ControlNavActivity.class)));

        click(main, R.id.btn_close);
        assertFalse(app.getLogin());
        assertTrue(main.isFinishing());
    }

    /** With no privilege codes cached, the main screen asks for them (50001) and caches them. */
    @Test
    public void mainScreenAsksForPrivilegesNotCached() {
        LoginPageActivity login = startApp();
        // The login screen caches codes of its own first, so they must be removed later for the
        // main screen's request to be tested.
        waitFor("the login screen's codes", () -> ((String) SPUtils.get(app, "priCodes", "")).length() > 0);
        type(login, R.id.et_account, "demo");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // The main screen is only peeked at and not yet built, so the codes can be removed before
        // it starts.
        waitFor("the main screen started", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Removing the key from "share_data" leaves SPUtils.get empty for "priCodes", which the
        // final wait relies on.
        app.getSharedPreferences("share_data", 0).edit().remove("priCodes").commit();
        next(login, MainNavActivity.class);
        waitFor("the codes cached", () -> cloud.db().optString("priCodes").equals(SPUtils.get(app, "priCodes", "")));
    }

    /** Opening Control for a unit with a hint at the server (50019) shows that hint. */
    @Test
    public void controlShowsTheUnitsHint() {
        // The hint is read from the cloud, so the test does not repeat its text.
        String hint = cloud.unit("AC0002").optString("hint");
        control("AC0002");
        dialogWithMessage(hint);
    }
}
