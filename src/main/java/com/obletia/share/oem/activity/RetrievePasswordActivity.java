/*
 * Runs the forgot-password screen in one of two modes: an e-mail reset, or an SMS reset that needs
 * a verification code. onCreate picks the layout and sets isGlobal, and the shared onClick handler
 * uses isGlobal to send either the e-mail request (110023) or the phone, code and password request
 * (100002). onGetTelVrfCodeClick asks for an SMS code (command 10) and starts the TimeCount
 * countdown, which keeps the code button disabled. processData branches on the same command
 * numbers to report each reply, and it stops the countdown early when the code request fails.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity {
    // true: reset by e-mail, false: reset by SMS verification code
    public boolean isGlobal=true;
    /**
     * Language code of the device's default locale, such as "en". Only the SMS reset request sends
     * it; the e-mail request sends a fixed "en_US".
     */
    private String locale;
    /**
     * Disabled while a code countdown runs; during that time its text shows the seconds left.
     */
    private Button btn_get_tel_vrf;
    private EditText et_newpassword;
    private EditText et_confirmpassword;
    /**
     * Null until the first code request. The command 10 error branches in processData use it, so
     * they depend on onGetTelVrfCodeClick having run first, which is the only place a command 10
     * request is sent.
     */
    private TimeCount timeCount;

    @Override
    public void processData(int cmdReq, Object obj) {
        // A null reply counts as a network failure for every command and returns at once, so a
        // failed code request here leaves the button disabled until the countdown ends by itself.
        if (obj == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
            return;
        } else {
            Log.i("RetrievePasswordActivity", obj.toString());
        }
        // E-mail reset reply. errmsg is read before code, so a reply without errmsg goes to the
        // catch block even when code is 0.
        if (110023 == cmdReq) {
            JSONObject jsonObj = (JSONObject) obj;
            try {
                String errMsg = jsonObj.getString("errmsg");
                int code = jsonObj.getInt("code");
                if (code == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_password), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                System.out.println("Json parse error");
                e.printStackTrace();
            }
        } else if (10 == cmdReq) {
            JSONObject jsonObj = (JSONObject) obj;
            try {
                int code = jsonObj.getInt("code");
                if (code == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode));
                    builder.setPositiveButton(getResources().getString(R.string.determine), null);
                    builder.setIcon(android.R.drawable.ic_dialog_info);

                    builder.setMessage(getResources().getString(R.string.yet_send));
                    builder.show();
                } else {
                    String errMsg = jsonObj.getString("errmsg");
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                    // cancel() stops the ticks but does not call onFinish, so it is called
                    // directly to enable the button and restore its label straight away.
                    timeCount.cancel();
                    timeCount.onFinish();
                }
            } catch (JSONException e) {
                System.out.println("Json parse error");
                e.printStackTrace();
                // A reply that cannot be parsed also frees the button, so the user can ask for a
                // new code.
                timeCount.cancel();
                timeCount.onFinish();
            }
        } else if (100002 == cmdReq) {//短信接口
            // Unlike the other two replies, this one holds code and errmsg inside a nested
            // "result" object.
            JSONObject jsonObj = (JSONObject) obj;
            try {
                JSONObject result = (JSONObject) jsonObj.get("result");
                int code = result.getInt("code");
                if (code == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.info_cue));
                    builder.setPositiveButton(getResources().getString(R.string.determine), null);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    String errMsg = result.getString("errmsg");
                    // An empty success message is replaced by a default text that tells the user
                    // the new password is set.
                    if (errMsg.length() == 0)
                        errMsg = getResources().getString(R.string.new_passwork_yet_set_success_remember);
                    // This setPositiveButton replaces the one set above, so confirming the dialog
                    // closes the activity.
                    builder.setMessage(errMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                } else {
                    String s = result.getString("errmsg");
                    // An empty error message falls back to a generic unknown-error text, so the
                    // user always sees a toast.
                    if (s.equalsIgnoreCase(""))
                        s = getResources().getString(R.string.unknow_error);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                System.out.println("Json parse error");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        APP = (CairconApplication) getApplication();
        locale = Locale.getDefault().getLanguage();
        // The extra must be present, because equals is called on it. The literal text "null" means
        // no mode was chosen and the app's string resources decide.
        String mode = getIntent().getStringExtra("mode");
        String app_sup_sms = getResources().getString(R.string.app_sup_sms);
        String app_sup_email = getResources().getString(R.string.app_sup_email);
        if (mode.equals("null")) {
            // Equal support flags choose SMS; for example "1" and "1" load the SMS layout. If only
            // app_sup_email is "1", the e-mail layout loads; any other case uses SMS.
            if (app_sup_sms.equals(app_sup_email)) {
                setContentView(R.layout.activity_retrieve_password);
                isGlobal=false;
            } else if (app_sup_email .equals("1")) {
                setContentView(R.layout.activity_forgot_pwd);
                isGlobal=true;
            } else {
                setContentView(R.layout.activity_retrieve_password);
                isGlobal=false;
            }
        } else if (mode.equals("email")) {
            setContentView(R.layout.activity_forgot_pwd);
            isGlobal=true;
        } else {
            setContentView(R.layout.activity_retrieve_password);
            isGlobal=false;
        }
        // Both layouts must contain the title, new-password and confirm-password views, because
        // they are looked up and given listeners whatever the mode.
        TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText(getResources().getString(R.string.forgot_passwork));
        btn_get_tel_vrf = (Button) findViewById(R.id.btn_get_tel_vrf);
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
         /*设置密码输入框输入监听*/
        et_newpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //输入框失去焦点事件
                if (!hasFocus) {
                    // Checked only when focus leaves the field. For example, 5 characters shows
                    // the dialog, while 6 or 18 do not. The dialog only warns; it does not keep
                    // the focus in the field.
                    if (et_newpassword.getText().toString().length() < 6 || et_newpassword.getText().toString().length() > 18) {
                        AlertDialog.Builder b = new AlertDialog.Builder(RetrievePasswordActivity.this);
                        b.setTitle(getResources().getString(R.string.info_cue));
                        b.setMessage(getResources().getString(R.string.password_size_six_eighteen0));
                        // The empty listener just dismisses the dialog.
                        b.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        b.create().show();
                    }
                }
            }
        });

        et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);
        et_confirmpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //输入框失去焦点事件
                if (!hasFocus) {
                    String pwd = et_newpassword.getText().toString();

                    // A mismatch is reported only when the first password has a valid length, so
                    // the length warning and the mismatch warning never stack. The comparison
                    // ignores case, so "Abc123" matches "abc123".
                    if (pwd.length() >= 6 && pwd.length() <= 18) {
                        String pwd2 = et_confirmpassword.getText().toString();
                        if (!pwd.equalsIgnoreCase(pwd2)) {
                            AlertDialog.Builder b = new AlertDialog.Builder(RetrievePasswordActivity.this);
                            b.setTitle(getResources().getString(R.string.info_cue));
                            b.setMessage(getResources().getString(R.string.tow_input_passwork_different_try_again_input));
                            b.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            b.create().show();

                        }
                    }
                }
            }
        });
    }

    /**
     * Shared submit handler for both layouts; isGlobal decides which request it builds.
     */
    public void onClick(View v) {
        if(isGlobal)
            onNewClick();
        else
            onOldClick();
    }

    private void onNewClick() {
        EditText et_mail = (EditText) findViewById(R.id.et_telnum);
        // Uses APP.isEmail on the same et_telnum field that the SMS layout uses for the phone
        // number.
        if (!APP.isEmail(et_mail.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.reg_email_hint), Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("email", et_mail.getText().toString());
        // The locale is always "en_US" here, whatever the device language; the reply comes back to
        // processData as 110023.
        mapParam.put("locale", "en_US");
        mapParam.put("type", "international");
        this.getAsyncData(110023, mapParam);
    }

    private void onOldClick() {
        EditText et_tel = (EditText) findViewById(R.id.et_telnum);
        EditText et_tel_vef = (EditText) findViewById(R.id.et_tel_vef);
        // Checks run in order, and only the first failure is shown: phone, code, both passwords
        // filled, length 6 to 18, then a match that ignores case. The 11-character phone rule is
        // enforced only when a code is requested.
        if (et_tel.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phont_number_not_null), Toast.LENGTH_LONG).show();
            return;
        } else if (et_tel_vef.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.verification_code_not_null), Toast.LENGTH_LONG).show();
            return;
        } else if (et_newpassword.getText().length() == 0 || et_confirmpassword.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_passwork), Toast.LENGTH_LONG).show();
            return;
        } else if (et_newpassword.getText().length() < 6 || et_newpassword.getText().length() > 18) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_size_six_eighteen0), Toast.LENGTH_LONG).show();
            return;
        } else if (!et_newpassword.getText().toString().equalsIgnoreCase(et_confirmpassword.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.tow_password_different), Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The command number goes both in the JSON body and as the getAsyncData argument,
            // which processData uses to match the reply.
            jsonObject.put("cmd", 100002);
            jsonObject.put("tel", et_tel.getText().toString());
            jsonObject.put("pwd", et_newpassword.getText().toString());
            jsonObject.put("tel_vef_code", et_tel_vef.getText().toString());
            jsonObject.put("locale", locale);
            getAsyncData(100002, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onGetTelVrfCodeClick(View v) {
        EditText et_tel = (EditText) findViewById(R.id.et_telnum);
        String strNO = et_tel.getText().toString();
        // Requires exactly 11 characters of any kind; digits are not checked.
        if (strNO.length() != 11) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_r_phone_number), Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("account", et_tel.getText().toString());
        mapParam.put("veftype", 1);
        mapParam.put("model", "forgetPw");
        mapParam.put("check", 1);
        // The request is sent before the countdown starts, and the countdown does not wait for the
        // reply; processData stops it only on failure.
        getAsyncData(10, mapParam);
        // 60 000 ms in total with a tick each 1000 ms. Disabling the button stops a second click
        // from creating another timer while this one runs.
        timeCount = new TimeCount(60000, 1000);
        btn_get_tel_vrf.setEnabled(false);
        timeCount.start();

    }

    /**
     * Inner class, so it can update the activity's code button directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_get_tel_vrf.setEnabled(true);
            btn_get_tel_vrf.setText(getResources().getString(R.string.uc_pwd_reset_getcheckcode));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 42 500 ms left shows "42" followed by the
            // seconds unit text.
            btn_get_tel_vrf.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
        }
    }

}
