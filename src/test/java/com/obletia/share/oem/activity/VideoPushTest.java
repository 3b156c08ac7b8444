/*
 * Logs in through the login screen and waits until the push alias becomes "u1". It then delivers a
 * notification to that alias and checks that the alarm screen the app starts shows the pushed
 * text.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push to the alias set at login; a pushed alarm opens AlarmInfoOfJPushActivity with its text. */
public class VideoPushTest extends AppTestBase {

    @Test
    public void loginSetsAliasAndPushedAlarmOpensAlarmScreen() {
        LoginPageActivity login = startApp();
        type(login, R.id.et_account, "demo");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor("the alias", () -> "u1".equals(JPushInterface.getAlias(app)));
        // Running the main looper lets the work after login finish before the started screens are
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started queue, so the next intent taken is the one the push produced.
        while (shadowOf(app).getNextStartedActivity() != null) { } // the main screen: not needed here

        assertTrue(JPushInterface.deliverNotification(app, "u1", "Heat source detected in the living room", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmInfoOfJPushActivity.class.getName(), opened.getComponent().getClassName());
        AlarmInfoOfJPushActivity alarm = Robolectric.buildActivity(AlarmInfoOfJPushActivity.class, opened).setup().get();
        assertEquals("Heat source detected in the living room",
                ((TextView) alarm.findViewById(R.id.tv_alarm_info)).getText().toString());
    }
}
