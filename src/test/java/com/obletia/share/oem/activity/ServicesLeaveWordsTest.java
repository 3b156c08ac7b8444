/*
 * Covers the message screens: the user's own messages, a reply shown in a dialog, and a new
 * message sent through the form. It also covers the public messages filtered by title, and the
 * form's input rules. title reads a drawn row and reply reads the latest dialog; both are compared
 * with fixture messages from the cloud db.
 */
package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServicesLeaveWordsTest extends ServicesTestBase {

    /**
     * Reads a drawn child view, so the row must be on screen; callers first wait on getChildCount.
     */
    private static String title(ListView lv, int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.leaveword_title)).getText().toString();
    }

    /**
     * Returns null while no dialog is showing or the dialog has no tv_content3, so a wait on it
     * keeps polling instead of throwing.
     */
    private static String reply() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_content3);
        return text == null ? null : text.getText().toString();
    }

    /** My messages (21000), a replied one's reply (21002), and a new message (21001). */
    @Test
    public void myMessagesReplyAndNew() {
        ActivityController<MyLeaveWordsActivity> list = openList(services(), R.string.name_services_my_leave_word,
                MyLeaveWordsActivity.class, R.id.lv_myleavewords);
        ListView lv = list.get().findViewById(R.id.lv_myleavewords);
        waitFor("my two messages", () -> lv.getChildCount() == 2);
        assertEquals("Remote control", title(lv, 1));
        pick(lv, 1);
        // Picking a replied message must open a dialog showing its reply text.
        waitFor("the reply", () -> "Yes, spare remote controls are sold in every service centre.".equals(reply()));

        click(list.get(), R.id.tv_lwnew_m);
        NewMyLeavewordActivity form = open(list.get(), NewMyLeavewordActivity.class).get();
        type(form, R.id.et_leaveword_title, "Weekly timer");
        type(form, R.id.et_leaveword_text, "How do I set a weekly timer?");
        click(form, R.id.btn_submit);
        waitFor("the message to be sent", form::isFinishing);
        backTo(list);
        // The list shows the new message on top at row 0, while the db appends it at the end,
        // where the next assertion reads it.
        waitFor("the new message on top", () -> lv.getChildCount() == 3 && "Weekly timer".equals(title(lv, 0)));
        JSONArray all = cloud.db().optJSONArray("leavewords");
        assertEquals("How do I set a weekly timer?", all.optJSONObject(all.length() - 1).optString("details"));
    }

    /** Public messages (22000), searched by title, with their replies. */
    @Test
    public void publicMessagesSearchedByTitle() {
        ActivityController<PubLeaveWordsActivity> list = openList(services(), R.string.name_services_pub_leave_word,
                PubLeaveWordsActivity.class, R.id.lv_publeavewords);
        ListView lv = list.get().findViewById(R.id.lv_publeavewords);
        // The public list holds only replied messages, two at first.
        waitFor("the replied messages", () -> lv.getChildCount() == 2);

        click(list.get(), R.id.imgbtn_title_search);
        QueryPubleavewordActivity query = open(list.get(), QueryPubleavewordActivity.class).get();
        type(query, R.id.et_title_leaveword, "Energy");
        click(query, R.id.btn_search);
        // backTo resumes the list, which must then show only the one message whose title matches
        // "Energy".
        backTo(list);
        waitFor("the one found", () -> lv.getChildCount() == 1 && "Energy saving".equals(title(lv, 0)));
        pick(lv, 0);
        // No wait here: the reply must already be showing once the row is picked.
        assertEquals("Cooling at 26 degrees with automatic wind speed.", reply());
    }

    /** A new message needs a title and at most 255 characters of text. */
    @Test
    public void newMessageRules() {
        MyLeaveWordsActivity list = openList(services(), R.string.name_services_my_leave_word,
                MyLeaveWordsActivity.class, R.id.lv_myleavewords).get();
        // Counted first, so the end can show that neither refused submit wrote a message.
        int before = cloud.db().optJSONArray("leavewords").length();
        click(list, R.id.tv_lwnew_m);
        NewMyLeavewordActivity form = open(list, NewMyLeavewordActivity.class).get();

        // A title of only spaces counts as empty and gives the input_message_title toast.
        type(form, R.id.et_leaveword_title, "  ");
        type(form, R.id.et_leaveword_text, "Hello");
        click(form, R.id.btn_submit);
        assertEquals(form.getString(R.string.input_message_title), toast());

        type(form, R.id.et_leaveword_title, "Long");
        // 256 x characters, one over the 255 limit; the toast must start with content_size
        // followed by that length.
        type(form, R.id.et_leaveword_text, new String(new char[256]).replace('\0', 'x'));
        click(form, R.id.btn_submit);
        assertTrue(toast(), toast().startsWith(form.getString(R.string.content_size) + "256"));

        assertFalse(form.isFinishing());
        assertEquals(before, cloud.db().optJSONArray("leavewords").length());
    }
}
