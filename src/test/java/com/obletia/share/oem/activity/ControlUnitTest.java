/*
 * Checks each control on one unit's control tab: the extension drawer, redraws from status pushes,
 * power, mode, temperature with its confirmation, boost, sleep, electric heat, wind speed, swing,
 * and refused operations. Each test first sets the unit's status at the cloud and opens the tab
 * once that status is drawn. It then acts as a user would and waits for the command to reach the
 * cloud and, where the screen shows it, for the redraw. Small helpers read drawn images by
 * resource id and find an extension in the cloud's data.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obletia.icongo.android.ui.MenuListAdapter;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One unit's control tab: each control sends its command, the status pushes redraw it. */
public class ControlUnitTest extends ControlTestBase {

    /**
     * Looks up the extension with this code in the cloud's list for the unit, and returns null
     * when none has it.
     */
    private static JSONObject ext(String regcode, String code) {
        for (int i = 0; i < cloud.unit(regcode).optJSONArray("ext").length(); i++) {
            JSONObject e = cloud.unit(regcode).optJSONArray("ext").optJSONObject(i);
            if (e.optString("extCode").equals(code)) return e;
        }
        return null;
    }

    private static int onOff(CloudControlActivity cc) {
        // Returns the power button's current image as a resource id.
        return res(((ImageButton) cc.findViewById(R.id.imgbtn_machin_on_off)).getDrawable());
    }

    private static int background(CloudControlActivity cc, int id) {
        return res(cc.findViewById(id).getBackground());
    }

