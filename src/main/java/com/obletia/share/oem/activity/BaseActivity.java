/*
 * Base for the app's screens. On creation it registers the activity in the application's activity
 * map, runs LanguageUtil's language checks, and finishes a restored screen if the app is not
 * logged in. getAsyncData checks the network, sets the wait-dialog text in prompt_str, shows the
 * wait dialog and runs ExcuteThread on a new thread. That thread calls APP.dispatchCommand and
 * posts the outcome as a Message to APP.RefreshHandler. getSyncData runs dispatchCommand on the
 * calling thread instead.
 */
package com.obletia.share.oem.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.util.LanguageUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseActivity extends Activity implements DialogInterface.OnKeyListener {
	/**
	 * Assigned at the start of onCreate; every request helper reads it, so none of them can run
	 * earlier.
	 */
	protected CairconApplication APP = null;
	public static final int WAIT_LOADING_DIALOG = 0x1;

	/**
	 * getAsyncData rewrites this text for each command; an empty value makes onCreateDialog return
	 * no dialog.
	 */
	public String prompt_str = "";
	
	private CloseReceiver closeReceiver;
	
	/**
	 * True while the notice dialog from pubDialog is open; every way of closing that dialog resets
	 * it.
	 */
	protected boolean mPublishShow = false;

	public abstract void processData(int cmdReq, Object obj);
	String locale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		APP = (CairconApplication) getApplication();
		prompt_str = APP.getApplicationContext().getString(R.string.processing_please_wait);
		super.onCreate(savedInstanceState);
		LanguageUtil.ifChangeSystemLanguage(APP);
		// Keyed by class name, so a second instance of the same class replaces the first entry.
		APP.activitymap.put(getClass().getName(), this);
		
		locale = Locale.getDefault().getLanguage();
		
		Log.d("InstanceState", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------onCreate-----");
		
		boolean isInst_Login = this instanceof LoginPageActivity;
		
		if(isInst_Login == false && savedInstanceState != null){
			Log.v("InstanceState", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------savedInstanceState is Not NULL-----");
			
			if(APP.getLogin() == false){
				finish();
			}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		LanguageUtil.checkCurrentLanguage(APP);
	}

	protected void pubDialog(String title, final String msg) {

		// An empty message shows nothing and sends nothing. Otherwise command 110029 is sent, and
		// because getAsyncData gives that code an empty prompt, no wait dialog appears.
		if (!msg.equals("")) {
			mPublishShow = true;
			getAsyncData(110029, null);

			String sys_notice_check = getResources().getString(R.string.sys_notice_check);
			String sys_notice_ok = getResources().getString(R.string.sys_notice_ok);

			AlertDialog.Builder b = new AlertDialog.Builder(BaseActivity.this);
			b.setTitle(title);
			b.setMessage(msg);

			b.setNegativeButton(sys_notice_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPublishShow = false;
				}
			});
			b.setPositiveButton(sys_notice_check, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPublishShow = false;
					Intent intent = new Intent(BaseActivity.this, SysNoticesActivityNew.class);
					startActivity(intent);
				}
			});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mPublishShow = false;
				}
			});
			b.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mPublishShow = false;
				}
			});
			b.create().show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

// 编辑框最大长度限制
	protected void setInputMaxLength(EditText et, int max)
	{
		// setFilters replaces any filters already on the field, so this leaves the length cap as
		// the only filter.
		InputFilter[] filters = new InputFilter[]
		{ new InputFilter.LengthFilter(max) };
		et.setFilters(filters);
	}

