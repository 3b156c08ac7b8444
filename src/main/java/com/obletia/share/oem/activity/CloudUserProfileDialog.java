/*
 * Serves as a dialog-style screen for changing the account's phone number (type 1), password (type
 * 2) or email (type 3), where the type comes from the "type" intent extra and decides which
 * layouts onCreate shows. Focus listeners give early warnings, and the click handlers onSaveClick,
 * onNextClick and onGetTelVrfCodeClick check the input again before calling getAsyncData with a
 * command number. processData receives each reply under the same number and can start the next
 * request: a 13006 reply may lead to command 10 and the countdown, and a 13007 reply leads to
 * 5636. m_type, isGetTelVrfCode and timeCount are shared between these handlers, and timeCount
 * exists only after getTelVrfCodeClick has run.
 */
package com.obletia.share.oem.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns off lint's API-level check for the whole class.
 */
@SuppressLint("NewApi")
public class CloudUserProfileDialog extends BaseActivity {
	
	TextView tv_title_name;//标题
	LinearLayout layout;//整体布局
	LinearLayout lay_tel_change;//电话修改布局
	LinearLayout lay_pwd_change;//密码修改布局
	LinearLayout lay_email_change;// 邮箱修改布局
	LinearLayout lay_pwd_chk;//验证密码
	EditText et_pwd_chk;//验证旧密码
	EditText et_pwd_old;
	EditText et_pwd_new;
	
	EditText et_newtel;
	EditText et_pwd_new_confirm;
	EditText et_email;
	EditText et_tel_vef;
	
	Button btn_change;
	/**
	 * Holds 1 for phone, 2 for password and 3 for email. onCreate overwrites the default with the
	 * extra, which defaults to 0; with 0 no branch in onCreate, onSaveClick or onNextClick
	 * matches, so the layout keeps its XML visibility and saving does nothing.
	 */
	int m_type = 1;


	/**
	 * Set to false by the focus-loss check and to true by the button click. The 13006 reply
	 * handler reads it, so the same registration check either only warns about a duplicate or goes
	 * on to request an SMS code.
	 */
	boolean isGetTelVrfCode=false;//是否获取使用者的验证码,改变手机
	private Button btn_get_tel_vrf; //获取手机验证码按钮

