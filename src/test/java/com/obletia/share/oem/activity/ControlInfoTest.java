/*
 * Checks what the control tab shows around its controls: the inline weather and its dialog, a
 * unit's fault alarm, the recent-usage suggestion, system notices, the region prompt, and
 * switching units through the chooser. Each test first shapes a unit's JSON at the cloud. It then
 * opens Control as a user would, through the base class, and acts on the dialogs and views.
 * Finally it waits for the cloud or the screen to change, because the app's requests and pushes
 * finish after the taps that start them.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obletia.icongo.android.model.bll.CloudAircon;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the control tab shows besides the controls, and choosing the unit. */
public class ControlInfoTest extends ControlTestBase {

    /** The weather inline (5888) and in WeatherPopDialog. */
    @Test
    public void weatherInlineAndInItsDialog() {
        CloudControlActivity cc = tab(control("AC0001"));
        // The other weather views are read only after the current temperature has arrived.
        waitFor("the weather", () -> text(cc, R.id.tv_weather_tmp_Now).equals("31℃"));
        assertEquals("26/33℃", text(cc, R.id.tv_weather_tmp_Range));
        click(cc, R.id.rl_weather);
        WeatherPopDialog weather = next(cc, WeatherPopDialog.class);
        assertEquals("Guangzhou", text(weather, R.id.tv_city));
        assertEquals("Cloudy South wind 3", text(weather, R.id.tv_weather));
        assertEquals("26/34℃", text(weather, R.id.tv_day3_temp));
    }

    /** The unit's fault alarm shows; closing it acknowledges it (50020). */
    @Test
    public void faultAlarmIsAcknowledged() throws Exception {
        // Before Control opens, AC0002's first alarm at the cloud is set to status 0, so a later
        // status of 1 can only come from the app acknowledging it; the same JSONObject is kept so
        // the test can watch that change.
        JSONObject alarm = cloud.unit("AC0002").getJSONArray("alarms").getJSONObject(0).put("status", 0);
        tab(control("AC0002"));
        // The alarm dialog is found by the alarm's own message text.
        AlertDialog d = dialogSaying(alarm.getString("msg"));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the alarm acknowledged at the cloud", () -> alarm.optInt("status") == 1);
    }

