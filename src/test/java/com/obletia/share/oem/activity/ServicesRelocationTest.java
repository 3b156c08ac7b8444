/*
 * Tests adding a relocation request. The form fills the source address from the unit, and the
 * destination comes from the address picker. The stored record keeps both address id paths and the
 * last id of the destination. One picker round is: touch the field, take the pending request with
 * pickerRequest, build the picker from its intent, act on it, then hand its result back with
 * returnResult.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ServicesRelocationTest extends ServicesTestBase {

    /**
     * A relocation request from the unit's address (12015) to a new one chosen in the picker;
     * the picker for the new address starts empty, and cancelling it keeps the form as it was.
     */
    @Test
    public void addRelocationRequest() throws Exception {
        ActivityController<ApplyforRelocationAirconActivity> list = openList(services(), R.string.name_services_move_aircon,
                ApplyforRelocationAirconActivity.class, R.id.lv_applyfor_relocationaircon_list);
        ListView lv = list.get().findViewById(R.id.lv_applyfor_relocationaircon_list);
        int before = lv.getAdapter().getCount();
        click(list.get(), R.id.tv_relocate_add_m);
        AddRelocationActivity form = open(list.get(), AddRelocationActivity.class).get();
        EditText from = form.findViewById(R.id.et_addr_all);
        EditText to = form.findViewById(R.id.et_addr_all0);
        waitFor("the unit's address", () -> "China/Guangdong/Guangzhou/Tianhe".equals(from.getText().toString()));

        touch(form, R.id.et_addr_all0);
        ShadowActivity.IntentForResult request = pickerRequest(form);
        // The destination picker is started with no addr_id, so it opens empty, unlike the source
        // address.
        assertNull(request.intent.getStringExtra("addr_id"));
        AddressSettingsPopDialog picker = Robolectric.buildActivity(AddressSettingsPopDialog.class, request.intent).setup().get();
        // Cancelling returns no address, and the empty destination field must stay empty.
        click(picker, R.id.btn_cancel);
        returnResult(form, request, picker);
        assertEquals("", to.getText().toString());

        touch(form, R.id.et_addr_all0);
        request = pickerRequest(form);
        picker = Robolectric.buildActivity(AddressSettingsPopDialog.class, request.intent).setup().get();
        // Four levels are chosen; the record's d_addr_id 2/21/2101/210101 is built from their ids,
        // and d_addr_endid is the last of them, 210101.
        chooseAddress(picker, "Italy", "Lombardia", "Milano", "Centro");
        click(picker, R.id.btn_ok);
        returnResult(form, request, picker);
        assertEquals("Italy/Lombardia/Milano/Centro", to.getText().toString());

        type(form, R.id.et_2address, "Via Roma 3");
        // dayAfter moves the prefilled date on by one day, so the date check passes and the submit
        // goes through.
        type(form, R.id.et_subscribe_date, dayAfter(((EditText) form.findViewById(R.id.et_subscribe_date)).getText().toString()));
        click(form, R.id.btn_submit);
        waitFor("the form to close", form::isFinishing);
        JSONObject rec = lastRecord(25);
        // s_addr_id comes from the unit's address filled in at the start, not from the picker.
        assertEquals("1/11/1101/110101", rec.optString("s_addr_id"));
        assertEquals("2/21/2101/210101", rec.optString("d_addr_id"));
        assertEquals("210101", rec.optString("d_addr_endid"));
        assertEquals("Via Roma 3", rec.optString("d_address"));

        backTo(list);
        // Back on the list, there must be exactly one row more than before.
        waitFor("the new row", () -> lv.getAdapter().getCount() == before + 1);
    }

    /** Without a new address the request is refused. */
    @Test
    public void newAddressIsRequired() throws Exception {
        ActivityController<ApplyforRelocationAirconActivity> list = openList(services(), R.string.name_services_move_aircon,
                ApplyforRelocationAirconActivity.class, R.id.lv_applyfor_relocationaircon_list);
        // Counted first, so the refused submit can be shown to add no record.
        int before = records(25).length();
        click(list.get(), R.id.tv_relocate_add_m);
        AddRelocationActivity form = open(list.get(), AddRelocationActivity.class).get();
        waitFor("the unit's address", () -> ((EditText) form.findViewById(R.id.et_addr_all)).getText().length() > 0);
        type(form, R.id.et_subscribe_date, dayAfter(((EditText) form.findViewById(R.id.et_subscribe_date)).getText().toString()));
        click(form, R.id.btn_submit);
        // With no destination chosen, submit must show none_aim_address_info and store nothing.
        assertEquals(form.getString(R.string.none_aim_address_info), toast());
        assertEquals(before, records(25).length());
    }
}
