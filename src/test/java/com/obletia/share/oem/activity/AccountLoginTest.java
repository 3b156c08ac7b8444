/*
 * Robolectric tests that drive the login screen through its views against the CloudServer that
 * AppTestBase starts. Each test starts from the splash via startApp. It then checks what the app
 * shows (started screens, toasts) and what the server stored, read back from cloud.db(). The
 * static helpers started, screen and waitForToast are shared with the other test classes by static
 * import. Every step that needs a server reply goes through waitFor, which pumps the main looper
 * until its condition holds.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import com.obletia.icongo.android.util.SPUtils;
import java.io.File;
import java.net.URL;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Password and third-party login, linking a third-party account, app update, ads. */
public class AccountLoginTest extends AppTestBase {

    /** Waits until the screen starts another one and returns that Intent (the screen is not built). */
    static Intent started(Activity from) {
        // peek leaves the Intent in place while waiting; getNextStartedActivity then removes it,
        // so a second call waits for a new start.
        waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // An explicit Intent is named by its target class, an implicit one such as a web page or
        // installer by its action, e.g. ACTION_VIEW.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared; if the same text is already the latest, the wait ends
        // at once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject account(String userid) throws Exception {
        // Reads the server's live account list on every call, so changes made by the app's
        // requests show up; an unknown userid fails the test instead of returning null.
        for (int i = 0; i < cloud.db().getJSONArray("accounts").length(); i++) {
            JSONObject a = cloud.db().getJSONArray("accounts").getJSONObject(i);
            if (userid.equals(a.optString("userid"))) return a;
        }
        throw new AssertionError("no account " + userid);
    }