// 判断邮箱格式否
	public static boolean isEmail(String strEmail)
	{
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

// 判断手机是否合法
	public static boolean isMobileNO(String mobiles)
	{
		// Optional prefix 0, 86 or 17951, then a listed three-digit start and eight more digits.
		// "13800138000" passes as 138 plus 00138000; "12345678901" fails because 12 is not listed.
		Pattern p = Pattern.compile("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	public class CloseReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Every broadcast delivered to this receiver finishes the activity, whatever its
			// action.
			finish();
		}
	}

	@Override
	public void setContentView(int resid) {
		super.setContentView(resid);

		// 绑定标题栏返回按钮
		ImageButton imgbtn_return = (ImageButton)findViewById(R.id.imgbtn_return);
		if(imgbtn_return != null){
			imgbtn_return.setOnClickListener(returnListener);
		}else{
			ImageButton imgbtn_return1 = (ImageButton)findViewById(R.id.imgbtn_title_return);
			if(imgbtn_return1 != null){
				imgbtn_return1.setOnClickListener(returnListener);
			}
		}
	}

	private View.OnClickListener returnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 创建等待提示框
	 */
	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog = null;
		switch (i) {
		case WAIT_LOADING_DIALOG:
			// An empty prompt_str leaves the dialog null, so nothing is shown; this is how
			// getAsyncData suppresses the wait dialog for some commands.
			if (prompt_str.equalsIgnoreCase(""))
				break;
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			// Style 0 is ProgressDialog.STYLE_SPINNER.
			progressDialog.setProgressStyle(0);
			try {
				progressDialog.setMessage(prompt_str);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
			} catch (Resources.NotFoundException e) {
				break;
			}
			break;
		default:
			dialog = super.onCreateDialog(i);
		}
		return dialog;
	}

	/**
	 * 显示某一ID的提示框
	 * 
	 * @param i
	 */
	public void showDialogById(int i)
	{
		if(!BaseActivity.this.isFinishing()){
			showDialog(i);
		}
	}

	/**
	 * 清除某一ID 的提示框
	 * 
	 * @param i
	 */
	public void dismissDialogById(int i)
	{
		try
		{
			// removeDialog throws IllegalArgumentException for an id that was never shown; it is
			// swallowed, so this can be called whether or not the dialog exists.
			removeDialog(i);
		} 
		catch (IllegalArgumentException ex)
		{
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// 4 is KeyEvent.KEYCODE_BACK and 0 is ACTION_DOWN, so a back press removes the wait
		// dialog. Returning true consumes every key sent to the dialog.
		if ((keyCode == 4) && (event.getAction() == 0))
			dismissDialogById(WAIT_LOADING_DIALOG);

		return true;
	}

	public void getAirconInfoStatus()
	{
		CloudAircon aircon = APP.getCurrentSelectedAircon();
		// Nothing is sent when no aircon is selected.
		if(aircon != null)
			getAsyncData(4352, aircon.getID());
	}

	private Object getUnitAddrByCode(String addr_code)
	{
		// Builds {"cmd":90002,"parameter":{"id":addr_code}} and sends it through getSyncData, so
		// the calling thread waits for dispatchCommand to return.
		JSONObject paraobj = new JSONObject();

		try
		{
			paraobj.put("id", addr_code);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("cmd", 90002);
			jsonObject.put("parameter", paraobj);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return getSyncData(90002, jsonObject);
	}

	/**
	 * 获取国家行政编码
	 * 
	 * @return json结果
	 */
	protected Object getContries(String addr_code)
	{
		// The four lookups send the same request and differ only in the code passed in.
		return getUnitAddrByCode(addr_code);
	}

	protected Object getProvinces(String addr_code)
	{
		return getUnitAddrByCode(addr_code);
	}

	protected Object getCities(String addr_code)
	{
		return getUnitAddrByCode(addr_code);
	}

	/**
	 * 获取某一编码的地区编号、名称列表
	 * 
	 * @param addr_code
	 * @return json结果
	 */
	protected Object getAreaList(String addr_code)
	{
		return getUnitAddrByCode(addr_code);
	}

	/**
	 * 同步数据请求
	 */
	protected Object getSyncData(int cmd, Object objParam)
	{
		return APP.dispatchCommand(cmd, objParam);
	}

	/**
	 * 异步数据请求
	 */
	protected void getAsyncData(int cmd, Object objParam)
	{
		// Without a network only a toast is shown; no thread starts, so no message is posted for
		// this command.
		if (APP.isNetworkConnected(getApplicationContext()) == false)
		{
			Context ct = getApplicationContext();
			try
			{
				Toast.makeText(ct, getResources().getString(R.string.network_not_to_force), Toast.LENGTH_LONG).show();
			} 
			catch (Exception e)
			{
			}
		} 
		else
		{
			// Filtered commands skip the wait dialog. Codes 3, 110031, 5888 and 110029 empty
			// prompt_str, which suppresses it too, and 153 gets its own wait text.
			if (APP.isFilter(cmd) == false)
			{
				if (153 == cmd)
				{
					prompt_str = getResources().getString(R.string.please_wait);
				} 
				else if (3 != cmd && 110031 != cmd && 5888 != cmd && 110029 != cmd)
				{
					prompt_str = getResources().getString(R.string.processing_please_wait);
				} 
				else
				{
					prompt_str = "";
				}

				showDialogById(BaseActivity.WAIT_LOADING_DIALOG);
			}

			JSONObject jso = new JSONObject();

			try
			{
				// The requesting activity travels in the JSON as "o-from", and "o-data" is added
				// only when parameters exist.
				jso.put("o-from", this);
				if (objParam != null)
				{
					jso.put("o-data", objParam);
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}

			new Thread(new ExcuteThread(cmd, jso)).start();
		}
	}
	/**
	 * Runs one command off the UI thread and reports back through a Message whose what is 0, arg1
	 * is the command code, and arg2 is 0 on success or 1 on failure.
	 */
	class ExcuteThread implements Runnable
	{
		private JSONObject jso;

		private int cmd;

		public ExcuteThread(int cmd, Object objParam)
		{
			this.cmd = cmd;
			this.jso = (JSONObject) objParam;
		}

		@Override
		public void run()
		{
			Object o = null;
			Message message = new Message();
			message.arg1 = cmd;
			message.what = 0;
			try
			{

				if (jso.has("o-data"))
					o = APP.dispatchCommand(cmd, jso.get("o-data"));
				else
					o = APP.dispatchCommand(cmd, null);

				JSONObject rsjso = new JSONObject();
				try 
				{
					// On success, obj holds "o-hr" with the result and "o-from". org.json drops a
					// key whose value is null, so a null result leaves "o-hr" absent.
					rsjso.put("o-hr", o);
					rsjso.put("o-from", jso.get("o-from"));
					message.obj = rsjso;
					message.arg2 = 0;
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.d("ExcuteThread Exception", jso.toString());
					message.arg2 = 1;
					try 
					{
						message.obj = jso.get("o-from");
					}
					catch (JSONException e1) 
					{
						e1.printStackTrace();
						message.obj = null;
					}
				}
			} 
			catch (Exception e)
			{
				// On failure, obj is the requesting activity itself rather than a JSONObject, or
				// null if even that cannot be read.
				Log.d("ExcuteThread Exception", jso.toString());
				message.arg2 = 1;
				try 
				{
					message.obj = jso.get("o-from");
				}
				catch (JSONException e1) 
				{
					e1.printStackTrace();
					message.obj = null;
				}
			}
			// A message is posted whether dispatch succeeded or failed.
			APP.RefreshHandler.sendMessage(message);
		}
	}
}