    /** A finger put down and lifted at this fraction of the bar's track, as a user moves it. */
    private static void touch(SeekBar bar, float at) {
        // A touch before layout would land on a zero-width track, so the test waits for a width
        // first.
        waitFor("the slider laid out", () -> bar.getWidth() > 0);
        // x lies inside the padded track. For example, with a width of 200, padding of 10 on each
        // side and at 0.5, x = 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The finger goes down, then up, at the same point, centred vertically.
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0);
            bar.onTouchEvent(e);
            e.recycle();
        }
    }

    /** The drawer lists the unit's extensions (50012) and switches one (50004). */
    @Test
    public void drawerListsAndSwitchesExtensions() {
        ControlNavActivity nav = control("AC0001");
        click(tab(nav), R.id.title_btn_settings);
        ListView list = (ListView) nav.findViewById(R.id.leftmenu_list);
        // AC0001 has four extensions in the drawer.
        waitFor("the extension list", () -> list.getAdapter().getCount() == 4);
        MenuListAdapter menu = (MenuListAdapter) list.getAdapter();
        int purifier = 0;
        while (!menu.beans.get(purifier).getExtCode().equals("AC_EX_JH")) purifier++;
        // The switch inside the row's view is clicked, not the row itself, because the switch is
        // what sends the command.
        menu.getView(purifier, null, list).findViewById(R.id.cb_switch).performClick();
        waitFor("the purifier switched on at the cloud", () -> ext("AC0001", "AC_EX_JH").optInt("extStatus") == 1);
    }

    /** A status push redraws power, mode and status text. */
    @Test
    public void statusPushRedrawsTheControls() {
        // The unit is off and in mode 1 before the tab opens, so the first drawn state is known.
        status("AC0001", "acSwitch", 0, "workMode", 1);
        CloudControlActivity cc = unit("AC0001");
        assertEquals(R.drawable.machine_off_normal, onOff(cc));
        assertEquals(R.drawable.func_btn_g2_disable, background(cc, R.id.tv_func_eh));
        // The next push brings power on and mode 4, which the tab must redraw without any tap.
        status("AC0001", "acSwitch", 1, "workMode", 4);
        waitFor("the push drawn", () -> onOff(cc) == R.drawable.machine_on_normal);
        assertEquals(R.drawable.func_btn_selected, background(cc, R.id.tv_func_zhire));
        assertEquals(R.drawable.func_btn_not_selected, background(cc, R.id.tv_func_zhileng));
        assertTrue(((TextView) cc.findViewById(R.id.tv_status)).getText().toString().contains("Heat"));
    }

    /** Power on (4355) and off (4356). */
    @Test
    public void powerOnAndOff() {
        status("AC0001", "acSwitch", 0);
        CloudControlActivity cc = unit("AC0001");
        click(cc, R.id.imgbtn_machin_on_off);
        // Both the cloud and the drawn button must change, which checks the command and the push
        // that follows it.
        waitFor("switched on", () -> status("AC0001").optInt("acSwitch") == 1 && onOff(cc) == R.drawable.machine_on_normal);
        click(cc, R.id.imgbtn_machin_on_off);
        waitFor("switched off", () -> status("AC0001").optInt("acSwitch") == 0 && onOff(cc) == R.drawable.machine_off_normal);
    }

    /** Run mode (4357). */
    @Test
    public void runMode() {
        // Starting in mode 4 makes the cooling tap (mode 1) a real change.
        status("AC0002", "acSwitch", 1, "workMode", 4);
        CloudControlActivity cc = unit("AC0002");
        click(cc, R.id.tv_func_zhileng);
        waitFor("cooling at the cloud", () -> status("AC0002").optInt("workMode") == 1);
        assertEquals(R.drawable.func_btn_selected, background(cc, R.id.tv_func_zhileng));
    }

    /** Temperature (4370): at or above the room's sent at once, below it in heating after a yes. */
    @Test
    public void temperatureWithConfirmation() {
        // The unit is heating at 22 °C with the room at 18 °C, so a setting of 24 is above the
        // room and is sent at once, while 16 is below it and needs a yes.
        status("AC0002", "acSwitch", 1, "workMode", 4, "acTemperature", 22, "indoorTemperature", 18);
        CloudControlActivity cc = unit("AC0002");
        SeekBar bar = (SeekBar) cc.findViewById(R.id.skb_temp);
        // Tapping the temperature area shows the slider.
        click(cc, R.id.lay_temp);
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(bar, 0.5f);
        // The middle of the track gives progress 50, which reaches the cloud as 24 °C.
        assertEquals(50, bar.getProgress());
        waitFor("24 °C at the cloud", () -> status("AC0002").optInt("acTemperature") == 24);

        click(cc, R.id.lay_temp);
        // The start of the track gives 16 °C, which is below the room's 18.
        touch(bar, 0f);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cc.getString(R.string.set_temp_conform), shadowOf(confirm).getMessage().toString());
        // Until the yes, the cloud still holds 24.
        assertEquals(24, status("AC0002").optInt("acTemperature"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("16 °C at the cloud", () -> status("AC0002").optInt("acTemperature") == 16);
    }

    /** Boost (4358). */
    @Test
    public void boost() {
        // Boost starts off, and sleep is off as well.
        status("AC0002", "acSwitch", 1, "workMode", 4, "acMode", 0, "sleepmode", 0);
        CloudControlActivity cc = unit("AC0002");
        click(cc, R.id.tv_func_qiangli);
        waitFor("boost at the cloud", () -> status("AC0002").optInt("acMode") == 1);
    }

    /** Quick sleep (4630), then off again (4631). */
    @Test
    public void quickSleep() {
        status("AC0002", "acSwitch", 1, "workMode", 4, "acMode", 0, "sleepmode", 0);
        CloudControlActivity cc = unit("AC0002");
        click(cc, R.id.tv_func_sleep);
        // Quick sleep sets both the sleep flag and the sleep id "4" at the cloud.
        waitFor("sleep at the cloud", () -> status("AC0002").optInt("sleepmode") == 1
                && "4".equals(status("AC0002").optString("cusSleepId")));
        // The second tap is made only after the app's own unit shows sleep on, so it acts on that
        // state.
        waitFor("the unit's sleep state", () -> app.getCurrentSelectedAircon().getSleepModeEnable() == 1
                && "4".equals(app.getCurrentSelectedAircon().getSleepModelSelected()));
        click(cc, R.id.tv_func_sleep);
        waitFor("sleep off at the cloud", () -> status("AC0002").optInt("sleepmode") == 0);
    }

    /** Electric heat (4371) in heating. */
    @Test
    public void electricHeat() {
        // eh is kept as a String at the cloud, either "0" or "1".
        status("AC0002", "acSwitch", 1, "workMode", 4, "eh", "0");
        CloudControlActivity cc = unit("AC0002");
        click(cc, R.id.tv_func_eh);
        waitFor("electric heat at the cloud", () -> "1".equals(status("AC0002").optString("eh")));
    }

    /** Wind speed through WindSpeedDialog (4359). */
    @Test
    public void windSpeed() {
        status("AC0002", "acSwitch", 1, "workMode", 4, "acMode", 0, "airSpeed", 2);
        CloudControlActivity cc = unit("AC0002");
        click(cc, R.id.imgbtn_windspeed_ctrl);
        WindSpeedDialog speed = next(cc, WindSpeedDialog.class);
        click(speed, R.id.vtv_gaosu);
        // The high-speed choice moves the speed from 2 to 3, and the dialog closes after the
        // choice.
        waitFor("high speed at the cloud", () -> status("AC0002").optInt("airSpeed") == 3 && speed.isFinishing());
    }

    /** Swing through WindDirectDialog (4360 indoor, 4361 outdoor). */
    @Test
    public void swing() {
        status("AC0002", "acSwitch", 1, "insideSwing", 0, "outsideSwing", 0);
        CloudControlActivity cc = unit("AC0002");
        click(cc, R.id.imgbtn_windtype_ctrl);
        // Each swing choice needs the dialog to be opened again from the tab.
        click(next(cc, WindDirectDialog.class), R.id.vtv_in_baifeng);
        waitFor("indoor swing at the cloud", () -> status("AC0002").optInt("insideSwing") == 1);
        click(cc, R.id.imgbtn_windtype_ctrl);
        click(next(cc, WindDirectDialog.class), R.id.vtv_out_guding);
        waitFor("outdoor fixed at the cloud", () -> status("AC0002").optInt("outsideSwing") == 1);
    }

    /** CheckOP: a switched-off, a locked and a time-locked unit refuse with their messages. */
    @Test
    public void refusedOperationsShowTheirMessage() throws Exception {
        status("AC0001", "acSwitch", 0, "workMode", 1);
        CloudControlActivity cc = unit("AC0001");
        // Heating is refused while the unit is off, with a toast and no command.
        click(cc, R.id.tv_func_zhire);
        assertEquals(app.getString(R.string.ac_shout_down_not_handle_ac), ShadowToast.getTextOfLatestToast());

        // The lock is set at the cloud and reaches the tab through a push, which draws the locked
        // image.
        cloud.unit("AC0001").put("lock", 1);
        waitFor("the lock pushed", () -> onOff(cc) == R.drawable.locked);
        click(cc, R.id.imgbtn_machin_on_off);
        assertEquals(app.getString(R.string.ac_y_lock_not_handle_ac), ShadowToast.getTextOfLatestToast());

        // The lock is lifted and a time lock is set with its window, which the toast must name.
        cloud.unit("AC0001").put("lock", 0).put("tmLock", 1).put("tmLockDes", "08:00-18:00");
        waitFor("the time lock pushed", () -> app.getCurrentSelectedAircon().getTmLock() == 1);
        click(cc, R.id.imgbtn_machin_on_off);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("08:00-18:00"));
        cloud.unit("AC0001").put("tmLock", 0);
        // The cloud still holds the first state, which shows that none of the refused taps sent a
        // command.
        assertEquals(0, status("AC0001").optInt("acSwitch"));
        assertEquals(1, status("AC0001").optInt("workMode"));
    }
}
