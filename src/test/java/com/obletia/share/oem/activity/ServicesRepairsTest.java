/*
 * Tests the repair-request screens: adding a request whose address is filled from the unit, and
 * filtering the list through the query screen. It also tests the form's checks on phone number,
 * address and date. Each test opens the list from the services grid and starts a sub-screen, then
 * resumes the list with backTo so it shows what the sub-screen did. records(24) and lastRecord
 * show what reached the cloud.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ServicesRepairsTest extends ServicesTestBase {

    /** A repair request added through the form, with the unit's address filled by 12015. */
    @Test
    public void addRepairRequestWithTheUnitsAddress() throws Exception {
        ActivityController<ApplyforRepairsActivity> list = openList(services(), R.string.name_services_apply_repairs,
                ApplyforRepairsActivity.class, R.id.lv_applyfor_repairs_list);
        ListView lv = list.get().findViewById(R.id.lv_applyfor_repairs_list);
        int before = lv.getAdapter().getCount();

        click(list.get(), R.id.tv_repairs_add_m);
        AddRepairsAppforActivity form = open(list.get(), AddRepairsAppforActivity.class).get();
        EditText addr = form.findViewById(R.id.et_addr_all);
        waitFor("the unit's address", () -> "China/Guangdong/Guangzhou/Tianhe".equals(addr.getText().toString()));
        // The prefilled date is refused by the form, as the last check of formRulesStopTheRequest
        // shows, so the day after it is used.
        String day = dayAfter(((EditText) form.findViewById(R.id.et_subscribe_date)).getText().toString());
        type(form, R.id.et_subscribe_date, day);
        type(form, R.id.et_fault_desc, "No cold air");
        click(form, R.id.btn_submit);
        waitFor("the form to close", form::isFinishing);

        JSONObject rec = lastRecord(24);
        assertEquals("No cold air", rec.optString("details"));
        assertEquals("AC0001", rec.optString("regnum"));
        assertEquals("1/11/1101/110101", rec.optString("addr_id"));
        // subs_time holds the chosen day followed by a space and a time part.
        assertTrue(rec.optString("subs_time").startsWith(day + " "));

        backTo(list);
        waitFor("the new row", () -> lv.getAdapter().getCount() == before + 1);
    }

    /** The query screen's registration code and status reach the list's 24000 request. */
    @Test
    public void queryFilterReachesTheList() {
        ActivityController<ApplyforRepairsActivity> list = openList(services(), R.string.name_services_apply_repairs,
                ApplyforRepairsActivity.class, R.id.lv_applyfor_repairs_list);
        click(list.get(), R.id.imgbtn_title_search);
        QueryRepairsApplyforActivity query = open(list.get(), QueryRepairsApplyforActivity.class).get();
        // Only part of the code is typed, and it must still match AC0002.
        type(query, R.id.et_regnum, "0002");
        ((Spinner) query.findViewById(R.id.sele_complete_state)).setSelection(0);
        // Status index 0 keeps AC0002 in the list.
        click(query, R.id.btn_search);
        // The query screen must finish itself when searching.
        assertTrue(query.isFinishing());

        backTo(list);
        ListView lv = list.get().findViewById(R.id.lv_applyfor_repairs_list);
        waitFor("the filtered list", () -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1
                && "AC0002".equals(((TextView) lv.getChildAt(0).findViewById(R.id.reg_num)).getText().toString()));

        // A second query with status index 1 must leave the list empty.
        click(list.get(), R.id.imgbtn_title_search);
        query = open(list.get(), QueryRepairsApplyforActivity.class).get();
        ((Spinner) query.findViewById(R.id.sele_complete_state)).setSelection(1);
        click(query, R.id.btn_search);
        backTo(list);
        waitFor("no finished request", () -> lv.getAdapter().getCount() == 0);
    }

    /** The form refuses a wrong phone number, an empty address and a date that is not after today. */
    @Test
    public void formRulesStopTheRequest() {
        ActivityController<ApplyforRepairsActivity> list = openList(services(), R.string.name_services_apply_repairs,
                ApplyforRepairsActivity.class, R.id.lv_applyfor_repairs_list);
        int before = records(24).length();
        click(list.get(), R.id.tv_repairs_add_m);
        AddRepairsAppforActivity form = open(list.get(), AddRepairsAppforActivity.class).get();
        EditText addr = form.findViewById(R.id.et_addr_all);
        waitFor("the unit's address", () -> addr.getText().length() > 0);
        type(form, R.id.et_fault_desc, "Noise");

        // The checks run in order and stop at the first failure: the five-digit phone is refused
        // first, even though the date is wrong too.
        type(form, R.id.et_telnum, "12345");
        click(form, R.id.btn_submit);
        assertEquals(form.getString(R.string.input_r_phone_number), toast());

        type(form, R.id.et_telnum, "13800000001");
        // Once the phone is valid, an empty address gives address_not_null.
        type(form, R.id.et_address, "");
        click(form, R.id.btn_submit);
        assertEquals(form.getString(R.string.address_not_null), toast());

        type(form, R.id.et_address, "1 Garden Road");
        click(form, R.id.btn_submit);
        // With phone and address valid, the prefilled date is refused with booking_date_small.
        assertEquals(form.getString(R.string.booking_date_small), toast());

        waitFor("no request", () -> true);
        // None of the three refused submits may add a record or close the form.
        assertEquals(before, records(24).length());
        assertTrue(!form.isFinishing());
    }
}
