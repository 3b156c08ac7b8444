/*
 * Robolectric tests for the register and password recovery screens. Both are opened from a login
 * screen link through a choice dialog: the positive button picks e-mail, the negative picks phone.
 * Results are read back from the server through accountBy and cloud.unit, and SMS codes come from
 * cloud.lastCode. The scan test feeds CaptureActivity a camera frame built to hold a QR code, so
 * the real decode path runs. Its result is then handed back like an activity result.
 */
package com.obletia.share.oem.activity;

import static com.obletia.share.oem.activity.AccountLoginTest.screen;
import static com.obletia.share.oem.activity.AccountLoginTest.started;
import static com.obletia.share.oem.activity.AccountLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Spinner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The register screen's ads; registration by e-mail, by phone and by scan, retrieving the password. */
public class AccountRegisterTest extends AppTestBase {

    /** Taps a link of the login screen and picks e-mail (positive) or phone (negative) in its choice dialog. */
    private <T extends Activity> T open(LoginPageActivity login, int link, int button, Class<T> type) {
        click(login, link);
        // The link opens a choice dialog; the pressed button decides which variant of the screen
        // is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        return waitForNext(login, type);
    }

    /** The latest message dialog; the wait box (a ProgressDialog) doesn't count. */
    private static AlertDialog latestDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The wait box is an AlertDialog subclass, so it is filtered out or a wait for a message
        // dialog would end on it.
        return d instanceof android.app.ProgressDialog ? null : d;
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static void touch(Activity a, int id) {
        // Down time and event time are both now; only a touch-down at (1,1) is sent, which is what
        // makes an address spinner load its level.
        long t = SystemClock.uptimeMillis();
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private JSONObject accountBy(String field, String value) throws Exception {
        // The first account whose field equals value wins; no match fails the test instead of
        // returning null.
        JSONArray all = cloud.db().getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++)
            if (value.equals(all.getJSONObject(i).optString(field))) return all.getJSONObject(i);
        throw new AssertionError("no account with " + field + " " + value);
    }

