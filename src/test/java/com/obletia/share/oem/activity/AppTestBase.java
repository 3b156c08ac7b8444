/*
 * Base for the app's Robolectric tests. A class hook starts or resets one CloudServer, and the
 * per-test hooks point the app at it before each test and stop background work after it. Replies
 * come from worker threads through the main looper, so every wait goes through waitFor, which
 * idles the looper and polls a condition for at most 10 s. Screens the app starts are only
 * recorded as Intents; next and waitForNext check the recorded Intent and build the screen from
 * it.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cloud.CloudServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the cloud stand-in: the server URL setting
 * (prefs "profileset"/"url") points the app at it, as SetUrlActivity does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSdkSandboxActivityAuthority.class, ShadowTabContentHost.class})
public abstract class AppTestBase {
    // Static, so one server serves every test class of the run.
    protected static CloudServer cloud;
    protected CairconApplication app;

    /**
     * One stand-in for the whole run, back on its seed for each test class: a screen of an earlier
     * test that still polls then reaches a live server at the same address.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        if (cloud == null) cloud = CloudServer.start(0);
        else cloud.reset();
    }

    @Before
    public void pointAppAtCloud() {
        app = (CairconApplication) RuntimeEnvironment.getApplication();
        // Both the stored pref and the live setting are set, since a screen may read either;
        // InitHttp is called last, after the URL is in place.
        app.getSharedPreferences("profileset", 0).edit().putString("url", cloud.url()).commit();
        app.setServerURL(cloud.url());
        app.InitHttp();
    }

    /**
     * Stops the unit refresh thread that a test's screens started (Robolectric destroys no screen),
     * and leaves no screen registered for a push that the thread still sends on its last pass.
     */
    @After
    public void stopUnitRefresh() {
        app.stopAutoUpdateAircon();
        // null leaves no screen to receive a late push.
        app.setMsgNotify(null);
    }

    /** Runs the main looper, letting worker threads answer, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The wall clock limits the wait because the worker threads answer in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs replies already posted, so a condition that holds at once ends the
            // wait without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so the last try still counts even at the deadline.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives worker threads time to post the next reply.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, firing what was posted for later. */
    protected static void advance(long millis) {
        // Unlike waitFor, this moves the looper clock, firing delayed posts such as the splash's 3
        // s timer.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The next screen that the app started: checks its class, then creates and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the Intent, so each started screen is opened once and a second call sees the
        // next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertTrue("started " + intent.getComponent() + ", not " + type.getSimpleName(),
                intent.getComponent().getClassName().equals(type.getName()));
        // setup runs the screen through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text, or null. */
    protected static String toast() {
        // Null is checked first because toString on a missing toast would throw.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** Waits until a showing alert dialog has exactly this message, and returns the latest such. */
    protected static AlertDialog dialogWithMessage(String message) {
        return dialogWhere("a dialog with the message " + message, message::equals);
    }

    /** Waits until a showing alert dialog's message holds this text, and returns the latest such. */
    protected static AlertDialog dialogSaying(String text) {
        return dialogWhere("a dialog saying " + text, m -> m.contains(text));
    }

    /**
     * Looks at every dialog shown in this test, not only the latest: a reply that an earlier
     * test's screen still waited for may show its own dialog at any time.
     */
    private static AlertDialog dialogWhere(String what, Predicate<String> message) {
        // A one-element array because the lambda cannot assign a local; later matches overwrite
        // earlier ones, so the latest shown dialog wins.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(what, () -> {
            // String.valueOf turns a missing message into "null" instead of failing inside the
            // predicate.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing()
                        && message.test(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the view's resource name instead of a NullPointerException when the screen
        // lacks the view.
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        // performClick returns false when no listener ran, so a view with no listener fails here.
        assertTrue(v.performClick());
    }

    /** Waits until the screen starts another one, then opens it (see next). */
    protected static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Starts the app and logs in as the seed's account "demo", up to the main screen. */
    protected MainNavActivity login() {
        return login("demo", "123456");
    }

    /** Starts the app and logs in on its login screen, up to the main screen. */
    protected MainNavActivity login(String account, String password) {
        LoginPageActivity login = startApp();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return waitForNext(login, MainNavActivity.class);
    }

    /**
     * Opens a page of ServicesManagerActivity from the main screen's menu entry (lay_menu_manage,
     * lay_menu_usercenter, lay_menu_server), as a user does; the page is the group's embedded screen.
     */
    protected static <T extends Activity> T servicesPage(MainNavActivity main, int menu, String page, Class<T> type) {
        click(main, menu);
        ServicesManagerActivity group = next(main, ServicesManagerActivity.class);
        // The page is not started as its own screen; it is looked up by name in the group's
        // LocalActivityManager and cast to type.
        return type.cast(group.getLocalActivityManager().getActivity(page));
    }

    /** Starts the app from its launcher: splash, then the login screen after 3 s. */
    protected LoginPageActivity startApp() {
        CueADViewActivity splash = Robolectric.buildActivity(CueADViewActivity.class).setup().get();
        // Runs the splash's 3 s timer so it starts the login screen.
        advance(3000);
        return next(splash, LoginPageActivity.class);
    }
}
