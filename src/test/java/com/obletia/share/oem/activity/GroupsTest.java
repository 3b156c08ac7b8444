/*
 * Drives the unit chooser's group tab and the group control screen through their views, then reads
 * the fake cloud's JSON store to see what reached the server. Every test starts from seedGroups,
 * which leaves one group, "Home", with members 101 and 102, and unit AC0001 switched off. groupTab
 * is the shared entry point; controlHome builds on it to open the control screen. menu and tap
 * drive popup menus, and forResult relays a child screen's result by hand. Assertions check stored
 * state through groups() and status() as well as what the screen shows.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obletia.share.oem.fragment.GroupControlFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The unit chooser's group tab, group editing and group control. */
public class GroupsTest extends ControlTestBase {

    /**
     * Runs before each test, so group counts and the AC0001 power state start the same whichever
     * test ran before.
     */
    @Before
    public void seedGroups() throws Exception {
        // put replaces any "groups" array an earlier test left behind, so the list always starts
        // with exactly one group.
        cloud.db().put("groups", new JSONArray(
                "[{\"groupId\":\"g1\",\"groupName\":\"Home\",\"owner\":\"u1\",\"members\":[\"101\",\"102\"]}]"));
        // Starting AC0001 at 0 means the later waits for acSwitch == 1 prove that the power
        // command arrived, rather than reading a leftover value.
        cloud.unit("AC0001").getJSONObject("status").put("acSwitch", 0);
    }

    /**
     * Logs in as "demo", opens Control and its unit chooser (the unit name in the title), then the
     * chooser's group tab; the chooser's unit tab loads the unit list that group editing reads.
     */
    private GroupControlFragment groupTab() {
        CloudControlActivity control = tab(control(null));
        // Tapping the unit name in the title is what opens the chooser. next(...) then takes the
        // activity that the click started.
        click(control, R.id.tv_machine_name);
        AirconditionsSelActivity chooser = next(opened, AirconditionsSelActivity.class);
        click(chooser, R.id.tv_group_ac);
        // Keeps the last GroupControlFragment found among the chooser's fragments. If the tab
        // never attached, tab stays null and the assertion below fails.
        GroupControlFragment tab = null;
        for (Fragment f : chooser.getSupportFragmentManager().getFragments())
            if (f instanceof GroupControlFragment) tab = (GroupControlFragment) f;
        assertNotNull(tab);
        ListView list = list(tab);
        // The list shows one row per stored group plus one trailing create row. With the seeded
        // data that is 1 + 1 = 2 rows.
        int rows = cloud.db().optJSONArray("groups").length() + 1;
        // The wait also requires three units, the third with a non-empty record ID. Group editing
        // reads that unit list, so returning earlier could show the edit screen with incomplete
        // rows.
        waitFor("group list and units", () -> list.getAdapter().getCount() == rows
                && app.getAirconManager().getAirconInfoList().size() == 3
                && !app.getAirconManager().getAirconInfoList().get(2).getRecordID().isEmpty());
        return tab;
    }

