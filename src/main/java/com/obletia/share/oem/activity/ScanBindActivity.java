/*
 * Binds a device to the user by its registration code. Scanning opens CaptureActivity with request
 * code 0. The scanned text fills the registration and verification fields and is sent as a 110016
 * query, whose reply shows in tv_tip who already bound the device. onSaveClick sends the 5122 bind
 * request, and on success a dialog offers network setup in NetworkActivity with request code 1.
 * onActivityResult sends any return from that request on to MainNavActivity.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBindActivity extends BaseActivity {
    /**
     * Set only when the 110016 reply reports that the device is already bound, naming the phone it
     * is bound to.
     */
    TextView tv_tip;
    /**
     * Private "accountinfo" preferences, opened once in onCreate.
     */
    SharedPreferences sp = null;
    String m_tel;
    String m_pwd;
    EditText et_name;
    EditText et_regcode;
    EditText et_vefcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_bind);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sp = this.getSharedPreferences("accountinfo", Context.MODE_PRIVATE);

        et_regcode = (EditText) findViewById(R.id.et_regcode);
        et_vefcode = (EditText) findViewById(R.id.et_vefcode);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // Both values stay null when the stored keys are missing.
        m_tel = sp.getString("account", null);
        m_pwd = sp.getString("password", null);
    }

    public void onScanClick(View v) {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 0 sends the scan result to the first branch of onActivityResult.
        startActivityForResult(intent, 0);
    }

    public void onNavClick(View v) {
        Intent intent = new Intent(this, MainNavActivity.class);
        startActivity(intent);
        // Finished so that Back does not return to this screen.
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the scan and 1 is network setup. A return from setup goes to the main
        // screen whatever the result code.
        if (requestCode == 0) {
            if (data != null) {
                String strCode = data.getStringExtra("barcode");
                // Scans shorter than 3 characters are ignored with no message.
                if (strCode.length() >= 3) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("cmd", 110016);
                        obj.put("regcode", strCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The whole scanned string is queried as regcode, including any "-vefcode"
                    // part; for example, "ABC-123" is sent as is.
                    this.getAsyncData(110016, obj);
                    // scanned code is either "regcode" or "regcode-vefcode"
                    if (strCode.contains("-")) {
                        // "ABC-123" fills ABC and 123. "A-B-C" gives three parts, and "ABC-" gives
                        // one because split drops trailing empty strings; both show the format
                        // error after the query has already been sent.
                        String[] item = strCode.split("-");
                        if (item.length == 2) {
                            et_regcode.setText(item[0]);
                            et_vefcode.setText(item[1]);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.two_dimension_code_format_error), Toast.LENGTH_LONG).show();
                        }
                    } else
                        et_regcode.setText(strCode);
                }
            }
        } else if (requestCode == 1) {
            Intent intent = new Intent(this, MainNavActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void processData(int cmdReq, Object obj) {
        // A null reply is ignored here. A reply without a "result" object returns early, but bind
        // and bindtel are read from the top level of the reply.
        if (110016 == cmdReq) {
            if (obj == null) {
                return;
            }
            Log.i("CMD_TEL_IF_REGISTED", obj.toString());
            try {
                ((JSONObject) obj).getJSONObject("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }
            try {
                if (((JSONObject) obj).getInt("bind") == 1) {
                    String tel = ((JSONObject) obj).getString("bindtel");
                    tv_tip.setText(getResources().getString(R.string.ac_by_user) + tel + getResources().getString(R.string._bind));
                }
            } catch (JSONException e) {
                System.out.println("Json parse error");
                e.printStackTrace();
            }
        } else if (5122 == cmdReq) {
            JSONObject jso = (JSONObject) obj;
            // Here a null reply shows a bind failure message instead.
            if (jso == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_not_response_bind_failure), Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject result;
            try {
                result = (JSONObject) jso.get("result");
                int code = result.getInt("code");
                if (code == 0) {
                    // The message is read only to make sure it exists; if it is missing, the catch
                    // block skips the dialog.
                    result.getString("errmsg");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog cannot be cancelled. The negative button is labelled yes and
                    // opens network setup; the positive button is labelled no, closes this screen
                    // and opens the main screen.
                    builder.setMessage(getResources().getString(R.string.ac_bind_success_is_set_ac_networking0))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.btn_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(ScanBindActivity.this, NetworkActivity.class);
                                            intent.putExtra("nav", true);
                                            // Request code 1 makes onActivityResult go to the main
                                            // screen after setup.
                                            startActivityForResult(intent, 1);

                                        }
                                    })
                            .setPositiveButton(getResources().getString(R.string.btn_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            Log.d("是否取消", "否");
                                            Intent intent = new Intent(ScanBindActivity.this, MainNavActivity.class);
                                            startActivity(intent);

                                        }
                                    });
                    builder.create().show();
                } else {
                    // A failure with an empty message gives the user no feedback.
                    if (!result.getString("errmsg").equals(""))
                        Toast.makeText(getApplicationContext(), result.getString("errmsg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds, but does not show, a dialog that leads into the same network-setup path with request
     * code 1.
     */
    public Dialog createNextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ac_rapid_bind_success))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.next_step),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(ScanBindActivity.this, NetworkActivity.class);
                                intent.putExtra("nav", true);
                                startActivityForResult(intent, 1);

                            }

                        });
        return builder.create();
    }

    public void onSaveClick(View v) {
        EditText et_name = (EditText) findViewById(R.id.et_name);
        EditText text = (EditText) findViewById(R.id.et_addr);
        EditText text1 = (EditText) findViewById(R.id.et_addr_detail);
        EditText text2 = (EditText) findViewById(R.id.et_market);
        EditText text3 = (EditText) findViewById(R.id.et_gprsno);
        EditText text4 = (EditText) findViewById(R.id.et_date);
        // Nothing is validated before sending. Only regcode, vefcode and name come from the form;
        // the other fields are sent empty and networktype is always 1.
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("regcode", et_regcode.getText().toString());
        mapParam.put("vefcode", et_vefcode.getText().toString());
        mapParam.put("name", et_name.getText().toString());
        mapParam.put("addr_name", "");
        mapParam.put("addr_id", "");
        mapParam.put("addr_endid", "");
        mapParam.put("addr", "");
        mapParam.put("market", "");
        mapParam.put("networktype", 1);
        mapParam.put("gprs_no", "");
        mapParam.put("date", "");
        this.getAsyncData(5122, mapParam);


    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press acts (repeat count 0); it closes this screen and opens the
        // main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            finish();
            Log.d("是否取消", "否");
            Intent intent = new Intent(ScanBindActivity.this, MainNavActivity.class);
            startActivity(intent);
        }
        // Returns false for every key, so no key is reported as consumed here.
        return false;
    }
}
