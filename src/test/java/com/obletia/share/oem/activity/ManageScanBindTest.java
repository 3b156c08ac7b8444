/*
 * Follows the quick-bind screen shown after registration. ScanBindActivity is built directly from
 * the main screen, and codes reach it through the same CaptureActivity round trip the bind form
 * uses. A code that is already bound only yields a tip with the owner's phone. A free code with a
 * verification part is bound under the typed name, and the follow-up dialog leads on to
 * MainNavActivity, finishing the quick-bind screen.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ManageScanBindTest extends ManageTestBase {

    /** Scans a QR code on the quick-bind screen and hands the code back to it. */
    private void scan(ScanBindActivity bind, String code) throws Exception {
        bind.onScanClick(null);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CaptureActivity capture = forResult(bind, CaptureActivity.class, req);
        // The frame holds a real QR image, so decoding runs in CaptureActivity's own code.
        capture.onPreviewFrame(qrFrame(code), null);
        giveBack(bind, req[0], capture);
    }

    /**
     * The quick bind after registering: a scanned code already bound shows whose it is
     * (110016); a free one is bound (5122), and "no" goes on to the main screen.
     */
    @Test
    public void quickBindAfterRegistering() throws Exception {
        MainNavActivity main = login();
        // The screen is not reached through the UI here; it is built and set up from an intent
        // sent by the main screen.
        ScanBindActivity bind = Robolectric.buildActivity(ScanBindActivity.class, new Intent(main, ScanBindActivity.class)).setup().get();

        // AC0005 has no verification part and already has an owner, so nothing is bound and only
        // the tip changes.
        scan(bind, "AC0005");
        TextView tip = bind.findViewById(R.id.tv_tip);
        waitFor("the owner's phone", () -> tip.getText().toString().contains("13800000002"));

        scan(bind, "AC0004-4444");
        // The verification part of the scanned code lands in et_vefcode.
        assertEquals("4444", ((EditText) bind.findViewById(R.id.et_vefcode)).getText().toString());
        type(bind, R.id.et_name, "Hall");
        bind.onSaveClick(null);
        waitFor("bound", () -> "u1".equals(cloud.unit("AC0004").optString("owner")));
        // The dialog is found by its message; its positive button is the one that leads to the
        // main screen.
        dialogWithMessage(bind.getString(R.string.ac_bind_success_is_set_ac_networking0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the main screen started", () -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(MainNavActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());
        // The typed name was saved with the binding.
        assertEquals("Hall", cloud.unit("AC0004").optString("name"));
    }
}
