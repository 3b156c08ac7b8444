/*
 * Drives the personal centre screen, CondUserActivityNew, and the pickers and profile dialogs it
 * opens for a result, then reads the server's account record for "u1" to see what was saved.
 * Pickers are reached with forResult, which stores the request in a one-element array, and their
 * result is passed back with giveBack. Saving goes through a confirmation alert. In the second
 * test every check fails before anything is sent, so the stored password stays "123456".
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.DatePicker;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManageUserCentreTest extends ManageTestBase {

    /** The personal centre shows the profile (5632); birthday and region are picked and saved (5633). */
    @Test
    public void editProfileWithBirthdayAndRegion() {
        CondUserActivityNew uc = userCentre();
        assertEquals("1985-03-07", text(uc, R.id.et_birthday));

        touch(uc, R.id.et_birthday);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        DatePickPopDialog date = forResult(uc, DatePickPopDialog.class, req);
        // Month extras are zero-based like DatePicker's: March in the seeded 1985-03-07 is passed
        // as 2.
        assertEquals(2, req[0].intent.getIntExtra("month", -1));
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 4, 20);
        // updateDate(1990, 4, 20) is zero-based too, so the field below reads 1990-05-20.
        click(date, R.id.btn_ok);
        giveBack(uc, req[0], date);
        assertEquals("1990-05-20", text(uc, R.id.et_birthday));

        touch(uc, R.id.et_addr_all);
        AddressSettingsPopDialog picker = forResult(uc, AddressSettingsPopDialog.class, req);
        // Country, region, city and district, in that order; the saved names and ids keep it,
        // joined by "/".
        chooseAddress(picker, "Italy", "Lombardia", "Milano", "Centro");
        picker.onReturnClick(null);
        giveBack(uc, req[0], picker);
        type(uc, R.id.et_addr_detail, "Via Roma 1");

        uc.onSaveClick(null);
        // Saving first asks for confirmation; nothing is sent until its positive button is
        // pressed.
        assertEquals(uc.getString(R.string.is_change_data), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("saved", () -> uc.getString(R.string.save_user_info_success).equals(toast()));
        // The birthday is stored with a midnight time appended to the picked date.
        assertEquals("1990-05-20 00:00:00", account("u1").optString("birthday"));
        assertEquals("Italy/Lombardia/Milano/Centro", account("u1").optString("addr_name"));
        assertEquals("2/21/2101/210101", account("u1").optString("addr_id"));
        assertEquals("Via Roma 1", account("u1").optString("addr"));
    }

    /** The checks before a change: password length and repeat, the account password, a taken number. */
    @Test
    public void changesAreCheckedFirst() {
        CondUserActivityNew uc = userCentre();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // req is reused: each forResult overwrites req[0] with the newest request.
        uc.onPwdEditClick(null);
        CloudUserProfileDialog pwd = forResult(uc, CloudUserProfileDialog.class, req);
        // Five characters fail the 6 to 18 length check; six pass it and reach the repeat check,
        // where "abcdeg" differs.
        type(pwd, R.id.et_pwd_new, "abcde");
        pwd.onSaveClick(null);
        assertEquals(pwd.getString(R.string.password_size_six_eighteen), toast());
        type(pwd, R.id.et_pwd_new, "abcdef");
        type(pwd, R.id.et_pwd_new_confirm, "abcdeg");
        pwd.onSaveClick(null);
        assertEquals(pwd.getString(R.string.tow_password_different), toast());

        click(uc, R.id.et_email);
        CloudUserProfileDialog email = forResult(uc, CloudUserProfileDialog.class, req);
        // 654321 is not the account's password, 123456, so the email change is refused.
        type(email, R.id.et_pwd_chk, "654321");
        type(email, R.id.et_email, "x@example.com");
        email.onSaveClick(null);
        assertEquals(email.getString(R.string.password_error), toast());

        touch(uc, R.id.et_tel);
        CloudUserProfileDialog phone = forResult(uc, CloudUserProfileDialog.class, req);
        // This number already belongs to another account, so no code is sent and the code button
        // stays enabled.
        type(phone, R.id.et_newtel, "13800000002");
        phone.onGetTelVrfCodeClick(null);
        dialogWithMessage(phone.getString(R.string.number_repeat_again_input));
        assertTrue(phone.findViewById(R.id.btn_get_tel_vrf).isEnabled());
        assertEquals("123456", account("u1").optString("password"));
        // A refused change keeps each dialog open for another try.
        assertFalse(pwd.isFinishing() || email.isFinishing() || phone.isFinishing());
    }
}
