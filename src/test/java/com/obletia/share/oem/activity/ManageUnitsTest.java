/*
 * Drives the unit management list through Robolectric against the cloud server held in the base's
 * cloud field, checking the screen and the server's stored unit records together. Each test opens
 * the list with unitList(3) and relies on a fixed seed order: row 0 is AC0001 "Living room", row 1
 * is AC0002 and row 2 is the offline AC0003. Menu actions go through menu(list, row, button),
 * server changes are awaited with waitFor and then read back with cloud.unit(regcode). The status
 * lock screen is opened for a result, and that result is handed back to the list with giveBack
 * before the list is used again.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ManageUnitsTest extends ManageTestBase {

    /** The unit list shows the account's units (5120); the search bar narrows them by name (5121). */
    @Test
    public void unitListAndSearch() {
        AirCondManageInfoActivity list = unitList(3);
        ListView lv = list.findViewById(R.id.lv_aircond_A);
        assertEquals("Living room", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Row 2 is the unit the seed keeps offline; offlineUnitIsNotLocked uses the same row.
        assertEquals(list.getString(R.string.off_line), ((TextView) lv.getChildAt(2).findViewById(R.id.tv_status)).getText().toString());

        // The search bar has to be shown before its name field can be typed into and the search
        // sent.
        list.onSearchClick(null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lyou_search).getVisibility());
        type(list, R.id.tv_name, "Bed");
        list.OnSearchBtnClick(null);
        // Both counts are needed: the adapter shrinks first, and getChildAt(0) below reads a
        // laid-out row, which exists only once the ListView's children have followed.
        waitFor("one unit found", () -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1);
        assertEquals("AC0002", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_code)).getText().toString());
    }

    /** The menu's lock and unlock set the unit's lock at the server (5125). */
    @Test
    public void lockAndUnlock() {
        AirCondManageInfoActivity list = unitList(3);
        menu(list, 0, R.id.btn_lock);
        // The server record changes before the row is redrawn, so the two are awaited one after
        // the other.
        waitFor("locked", () -> cloud.unit("AC0001").optInt("lock") == 1);
        waitFor("the locked state listed", () -> list.getString(R.string.aircond_manage_statu_locked).equals(
                ((TextView) ((ListView) list.findViewById(R.id.lv_aircond_A)).getChildAt(0).findViewById(R.id.tv_status)).getText().toString()));
        menu(list, 0, R.id.btn_unlock);
        // The toast comes with the reply, so once it shows, the stored lock must already be back
        // to 0.
        waitFor("unlocked", () -> "Unit unlocked".equals(toast()));
        assertEquals(0, cloud.unit("AC0001").optInt("lock"));
    }

    /** An offline unit is neither locked nor status-locked: a message, and no request. */
    @Test
    public void offlineUnitIsNotLocked() {
        AirCondManageInfoActivity list = unitList(3);
        menu(list, 2, R.id.btn_lock);
        assertEquals(list.getString(R.string.ac_off_line_cant_lock), toast());
        menu(list, 2, R.id.btn_status_lock);
        assertEquals(list.getString(R.string.ac_off_line_cant_lock_state), toast());
        // For an online unit the status lock item starts the status lock screen, as the next test
        // shows; here nothing is started.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(0, cloud.unit("AC0003").optInt("lock"));
    }

    /** Status lock (5126) fixes the unit's mode and temperature; status unlock frees it. */
    @Test
    public void statusLockAndUnlock() {
        AirCondManageInfoActivity list = unitList(3);
        menu(list, 0, R.id.btn_status_lock);
        // A one-element array through which forResult hands back the request, so that giveBack can
        // later deliver the lock screen's result to the list.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AirCondManageInfoStatusLockActivity lock = forResult(list, AirCondManageInfoStatusLockActivity.class, req);
        assertEquals("Living room", ((TextView) lock.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("AC0001", ((TextView) lock.findViewById(R.id.tv_regcode)).getText().toString());

        click(lock, R.id.tv_func_zhire);
        ((SeekBar) lock.findViewById(R.id.skb_temp)).setProgress(25);
        // With tv_func_zhire chosen and progress 25 set above, the lock is expected to store
        // workMode 4 and 20 degrees.
        lock.onLockClick(null);
        // The lock screen finishes only after the server has answered, so the stored values can be
        // read right after.
        waitFor("status locked", lock::isFinishing);
        assertEquals(1, cloud.unit("AC0001").optInt("tmLock"));
        assertEquals(4, cloud.unit("AC0001").optJSONObject("status").optInt("workMode"));
        assertEquals(20, cloud.unit("AC0001").optJSONObject("status").optInt("acTemperature"));

        // The list gets the lock screen's result before its menu is used again.
        giveBack(list, req[0], lock);
        menu(list, 0, R.id.btn_status_unlock);
        waitFor("status unlocked", () -> cloud.unit("AC0001").optInt("tmLock") == 0);
    }

    /** Only cool and heat take the bar's temperature (16 to 32); the other modes lock at 25. */
    @Test
    public void statusLockTemperatureFollowsMode() {
        AirCondManageInfoActivity list = unitList(3);
        menu(list, 1, R.id.btn_status_lock);
        AirCondManageInfoStatusLockActivity lock = forResult(list, AirCondManageInfoStatusLockActivity.class,
                new ShadowActivity.IntentForResult[1]);
        SeekBar bar = lock.findViewById(R.id.skb_temp);
        click(lock, R.id.tv_func_zhileng);
        bar.setProgress(100);
        // Progress 100 reaches the top of the 16 to 32 range.
        assertEquals(32, lock.m_temp);
        click(lock, R.id.tv_func_tongfeng);
        // tv_func_tongfeng hides the bar, and the lock then stores the fixed 25 instead of the 32
        // set before.
        assertEquals(View.GONE, bar.getVisibility());
        lock.onLockClick(null);
        waitFor("status locked", lock::isFinishing);
        assertEquals(3, cloud.unit("AC0002").optJSONObject("status").optInt("workMode"));
        assertEquals(25, cloud.unit("AC0002").optJSONObject("status").optInt("acTemperature"));
        // The lock's description stored with the unit carries the same 25.
        assertTrue(cloud.unit("AC0002").optString("tmLockDes").contains("25"));
    }
}