    /** Password login: 153 logs in (session token, profile 5632, MainNav); remembered, the next start logs in by itself. */
    @Test
    public void passwordLoginIsRememberedAndAutomatic() {
        LoginPageActivity login = startApp();
        type(login, R.id.et_account, "demo");
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.ckb_auto_login)).setChecked(true);
        // Save password must already be ticked by default, since the second start relies on both
        // boxes.
        assertTrue(((CheckBox) login.findViewById(R.id.ckb_save_password)).isChecked());
        click(login, R.id.btn_login);
        assertEquals(MainNavActivity.class.getName(), screen(started(login)));
        assertTrue(app.getLogin());
        assertTrue(app.getToken().length() > 0);
        waitFor("the profile", () -> app.userprofile != null);
        assertEquals("u1", app.userprofile.UserId);

        // The second start must come from the remembered settings alone: filled fields and the
        // auto_login toast before any click.
        app.ResetAll();
        LoginPageActivity again = startApp();
        assertEquals("demo", text(again, R.id.et_account));
        assertEquals("123456", text(again, R.id.et_password));
        assertEquals(again.getString(R.string.auto_login), ShadowToast.getTextOfLatestToast());
        // advance moves the looper clock by 5 s so a step posted for later can fire and start
        // MainNav.
        advance(5000);
        assertEquals(MainNavActivity.class.getName(), screen(started(again)));
        waitFor("the profile", () -> app.userprofile != null);
    }

    /** An empty field is refused before any request; a wrong password shows the server's message. */
    @Test
    public void emptyFieldsAreRefusedAndWrongPasswordShowsServerMessage() {
        LoginPageActivity login = startApp();
        // Both fields are empty and the account check comes first; the password hint appears only
        // once the account is filled.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.input_account), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, "demo");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.input_passwork), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("Wrong account or password");
        // No screen was started and the app is not logged in, so the refusal left it on the login
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!app.getLogin());
    }

    /** The sign-in menu (OtherLoginPopDialog) -> 50002; an unknown account opens the link screen. */
    @Test
    public void thirdPartySignInOfNewAccountOpensLinkScreen() {
        // Stored before startApp so the login screen reads it while being created; with this value
        // iv_wechat shows and iv_qq stays hidden.
        SPUtils.put(app, "priCodes", "AC_TL_WX");
        LoginPageActivity login = startApp();
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_wechat).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_qq).getVisibility());
        click(login, R.id.tv_other_login);
        // The menu is a PopupWindow, found through the application's shadow rather than the
        // screen.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // performClick returns true only when a click listener ran, so this also proves the item
        // is wired.
        assertTrue(menu.getContentView().findViewById(R.id.iv_qq).performClick());
        assertTrue(!menu.isShowing());
        Intent link = started(login);
        assertEquals(AssociationAccountActivity.class.getName(), screen(link));
        // The link screen gets the sign-in kind and the third-party id as extras; the id prefix
        // follows the chosen item.
        assertEquals("1", link.getStringExtra("loginType"));
        assertTrue(link.getStringExtra("otherId").startsWith("qq_"));
    }

    /** Linking by phone (10, 50003): the account is linked, and the next WeChat sign-in goes straight to MainNav. */
    @Test
    public void linkByPhoneThenSignInGoesStraightToMain() throws Exception {
        LoginPageActivity login = startApp();
        click(login, R.id.iv_wechat);
        Intent intent = started(login);
        // started does not build the screen, so the test builds it from the same Intent and keeps
        // that Intent to compare otherId later.
        AssociationAccountActivity link = Robolectric.buildActivity(AssociationAccountActivity.class, intent).setup().get();
        click(link, R.id.tv_phone);
        type(link, R.id.et_phone_telnum, "13800000001");
        type(link, R.id.et_phone_vef, "000000");
        // A typed code before any was requested is refused by the server, shown as a toast.
        click(link, R.id.btn_phone_confirm);
        waitForToast("Wrong verification code");
        click(link, R.id.btn_get_phone_vrf);
        waitFor("the code", () -> text(link, R.id.tv_tip).length() > 0);
        // cloud.lastCode gives the code the server just issued, i.e. what the SMS would carry.
        type(link, R.id.et_phone_vef, cloud.lastCode());
        click(link, R.id.btn_phone_confirm);
        assertEquals(MainNavActivity.class.getName(), screen(started(link)));
        // On the server, key "0" of u1's others now holds the id the link screen was started with.
        assertEquals(intent.getStringExtra("otherId"), account("u1").getJSONObject("others").getString("0"));

        // Same icon again: with the id linked, the login screen goes straight to MainNav without
        // the link screen.
        click(login, R.id.iv_wechat);
        assertEquals(MainNavActivity.class.getName(), screen(started(login)));
        assertTrue(app.getLogin());
    }

    /** Linking by e-mail (50003 sends the mail, 50023 after its link was opened). */
    @Test
    public void linkByEmailAfterTheMailLinkWasOpened() throws Exception {
        LoginPageActivity login = startApp();
        click(login, R.id.iv_sina);
        AssociationAccountActivity link = Robolectric.buildActivity(AssociationAccountActivity.class, started(login)).setup().get();
        click(link, R.id.tv_email);
        type(link, R.id.et_email_telnum, "friend@example.com");
        click(link, R.id.btn_send_mail);
        waitForToast(link.getString(R.string.association_email_has_sent));
        // Confirming before the mail link was opened is refused by the server.
        click(link, R.id.btn_email_confirm);
        waitForToast("Please open the link in the confirmation mail first");
        // The confirmation link is opened by a plain HTTP request to the server, as a mail reader
        // would; the app takes no part in this step.
        new URL(cloud.url() + "/icongo.server/mail-confirm.action?account=friend@example.com&code=" + cloud.lastCode())
                .openStream().close();
        click(link, R.id.btn_email_confirm);
        assertEquals(MainNavActivity.class.getName(), screen(started(link)));
        // The link lands under key "2" of u2's others, with the sina_ prefix that iv_sina gives.
        assertTrue(account("u2").getJSONObject("others").getString("2").startsWith("sina_"));
    }

    /** App update: 6645, 102 -> AppUpdatePopDialog for a newer version; download with progress, then the install intent. */
    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Changes the server's version record in place; finally restores it because the rest of
        // this class shares the same server data.
        JSONObject version = cloud.db().getJSONObject("version");
        // A versionCode above the restored value 1 makes the app's start offer the update.
        version.put("versionCode", 2).put("versionName", "2.0");
        try {
            LoginPageActivity login = startApp();
            // The offer is started from the login screen before anything is clicked.
            Intent offer = started(login);
            assertEquals(AppUpdatePopDialog.class.getName(), screen(offer));
            AppUpdatePopDialog update = Robolectric.buildActivity(AppUpdatePopDialog.class, offer).setup().get();
            assertEquals("2.0", text(update, R.id.tv_version));
            click(update, R.id.tv_update);
            // The download is done when the button text turns to app_update; the bar must then be
            // full.
            waitFor("the download", () -> text(update, R.id.tv_update).equals(update.getString(R.string.app_update)));
            ProgressBar bar = update.findViewById(R.id.pro_update);
            assertEquals(bar.getMax(), bar.getProgress());
            click(update, R.id.tv_update);
            // A second click on the same button starts the installer instead of downloading again.
            Intent install = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file on disk must have the full size the server sends, 256 * 1024 = 262144
            // bytes.
            assertEquals(256 * 1024, new File(install.getData().getPath()).length());
        } finally {
            version.put("versionCode", 1).put("versionName", "1.0");
        }
    }

    /** The login carousel (103) from pictures cached under DB_FILE/ad turns and opens click_url; splash ad prefetch (50005). */
    @Test
    public void loginAdsTurnOpenTheirPageAndSplashAdIsPrefetched() {
        LoginPageActivity login = startApp();
        ViewPager vp = login.findViewById(R.id.vp);
        // Three ads must be in the pager before the cached picture and the first title are
        // checked.
        waitFor("the ads", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == 3);
        assertTrue(new File(CairconApplication.DB_FILE + "/ad/ad2.png").exists());
        assertEquals("Cool summer offer", text(login, R.id.tv_title));
        // Waits for the automatic turn to page 1; the title follows the current page.
        waitFor("the carousel to turn", () -> vp.getCurrentItem() == 1);
        assertEquals("Free yearly cleaning", text(login, R.id.tv_title));
        // Tapping a pager child opens that ad's click_url as an ACTION_VIEW intent, here the page
        // of ad id 2.
        vp.getChildAt(0).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(cloud.url() + "/icongo.server/ad-page.action?id=2", page.getDataString());
        // The string "null" is the default passed in, meaning the splash ad URL is not stored yet.
        waitFor("the splash ad", () -> !"null".equals(SPUtils.get(app, "adPicUrl", "null")));
        assertEquals(cloud.url() + "/icongo.server/ad/ad3.png", SPUtils.get(app, "adPicUrl", ""));
    }

    /** Ads on the main screen: its carousel (103 after the unit list) turns once the ads arrived. */
    @Test
    public void mainScreenCarouselTurns() {
        MainNavActivity main = login();
        ViewPager vp = main.findViewById(R.id.vp);
        waitFor("the ads", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == 3);
        waitFor("the carousel to turn", () -> vp.getCurrentItem() == 1);
        main.finish();
    }
}
