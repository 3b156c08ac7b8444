/*
 * Drives the unit screens against the cloud record that ProgramsTestBase keeps for unit AC0001.
 * Each test picks the unit and sometimes seeds its record first, then opens a screen. It checks
 * that what the screen shows, and what it writes back, match that record. The PM2.5 test also
 * fetches the web page itself over HTTP with the cookie the app stored, then calls the page's
 * JavaScript bridge by reflection.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProgramsUnitTest extends ProgramsTestBase {

    /** The unit's name, code and address with its auto-update setting (4864), changed and saved (4865). */
    @Test
    public void unitInfoAndAutoUpdate() throws Exception {
        choose("AC0001");
        // Seeding autoupdate as 1 before the tab opens makes the checkbox start checked, so
        // unchecking it below is a real change that must reach the record as 0.
        cloud.unit("AC0001").put("autoupdate", 1);
        CloudUpdateActivity u = tab(R.id.radio_button4, "FIVE", CloudUpdateActivity.class);
        CheckBox auto = u.findViewById(R.id.cb_auto);
        // The name, code and address checks that follow rely on the unit's data having arrived,
        // which the checked box shows.
        waitFor("the setting", auto::isChecked);
        assertEquals("Living room", text(u, R.id.tv_name));
        assertEquals("AC0001", text(u, R.id.tv_regcode));
        assertEquals("China/Guangdong/Guangzhou/Tianhe/1 Garden Road", text(u, R.id.tv_addr));
        auto.setChecked(false);
        click(u, R.id.btn_save);
        waitFor("the setting saved", () -> cloud.unit("AC0001").optInt("autoupdate") == 0);
        // Saving must also leave set_success as the latest toast, not only change the record.
        waitFor("the message", () -> u.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The drawer's PM2.5 item opens the unit's page with the session cookie; the page's JS call closes it. */
    @Test
    public void pm25PageWithSession() throws Exception {
        choose("AC0001");
        ControlNavActivity nav = control();
        ControlTestBase.drawerItem(nav, "AC_EX_PM");
        ActivityPM25Web w = next(nav, ActivityPM25Web.class);
        WebView web = w.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must carry airCode=AC0001 followed by further parameters, hence the trailing "&"
        // in the expected prefix.
        assertTrue(url, url.startsWith(app.s_Domain + "/icongo.server/condition-ExtFun-pm25.action?airCode=AC0001&"));
        String cookie = CookieManager.getInstance().getCookie(url);
        // The cookie manager must hold the app's token as JSESSIONID for this URL; the same cookie
        // is then sent by hand on the direct request, so the page is fetched in that session.
        assertTrue(cookie, cookie.contains("JSESSIONID=" + app.getToken()));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The served page must show the unit's name and contain the call to
            // Android_Return.JsCallAndroid(), the bridge method invoked next.
            assertTrue(html, html.contains("Living room") && html.contains("Android_Return.JsCallAndroid()"));
        }
        // Invoking the registered bridge object's JsCallAndroid by reflection plays the page's
        // script call; the activity must then be finishing.
        Object js = shadowOf(web).getJavascriptInterface("Android_Return");
        js.getClass().getMethod("JsCallAndroid").invoke(js);
        assertTrue(w.isFinishing());
    }

    /** ParticulateMatterActivity shows the unit's readings (50017) and switches its purifier (50018). */
    @Test
    public void particulateMatterReadingsAndSwitch() throws Exception {
        choose("AC0001");
        // Seeds the unit's pm25 record: an nd of 86 is expected to appear as "Unhealthy" in the
        // message, and status 0 as the button's first label.
        cloud.unit("AC0001").put("pm25", new org.json.JSONObject().put("nd", 86).put("status", 0).put("wrw", "PM2.5"));
        Intent intent = new Intent(app, ParticulateMatterActivity.class).putExtra("aircondid", "AC0001")
                .putExtra("aircondName", "Living room");
        ParticulateMatterActivity p = open(ParticulateMatterActivity.class, intent);
        waitFor("the readings", () -> text(p, R.id.cmtv_message).contains("Unhealthy"));
        waitFor("the weather", () -> "Guangzhou".equals(text(p, R.id.tv_city)));
        Button status = p.findViewById(R.id.btn_status);
        assertEquals("关闭", status.getText().toString());
        // One click must change the label and write status 1 into the unit's pm25 record.
        status.performClick();
        waitFor("the purifier on", () -> "开启".equals(status.getText().toString()));
        assertEquals(1, cloud.unit("AC0001").optJSONObject("pm25").optInt("status"));
    }
}