    /** The recent-usage suggestion (100003), taken up (100004). */
    @Test
    public void recentUsageSuggestionIsTakenUp() throws Exception {
        // The recent settings (mode 4, 20 °C, speed 1) differ from the current ones set next, so
        // taking them up shows as changes at the cloud.
        cloud.unit("AC0001").put("recent", new JSONObject().put("workMode", 4).put("acTemperature", 20).put("airSpeed", 1));
        // The unit starts off and in mode 1, so accepting must switch it on as well as change its
        // mode and temperature.
        status("AC0001", "acSwitch", 0, "workMode", 1);
        tab(control("AC0001"));
        // The suggestion dialog is picked by the recent temperature in its text.
        dialogSaying("20°C").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the recent settings at the cloud", () -> status("AC0001").optInt("acSwitch") == 1
                && status("AC0001").optInt("workMode") == 4 && status("AC0001").optInt("acTemperature") == 20);
    }

    /** A new notice (poll 110028) shows, is marked read (110029) and opens the notice list (110030). */
    @Test
    public void systemNoticeShowsAndOpensTheList() throws Exception {
        CloudControlActivity cc = unit("AC0001");
        // The notice is published only after the tab is up, so it reaches the app while the screen
        // is running rather than at start.
        cloud.publishNotice("Filters", "Please clean the filters this week.");
        dialogSaying("1 new notice").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Index 3 is the published notice, stored after three earlier ones.
        JSONObject notice = cloud.db().getJSONArray("notices").getJSONObject(3);
        assertEquals("Filters", notice.getString("title"));
        // readBy appears only once the app has marked the notice read.
        waitFor("the notice read at the cloud", () -> notice.optJSONArray("readBy") != null);
        SysNoticesActivityNew list = next(cc, SysNoticesActivityNew.class);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_publeavewords)).getRefreshableView();
        // Four notices, plus two more rows that the list holds besides them.
        waitFor("the notice list", () -> lv.getAdapter().getCount() == 4 + 2);
        // Position 1, just after the leading extra row, holds the new notice, as the assertions
        // below show.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Filters", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Please clean the filters this week.", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }

    /** A unit without a region prompts for one (AddressPopDialog, 90002 levels), saved with 110014. */
    @Test
    public void regionPromptSavesTheUnitsAddress() {
        // The flag is set before Control opens, so the tab sees it as it starts.
        CloudControlActivity.showAddressStatus = "0";
        CloudControlActivity cc = tab(control("AC0003"));
        // The prompt is started later than the tab, so the test waits for it.
        AddressPopDialog addr = waitForNext(cc, AddressPopDialog.class);
        int[] levels = {R.id.sele_country, R.id.sele_province, R.id.sele_city, R.id.sele_area};
        // Levels are handled in order, country first, and each one is waited on before the next;
        // the saved addr_id and addr_name then hold one entry per level, four in all.
        for (int id : levels) {
            Spinner s = (Spinner) addr.findViewById(id);
            long t = SystemClock.uptimeMillis();
            s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Both conditions must hold before the next level: the choices have loaded and the
            // first choice is selected.
            waitFor("the level's choices", () -> s.getAdapter().getCount() > 0 && s.getSelectedItemPosition() == 0);
        }
        type(addr, R.id.et_addr_detail, "9 River Road");
        click(addr, R.id.btn_save);
        // The dialog finishing is the sign that the save has gone through.
        waitFor("the address at the cloud", () -> addr.isFinishing());
        JSONObject unit = cloud.unit("AC0003");
        assertEquals("1/11/1101/110101", unit.optString("addr_id"));
        assertEquals("China/Guangdong/Guangzhou/Tianhe", unit.optString("addr_name"));
        assertEquals("9 River Road", unit.optString("addr"));
    }

    /** The unit chosen in AirconditionsSelActivity reaches the control tab (4352 drawn). */
    @Test
    public void chosenUnitReachesTheControlTab() {
        // AC0002 is switched on, so choosing it must redraw the power button as on.
        status("AC0002", "acSwitch", 1);
        // Null means no unit is remembered from an earlier run.
        ControlNavActivity nav = control(null);
        CloudControlActivity cc = tab(nav);
        click(cc, R.id.tv_machine_name);
        // The chooser is started for a result by nav, the tab's parent, so its intent is taken
        // from nav.
        ShadowActivity.IntentForResult chooser = shadowOf(nav).getNextStartedActivityForResult();
        // Robolectric does not run the started activity by itself, so it is built here from that
        // intent.
        AirconditionsSelActivity sel = Robolectric.buildActivity(AirconditionsSelActivity.class, chooser.intent).setup().get();
        ListView lv = (ListView) sel.findViewById(R.id.listview_A);
        List<CloudAircon> units = app.getAirconManager().getAirconInfoList();
        waitFor("the unit list", () -> lv.getAdapter().getCount() == 3 && units.get(0).isMain());
        // The row comes from the manager's own index for AC0002 rather than from a fixed position.
        int bedroom = app.getAirconManager().getAirconIndex("AC0002");
        lv.performItemClick(lv.getAdapter().getView(bedroom, null, lv), bedroom, bedroom);
        assertTrue(sel.isFinishing());
        // Robolectric does not deliver the result on its own, so it is handed back here.
        shadowOf(nav).receiveResult(chooser.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals("AC0002", app.getCurrentSelectedAircon().getID());
        // Both the status flag and the drawn power button are waited for, since the push arrives
        // after the selection.
        waitFor("the unit's status drawn", () -> app.getCurrentSelectedAircon().isStatUpdate()
                && res(((ImageButton) cc.findViewById(R.id.imgbtn_machin_on_off)).getDrawable()) == R.drawable.machine_on_normal);
        assertEquals("Bedroom", text(cc, R.id.tv_machine_name));
    }
}
