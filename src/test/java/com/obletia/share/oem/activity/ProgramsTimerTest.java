/*
 * Tests the timer list, TimingActivity, and its editor against AC0001's "timers" array on the
 * cloud server. Each editor is opened from the list with next, saves to the server and finishes
 * with a result code; the test then hands that result back to the list, which shows the change.
 * The editor's checks are tried on an editor opened on its own, and the last test checks
 * TimeSelectActivity by itself.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import com.obletia.icongo.android.ui.WheelView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ProgramsTimerTest extends ProgramsTestBase {

    private static JSONArray timers() {
        JSONArray t = cloud.unit("AC0001").optJSONArray("timers");
        // An empty array stands for no timers, so length() reads 0 when the unit has none.
        return t == null ? new JSONArray() : t;
    }

    /** A timer added (30002, result 300), enabled (30006), changed (30003, result 301) and deleted (30004). */
    @Test
    public void timerAddedEnabledChangedDeleted() throws Exception {
        choose("AC0001");
        // The controller is kept so the list can be paused and resumed around the result.
        ActivityController<TimingActivity> c =
                Robolectric.buildActivity(TimingActivity.class, new Intent(app, TimingActivity.class)).setup();
        TimingActivity t = c.get();
        ListView list = t.findViewById(R.id.alarms_list);

        click(t, R.id.tv_add);
        // peek leaves the Intent in place for next and keeps it for the result handed back later.
        Intent add = shadowOf(t).peekNextStartedActivity();
        TimingItemMdfActivity m = next(t, TimingItemMdfActivity.class);
        type(m, R.id.et_on_time_hour, "7");
        type(m, R.id.et_on_time_min, "30");
        click(m, R.id.btn_week_1);
        click(m, R.id.btn_week_5);
        click(m, R.id.btn_save);
        waitFor("the timer added", m::isFinishing);
        assertEquals(300, shadowOf(m).getResultCode());
        // Hour "7" is stored zero-padded, as "07:30".
        assertEquals("07:30", timers().getJSONObject(0).getString("onTimeSetting"));
        // Each chosen day is stored followed by a comma: days 1 and 5 give "1,5,".
        assertEquals("1,5,", timers().getJSONObject(0).getString("weekSetting"));
        // The result is delivered while the list is paused, as Android delivers a result before
        // the activity resumes.
        c.pause();
        shadowOf(t).receiveResult(add, 300, null);
        c.resume();
        waitFor("the timer listed", () -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        // The row is built from the adapter and its enable button pressed directly.
        row.findViewById(R.id.imgbtn_enable).performClick();
        waitFor("the timer enabled", () -> timers().optJSONObject(0).optInt("status") == 1);

        // A click on the row opens the editor for that timer.
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(t).peekNextStartedActivity();
        m = next(t, TimingItemMdfActivity.class);
        type(m, R.id.et_off_time_hour, "22");
        type(m, R.id.et_off_time_min, "0");
        click(m, R.id.btn_save);
        waitFor("the timer changed", m::isFinishing);
        assertEquals(301, shadowOf(m).getResultCode());
        // Minute "0" is padded too: 22 and 0 give "22:00".
        assertEquals("22:00", timers().getJSONObject(0).getString("offTimeSetting"));
        shadowOf(t).receiveResult(edit, 301, null);

        View listed = row;
        // The item carries row 0's context menu info, as a long press on the first row would, for
        // the MENU2 entry.
        t.onContextItemSelected(new RoboMenuItem(t.MENU2) { // the list's context menu, first row
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(listed, 0, 0);
            }
        });
        // Both the stored timers and the list must be empty.
        waitFor("the timer deleted", () -> timers().length() == 0 && list.getAdapter().getCount() == 0);
    }

    /** A timer needs an on or off time, two different times and a day; nothing is sent before. */
    @Test
    public void timerEditorRules() {
        choose("AC0001");
        // Opened directly with operation 1 instead of from the list.
        Intent intent = new Intent(app, TimingItemMdfActivity.class).putExtra("operation", 1);
        TimingItemMdfActivity m = open(TimingItemMdfActivity.class, intent);
        // With no time at all, the first check fails.
        click(m, R.id.btn_save);
        assertEquals(m.getString(R.string.input_valid_time), ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_on_time_hour, "8");
        type(m, R.id.et_on_time_min, "0");
        type(m, R.id.et_off_time_hour, "8");
        type(m, R.id.et_off_time_min, "0");
        // On and off both at 8:00 fail the different-times check.
        click(m, R.id.btn_save);
        assertEquals(m.getString(R.string.timing_not_equal), ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_off_time_hour, "9");
        // Different times but no day chosen fail the day check.
        click(m, R.id.btn_save);
        assertEquals(m.getString(R.string.must_set_week), ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_off_time_hour, "25");
        // Typing "25" leaves "2": the second digit, which would make an hour of 25, is not kept.
        assertEquals("2", ((EditText) m.findViewById(R.id.et_off_time_hour)).getText().toString());
        // All three refusals come before any request, so the cloud server holds no timer.
        assertTrue(!m.isFinishing() && timers().length() == 0);
    }

    /** TimeSelectActivity returns the wheels' hour and minute under result 202. */
    @Test
    public void timeSelectReturnsHourAndMinute() {
        TimeSelectActivity s = open(TimeSelectActivity.class);
        ((WheelView) s.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) s.findViewById(R.id.minute)).setCurrentItem(45);
        click(s, R.id.btn_ok);
        assertEquals(202, shadowOf(s).getResultCode());
        // The extras are unpadded strings: item 7 gives "7" and item 45 gives "45", under the keys
        // "hour" and "minu".
        assertEquals("7", shadowOf(s).getResultIntent().getStringExtra("hour"));
        assertEquals("45", shadowOf(s).getResultIntent().getStringExtra("minu"));
        assertTrue(s.isFinishing());
    }
}
