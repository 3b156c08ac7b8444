/*
 * Tests the maintenance-request list: editing a request through the modify form, deleting it, and
 * refusing a second delete on the row that moved up. Fixture requests are read and seeded through
 * records and cloud.db(). The Session key qma_opt must be gone once the list has resumed after an
 * edit.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;
import com.obletia.icongo.android.util.Session;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ServicesMaintenanceTest extends ServicesTestBase {

    /** A maintenance request is loaded (23004), changed (23002), then deleted (23003). */
    @Test
    public void modifyThenDeleteMaintenanceRequest() {
        ActivityController<ApplyforMaintainanceActivity> list = openList(services(), R.string.name_services_apply_maintainance,
                ApplyforMaintainanceActivity.class, R.id.lv_applyfor_maintain_list);
        ListView lv = list.get().findViewById(R.id.lv_applyfor_maintain_list);

        pick(lv, 0);
        click(list.get(), R.id.tv_afm_modify_m);
        AddMaintainanceAppforActivity form = open(list.get(), AddMaintainanceAppforActivity.class).get();
        EditText desc = form.findViewById(R.id.et_mtainance_desc);
        // The form loads the picked request asynchronously; its description and subscribe date
        // must come from the stored record.
        waitFor("the request", () -> "Yearly cleaning".equals(desc.getText().toString()));
        assertEquals("2024-06-01", ((EditText) form.findViewById(R.id.et_subscribe_date)).getText().toString());
        type(form, R.id.et_mtainance_desc, "Clean the filter and the fins");
        click(form, R.id.btn_submit);
        waitFor("the form to close", form::isFinishing);
        assertEquals("Clean the filter and the fins", records(23).optJSONObject(0).optString("details"));

        backTo(list);
        // Once resumed, the list must have removed qma_opt, so a later resume does not refresh
        // again.
        assertFalse("the refresh runs once", Session.getSession().containsKey("qma_opt"));

        waitFor("the reloaded list", () -> lv.getChildCount() == 1);
        pick(lv, 0);
        click(list.get(), R.id.tv_maintainance_del_m);
        waitFor("the request to go", () -> records(23).length() == 0 && lv.getAdapter().getCount() == 0);
    }

    /** After a delete the next one needs a row picked again: the row that moved up stays. */
    @Test
    public void deleteNeedsAFreshPick() throws Exception {
        // Copies the first records(24) entry twice into records "23" with ids m1 and m2, giving
        // the list two requests.
        String request = records(24).optJSONObject(0).toString();
        cloud.db().optJSONObject("records").put("23", new JSONArray()
                .put(new JSONObject(request).put("id", "m1")).put(new JSONObject(request).put("id", "m2")));
        ActivityController<ApplyforMaintainanceActivity> list = openList(services(), R.string.name_services_apply_maintainance,
                ApplyforMaintainanceActivity.class, R.id.lv_applyfor_maintain_list);
        ListView lv = list.get().findViewById(R.id.lv_applyfor_maintain_list);
        waitFor("both requests", () -> lv.getAdapter().getCount() == 2);
        pick(lv, 0);
        click(list.get(), R.id.tv_maintainance_del_m);
        waitFor("the picked one to go", () -> records(23).length() == 1 && lv.getAdapter().getCount() == 1);

        // A second delete with no fresh pick must change nothing: thirty rounds of advance(50)
        // plus a 50 ms sleep, about 1.5 s, assert that one record stays throughout.
        click(list.get(), R.id.tv_maintainance_del_m);
        for (int i = 0; i < 30; i++) {
            advance(50);
            Thread.sleep(50);
            assertEquals(1, records(23).length());
        }
    }
}
