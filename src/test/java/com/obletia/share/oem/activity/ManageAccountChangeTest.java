/*
 * Drives the user centre through three CloudUserProfileDialog flows in turn (e-mail, then phone,
 * then password), each opened for a result from the same CondUserActivityNew and checked against
 * the cloud's account record for "u1". They run in one test in this order because the e-mail and
 * phone dialogs still ask for "123456" as the check password, and the password change replaces it.
 * Saving is asynchronous, so each step waits for its dialog to finish before reading the account.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The account change alone: it changes the password the other tests log in with (one cloud stand-in per class). */
public class ManageAccountChangeTest extends ManageTestBase {

    /** Change e-mail (13007, 5636), phone (13006, 10, 5635) and password (5634). */
    @Test
    public void changeEmailPhoneAndPassword() {
        CondUserActivityNew uc = userCentre();
        // A one-slot array that forResult fills with the captured request; it is reused, so req[0]
        // always holds the latest dialog's request.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];

        click(uc, R.id.et_email);
        CloudUserProfileDialog email = forResult(uc, CloudUserProfileDialog.class, req);
        assertEquals(3, req[0].intent.getIntExtra("type", 0));
        type(email, R.id.et_pwd_chk, "123456");
        type(email, R.id.et_email, "new@example.com");
        email.onSaveClick(null);
        waitFor("e-mail changed", email::isFinishing);
        assertEquals("new@example.com", account("u1").optString("email"));

        // The phone and password fields are driven with touch (a lifted finger) rather than click,
        // unlike the e-mail field.
        touch(uc, R.id.et_tel);
        CloudUserProfileDialog phone = forResult(uc, CloudUserProfileDialog.class, req);
        assertEquals(1, req[0].intent.getIntExtra("type", 0));
        type(phone, R.id.et_pwd_chk, "123456");
        phone.onNextClick(null);
        type(phone, R.id.et_newtel, "13900000009");
        phone.onGetTelVrfCodeClick(null);
        // The code is typed only once the send button is disabled and a tip is shown, which means
        // the code request was answered; lastCode then returns the code the cloud issued.
        waitFor("code sent", () -> !phone.findViewById(R.id.btn_get_tel_vrf).isEnabled() && text(phone, R.id.tv_tip).length() > 0);
        type(phone, R.id.et_tel_vef, cloud.lastCode());
        phone.onSaveClick(null);
        waitFor("phone changed", phone::isFinishing);
        assertEquals("13900000009", account("u1").optString("tel"));
        // A phone change sends the user back to LoginPageActivity.
        assertEquals(LoginPageActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        touch(uc, R.id.et_pwd);
        CloudUserProfileDialog pwd = forResult(uc, CloudUserProfileDialog.class, req);
        type(pwd, R.id.et_pwd_old, "123456");
        type(pwd, R.id.et_pwd_new, "abcdef");
        type(pwd, R.id.et_pwd_new_confirm, "abcdef");
        pwd.onSaveClick(null);
        waitFor("password changed", pwd::isFinishing);
        assertEquals("abcdef", account("u1").optString("password"));
        // Both the cloud record and the app's own m_pwd must hold the new password.
        assertEquals("abcdef", app.m_pwd);
    }

}