    private static ListView list(GroupControlFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.listview_group);
    }

    /** Taps a row of the group list, then a choice of the menu it opens. */
    private void menu(GroupControlFragment tab, int row, int choice) {
        // No row view is passed, and the row is used as both position and id.
        list(tab).performItemClick(null, row, row);
        tap(choice);
    }

    /** Taps a choice of the popup menu shown last. */
    private void tap(int choice) {
        // The shadow application hands back the most recent popup, which is the one the preceding
        // click opened. The isShowing check keeps the test from acting on a stale, dismissed
        // popup.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // performClick returns true only when a click listener ran, so a choice with no handler
        // fails here.
        assertTrue(menu.getContentView().findViewById(choice).performClick());
    }

    private static JSONArray groups() throws Exception {
        return cloud.db().getJSONArray("groups");
    }

    /**
     * The opt lookups give 0 for a missing status key instead of throwing, so an absent value
     * reads as "off" or "0".
     */
    private static int status(String regcode, String key) {
        return cloud.unit(regcode).optJSONObject("status").optInt(key);
    }

    /** Opens the control screen of group "Home" through the group tab's menu. */
    private GroupControlActivity controlHome() {
        GroupControlFragment tab = groupTab();
        // Row 0 is "Home", the only seeded group.
        menu(tab, 0, R.id.lay_control);
        return next(tab.getActivity(), GroupControlActivity.class);
    }

    /** Opens the screen that the control screen started for a result, lets it act, and hands the result back. */
    private <T extends Activity> void forResult(GroupControlActivity screen, Class<T> type, int button) {
        // The request is peeked before next(...) takes the started activity. This keeps the
        // original intent, with its request code, at hand for receiveResult.
        Intent sent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        T pop = next(screen, type);
        pop.findViewById(button).performClick();
        // Waits until the popup has finished, which is when its result code and intent are set.
        waitFor(type.getSimpleName() + " closed", pop::isFinishing);
        // Robolectric does not pass results between activities by itself. receiveResult delivers
        // the popup's result to the control screen's onActivityResult.
        shadowOf(screen).receiveResult(sent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
    }

    private static int background(Activity a, int id) {
        // Returns the resource id the background drawable was created from, so tests compare ids
        // such as R.drawable.func_btn_selected.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The group list (50013), editing a group's units (50016, 50014), deleting it (50015). */
    @Test
    public void groupListEditAndDelete() throws Exception {
        GroupControlFragment tab = groupTab();
        // getView builds row 0 on demand, so the name is read without waiting for layout.
        assertEquals("Home", ((TextView) list(tab).getAdapter().getView(0, null, list(tab))
                .findViewById(R.id.tv_group_name)).getText().toString());

        menu(tab, 0, R.id.lay_edit);
        AddOrEditGroupACActivity edit = waitForNext(tab.getActivity(), AddOrEditGroupACActivity.class);
        assertEquals("Home", ((TextView) edit.findViewById(R.id.et_group_name)).getText().toString());
        ListView units = (ListView) edit.findViewById(R.id.list_ac);
        // Row 1 is the unit with member ID 102. It starts checked, and unchecking it leaves only
        // "101" in the saved members, as the assertion below shows.
        CheckBox bedroom = (CheckBox) units.getAdapter().getView(1, null, units).findViewById(R.id.cb_switch);
        assertTrue(bedroom.isChecked());
        bedroom.performClick();
        type(edit, R.id.et_group_name, "Downstairs");
        click(edit, R.id.tv_create_group);
        waitFor("saved", edit::isFinishing);
        assertEquals("Downstairs", groups().getJSONObject(0).getString("groupName"));
        // The members array is compared as JSON text, so both order and string quoting must match.
        assertEquals("[\"101\"]", groups().getJSONObject(0).getJSONArray("members").toString());

        // Deleting the only group leaves just the create row, hence a count of 1.
        menu(tab, 0, R.id.lay_del);
        waitFor("deleted", () -> list(tab).getAdapter().getCount() == 1);
        assertEquals(0, groups().length());
    }

    /** The list's last row creates a group; it needs a name and at least one unit. */
    @Test
    public void createGroupNeedsNameAndUnit() throws Exception {
        GroupControlFragment tab = groupTab();
        // Position 1 is the row after the single group, which is the create row.
        list(tab).performItemClick(null, 1, 1);
        AddOrEditGroupACActivity add = next(tab.getActivity(), AddOrEditGroupACActivity.class);
        // The first save has an empty name and no unit, and the name check is expected to come
        // first.
        click(add, R.id.tv_create_group);
        assertEquals(app.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_group_name, "Study");
        click(add, R.id.tv_create_group);
        assertEquals(app.getString(R.string.at_least_one_ac), ShadowToast.getTextOfLatestToast());
        ListView units = (ListView) add.findViewById(R.id.list_ac);
        // Row 2 is the third unit. The members assertion shows its ID is 103.
        units.getAdapter().getView(2, null, units).findViewById(R.id.cb_switch).performClick();
        click(add, R.id.tv_create_group);
        waitFor("created", add::isFinishing);
        // The new group is appended to the stored array, so it sits at index 1.
        assertEquals(2, groups().length());
        assertEquals("[\"103\"]", groups().getJSONObject(1).getJSONArray("members").toString());
    }

    /** Group control (50007) from the tab's menu: weather, power through its menu, wind speed. */
    @Test
    public void groupControl() {
        GroupControlActivity screen = controlHome();
        assertEquals("Home", ((TextView) screen.findViewById(R.id.tv_machine_name)).getText().toString());
        TextView now = (TextView) screen.findViewById(R.id.tv_weather_tmp_Now);
        // The weather text fills in asynchronously, so the test waits for it before comparing it
        // with the fake's value.
        waitFor("weather", () -> now.getText().length() > 0);
        assertEquals("31℃", now.getText().toString());

        click(screen, R.id.imgbtn_machin_on_off);
        tap(R.id.tv_ac_on);
        waitFor("group on", () -> status("AC0001", "acSwitch") == 1);

        click(screen, R.id.ll_windspeed_ctrl);
        // vtv_gaosu picks high speed. Both members of "Home" must then report airSpeed 3.
        forResult(screen, WindSpeedGroupPop.class, R.id.vtv_gaosu);
        assertEquals(3, status("AC0001", "airSpeed"));
        assertEquals(3, status("AC0002", "airSpeed"));
        // The returned state reaches the next popup: high speed marked.
        click(screen, R.id.ll_windtype_ctrl);
        assertEquals("1121", shadowOf(screen).peekNextStartedActivityForResult().intent.getStringExtra("fsbt"));
    }

    /** Swing through WindDirectGroupPop, boost through its menu, temperature from the slider. */
    @Test
    public void swingBoostAndTemperature() {
        GroupControlActivity screen = controlHome();
        click(screen, R.id.ll_windtype_ctrl);
        // vtv_out_baifeng sets the outside swing, which AC0002 is expected to report as 2.
        forResult(screen, WindDirectGroupPop.class, R.id.vtv_out_baifeng);
        assertEquals(2, status("AC0002", "outsideSwing"));

        click(screen, R.id.tv_func_qiangli);
        // Boost is switched on through its popup menu, and AC0002 is expected to report acMode 1.
        tap(R.id.tv_strong_on);
        waitFor("boost", () -> status("AC0002", "acMode") == 1);

        // The group is off (wdbt "0"): the digits don't open the slider until it is on.
        SeekBar slider = (SeekBar) screen.findViewById(R.id.skb_temp);
        click(screen, R.id.lay_temperature_1);
        assertEquals(View.GONE, slider.getVisibility());
        click(screen, R.id.imgbtn_machin_on_off);
        tap(R.id.tv_ac_on);
        // The power button switching to machine_on_normal is the on-screen sign that the reply
        // arrived. Clicking the digits before that would still find the group off.
        waitFor("group on", () -> shadowOf(((ImageButton) screen.findViewById(R.id.imgbtn_machin_on_off))
                .getDrawable()).getCreatedFromResId() == R.drawable.machine_on_normal);
        click(screen, R.id.lay_temperature_1);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // No real touch happens, so onStopTrackingTouch is called directly. Progress 75 is
        // expected to hide the slider and set AC0001 to 28 degrees.
        slider.setProgress(75);
        screen.onStopTrackingTouch(slider);
        assertEquals(View.GONE, slider.getVisibility());
        waitFor("temperature", () -> status("AC0001", "acTemperature") == 28);
    }

    /** The 50007 reply redraws the screen: modes by msbt, temperature digits by wd. */
    @Test
    public void groupStateRedrawFromReply() {
        GroupControlActivity screen = controlHome();
        click(screen, R.id.tv_func_chushi);
        // Dry is selected first so the heat step can prove that the redraw clears it.
        waitFor("dry", () -> background(screen, R.id.tv_func_chushi) == R.drawable.func_btn_selected);
        click(screen, R.id.tv_func_zhire);
        // Both conditions share one wait because the unit's status and the screen's redraw may
        // land at different times.
        waitFor("heat", () -> status("AC0002", "workMode") == 4
                && background(screen, R.id.tv_func_zhire) == R.drawable.func_btn_selected);
        assertEquals(R.drawable.func_btn_not_selected, background(screen, R.id.tv_func_chushi));
        assertEquals(R.drawable.func_btn_not_selected, background(screen, R.id.tv_func_zidong));
        // Splits the unit's temperature into digits. For example, 28 gives tens 2 and units 8,
        // which must show as num200 and num800.
        int tens = status("AC0001", "acTemperature") / 10, units = status("AC0001", "acTemperature") % 10;
        assertEquals(digit(tens), background(screen, R.id.lay_temperature_1));
        assertEquals(digit(units), background(screen, R.id.lay_temperature_2));
    }

    /**
     * Maps 0..9 to num000..num900. Any other value throws ArrayIndexOutOfBoundsException.
     */
    private static int digit(int digit) {
        return new int[] {R.drawable.num000, R.drawable.num100, R.drawable.num200, R.drawable.num300, R.drawable.num400,
                R.drawable.num500, R.drawable.num600, R.drawable.num700, R.drawable.num800, R.drawable.num900}[digit];
    }

    /** GroupsInfoSelActivity switches the controlled group; a group no unit can obey refuses, and so does a deleted one. */
    @Test
    public void switchGroupAndRefusal() throws Exception {
        // Adds a second group, "Study", whose only member is 103. It is added before the screen
        // opens so the chooser lists two groups.
        groups().put(new JSONObject("{\"groupId\":\"g2\",\"groupName\":\"Study\",\"owner\":\"u1\",\"members\":[\"103\"]}"));
        GroupControlActivity screen = controlHome();
        screen.findViewById(R.id.tv_machine_name).performClick();
        // Peeked for the same reason as in forResult, so the result can be relayed after the
        // chooser finishes.
        Intent sent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        GroupsInfoSelActivity choose = next(screen, GroupsInfoSelActivity.class);
        ListView list = (ListView) choose.findViewById(R.id.listview_A);
        waitFor("groups", () -> list.getAdapter().getCount() == 2);
        // Position 1 is "Study". Choosing it finishes the chooser at once, so no wait is needed
        // before the assertion.
        list.performItemClick(null, 1, 1);
        assertTrue(choose.isFinishing());
        shadowOf(screen).receiveResult(sent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Study", ((TextView) screen.findViewById(R.id.tv_machine_name)).getText().toString());

        click(screen, R.id.tv_func_zhileng);
        waitFor("refusal", () -> "No unit of the group could take the operation".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the cool button must stay in its not-selected look.
        assertEquals(R.drawable.func_btn_not_selected, background(screen, R.id.tv_func_zhileng));

        // The group was deleted meanwhile: the refusal carries no button states, and its message shows.
        groups().remove(1);
        click(screen, R.id.tv_func_zhire);
        waitFor("unknown group", () -> "Unknown group".equals(ShadowToast.getTextOfLatestToast()));
    }
}
