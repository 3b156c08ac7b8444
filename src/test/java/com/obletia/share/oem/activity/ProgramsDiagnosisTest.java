/*
 * Tests the diagnosis tab of Control against unit AC0001, whose "diag" entry the cloud server
 * reads as the running diagnosis. A @Before step removes that entry, so each test opens the tab to
 * the NONE dialog, which is answered before the test goes on. Dialog texts are matched with
 * answer, which waits for the alert and presses one of its buttons.
 */
package com.obletia.share.oem.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Each test ends with the screen's poll seeing that no diagnosis runs, which stops its timer. */
public class ProgramsDiagnosisTest extends ProgramsTestBase {
    private static final String NONE = "No diagnosis is running";

    @Before
    public void noDiagnosis() {
        // lastDiag is cleared too, so a diagnosis from an earlier test leaves nothing behind for
        // this one.
        cloud.unit("AC0001").remove("diag");
        cloud.unit("AC0001").remove("lastDiag");
    }

    private static int waitBoxes() {
        int n = 0;
        // getShownDialogs lists every dialog shown so far in the test, so the count only grows;
        // equal counts before and after mean no new wait box.
        for (Dialog box : ShadowDialog.getShownDialogs()) if (box instanceof ProgressDialog) n++;
        return n;
    }

    /** A diagnosis started (4609) is polled (4608) from the screen's timer, with no wait box; the stages follow; then it is cancelled (4611, 4610). */
    @Test
    public void diagnosisStagesFollowThePolls() {
        choose("AC0001");
        CloudDiagnosisActivity d = tab(R.id.radio_button3, "FOUR", CloudDiagnosisActivity.class);
        answer(NONE, BUTTON_POSITIVE);
        click(d, R.id.tv_start);
        answer(d.getString(R.string.is_execute_diagnose), BUTTON_POSITIVE);
        // Each stage label moves from checking to passed while the next stage becomes checking.
        String checking = d.getString(R.string.diagnosi_scaning), passed = d.getString(R.string.diagnosi_finish_ok);
        waitFor("the network stage checked", () -> checking.equals(text(d, R.id.tv_status_wdcj)));
        int boxes = waitBoxes();
        waitFor("the control stage checked", () -> passed.equals(text(d, R.id.tv_status_wdcj))
                && checking.equals(text(d, R.id.tv_status_kzxt)));
        assertEquals("no wait box while polling", boxes, waitBoxes());

        // A second click while the diagnosis runs asks whether to stop it.
        click(d, R.id.tv_start);
        answer(d.getString(R.string.if_stop_cloud_diagnose), BUTTON_POSITIVE);
        answer(NONE, BUTTON_POSITIVE);
        // Once stopped, the button reads start again.
        assertEquals(d.getString(R.string.diagnosi_start), text(d, R.id.tv_start));
    }

    /** While the diagnosis screen shows, a stop request of another user is put to its starter (what 2); yes ends it (4612). */
    @Test
    public void stopRequestOfAnotherUserAgreed() throws JSONException {
        // A diagnosis by u1 with a stop request from u2, "Friend", already stored, so the demo
        // user is asked as soon as the tab opens.
        cloud.unit("AC0001").put("diag", new JSONObject().put("step", 0).put("by", "u1").put("byName", "Demo User")
                .put("stopBy", "u2").put("stopByName", "Friend"));
        unit("AC0001");
        CloudDiagnosisActivity d = tab(R.id.radio_button3, "FOUR", CloudDiagnosisActivity.class);
        answer("Friend " + d.getString(R.string.if_stop_cloud_diagnose), BUTTON_POSITIVE);
        // The app's status refresh is stopped before the test waits for the final dialog.
        app.stopAutoUpdateAircon();
        answer(NONE, BUTTON_POSITIVE);
    }
}
