/*
 * Tests the cloud adapt screen against the cloud server, checking the unit's stored status fields
 * after each action. The first test builds the screen on its own with open; the second reaches it
 * as tab "TWO" of Control.
 */
package com.obletia.share.oem.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.obletia.icongo.android.model.bll.CloudAircon;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProgramsCloudAdaptTest extends ProgramsTestBase {

    /** Choosing the unit brings its hint (50019); a cloud mode (17201) reaches the unit, and the screen redraws 5 s later. */
    @Test
    public void cloudModeReachesUnitAndScreen() throws Exception {
        CloudAircon aircon = choose("AC0002");
        CloudAdaptActivity a = open(CloudAdaptActivity.class);
        click(a, R.id.tv_machine_name);
        // Clicking the machine name starts AirconditionsSelActivity; its answer is simulated by
        // feeding back result code 65537 with no data.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AirconditionsSelActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, 65537, null);
        // The unit's hint dialog is dismissed with its negative button.
        answer("Nobody has been in the bedroom", BUTTON_NEGATIVE);
        waitFor("the status", aircon::isStatUpdate);

        click(a, R.id.ca_refrigeration);
        waitFor("cloud cooling on the unit", () -> "1".equals(status("AC0002").optString("cloudmode")));
        // cloudmode is stored as the string "1", cadapt as the number 1.
        assertEquals(1, status("AC0002").getInt("cadapt"));
        String cool = a.getString(R.string.workmode_clound_zhileng);
        waitFor("cloud cooling shown", () -> ((TextView) a.findViewById(R.id.tv_status)).getText().toString().contains(cool));
    }

    /** Electric heating is checked as such (OpType 115): on a unit that is off it says so, not the sleep message. */
    @Test
    public void electricHeatRefusedOnUnitThatIsOff() {
        // unit() waits for AC0001's first status, so the check below sees it as a unit that is
        // off.
        unit("AC0001");
        CloudAdaptActivity a = tab(R.id.radio_button1, "TWO", CloudAdaptActivity.class);
        click(a, R.id.tv_func_eh);
        assertEquals(a.getString(R.string.ac_shout_down_not_handle_ac), ShadowToast.getTextOfLatestToast());
        // The refusal comes before any request, so eh stays "0".
        assertEquals("0", status("AC0001").optString("eh"));
    }
}
