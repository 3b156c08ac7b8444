/*
 * Tests the sleep programs tab of Control and the custom program editor on the Bedroom unit
 * AC0002, reading the cloud server's "status" and "sleep" entries to see what reached it. programs
 * opens the tab and waits until both groups are loaded: group 0 holds the built-in programs, group
 * 1 five custom ones. clickProgram turns a group and child into a flat list position and performs
 * the item click a tap would give. Editors are opened with next and their results fed back, while
 * steps are read from app.m_mdf_sleepmode, the program being edited. The last three tests seed a
 * diagnosis with diagnosisBy to reach the guard that runs before a program starts.
 */
package com.obletia.share.oem.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.SleepCustomParam;
import com.obletia.icongo.android.ui.WheelView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProgramsSleepTest extends ProgramsTestBase {

    private SleepSettingActivity programs() {
        SleepSettingActivity s = tab(R.id.radio_button2, "THREE", SleepSettingActivity.class);
        ExpandableListView list = s.findViewById(R.id.list);
        // Group 0 loads first; waiting for five children in group 1 makes sure the custom programs
        // have arrived too.
        waitFor("the sleep programs", () -> list.getExpandableListAdapter().getGroupCount() > 1
                && list.getExpandableListAdapter().getChildrenCount(1) == 5);
        return s;
    }

    private static void clickProgram(SleepSettingActivity s, int group, int child) {
        ExpandableListView list = s.findViewById(R.id.list);
        // A child has no fixed position: the packed position is mapped to the flat one the adapter
        // uses, which depends on which groups are expanded.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The row view is built fresh from the adapter, since the list may not have laid it out
        // yet.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    private static JSONObject program(String regcode, String id) {
        // Returns null when the unit has no "sleep" array or no program with this id.
        JSONArray modes = cloud.unit(regcode).optJSONArray("sleep");
        for (int i = 0; modes != null && i < modes.length(); i++)
            if (modes.optJSONObject(i).optString("id").equals(id)) return modes.optJSONObject(i);
        return null;
    }

    private static void diagnosisBy(String regcode, String by, String byName, String stopBy, String stopByName) throws JSONException {
        // by is the user who started the diagnosis; stopBy, when not empty, is the user asking to
        // stop it.
        cloud.unit(regcode).put("diag", new JSONObject().put("step", 0).put("by", by).put("byName", byName)
                .put("stopBy", stopBy).put("stopByName", stopByName));
    }

    /** Each test starts from the seed's Bedroom unit: no sleep program running, no diagnosis, built-in steps. */
    @Before
    public void seedUnit() throws JSONException {
        cloud.unit("AC0002").remove("diag");
        cloud.unit("AC0002").remove("sleep");
        // Both fields are reset together: sleepmode 0 with an empty cusSleepId means no program
        // runs.
        status("AC0002").put("sleepmode", 0).put("cusSleepId", "");
    }

    /** A built-in program is started (4630) and stopped (4631) from the list (4624). */
    @Test
    public void builtInProgramStartedAndStopped() {
        unit("AC0002");
        SleepSettingActivity s = programs();
        clickProgram(s, 0, 0);
        answer(s.getString(R.string.is_start), BUTTON_POSITIVE);
        // The first built-in program runs under id "4"; the server changes first, so the list's
        // mark is awaited after.
        waitFor("Standard running", () -> status("AC0002").optInt("sleepmode") == 1
                && "4".equals(status("AC0002").optString("cusSleepId")));
        ExpandableListView list = s.findViewById(R.id.list);
        waitFor("Standard marked", () -> ((SleepItem) list.getExpandableListAdapter().getChild(0, 0)).IsSelected());
        clickProgram(s, 0, 0);
        // Clicking the running program asks to cancel it instead of starting it.
        answer(s.getString(R.string.is_cancel), BUTTON_POSITIVE);
        waitFor("sleep stopped", () -> status("AC0002").optInt("sleepmode") == 0);
    }

    /** A custom program (4626) gets a step, shows heating temperatures when switched, is saved (4629), then saved and started. */
    @Test
    public void customProgramEditedSavedAndStarted() throws Exception {
        unit("AC0002");
        SleepSettingActivity s = programs();
        clickProgram(s, 1, 0);
        CloudCustomDetailNewActivity d = next(s, CloudCustomDetailNewActivity.class);
        ListView rows = d.findViewById(R.id.listv_param);
        // A custom program opens with eight steps.
        waitFor("the steps", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);

        click(d, R.id.tv_add);
        CondCustomParamMdfActivity add = next(d, CondCustomParamMdfActivity.class);
        type(add, R.id.et_time, "45");
        click(add, R.id.btn_save);
        // The editor ends with 300 for a saved step, and that result is handed to the detail
        // screen below.
        assertEquals(300, shadowOf(add).getResultCode());
        shadowOf(d).receiveResult(new Intent(d, CondCustomParamMdfActivity.class), 300, null);
        // The new step is in the list at once, before anything is saved to the server.
        assertEquals(9, rows.getAdapter().getCount());

        ((Spinner) d.findViewById(R.id.sp_i_temp)).setSelection(1);
        // Row 0's temperature cell switches to its heating value, 20℃.
        waitFor("heating temperatures shown", () -> "20℃".equals(cell(rows, 0, R.id.tv_temp)));
        click(d, R.id.tv_save);
        waitFor("the program saved", () -> program("AC0002", "c1").optJSONArray("params").length() == 9);
        // Spinner position 1 is stored as tempType 2.
        assertEquals(2, program("AC0002", "c1").getInt("tempType"));
        // The added step is the ninth, index 8, with its time as typed.
        assertEquals("45", program("AC0002", "c1").getJSONArray("params").getJSONObject(8).getString("time"));
        // the reply clears the steps and reads them again; until it comes they are still the edited ones
        waitFor("the save answered", () -> d.getString(R.string.save_success).equals(toast()));
        waitFor("the steps read again", () -> app.m_mdf_sleepmode.m_listParam.size() == 9);

        click(d, R.id.tv_start);
        waitFor("the program running", () -> "c1".equals(status("AC0002").optString("cusSleepId"))
                && status("AC0002").optInt("sleepmode") == 1);
    }

    private static String cell(ListView rows, int row, int id) {
        ListAdapter a = rows.getAdapter();
        // Builds the row anew, so it shows what the adapter holds now.
        return ((TextView) a.getView(row, null, rows).findViewById(id)).getText().toString();
    }

    /** A step needs a time other than 0, may not repeat an absolute time, and fills the other temperature too. */
    @Test
    public void stepRules() throws Exception {
        unit("AC0002");
        SleepSettingActivity s = programs();
        clickProgram(s, 1, 1);
        CloudCustomDetailNewActivity d = next(s, CloudCustomDetailNewActivity.class);
        ListView rows = d.findViewById(R.id.listv_param);
        waitFor("the steps", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);

        click(d, R.id.tv_add);
        CondCustomParamMdfActivity add = next(d, CondCustomParamMdfActivity.class);
        // "00" is refused as a zero time; the "030" below is accepted and stored without its
        // leading zero, as "30".
        type(add, R.id.et_time, "00");
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.input_valid_time), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_time, "030");
        click(add, R.id.btn_save);
        assertTrue(add.isFinishing());
        // Index 8 is the new step after the eight loaded ones.
        SleepCustomParam step = app.m_mdf_sleepmode.m_listParam.get(8);
        assertEquals("30", step.m_rel_time);
        // A new step gets one temperature for both kinds.
        assertEquals(step.m_cool_temp, step.m_heat_temp);

        // an edited step keeps the temperature of the other kind
        SleepCustomParam first = app.m_mdf_sleepmode.m_listParam.get(0);
        String cool = first.m_cool_temp, heat = first.m_heat_temp;
        assertNotEquals(cool, heat);
        // Selects row 0 so that tv_mdf edits it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        click(d, R.id.tv_mdf);
        CondCustomParamMdfActivity edit = next(d, CondCustomParamMdfActivity.class);
        type(edit, R.id.et_time, "50");
        click(edit, R.id.btn_save);
        assertTrue(edit.isFinishing());
        assertEquals("50", first.m_rel_time);
        assertEquals(cool, first.m_cool_temp);
        assertEquals(heat, first.m_heat_temp);

        ((Spinner) d.findViewById(R.id.sp_i_time)).setSelection(1);
        // Spinner position 1 switches the program to absolute times, m_time_type 1.
        waitFor("absolute times", () -> app.m_mdf_sleepmode.m_time_type == 1);
        for (int i = 0; i < 2; i++) {
            click(d, R.id.tv_add);
            // After the loop add holds the second editor, the one that is refused.
            add = next(d, CondCustomParamMdfActivity.class);
            ((WheelView) add.findViewById(R.id.hour)).setCurrentItem(23);
            ((WheelView) add.findViewById(R.id.minute)).setCurrentItem(10);
            click(add, R.id.btn_save);
        }
        // Both editors set 23:10; the second is refused and stays open, so the list holds 8 loaded
        // + 1 relative + 1 absolute = 10 steps.
        assertEquals(add.getString(R.string.have_same_time), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(10, app.m_mdf_sleepmode.m_listParam.size());
        assertEquals("23:10", app.m_mdf_sleepmode.m_listParam.get(9).m_abs_time);
    }

    /** Diagnosis-stop guard, own diagnosis (4611 code 0): it is ended (4610), then the program starts. */
    @Test
    public void ownDiagnosisEndedThenProgramStarts() throws Exception {
        diagnosisBy("AC0002", "u1", "Demo User", "", "");
        CloudAircon aircon = unit("AC0002");
        // getSelfCheck is 1 while a diagnosis is on the unit.
        assertEquals(1, aircon.getSelfCheck());
        SleepSettingActivity s = programs();
        clickProgram(s, 0, 1);
        answer(s.getString(R.string.if_stop_cloud_diagnose), BUTTON_POSITIVE);
        waitFor("the diagnosis ended", () -> !cloud.unit("AC0002").has("diag"));
        // Child 1 of the built-in group runs under id "1".
        waitFor("Children running", () -> "1".equals(status("AC0002").optString("cusSleepId")));
    }

    /** 4611 code 2 (my unit, another user's diagnosis): asked, then ended; code 3 (my diagnosis, another asks): told only. */
    @Test
    public void diagnosisOfOthersOrAskedToStop() throws Exception {
        // u2, "Friend", is another user than the demo login.
        diagnosisBy("AC0002", "u2", "Friend", "", "");
        CloudAircon aircon = unit("AC0002");
        SleepSettingActivity s = programs();
        clickProgram(s, 0, 0);
        answer(s.getString(R.string.if_stop_cloud_diagnose), BUTTON_POSITIVE);
        answer("started by Friend", BUTTON_POSITIVE);
        waitFor("the diagnosis ended", () -> !cloud.unit("AC0002").has("diag"));

        diagnosisBy("AC0002", "u1", "Demo User", "u2", "Friend");
        // The new diag is written straight into the cloud server, so the test waits until the
        // status refresh picks it up.
        waitFor("the new diagnosis seen", () -> aircon.getSelfCheck() == 1);
        clickProgram(s, 0, 0);
        answer(s.getString(R.string.if_stop_cloud_diagnose), BUTTON_POSITIVE);
        // This time only a message is shown, and the diagnosis stays.
        answer("Friend asks to stop", BUTTON_POSITIVE);
        assertTrue(cloud.unit("AC0002").has("diag"));
    }

    /** 4611 code 1 (a shared user, someone else's diagnosis): the request is passed on to the one who started it. */
    @Test
    public void sharedUserAsksToStop() throws Exception {
        diagnosisBy("AC0002", "u1", "Demo User", "", "");
        // The friend account logs in, which the cloud server knows as u2, and sees the demo user's
        // unit.
        unitAs("friend", "654321", "AC0002");
        SleepSettingActivity s = programs();
        clickProgram(s, 0, 0);
        answer(s.getString(R.string.if_stop_cloud_diagnose), BUTTON_POSITIVE);
        answer("was sent to Demo User", BUTTON_POSITIVE);
        // The request is stored on the diagnosis for the user who started it.
        assertEquals("u2", cloud.unit("AC0002").getJSONObject("diag").getString("stopBy"));
    }
}
