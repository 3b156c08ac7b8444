/*
 * Collects a title and content for a new leave-word message, checks them and sends them as request
 * 21001. A reply with code 0 sets the session flag "ACT" to "submit" and closes the form, so
 * MyLeaveWordsActivity reloads its list on resume. Cancelling sets "ACT" to "cancel" and closes
 * without a reload.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.util.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMyLeavewordActivity extends BaseActivity {

    @Override
    public void processData(int cmdReq, Object obj) {
        // processData does not check cmdReq, so every reply here is treated as the submit result.
        // Any code other than 0 leaves the form open with no message, and a reply without "code"
        // is only logged.
        JSONObject object = (JSONObject) obj;
        try {
            int result = object.getInt("code");
            if (result == 0) {
                // 刷新留言列表
                Session.getSession().put("ACT", "submit");

                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_myleaveword);
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        title.setText(R.string.new_leaveword);
    }

    public void onSubmitClick(View v) {
        EditText etlwTitle = (EditText) findViewById(R.id.et_leaveword_title); // 标题
        EditText etlwText = (EditText) findViewById(R.id.et_leaveword_text); // 内容
        String strTitle = etlwTitle.getText().toString();
        String strContent = etlwText.getText().toString();
        // Spaces are ignored only by the empty checks: "a b" is sent as typed, and "   " counts as
        // empty.
        if (strTitle.replace(" ", "").length() == 0) {
            Toast toast = Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(
                            R.string.input_message_title),
                    Toast.LENGTH_LONG);
            toast.show();
        } else {
            if (strContent.replace(" ", "").length() == 0) {
                Toast toast = Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.input_message_content),
                        Toast.LENGTH_LONG);
                toast.show();
            } else if (strContent.length() > 255) {
                // The limit counts every character, spaces included; a 256-character content is
                // rejected with a toast that puts the actual length, 256, between the two strings.
                Toast toast = Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.content_size)
                                + strContent.length()
                                + getResources().getString(
                                R.string._longed_max),
                        Toast.LENGTH_LONG);
                toast.show();
            } else {
                // Request body: {"cmd":21001,"leaveword":{"title":...,"details":...}}, with title
                // and content sent as typed.
                JSONObject jsonObject = new JSONObject();
                JSONObject jso_lw = new JSONObject();
                try {

                    jsonObject.put("cmd", 21001);
                    jso_lw.put("title", strTitle);
                    jso_lw.put("details", strContent);
                    jsonObject.put("leaveword", jso_lw);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getAsyncData(21001, jsonObject);
            }
        }
    }

    public void onCancelClick(View v) {
        // The list screen sees "cancel", drops the flag and keeps its current rows.
        Session.getSession().put("ACT", "cancel");
        finish();
    }

}