    /** Asks for an SMS code (10) on a registration or password screen and types it in et_tel_vef. */
    private void typeSmsCode(Activity a) {
        click(a, R.id.btn_get_tel_vrf);
        // The code is confirmed by a message dialog, not a toast; it is dismissed so it cannot
        // satisfy a later wait.
        waitFor("the code", () -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(a.getString(R.string.yet_send), message(latestDialog()));
        latestDialog().dismiss();
        // The last issued code is the one just requested.
        type(a, R.id.et_tel_vef, cloud.lastCode());
    }

    /** Registration by e-mail: 110019 registers the e-mail and opens its web mail; the e-mail and password checks come first. */
    @Test
    public void registerByEmailOpensTheMailbox() throws Exception {
        RegActivity reg = open(startApp(), R.id.tv_register_user, DialogInterface.BUTTON_POSITIVE, RegActivity.class);
        // An address with no dot after the @ is refused by the app before any request.
        type(reg, R.id.et_telnum, "new.user@hotmail");
        click(reg, R.id.btn_submit);
        assertEquals(reg.getString(R.string.reg_email_hint), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_telnum, "new.user@hotmail.com");
        type(reg, R.id.et_pwd, "abcdef");
        // Passwords differing in one letter are refused locally.
        type(reg, R.id.et_pwd_confirm, "abcdeg");
        click(reg, R.id.btn_submit);
        assertEquals(reg.getString(R.string.tow_input_passwork_different_try_again_input), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_pwd_confirm, "abcdef");
        click(reg, R.id.btn_submit);
        Intent mail = started(reg);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Registration opens a web page rather than a screen, so it is checked by action and URL.
        assertEquals("http://www.outlook.com", mail.getDataString());
        assertEquals(reg.getString(R.string.success_registration), ShadowToast.getTextOfLatestToast());
        // The server stored the account with the typed password.
        assertEquals("abcdef", accountBy("email", "new.user@hotmail.com").getString("password"));
        assertTrue(reg.isFinishing());
    }

    /** Ads on the register screen: its carousel (103) turns once the ads arrived. */
    @Test
    public void registerScreenCarouselTurns() {
        RegActivity reg = open(startApp(), R.id.tv_register_user, DialogInterface.BUTTON_POSITIVE, RegActivity.class);
        ViewPager vp = reg.findViewById(R.id.vp);
        waitFor("the ads", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == 3);
        waitFor("the carousel to turn", () -> vp.getCurrentItem() == 1);
        assertEquals("Free yearly cleaning", text(reg, R.id.tv_title));
    }

    /** Registration by phone: SMS code (10), address levels (90002), 100, then 153 and the offer to go to MainNav. */
    @Test
    public void registerByPhoneWithAddressLogsInAndOffersMain() throws Exception {
        RegActivity reg = open(startApp(), R.id.tv_register_user, DialogInterface.BUTTON_NEGATIVE, RegActivity.class);
        // Ten digits are refused before any code is requested; the eleven-digit number then
        // passes.
        type(reg, R.id.et_telnum, "1391234567");
        click(reg, R.id.btn_get_tel_vrf);
        assertEquals(reg.getString(R.string.phont_number_error), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_telnum, "13912345678");
        typeSmsCode(reg);
        type(reg, R.id.et_pwd, "abcdef");
        type(reg, R.id.et_pwd_confirm, "abcdef");
        type(reg, R.id.et_name, "New User");
        click(reg, R.id.lay_detail);
        // Levels are filled in order country, province, city, area; each spinner loads its level
        // on touch, and the loop waits until it has items before touching the next.
        int[] levels = {R.id.sele_country, R.id.sele_province, R.id.sele_city, R.id.sele_area};
        for (int level : levels) {
            Spinner s = reg.findViewById(level);
            touch(reg, level);
            waitFor("the address level", () -> s.getAdapter().getCount() > 0);
        }
        // Two countries come from the server's list.
        assertEquals(2, ((Spinner) reg.findViewById(R.id.sele_country)).getAdapter().getCount());
        type(reg, R.id.et_address, "2 Main Street");
        click(reg, R.id.btn_submit);
        AlertDialog offer = dialogWithMessage(reg.getString(R.string.register_success_is_bind_ac));
        JSONObject a = accountBy("tel", "13912345678");
        // The server stores the picked path twice, as names and as ids, each joined by '/'.
        assertEquals("China/Guangdong/Guangzhou/Tianhe", a.getString("addr_name"));
        assertEquals("1/11/1101/110101", a.getString("addr_id"));
        assertEquals("New User", a.getString("name"));
        // Already logged in before the dialog is answered, so registering also logged in.
        assertTrue(app.getLogin());
        // The positive answer goes to MainNav; the scan test takes the negative one.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainNavActivity.class.getName(), screen(started(reg)));
    }

    /**
     * A scanned unit (CaptureActivity) is checked with 110016: a bound one is refused, a free one
     * registers at once (100, here refused for the missing code) and is bound by the next 100.
     */
    @Test
    public void scanToRegisterBindsTheScannedUnitThenOffersBinding() throws Exception {
        RegActivity reg = open(startApp(), R.id.tv_register_user, DialogInterface.BUTTON_NEGATIVE, RegActivity.class);
        type(reg, R.id.et_telnum, "13912340000");
        type(reg, R.id.et_pwd, "abcdef");
        type(reg, R.id.et_pwd_confirm, "abcdef");

        // AC0001 is already bound, so the scan is refused with a dialog and nothing is registered.
        scan(reg, "AC0001");
        dialogWithMessage(reg.getString(R.string.ac_has_been_bind_scan_others_ac)).dismiss();

        // A free unit starts registration at once; without an SMS code the server refuses it.
        scan(reg, "AC0004");
        waitForToast("Wrong verification code");
        typeSmsCode(reg);
        // This submit registers and binds the scanned unit, which the owner check on the unit
        // confirms.
        click(reg, R.id.btn_submit);
        AlertDialog offer = dialogWithMessage(reg.getString(R.string.register_success_is_bind_ac));
        assertEquals(accountBy("tel", "13912340000").getString("userid"), cloud.unit("AC0004").getString("owner"));
        // The negative answer goes to ScanBindActivity instead of MainNav.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent bind = started(reg);
        assertEquals(ScanBindActivity.class.getName(), screen(bind));
        assertTrue(Robolectric.buildActivity(ScanBindActivity.class, bind).setup().get().findViewById(R.id.et_regcode) != null);
    }

    /** Taps "scan", shows the scanner a QR code of the text and hands its result back to the screen. */
    private static void scan(Activity screen, String code) throws Exception {
        click(screen, R.id.btn_scan);
        // The scanner is started for a result; the same Intent is needed again to deliver that
        // result.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The frame takes the camera's preview size so its bytes fit the width and height the
        // scanner reads them with.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        capture.onPreviewFrame(qrFrame(code, size.width, size.height), null);
        // Finishing shows the frame was decoded; the result Intent then goes back to the register
        // screen as RESULT_OK.
        assertTrue(capture.isFinishing());
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** An NV21 camera frame showing the QR code of text. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        // The code is square on the shorter side, e.g. a 640x480 preview gives a 480x480 matrix in
        // the top-left corner.
        int side = Math.min(w, h);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 has a full-size Y plane followed by interleaved V/U at quarter size: w*h*3/2 bytes,
        // e.g. 640*480*3/2 = 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 in the chroma bytes means no colour; the luma plane is overwritten next.
        Arrays.fill(frame, (byte) 128);
        // Dark modules become luma 0; everything else, including the area outside the code,
        // becomes 255.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                frame[y * w + x] = x < side && y < side && m.get(x, y) ? 0 : (byte) 255;
        return frame;
    }

    /** Password retrieval by e-mail (110023): an unknown address shows the server's message, a known one closes the screen. */
    @Test
    public void retrievePasswordByEmail() {
        RetrievePasswordActivity forgot = open(startApp(), R.id.tv_losed_password, DialogInterface.BUTTON_POSITIVE,
                RetrievePasswordActivity.class);
        type(forgot, R.id.et_telnum, "nobody@example.com");
        click(forgot, R.id.btn_ok);
        // An unknown address shows the server's message as a toast and the screen stays open.
        waitForToast("This e-mail address is not registered");
        type(forgot, R.id.et_telnum, "demo@example.com");
        click(forgot, R.id.btn_ok);
        // A known address shows the change_password toast and closes the screen.
        waitForToast(forgot.getString(R.string.change_password));
        assertTrue(forgot.isFinishing());
    }

    /** Password retrieval by SMS (10, then 100002): the new password is set at the server. */
    @Test
    public void retrievePasswordBySms() throws Exception {
        RetrievePasswordActivity forgot = open(startApp(), R.id.tv_losed_password, DialogInterface.BUTTON_NEGATIVE,
                RetrievePasswordActivity.class);
        type(forgot, R.id.et_telnum, "13800000002");
        typeSmsCode(forgot);
        type(forgot, R.id.et_newpassword, "newpass1");
        type(forgot, R.id.et_confirmpassword, "newpass2");
        click(forgot, R.id.btn_ok);
        // Different new passwords are refused locally before any request.
        assertEquals(forgot.getString(R.string.tow_password_different), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_confirmpassword, "newpass1");
        click(forgot, R.id.btn_ok);
        // The server's confirmation is an alert dialog; OK closes the screen, which may take
        // another looper pass, hence the wait.
        dialogWithMessage("Your new password is set, please remember it").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", forgot::isFinishing);
        // The server now holds the new password.
        assertEquals("newpass1", accountBy("tel", "13800000002").getString("password"));
    }
}
