/*
 * Supplies the login and navigation steps shared by the program screen tests, on top of
 * AppTestBase. chooseAs saves the unit choice and then logs in, keeping the main screen in main;
 * control opens Control from it and keeps that in nav, and tab reaches one of nav's tab activities
 * through its LocalActivityManager. unitAs adds the app's status refresh on top of chooseAs. The
 * @After step stops Control's timer so that it does not keep running into the next test.
 */
package com.obletia.share.oem.activity;


import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import com.obletia.icongo.android.model.bll.CloudAircon;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

/** The unit's program screens: the tabs of ControlNavActivity and the screens they open. */
abstract class ProgramsTestBase extends AppTestBase {

    /** Logs in as "demo" with this unit chosen, as the main screen restores the last choice. */
    protected CloudAircon choose(String regcode) {
        return chooseAs("demo", "123456", regcode);
    }

    /**
     * Set by chooseAs; control clicks its menu entry.
     */
    private MainNavActivity main;
    /**
     * Set only by control.
     */
    private ControlNavActivity nav;

    protected CloudAircon chooseAs(String account, String password, String regcode) {
        // Written before login so the main screen restores this unit; commit writes at once,
        // before login reads it.
        app.getSharedPreferences("settings", 0).edit().putString("selectname", regcode).commit();
        main = login(account, password);
        // The selected unit is set some time after login, so it is awaited.
        waitFor("the unit chosen", () -> app.getCurrentSelectedAircon() != null);
        return app.getCurrentSelectedAircon();
    }

    /** choose, then the status refresh that ControlNavActivity runs for its tabs, up to the first status. */
    protected CloudAircon unit(String regcode) {
        return unitAs("demo", "123456", regcode);
    }

    protected CloudAircon unitAs(String account, String password, String regcode) {
        CloudAircon aircon = chooseAs(account, password, regcode);
        // Starts the app's status refresh; the method returns only once the first status has come.
        app.startAutoUpdateAircon();
        waitFor("the unit's status", aircon::isStatUpdate);
        return aircon;
    }

    @After
    public void stopTimer() {
        // nav is null when the test never opened Control.
        if (nav != null) nav.stopTimer();
    }

    /** Opens Control from the main screen. */
    protected ControlNavActivity control() {
        click(main, R.id.lay_menu_control);
        return nav = next(main, ControlNavActivity.class);
    }

    /** Opens Control and shows the tab of this button (radio_button0..4, tags ONE..FIVE). */
    protected <T extends Activity> T tab(int button, String tag, Class<T> type) {
        control().findViewById(button).performClick();
        // The tag must belong to the button clicked; a tab of another type fails the cast.
        return type.cast(nav.getLocalActivityManager().getActivity(tag));
    }

    /** A screen built with the Intent the app sends for it (the tabs: ControlNavActivity.InitTab). */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected static JSONObject status(String regcode) {
        // null when the unit has no status object.
        return cloud.unit(regcode).optJSONObject("status");
    }

    /** Waits for a showing alert dialog with this text, then presses one of its buttons (null: none). */
    protected static AlertDialog answer(String text, Integer button) {
        AlertDialog d = dialogSaying(text);
        // With null no button is pressed and the dialog is left open.
        if (button != null) d.getButton(button).performClick();
        return d;
    }
}
