/*
 * Exercises the complaint screens of the services grid: searching the list, deleting a found
 * complaint, and adding one whose address comes from the address picker. Sub-screens are started
 * from the list or the form and built by hand from the started intent. Their results are handed
 * back through backTo or returnResult, so each step must come after the screen that launches it.
 * The cloud's stored records are read back through records and lastRecord.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ServicesComplaintsTest extends ServicesTestBase {

    /** The search screen's keys reach the complaint list (26000), and the found complaint is deleted (26003). */
    @Test
    public void searchThenDeleteComplaint() {
        ActivityController<ComplainActivity> list = openList(services(), R.string.name_services_complain,
                ComplainActivity.class, R.id.lv_applyfor_relocationaircon_list);
        ListView lv = list.get().findViewById(R.id.lv_applyfor_relocationaircon_list);
        search(list, "AC0009", "Garden");
        // AC0009 matches no complaint, so the list must empty before the second search.
        waitFor("nothing found", () -> lv.getAdapter().getCount() == 0);
        search(list, "AC0002", "Garden");
        // Checking both the adapter count and the drawn row shows that the view was redrawn, not
        // only that the data changed.
        waitFor("the found complaint", () -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1
                && "AC0002".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tv_reg_num)).getText().toString()));

        // The delete acts on the picked row; the wait ends once no record with id p1 is left in
        // records(26).
        pick(lv, 0);
        click(list.get(), R.id.tv_complain_del_m);
        waitFor("the complaint to go", () -> {
            for (int i = 0; i < records(26).length(); i++) if ("p1".equals(records(26).optJSONObject(i).optString("id"))) return false;
            return true;
        });
    }

    /**
     * Opens the search screen from the list's title button, fills both keys and submits. The
     * search screen must finish itself, and backTo then resumes the list so the caller's wait sees
     * the filtered rows.
     */
    private void search(ActivityController<ComplainActivity> list, String regnum, String location) {
        click(list.get(), R.id.imgbtn_title_search);
        SearchComplaintRecordActivity search = open(list.get(), SearchComplaintRecordActivity.class).get();
        type(search, R.id.et_regnum, regnum);
        type(search, R.id.et_location, location);
        click(search, R.id.btn_search);
        assertTrue(search.isFinishing());
        backTo(list);
    }

    /**
     * The picker opens on the unit's address; Back is refused until a full address is chosen
     * again, and the chosen one (result 100001) goes with the complaint.
     */
    @Test
    public void addressPickerGivesTheComplaintItsAddress() {
        CloudServicesActivity s = services();
        tile(s, R.string.name_services_complain);
        ComplainActivity list = open(s, ComplainActivity.class).get();
        click(list, R.id.tv_complain_add_m);
        AddComplaintActivity form = open(list, AddComplaintActivity.class).get();
        EditText addr = form.findViewById(R.id.et_addr_all);
        // The form fills in the unit's address before the picker is touched, and the picker opens
        // on it, as the city check below shows.
        waitFor("the unit's address", () -> "China/Guangdong/Guangzhou/Tianhe".equals(addr.getText().toString()));

        touch(form, R.id.et_addr_all);
        ShadowActivity.IntentForResult request = pickerRequest(form);
        AddressSettingsPopDialog picker = Robolectric.buildActivity(AddressSettingsPopDialog.class, request.intent).setup().get();
        assertEquals("Guangzhou", ((TextView) picker.findViewById(R.id.tv_city)).getText().toString());

        // Choosing only the country leaves the province empty; OK must then refuse with the
        // complete_the_return toast and keep the picker open.
        chooseAddress(picker, "China");
        assertEquals("", ((TextView) picker.findViewById(R.id.tv_province)).getText().toString());
        click(picker, R.id.btn_ok);
        assertEquals(picker.getString(R.string.complete_the_return), toast());
        assertFalse(picker.isFinishing());

        chooseAddress(picker, "China", "Guangdong", "Shenzhen", "Nanshan");
        click(picker, R.id.btn_ok);
        // A full four-level choice finishes the picker with result code 100001, which returnResult
        // delivers to the form as the new address.
        assertEquals(100001, shadowOf(picker).getResultCode());
        returnResult(form, request, picker);
        assertEquals("China/Guangdong/Shenzhen/Nanshan", addr.getText().toString());

        type(form, R.id.et_complaint_desc, "Nobody answered the hotline");
        click(form, R.id.btn_submit);
        waitFor("the form to close", form::isFinishing);
        JSONObject rec = lastRecord(26);
        // The submitted record carries the picked address as an id path of four parts,
        // 1/11/1102/110201, one for each level chosen.
        assertEquals("1/11/1102/110201", rec.optString("addr_id"));
        assertEquals("Nobody answered the hotline", rec.optString("details"));
    }
}
