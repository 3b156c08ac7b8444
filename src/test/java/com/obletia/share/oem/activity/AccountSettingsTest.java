/*
 * Robolectric tests for two settings reached from the login screen. SetUrlActivity saves a server
 * URL under prefs "profileset"/"url" and points the app's HTTP base at it. SettingLanguageActivity
 * saves a locale under "language" and applies it to the app's resources. Each test checks both the
 * saved value and its effect on a later screen.
 */
package com.obletia.share.oem.activity;

import static com.obletia.share.oem.activity.AccountLoginTest.screen;
import static com.obletia.share.oem.activity.AccountLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.Spinner;
import com.obletia.icongo.android.model.net.JsonHttp;
import com.obletia.icongo.android.util.SPUtils;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The server URL setting and the app language. */
public class AccountSettingsTest extends AppTestBase {

    /** A server picked from server_list fills the field; the typed URL is saved and used by the next login. */
    @Test
    public void typedServerUrlIsSavedAndUsed() {
        // A different address is stored first, so the field shows something else and the saved
        // value provably comes from the typed text.
        app.getSharedPreferences("profileset", 0).edit().putString("url", "http://127.0.0.1:1").commit();
        app.setServerURL("http://127.0.0.1:1");
        LoginPageActivity login = startApp();
        click(login, R.id.tv_set_url);
        SetUrlActivity set = next(login, SetUrlActivity.class);
        // Waits until sp_server has a width, i.e. the screen was measured, before selecting.
        waitFor("the screen laid out", () -> set.findViewById(R.id.sp_server).getWidth() > 0);
        assertEquals("http://127.0.0.1:1", text(set, R.id.et_url));
        ((Spinner) set.findViewById(R.id.sp_server)).setSelection(0);
        // Picking entry 0 copies that server_list entry into the URL field.
        waitFor("the picked server", () -> text(set, R.id.et_url).equals(set.getResources().getStringArray(R.array.server_list)[0]));
        type(set, R.id.et_url, cloud.url());
        click(set, R.id.btn_save);
        assertTrue(set.isFinishing());
        assertEquals(cloud.url(), app.getSharedPreferences("profileset", 0).getString("url", null));
        assertEquals(cloud.url(), app.s_Domain);
        // Saving also rebuilds JsonHttp.BASIC_URL as the new domain plus the fixed path.
        assertEquals(cloud.url() + "/icongo.server/client-Client-oemEntrance.action", JsonHttp.BASIC_URL);

        // The login screen opened before the change now logs in against the saved server.
        type(login, R.id.et_account, "demo");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(MainNavActivity.class.getName(), screen(started(login)));
    }

    /** App language: 10200 lists the languages; the chosen one is saved ("language"), the reopened login screen shows it, and later screens keep it (LanguageUtil). */
    @Test
    public void chosenLanguageIsSavedAndApplied() {
        LoginPageActivity login = startApp();
        click(login, R.id.lay_hide_right);
        SettingLanguageActivity lang = next(login, SettingLanguageActivity.class);
        ListView list = lang.findViewById(R.id.lv_languages);
        waitFor("the languages", () -> list.getAdapter().getCount() == 3);
        // Item 1 of the three is the one saved as it_IT.
        shadowOf(list).performItemClick(1);
        click(lang, R.id.tv_save);
        assertEquals("it_IT", SPUtils.get(app, "language", "null"));
        assertEquals(Locale.ITALIAN, app.getResources().getConfiguration().locale);
        assertEquals("Accedi", text(next(lang, LoginPageActivity.class), R.id.btn_login));

        // The system locale is forced back to English, then a login screen is created, to show
        // that creating a screen re-applies the saved language.
        Configuration system = new Configuration(app.getResources().getConfiguration());
        system.locale = Locale.ENGLISH;
        app.getResources().updateConfiguration(system, app.getResources().getDisplayMetrics());
        Robolectric.buildActivity(LoginPageActivity.class).setup();
        assertEquals(Locale.ITALIAN, app.getResources().getConfiguration().locale);
    }
}
