/*
 * Binds an external login, named by the loginType and otherId intent extras, to either a phone
 * account or an email account. The user picks a tab, and the send and confirm buttons build
 * requests that go through the inherited getAsyncData. processData handles the replies by command
 * code: 10 for the SMS code, 50003 for the binding request and 50023 for the email confirmation.
 * choose_account_type is shared state: the tabs set it, and it is read when a 50003 reply arrives
 * to choose between entering the main screen and reporting that a mail was sent. Two countdown
 * timers lock the send buttons until they expire or a request fails.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationAccountActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_phone, tv_email;
	private LinearLayout ll_choose;
	private RelativeLayout rl_phone_view, rl_email_view;
	private Button btn_get_phone_vrf, btn_phone_confirm, btn_send_mail, btn_email_confirm;
	private EditText et_phone_telnum, et_phone_vef, et_email_telnum;
	/**
	 * Read once from the launching intent in initData and copied into every 50003 request; each is
	 * null if its extra is absent.
	 */
	private String loginType, otherId;

	/**
	 * 0 selects the phone flow and 1 the email flow; a successful 50003 reply is handled by this
	 * value, so it must match the form the request was sent from.
	 */
	private int choose_account_type = 0;
	
	/**
	 * A new timer is created on each send, so both fields stay null until the first send of their
	 * kind.
	 */
	private VerifyCodeTimeCount timeCountOfVerifyCode;
    private EmailSendTimeCount timeCountOfMail;

	@Override
	public void processData(int cmdReq, Object obj) {
		if (10 == cmdReq) { // 获取手机验证码
			if (obj == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsonObj = (JSONObject) obj;
				try {
					String errMsg = jsonObj.getString("errmsg");
					int code = jsonObj.getInt("code");

					if (code == 0) {
						// "vefcount" is the number of codes still allowed; it is shown after the
						// daily-limit text, followed by the count suffix.
						int remain = jsonObj.getInt("vefcount");
						TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
						tv_tip.setText(getResources().getString(R.string.everyday_only_get_5) + remain + " "
								+ getResources().getString(R.string._count));
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode)); // 提示
						builder.setPositiveButton(getResources().getString(R.string.determine), null);
						builder.setIcon(android.R.drawable.ic_dialog_info);

						builder.setMessage(getResources().getString(R.string.yet_send)); // 内容
						builder.show();

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode)); // 提示
						builder.setPositiveButton(getResources().getString(R.string.determine), null);
						builder.setIcon(android.R.drawable.ic_dialog_info);

						builder.setMessage(errMsg); // 内容
						builder.show();

						// CountDownTimer.cancel does not call onFinish, so it is called explicitly
						// to re-enable the button and restore its label at once instead of after
						// the 60 s wait.
						timeCountOfVerifyCode.cancel();
						timeCountOfVerifyCode.onFinish();
					}

				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
					timeCountOfVerifyCode.cancel();
					timeCountOfVerifyCode.onFinish();
				}
			}
		} else if (50003 == cmdReq) { // 第三方登录绑定
			if (obj == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
			} else {
				String json = (String) obj;
				try {
					JSONObject jso = new JSONObject(json);
					JSONObject result = jso.getJSONObject("result");

					int code = result.getInt("code");
					if (0 == code) {
						// Phone binding already carried the SMS code, so success means the account
						// is bound; the app then opens the main screen and marks itself logged in.
						// For email, success only means the verification mail went out.
						if(choose_account_type == 0){
							Intent intent = new Intent(this, MainNavActivity.class);
							startActivity(intent);
							APP.setLogin(true);
							finish();
						}else{  //邮箱绑定
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.association_email_has_sent), Toast.LENGTH_LONG).show();
						}
					} else {
						String strmsg = result.getString("errmsg");
						Toast.makeText(getApplicationContext(), strmsg, Toast.LENGTH_LONG).show();
						// Only the email flow started a timer together with its 50003 request, so
						// only that timer is unlocked here.
						if(choose_account_type == 1){
							timeCountOfMail.cancel();
					    	timeCountOfMail.onFinish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if(50023 == cmdReq){
			if (obj == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
			} else {
				String json = (String) obj;
				try {
					JSONObject jso = new JSONObject(json);
					JSONObject result = jso.getJSONObject("result");

					int code = result.getInt("code");
					// On success the user enters the main screen, as after a completed phone
					// binding.
					if (0 == code) {
						Intent intent = new Intent(this, MainNavActivity.class);
						startActivity(intent);
						APP.setLogin(true);
						finish();
					} else {
						String strmsg = result.getString("errmsg");
						Toast.makeText(getApplicationContext(), strmsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before initView so that the findViewById lookups find the
		// layout; initEvents then uses the views that initView stored.
		setContentView(R.layout.activity_association_account);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		ll_choose = (LinearLayout)findViewById(R.id.ll_choose);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_email = (TextView)findViewById(R.id.tv_email);
		rl_phone_view = (RelativeLayout)findViewById(R.id.rl_phone_view);
		et_phone_telnum = (EditText) findViewById(R.id.et_phone_telnum);
		et_phone_vef = (EditText) findViewById(R.id.et_phone_vef);
		btn_get_phone_vrf = (Button) findViewById(R.id.btn_get_phone_vrf);
		btn_phone_confirm = (Button) findViewById(R.id.btn_phone_confirm);
		
		rl_email_view = (RelativeLayout)findViewById(R.id.rl_email_view);
		et_email_telnum = (EditText) findViewById(R.id.et_email_telnum);
		btn_send_mail = (Button) findViewById(R.id.btn_send_mail);
		btn_email_confirm = (Button) findViewById(R.id.btn_email_confirm);
	}

	private void initEvents() {
		tv_phone.setOnClickListener(this);
		tv_email.setOnClickListener(this);
		
		btn_get_phone_vrf.setOnClickListener(this);
		btn_phone_confirm.setOnClickListener(this);
		
		btn_send_mail.setOnClickListener(this);
		btn_email_confirm.setOnClickListener(this);
	}

	private void initData() {

		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		tv_title.setText(getResources().getString(R.string.association_account));

		loginType = getIntent().getStringExtra("loginType");
		otherId = getIntent().getStringExtra("otherId");

		String app_sup_sms = getResources().getString(R.string.app_sup_sms);
		String app_sup_email = getResources().getString(R.string.app_sup_email);
		
		// 只支持一种账户类型时隐藏选择栏
		if(!app_sup_sms.equals(app_sup_email)){
			// The two flags differ only when exactly one account type is enabled. An email flag of
			// "1" forces the email form, and any other value forces the phone form. When the flags
			// are equal the chooser stays, no tab is selected here and choose_account_type keeps
			// 0.
			if(app_sup_email.equals("1")){
				ll_choose.setVisibility(View.GONE);
				chooseAccountType(1);
			}else{
				ll_choose.setVisibility(View.GONE);
				chooseAccountType(0);
			}
		}
		
		// The last stored account fills one form. A value containing "@" goes to the email field
		// and any other value to the phone field, so "x@y" fills the email field.
		SharedPreferences sp = getSharedPreferences("accountinfo", Context.MODE_PRIVATE);
        String strAccount = sp.getString("account", null);
        if(strAccount != null){
        	if(strAccount.contains("@")){
        		et_email_telnum.setText(strAccount);
        	}else{
        		et_phone_telnum.setText(strAccount);
        	}
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			chooseAccountType(0);
			break;
		case R.id.tv_email:
			chooseAccountType(1);
			break;
		case R.id.btn_get_phone_vrf:
			sendSMStoPhone();
			break;
		case R.id.btn_phone_confirm:
			phoneVerifyConfirm();
			break;
		case R.id.btn_send_mail:
			sendMailToEmail();
			break;
		case R.id.btn_email_confirm:
			emailVerifyConfirm();
			break;
		default:
			break;
		}
	}

	private void emailVerifyConfirm() {
		// The request carries only the command code; no account, loginType or otherId is sent with
		// it.
		JSONObject mapParam = new JSONObject();
		
		try {
			mapParam.put("cmd", 50023);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getAsyncData(50023, mapParam);
	}

	private void phoneVerifyConfirm() {
		String str_phone = et_phone_telnum.getText().toString();
		String str_verify_code = et_phone_vef.getText().toString();
		
		// Only the length is checked, so any 11 characters pass whatever they are; the
		// verification code is sent as typed, even when empty.
		if (str_phone.length() != 11) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.phont_number_error), Toast.LENGTH_LONG).show();
		} else {

			// 绑定手机账户
			JSONObject mapParam = new JSONObject();
			try {
				mapParam.put("cmd", 50003);
				mapParam.put("loginType", loginType);
				mapParam.put("otherId", otherId);
				mapParam.put("account", str_phone);
				mapParam.put("accountType", 0);
				mapParam.put("vcode", str_verify_code);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			getAsyncData(50003, mapParam);
		}
	}

	// Send a SMS to Phone
	private void sendSMStoPhone() {
		String str_phone = et_phone_telnum.getText().toString();
		if (str_phone.length() != 11) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.phont_number_error), Toast.LENGTH_LONG).show();
		} else {
			Map<String, Object> mapParam = new HashMap<String, Object>();

			mapParam.put("veftype", 1);
			mapParam.put("check", 0);
			mapParam.put("account", str_phone);

			getAsyncData(10, mapParam);

			// 验证码倒计时
			timeCountOfVerifyCode = new VerifyCodeTimeCount(60000, 1000);// 参数依次为总时长,和计时的时间间隔
			btn_get_phone_vrf.setEnabled(false);
			timeCountOfVerifyCode.start();
		}
	}
	
	private void sendMailToEmail() {
		String str_email = et_email_telnum.getText().toString();

		// 绑定邮箱账户
		JSONObject mapParam = new JSONObject();
		try {
			// Same command as the phone binding, but with accountType 1 and no "vcode". The
			// address is sent as typed, without a format check.
			mapParam.put("cmd", 50003);
			mapParam.put("loginType", loginType);
			mapParam.put("otherId", otherId);
			mapParam.put("account", str_email);
			mapParam.put("accountType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getAsyncData(50003, mapParam);
		
		// 发射邮件后倒计时
		timeCountOfMail = new EmailSendTimeCount(300000, 1000);// 参数依次为总时长,和计时的时间间隔
		btn_send_mail.setEnabled(false);
		timeCountOfMail.start();
	}

	class VerifyCodeTimeCount extends CountDownTimer {
		public VerifyCodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			btn_get_phone_vrf.setEnabled(true);
			// processData also calls this after cancel() to unlock the button early.
			btn_get_phone_vrf.setText(getResources().getString(R.string.uc_pwd_reset_getcheckcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 45500 ms left shows 45 followed by the seconds
			// suffix.
			btn_get_phone_vrf.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
		}
	}

	class EmailSendTimeCount extends CountDownTimer {

		public EmailSendTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			btn_send_mail.setEnabled(true);
			btn_send_mail.setText(getResources().getString(R.string.uc_pwd_reset_getcheckcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows the retry text, a space, then the whole seconds left; for example 120900 ms
			// gives 120.
			btn_send_mail.setText(getResources().getString(R.string.retry) + " " + millisUntilFinished / 1000
					+ getResources().getString(R.string.second));
		}
	}
	
	/**
	 * The chosen tab gets white text on #35a9d3 and its form is shown, while the other tab gets
	 * the reverse colours and its form is hidden. Values other than 0 and 1 are stored but change
	 * no views.
	 */
	private void chooseAccountType(int type){
		choose_account_type = type;
		if(type == 0){
			tv_phone.setTextColor(Color.parseColor("#ffffff"));
			tv_phone.setBackgroundColor(Color.parseColor("#35a9d3"));
			
			rl_phone_view.setVisibility(View.VISIBLE);
			
			tv_email.setTextColor(Color.parseColor("#35a9d3"));
			tv_email.setBackgroundColor(Color.parseColor("#ffffff"));
			rl_email_view.setVisibility(View.GONE);
		}
		
		if(type == 1){
			tv_email.setTextColor(Color.parseColor("#ffffff"));
			tv_email.setBackgroundColor(Color.parseColor("#35a9d3"));
			rl_email_view.setVisibility(View.VISIBLE);
			
			tv_phone.setTextColor(Color.parseColor("#35a9d3"));
			tv_phone.setBackgroundColor(Color.parseColor("#ffffff"));
			rl_phone_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finishes the screen without sending any request.
	 */
	public void onTopBarReturnClick(View v) {
		this.finish();
	}
}
