/*
 * Exercises the per-unit menu of the unit list: the edit screen (name, region through
 * AddressSettingsPopDialog, and street address) and the unbind screen, used both by the owner and
 * by a user the unit is shared with. Each flow opens the sub-screen with menu and forResult, acts
 * on it, and waits for it to finish. It then checks the cloud's unit record, which is updated
 * asynchronously. The unbind tests show both paths of the same screen: the owner must pass the
 * unit's verification code, while for a shared user that row is hidden and saving only removes the
 * sharing.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ManageEditTest extends ManageTestBase {

    /** Edit a unit's name and, through the address picker, its region; saved with 5123. */
    @Test
    public void editNameAndAddress() throws Exception {
        AirCondManageInfoActivity list = unitList(3);
        // Row 1 of u1's list is AC0002, as the edit screen's tv_regcode confirms.
        menu(list, 1, R.id.btn_edit);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AirCondManageInfoEditActivity edit = forResult(list, AirCondManageInfoEditActivity.class, req);
        assertEquals("AC0002", ((TextView) edit.findViewById(R.id.tv_regcode)).getText().toString());
        type(edit, R.id.et_name, "Guest room");

        // et_addr_all opens the picker on ACTION_UP, so touch is used here and not click.
        touch(edit, R.id.et_addr_all);
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        AddressSettingsPopDialog picker = forResult(edit, AddressSettingsPopDialog.class, pick);
        // The picker receives the current region as slash-joined ids, one for each level.
        assertEquals("1/11/1101/110101", pick[0].intent.getStringExtra("addr_id"));
        // Each name must be among the entries the cloud offers at that level; chooseAddress waits
        // for each level's list before choosing from it.
        chooseAddress(picker, "China", "Guangdong", "Shenzhen", "Nanshan");
        picker.onReturnClick(null);
        // onReturnClick finished the picker with its result; giveBack passes that result to the
        // edit screen, which shows the names joined by slashes.
        giveBack(edit, pick[0], picker);
        assertEquals("China/Guangdong/Shenzhen/Nanshan", ((EditText) edit.findViewById(R.id.et_addr_all)).getText().toString());

        type(edit, R.id.et_addr, "5 Sea View");
        edit.onSaveClick(null);
        waitFor("saved", edit::isFinishing);
        assertEquals("Guest room", cloud.unit("AC0002").optString("name"));
        // The record keeps the ids of the chosen region, not its names.
        assertEquals("1/11/1102/110201", cloud.unit("AC0002").optString("addr_id"));
        assertEquals("5 Sea View", cloud.unit("AC0002").optString("addr"));
    }

    /** The main user unbinds a unit with its verification code (5124); it leaves the list. */
    @Test
    public void unbindWithCode() {
        AirCondManageInfoActivity list = unitList(3);
        // Row 0 is AC0001, the unit whose owner is checked below.
        menu(list, 0, R.id.btn_unbound);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AirCondManageInfoUnboundActivity unbind = forResult(list, AirCondManageInfoUnboundActivity.class, req);
        assertEquals(View.VISIBLE, unbind.findViewById(R.id.tr_vefcode).getVisibility());
        // A wrong code comes first, to show that the cloud's refusal arrives as a toast and the
        // screen stays open.
        type(unbind, R.id.et_vefcode, "0000");
        unbind.onSaveClick(null);
        waitFor("refused", () -> "Wrong verification code for this unit".equals(toast()));
        type(unbind, R.id.et_vefcode, "1111");
        unbind.onSaveClick(null);
        waitFor("unbound", unbind::isFinishing);
        // An empty owner means the unit is no longer bound.
        assertEquals("", cloud.unit("AC0001").optString("owner"));
        // Once the result is handed back, the list reloads and drops the unit.
        giveBack(list, req[0], unbind);
        waitFor("two units left", () -> ((android.widget.ListView) list.findViewById(R.id.lv_aircond_A)).getCount() == 2);
    }

    /** A shared user is not asked for the unit's code: unbinding only ends the sharing. */
    @Test
    public void sharedUserUnbindsWithoutCode() {
        // The list is opened as the account "friend", whose two units come from its own count in
        // the cloud; row 0 is AC0002.
        AirCondManageInfoActivity list = unitList(managePage(loginAs("friend", "654321")), 2);
        menu(list, 0, R.id.btn_unbound);
        AirCondManageInfoUnboundActivity unbind = forResult(list, AirCondManageInfoUnboundActivity.class,
                new ShadowActivity.IntentForResult[1]);
        assertEquals("AC0002", ((TextView) unbind.findViewById(R.id.tv_regcode)).getText().toString());
        assertEquals(View.GONE, unbind.findViewById(R.id.tr_vefcode).getVisibility());
        unbind.onSaveClick(null);
        waitFor("unbound", unbind::isFinishing);
        // The owner stays u1; only the shares array is emptied.
        assertEquals("u1", cloud.unit("AC0002").optString("owner"));
        assertEquals(0, cloud.unit("AC0002").optJSONArray("shares").length());
    }
}
