/*
 * Exercises the screens for sharing units with another user, starting from the manage page's
 * second grid tile. Each test checks the fake cloud's per-unit "shares" arrays to see the effect.
 * users(rows) opens the shared-users list and waits for a given row count. Tests pass
 * unitsShared() as that count, so they hold whether or not a share is already stored for u2. Child
 * screens are opened through forResult, which captures the request so giveBack can later return
 * the result. shareAndAssignUnits renames an account temporarily and restores it in a finally
 * block.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManageShareTest extends ManageTestBase {

    /** The shared-users screen, opened from the page's second tile, once its list is shown. */
    private AirCondManageAssignActivity users(int rows) {
        CloudManageActivity page = managePage();
        ((GridView) page.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
        AirCondManageAssignActivity users = next(page, AirCondManageAssignActivity.class);
        ListView lv = users.findViewById(R.id.listview_A);
        // The adapter, the count and the laid-out child count are all awaited, because pick clicks
        // real child views.
        waitFor(rows + " users listed", () -> lv.getAdapter() != null && lv.getCount() == rows && lv.getChildCount() == rows);
        return users;
    }

    private static void pick(ListView lv, int pos) {
        // Waits until the row exists as a laid-out child, so the view handed to performItemClick
        // is not null.
        waitFor("row " + pos, () -> lv.getChildCount() > pos);
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
    }

    private static boolean shared(String regcode, String userid) {
        // The unit is expected to carry a "shares" array; toString on a missing one would throw.
        JSONArray s = cloud.unit(regcode).optJSONArray("shares");
        // Matches the id with its quotes. For example, "u2" matches the JSON string "u2" but not
        // "u2-gone".
        return s.toString().contains("\"" + userid + "\"");
    }

    /**
     * Share a unit with a user found by e-mail (5381 check, 5376 add), then change which
     * units the user gets (5379 marks the shared ones, 5380 saves); a refused 5379 is reported.
     */
    @Test
    public void shareAndAssignUnits() throws Exception {
        AirCondManageAssignActivity users = users(unitsShared());
        users.onAddClick(null);
        // A one-element array lets forResult hand back the request it captured, which giveBack
        // then uses.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AirCondManageAssignAddActivity add = forResult(users, AirCondManageAssignAddActivity.class, req);
        ListView units = add.findViewById(R.id.listview_A);
        // The account owns three units, and all three must be listed before a row is picked.
        waitFor("own units listed", () -> units.getCount() == 3 && units.getChildCount() == 3);
        type(add, R.id.et_tel, "friend@example.com");
        add.onCheckClick(null);
        waitFor("user checked", () -> "User found: Friend".equals(toast()));
        // Row 0 is AC0001, as the shared check after the save confirms.
        pick(units, 0);
        add.onOKClick(null);
        waitFor("shared", () -> "Shared with Friend".equals(toast()));
        assertTrue(shared("AC0001", "u2"));

        // The add screen is finished and its result returned, so the users list reloads and shows
        // the new user.
        add.finish();
        giveBack(users, req[0], add);
        ListView lv = users.findViewById(R.id.listview_A);
        waitFor("the user listed", () -> lv.getCount() == 1);
        pick(lv, 0);
        users.onAssignClick(null);
        AirCondManageAssignAssignActivity assign = forResult(users, AirCondManageAssignAssignActivity.class, new ShadowActivity.IntentForResult[1]);
        assertEquals("Friend", ((TextView) assign.findViewById(R.id.tv_username)).getText().toString());
        ListView rows = assign.findViewById(R.id.listview_A);
        // Unit codes in row order, matching the checkbox rows below.
        String[] codes = {"AC0001", "AC0002", "AC0003"};
        waitFor("the shared units marked", () -> rows.getChildCount() == 3
                && ((CheckBox) rows.getChildAt(0).findViewById(R.id.ckb_select)).isChecked());
        // Each checkbox must match whether that unit is shared with u2; the code names the failing
        // row.
        for (int i = 0; i < 3; i++)
            assertEquals(codes[i], shared(codes[i], "u2"), ((CheckBox) rows.getChildAt(i).findViewById(R.id.ckb_select)).isChecked());
        // Unchecks AC0001 and checks AC0003 if it is not already shared. After saving, only the
        // sharing of AC0003 is expected.
        pick(rows, 0);
        if (!shared("AC0003", "u2")) pick(rows, 2);
        assign.onAssignClick(null);
        waitFor("assignment saved", () -> "Assignment saved".equals(toast()));
        assertFalse(shared("AC0001", "u2"));
        assertTrue(shared("AC0003", "u2"));

        // The user's account went meanwhile: the server refuses the assigned list, and the screen says so.
        account("u2").put("userid", "u2-gone");
        // The finally block restores "u2" so later tests find the account unchanged.
        try {
            users.onAssignClick(null);
            forResult(users, AirCondManageAssignAssignActivity.class, new ShadowActivity.IntentForResult[1]);
            waitFor("the refusal reported", () -> users.getString(R.string.get_data_error).equals(toast()));
        } finally {
            account("u2-gone").put("userid", "u2");
        }
    }

    /** Deleting needs a chosen user; a confirmed delete (5378) ends all sharing with that user. */
    @Test
    public void deleteSharedUser() {
        AirCondManageAssignActivity users = users(unitsShared());
        // With no user chosen, delete only shows the select_user toast.
        users.onDelClick(null);
        assertEquals(users.getString(R.string.select_user), toast());
        pick((ListView) users.findViewById(R.id.listview_A), 0);
        users.onDelClick(null);
        // The positive button confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> users.getString(R.string.delete_user_success).equals(toast()));
        assertEquals(0, unitsShared());
        waitFor("the list emptied", () -> ((ListView) users.findViewById(R.id.listview_A)).getCount() == 0);
    }

    /** The search dialog of the shared-users screen returns the typed name and code (result 10001). */
    @Test
    public void searchDialogReturnsItsFields() {
        AirCondManageAssignActivity users = users(unitsShared());
        users.onSearchClick(null);
        AircondSearchDialog search = forResult(users, AircondSearchDialog.class, new ShadowActivity.IntentForResult[1]);
        type(search, R.id.tv_name, "Bed");
        type(search, R.id.tv_code, "AC0002");
        search.OnSearchBtnClick(null);
        // The search dialog is expected to close with result code 10001 and return both fields as
        // extras.
        assertEquals(10001, shadowOf(search).getResultCode());
        assertEquals("Bed", shadowOf(search).getResultIntent().getStringExtra("name"));
        assertEquals("AC0002", shadowOf(search).getResultIntent().getStringExtra("code"));
    }

    /**
     * Returns 1 if any of the three units is shared with u2, else 0. users() uses this as the
     * number of rows to wait for.
     */
    private static int unitsShared() {
        return shared("AC0001", "u2") || shared("AC0002", "u2") || shared("AC0003", "u2") ? 1 : 0;
    }
}
