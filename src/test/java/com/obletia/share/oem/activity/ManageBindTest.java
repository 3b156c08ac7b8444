/*
 * Covers binding a unit from the unit list: the bind form is opened for a result, and the camera
 * screen is opened from the form. A QR frame is built in memory and fed straight to
 * onPreviewFrame, so the real decoder runs, and its result travels back through giveBack into the
 * form's fields. The first test then saves, waits for the cloud to record the owner and name, and
 * answers the networking question with the dialog's negative button, expecting NetworkActivity to
 * start. The second test feeds a frame with no code and a code with too many parts and checks that
 * neither fills the form.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManageBindTest extends ManageTestBase {

    /** Bind by QR code (CaptureActivity -> 5122), then on to the unit's Wi-Fi set-up. */
    @Test
    public void bindByQrCodeThenNetworkSetup() throws Exception {
        // u1 holds three units at the start, so the list must show three rows.
        AirCondManageInfoActivity list = unitList(3);
        list.onBindClick(null);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AirCondManageInfoBindActivity bind = forResult(list, AirCondManageInfoBindActivity.class, req);

        bind.onScanClick(null);
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        CaptureActivity capture = forResult(bind, CaptureActivity.class, scan);
        // "AC0004-4444" joins a registration code and a verification code with a dash, and the
        // form splits it at the dash.
        capture.onPreviewFrame(qrFrame("AC0004-4444"), null);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture screen set RESULT_OK and finished, so giveBack can deliver its intent to the
        // bind form.
        giveBack(bind, scan[0], capture);
        assertEquals("AC0004", ((EditText) bind.findViewById(R.id.et_regcode)).getText().toString());
        assertEquals("4444", ((EditText) bind.findViewById(R.id.et_vefcode)).getText().toString());

        type(bind, R.id.et_name, "Kitchen");
        bind.onSaveClick(null);
        // Saving is asynchronous, so the test polls the cloud's unit record and not the form.
        waitFor("bound", () -> "u1".equals(cloud.unit("AC0004").optString("owner")));
        assertEquals("Kitchen", cloud.unit("AC0004").optString("name"));
        // getTitle returns a CharSequence, so it is turned into a String before it is compared
        // with the resource text.
        waitFor("the network question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && bind.getString(R.string.ac_bind_success_is_set_ac_networking).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("network set-up started", () -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent net = shadowOf(bind).getNextStartedActivity();
        assertEquals(NetworkActivity.class.getName(), net.getComponent().getClassName());
        assertTrue(net.getBooleanExtra("nav", false));
        // Starting network set-up also finishes the bind form.
        assertTrue(bind.isFinishing());
    }

    /** A scanned code of more than two parts is refused; a frame without a code asks for the next one. */
    @Test
    public void badScansLeaveTheForm() throws Exception {
        // unitsOf counts u1's units from the cloud as it is now, so the expected row count does
        // not depend on what earlier tests changed.
        AirCondManageInfoActivity list = unitList(unitsOf("u1"));
        list.onBindClick(null);
        AirCondManageInfoBindActivity bind = forResult(list, AirCondManageInfoBindActivity.class, new ShadowActivity.IntentForResult[1]);
        bind.onScanClick(null);
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        CaptureActivity capture = forResult(bind, CaptureActivity.class, scan);
        // An all-zero frame of NV21 size (640*480*3/2 = 460800 bytes) holds no code, so the
        // capture screen must stay open and wait for the next frame.
        capture.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        assertTrue(!capture.isFinishing());
        // Three dash-separated parts still decode and come back, but the bind form refuses them
        // with a toast.
        capture.onPreviewFrame(qrFrame("AC0004-4444-1"), null);
        giveBack(bind, scan[0], capture);
        assertEquals(bind.getString(R.string.two_dimension_code_format_error), toast());
        assertEquals("", ((EditText) bind.findViewById(R.id.et_regcode)).getText().toString());
    }
}