	/**
	 * Replaced by a new timer on every code request; the command-10 failure paths cancel whichever
	 * instance is current.
	 */
	private TimeCount timeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.clouduserprofiledialog);
		Intent intent = getIntent();		
		
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		lay_tel_change  = (LinearLayout) findViewById(R.id.lay_tel_change);		
		lay_pwd_change  = (LinearLayout) findViewById(R.id.lay_pwd_change);
		lay_email_change  = (LinearLayout) findViewById(R.id.lay_email_change);
		lay_pwd_chk  = (LinearLayout) findViewById(R.id.lay_pwd_chk);
				
		et_pwd_chk = (EditText) findViewById(R.id.et_pwd_chk);
		// Fires when the field loses focus and compares the text with the cached APP.m_pwd. It
		// only shows a warning; onNextClick and onSaveClick repeat the comparison before anything
		// is sent.
		et_pwd_chk.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				if(!et_pwd_chk.getText().toString().equals(APP.m_pwd)){
					Builder builder =  new AlertDialog.Builder(CloudUserProfileDialog.this);
					builder.setTitle(getResources().getString(R.string.info_cue));
					builder.setPositiveButton(getResources().getString(R.string.determine), null);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage(getResources().getString(R.string.password_error_again_input));
					builder.show();
				}
			}	
		}
	});
		
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		et_pwd_old = (EditText) findViewById(R.id.et_pwd_old);
		// Does the same focus-loss check for the old-password field. onSaveClick does not repeat
		// this check for type 2, so the server is the one that rejects a wrong old password.
		et_pwd_old.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {if(!hasFocus){
					if(!et_pwd_old.getText().toString().equals(APP.m_pwd)){
						Builder builder =  new AlertDialog.Builder(CloudUserProfileDialog.this);
						builder.setTitle(getResources().getString(R.string.info_cue));
						builder.setPositiveButton(getResources().getString(R.string.determine), null);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage(getResources().getString(R.string.password_error_again_input));
						builder.show();
					}
			}
		}
		});
		et_pwd_new = (EditText) findViewById(R.id.et_pwd_new);
		// Allows lengths 6 to 18 inclusive: 5 characters triggers the warning and 18 passes. The
		// empty click listener just lets the button close the dialog.
		et_pwd_new.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){				
				if(et_pwd_new.getText().toString().length()<6 || et_pwd_new.getText().toString().length()>18){
					Builder b = new AlertDialog.Builder(CloudUserProfileDialog.this);
					b.setTitle(getResources().getString(R.string.info_cue));
					b.setMessage(getResources().getString(R.string.password_size_failure_again_input));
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
		
		et_pwd_new_confirm = (EditText) findViewById(R.id.et_pwd_new_confirm);		
		et_email = (EditText) findViewById(R.id.et_email);		
		et_tel_vef= (EditText) findViewById(R.id.et_tel_vef);
		btn_change = (Button) findViewById(R.id.btn_change);
		
		// A missing extra gives 0 rather than the field's initial 1.
		m_type = intent.getIntExtra("type", 0);
		String str_tel = intent.getStringExtra("tel");//手机
		String str_email = intent.getStringExtra("email");
		
		// Hides btn_change here, but the steps below show it again. The net result is that the
		// password check and the phone fields are visible together.
		if(m_type == 1){//修改手机
			tv_title_name.setText(getResources().getString(R.string.change_phone_number));
			
			lay_pwd_change.setVisibility(View.GONE);
			lay_pwd_chk.setVisibility(View.VISIBLE);
			btn_change.setVisibility(View.GONE);
			lay_email_change.setVisibility(View.GONE);
			et_newtel = (EditText) findViewById(R.id.et_newtel);
			
			et_newtel.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Reads the view's own focus state instead of the hasFocus argument; both mean
					// the field has just lost focus. Empty input sends nothing.
					if(!et_newtel.hasFocus()){
						if(et_newtel.getText().toString().length()>0){
							Log.i("tel", et_newtel.getText().toString());
							String tel = et_newtel.getText().toString();
							//手机号是否已经注册
							JSONObject obj = new JSONObject();
							
							try {								
								obj.put("cmd", 13006);
								obj.put("phone", tel);
								obj.put("locale", locale);
							} catch (JSONException e) {
								e.printStackTrace();
							}	
							// False tells processData to report only a duplicate number for this
							// 13006 request and not to request a code.
							isGetTelVrfCode = false ;
							getAsyncData(13006, obj);
						}
					}		
				}
			});
			
			lay_tel_change.setVisibility(View.VISIBLE);
			btn_change.setVisibility(View.VISIBLE);
			
			// Both extras must be null or empty before the old-password row is hidden. One
			// non-empty value keeps it visible.
			if((str_email == null || str_email.isEmpty()) && (str_tel == null || str_tel.isEmpty())){//若邮箱、手机号都不存在，隐藏掉原密码输入框
				findViewById(R.id.tr_old_pwd).setVisibility(View.GONE);//隐藏
			}
			
		}else if(m_type == 2){//修改密码
			tv_title_name.setText(getResources().getString(R.string.uc_pwd_change));
			lay_tel_change.setVisibility(View.GONE);
			lay_pwd_chk.setVisibility(View.GONE);
			lay_email_change.setVisibility(View.GONE);
		}else if(m_type == 3){//修改邮箱
			tv_title_name.setText(getResources().getString(R.string.change_email));
			lay_pwd_chk.setVisibility(View.VISIBLE);
			lay_pwd_change.setVisibility(View.GONE);
			lay_tel_change.setVisibility(View.GONE);
			lay_email_change.setVisibility(View.VISIBLE);	
			btn_change.setVisibility(View.VISIBLE);
			
			if((str_email == null || str_email.isEmpty()) && (str_tel == null || str_tel.isEmpty())){//若邮箱、手机号都不存在，隐藏掉原密码输入框
				findViewById(R.id.tr_old_pwd).setVisibility(View.GONE);//隐藏
			}
		}
		
		
		// Must be looked up here, because both getTelVrfCodeClick and TimeCount use this field.
		btn_get_tel_vrf = (Button) findViewById(R.id.btn_get_tel_vrf);
		
	}
	
	/**
	 * 点击“获取验证码按钮”
	 * @param v
	 */
	public void onGetTelVrfCodeClick(View v){
		//输入手机格式
		EditText et_newtel = (EditText) findViewById(R.id.et_newtel);
		// Reads the field again by id instead of using the member field, because in the type 1
		// case the member is assigned only inside onCreate.
		String strNO =et_newtel.getText().toString();

		// Only a number accepted by APP.isCellphone is sent. The code itself is requested after
		// the 13006 reply says the number is not registered.
		if (!APP.isCellphone(strNO)) {

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.phone_format_error_p_try_again),
					Toast.LENGTH_LONG).show();
			
		}else{//手机格式正确
			if(et_newtel.getText().toString().length()>0){
				Log.i("tel", et_newtel.getText().toString());
				String tel = et_newtel.getText().toString();
				//手机号是否已经注册
				JSONObject obj = new JSONObject();
				
				try {								
					obj.put("cmd", 13006);
					obj.put("phone", tel);
					obj.put("locale", locale);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				// True makes the 13006 reply handler call getTelVrfCodeClick when the number is
				// free.
				isGetTelVrfCode = true ;
				getAsyncData(13006, obj);
			}
		}
	}
	/**
	 * Sends command 10 for a phone code, using model "modifyNewPhone" and account set to the new
	 * number. It then disables the button and starts a 60-second countdown that ticks once per
	 * second, so the label counts down from about 60. The reply to command 10 may stop the
	 * countdown early.
	 */
	public void getTelVrfCodeClick(){
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("veftype", 1);	   //手机
		mapParam.put("check", 0);//不需要检查验证状态
		mapParam.put("model", "modifyNewPhone");
		mapParam.put("account", et_newtel.getText().toString());	
		getAsyncData(10, mapParam);
		 
		//开始60秒倒计时
		timeCount = new TimeCount(60000L,
				1000L);
		btn_get_tel_vrf.setEnabled(false);
		timeCount.start();
	}

	/**
	 * Marks every touch that reaches the activity itself as handled, so Activity's default touch
	 * handling never runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		return true;		
	}
	
	
	/**
	 * Dispatches on the command number that was given to getAsyncData. A null obj means no reply
	 * arrived.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		//5634 修改密码，5635 修改手机，5636 修改邮箱
		if (5634 == cmdReq
				|| 5635 == cmdReq || 5636 == cmdReq) {

			if (obj == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.set_failure), Toast.LENGTH_LONG).show();
			} else {
				// errmsg is read before code. A reply missing errmsg throws, and only the stack
				// trace is printed, with no toast.
				JSONObject jsonObj = (JSONObject) obj;
				try {
					String msg = jsonObj.getString("errmsg");
					if (jsonObj.getInt("code") == 0) {
						if (5634 == cmdReq) {
							// Caches the new password so that later local checks against APP.m_pwd
							// compare with it.
							APP.m_pwd = et_pwd_new.getText().toString();
						}

						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
						// Finishes first. For a password or phone change it then clears the login
						// state and opens the login page; an email change (5636) only closes.
						this.finish();

						if (5634 == cmdReq || 5635 == cmdReq) {
							APP.setLogin(false);

							Intent intent = new Intent(CloudUserProfileDialog.this,
									LoginPageActivity.class);
							startActivity(intent);
						}

					} else {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
				}
			}

		}else if(13006==cmdReq){//手机号是否已注册
			if (obj == null) {//没有连上网
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
				return ;
			}
			android.util.Log.i("CMD_TEL_IF_REGISTED", obj.toString());

			JSONObject result = null;

			try {
				// Unlike the 5634–5636 replies, this reply carries its fields inside a nested
				// "result" object. If that object is missing, the handler returns silently.
				result = ((JSONObject) obj)
						.getJSONObject("result");
			} catch (JSONException e) {
				e.printStackTrace();
				return ;
			}

			try {
				// Code 1 means the number is already registered. The server's errmsg is read but
				// replaced with a local message.
				if (result.getInt("code") == 1) {
					String errorMsg = result.getString("errmsg");
					Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.info_cue));
					builder.setPositiveButton(getResources().getString(R.string.determine), null);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					errorMsg = getResources().getString(R.string.number_repeat_again_input);
					builder.setMessage(errorMsg);
					builder.show();

				} else {

					// Any other code counts as free, and a code is requested only if the button
					// click started this check.
					if(isGetTelVrfCode){
						getTelVrfCodeClick();
					}

				}
			}catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}



		}else if(13007==cmdReq){//邮箱是否已注册
			if (obj == null) {//没有连上网
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
				return ;
			}
			android.util.Log.i("CMD_EMAIL_IF_REGISTED", obj.toString());

			JSONObject result = null;

			try {
				// Follows the same "result" layout as the 13006 reply. Here code 1 means the email
				// is already taken.
				result = ((JSONObject) obj)
						.getJSONObject("result");
			} catch (JSONException e) {
				e.printStackTrace();
				return ;
			}

			try {
				if (result.getInt("code") == 1) {
					String errorMsg = result.getString("errmsg");
					Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.info_cue));
					builder.setPositiveButton(getResources().getString(R.string.determine), null);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					errorMsg = getResources().getString(R.string.email_repeat_again_input);
					builder.setMessage(errorMsg);
					builder.show();

				} else {
					// If the email is free, sends the real change as 5636 with the email and the
					// checked password. Its reply ends up in the first branch.
					String stremail = et_email.getText().toString();
					Map<String, Object> mapParam = new HashMap<String, Object>();
					mapParam.put("email", et_email.getText().toString());
					mapParam.put("pwd", et_pwd_chk.getText().toString());
					getAsyncData(5636, mapParam);

				}
			}catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}



		}else if(10==cmdReq) {
			//验证码的回调结果

			if (obj == null) {//没有连上网
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_link_failure), Toast.LENGTH_LONG).show();
			}else { //服务器端的响应

				JSONObject jsonObj = (JSONObject) obj;
				try {
					String msg = jsonObj.getString("errmsg");
					if (jsonObj.getInt("code") == 0) {
						// vefcount is the number of code requests left. For example, 3 gives the
						// tip text followed by "3" and the count word. The doubled plus below is a
						// unary plus on remain, so the number is simply appended.
						int remain = jsonObj.getInt("vefcount");
						
						 TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
						 tv_tip.setText(getResources().getString(R.string.everyday_only_get_5)+
						 +remain+" "+getResources().getString(R.string._count));

						Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode));
						builder.setPositiveButton(getResources().getString(R.string.determine), null);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage(getResources().getString(R.string.yet_send));
						builder.show();

					} else {
							Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode));
							builder.setPositiveButton(getResources().getString(R.string.determine), null);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setMessage(msg);
							builder.show();

						// Cancels the timer and calls onFinish directly, so the button is enabled
						// and its label is restored at once instead of after 60 seconds.
						timeCount.cancel();
						timeCount.onFinish();
					}

				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
					// A reply that cannot be parsed resets the button the same way as a refused
					// request.
					timeCount.cancel();
					timeCount.onFinish();
				}
			}
		}
	}
	
	public void onSaveClick(View v) {
		if(m_type == 1){//修改手机
			EditText et_pwd_chk = (EditText) findViewById(R.id.et_pwd_chk);
			// For type 1 the checks run in order: password matches the cache, phone format, then a
			// non-empty code. Only then is 5635 sent with the code, the new number and the
			// password.
			if (et_pwd_chk.getText().toString().equals(APP.m_pwd)) {
				EditText et_newtel = (EditText) findViewById(R.id.et_newtel);

				if(!APP.isCellphone(et_newtel.getText().toString())){
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.phone_format_error_p_try_again),
							Toast.LENGTH_LONG).show();

				}else {
					if(et_tel_vef.getText().length()==0){//输入验证码不能为空
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.verification_code_not_null),Toast.LENGTH_LONG).show();
						return ;
					}else{
						Map<String, Object> mapParam = new HashMap<String, Object>();
						mapParam.put("vefcode", et_tel_vef.getText().toString());
						mapParam.put("tel", et_newtel.getText().toString());
						mapParam.put("pwd", et_pwd_chk.getText().toString());
						getAsyncData(5635, mapParam);						
					}					
				}
					
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_error),
						Toast.LENGTH_LONG).show();
			}
		}else if(m_type == 2){//修改密码	
			// Repeats the 6–18 length rule from the focus listener, then requires the confirmation
			// to match before 5634 is sent with the old and new password.
			if(et_pwd_new.getText().toString().length()<6 || et_pwd_new.getText().toString().length()>18){
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.password_size_six_eighteen),Toast.LENGTH_LONG).show();
				return ;
			}
			if (!et_pwd_new.getText().toString().equals(et_pwd_new_confirm.getText().toString())) {				
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.tow_password_different),Toast.LENGTH_LONG).show();
				return ;
			} else {				
				Map<String, Object> mapParam = new HashMap<String, Object>();
				mapParam.put("old_pwd", et_pwd_old.getText().toString());
				mapParam.put("new_pwd", et_pwd_new.getText().toString());	
				getAsyncData(5634, mapParam);
			}
		}else if(m_type == 3){//修改邮箱；
			EditText et_pwd_chk = (EditText) findViewById(R.id.et_pwd_chk);
			// For type 3, a matching password and a non-empty, well-formed email lead only to the
			// 13007 registration check. The 5636 change itself is sent from processData.
			if (et_pwd_chk.getText().toString().equals(APP.m_pwd)) {				
			
			if(et_email.getText().toString().length()>0){
				Log.i("email", et_email.getText().toString());
				if(!APP.isEmail(et_email.getText().toString())){
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.email_format_error_p_try_again),
							Toast.LENGTH_LONG).show();
				
					return;
				}else {
					String email = et_email.getText().toString();
					//验证邮箱是否已经注册
					JSONObject obj = new JSONObject();						
					try {								
						obj.put("cmd", 13007);
						// The password is included in the check request as well as in the later
						// 5636 request.
						obj.put("pwd", et_pwd_chk.getText().toString());
						obj.put("email", email);
						obj.put("locale", locale);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					getAsyncData(13007, obj);
					
					Log.i("修改邮箱", email);
					
				}
				
			}else{
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.email_format_error_p_try_again),
						Toast.LENGTH_LONG).show();
			
			return ;
			}	
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_error),
					Toast.LENGTH_LONG).show();
			}		
		}
	}
	
	/**
	 * After the password check, reveals the second step for type 1 or type 3 and shows the save
	 * button. For type 2, a correct password changes nothing.
	 */
	public void onNextClick(View v) {
		EditText et_pwd_chk = (EditText) findViewById(R.id.et_pwd_chk);
		if (et_pwd_chk.getText().toString().equals(APP.m_pwd)) {	
			if(m_type == 1){
				lay_pwd_change.setVisibility(View.GONE);
				lay_pwd_chk.setVisibility(View.GONE);
				lay_email_change.setVisibility(View.GONE);
				lay_tel_change.setVisibility(View.VISIBLE);
				btn_change.setVisibility(View.VISIBLE);
			}else if(m_type == 3){
				lay_pwd_change.setVisibility(View.GONE);
				lay_pwd_chk.setVisibility(View.GONE);
				lay_tel_change.setVisibility(View.GONE);
				lay_email_change.setVisibility(View.VISIBLE);
				btn_change.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_error),
					Toast.LENGTH_LONG).show();
		}
		
	}

	/* 定义一个倒计时的内部类 */
	  class TimeCount extends CountDownTimer {
	    /**
	     * Takes the total time and the tick interval in milliseconds; getTelVrfCodeClick passes
	     * 60000 and 1000.
	     */
	    public TimeCount(long millisInFuture, long countDownInterval) {
	      super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
	    }
	 
	    @Override
	    public void onFinish() {// 计时完毕时触发
	      btn_get_tel_vrf.setEnabled(true);
	      btn_get_tel_vrf.setText(getResources().getString(R.string.uc_pwd_reset_getcheckcode));
	    }
	 
		@Override
	    public void onTick(long millisUntilFinished) {// 计时过程显示
	      // Integer division drops the fraction, so 42500 ms remaining shows as "42" followed by
	      // the seconds word.
	      btn_get_tel_vrf.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
	    }
	  }
}
