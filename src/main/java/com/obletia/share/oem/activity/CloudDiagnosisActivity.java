/*
 * Runs the cloud diagnosis screen for the air conditioner currently selected in APP. It starts,
 * polls and cancels a diagnosis through getAsyncData requests and draws the results in four stage
 * rows, a progress bar and an HTML status line. Replies arrive in processData, where the request
 * code picks the branch. A Timer re-sends query 4608 every three seconds while a diagnosis runs,
 * and ReflashStatus stops it once the last stage finishes. The activity registers itself as APP's
 * message notifier in onResume, so onMsgNotify redraws the screen on pushed updates. Privilege
 * codes read from SPUtils decide which parts are shown.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.CommResConvert;
import com.obletia.icongo.android.model.util.DiagnosisInfo;
import com.obletia.icongo.android.model.util.OPRule;
import com.obletia.icongo.android.util.SPUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiagnosisActivity  extends BaseActivity implements IMsgNotify{
	
	/**
	 * Selected unit, re-read from APP.getCurrentSelectedAircon in many places (ReflashView, the
	 * timer task, onMsgNotify), so it always follows APP's current selection.
	 */
	private CloudAircon m_Aircon =null;
	private OnMenuCellBack mOnMenuCellBack;
	TextView tvMachineName=null;
	TextView tvStatus=null;
	/**
	 * Last text set on tvStatus; ReflashStatusBar compares against it so an unchanged status line
	 * is not set again.
	 */
	CharSequence statusContent_last="";
	/**
	 * Comma-separated privilege codes matched by substring: AC_WEA shows weather, AC_CUS adds the
	 * custom field, AC_DI adds the diagnosis field.
	 */
	private String priCodes; // 权限列表
	
	/**
	 * Polling timer, non-null only between StartTimer and StopTimer; that null check is what keeps
	 * StartTimer from scheduling a second poll.
	 */
	private Timer timer = null;
	private TimerTask timer_task =null;
	JSONObject m_jsonDiagnosis=null;
	
	TextView tv_waring=null;
	TextView tv_start=null;
	TextView tv_percent=null;
	ProgressBar progress=null;
	TextView tv_diagnos_status=null;
	
	LinearLayout lay_wdcj=null;
	LinearLayout lay_kzxt=null;
	LinearLayout lay_dqxt=null;
	LinearLayout lay_zlxt=null;
	TextView tv_status_wdcj=null;
	TextView tv_status_kzxt=null;
	TextView tv_status_dqxt=null;
	TextView tv_status_zlxt=null;
	ProgressBar progress_wdcj=null;
	ProgressBar progress_kzxt=null;
	ProgressBar progress_dqxt=null;
	ProgressBar progress_zlxt=null;
	
	ImageView imgv_title_weather=null;
	TextView tv_weather_tmp_Now=null;
	TextView tv_weather_tmp_Range=null;
	
	boolean bDialogShow=true;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_diagnosis);
		
		// When no stored value exists the default "AC_UP,AC_DI" applies, so by default weather is
		// hidden, the custom field is omitted and the diagnosis field is shown.
		priCodes=(String) SPUtils.get(this,"priCodes","AC_UP,AC_DI");
		if(!priCodes.contains("AC_WEA"))
		{
			((RelativeLayout)findViewById(R.id.rl_weather)).setVisibility(View.GONE);
		}
		
		// setContentView must come first, or these lookups would find no views.
		tvStatus=(TextView)findViewById(R.id.tv_status);
		tvMachineName=(TextView)findViewById(R.id.tv_machine_name);
		imgv_title_weather=(ImageView)findViewById(R.id.imgv_title_weather);
		tv_weather_tmp_Now=(TextView)findViewById(R.id.tv_weather_tmp_Now);
		tv_weather_tmp_Range=(TextView)findViewById(R.id.tv_weather_tmp_Range);
		
		// Looks up the diagnosis panel views and resets them to their idle state; later ResetUI
		// and SetStatus calls depend on these fields being filled.
		FindUI();
	}
	
	

	/**
	 * Opens the unit picker with request code 0x10001.
	 */
	public void onAirCondSelectClick(View v) {
		 Intent intent = new Intent(CloudDiagnosisActivity.this, AirconditionsSelActivity.class);
		 startActivityForResult(intent, 0x10001);
	}
	
	public void onTopBarReturnClick(View v) {
		finish();
	}
	
	public void onTopBarWeatherClick(View v) {
		Intent i = new Intent(CloudDiagnosisActivity.this,WeatherPopDialog.class);
		this.startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// The value is compared with resultCode, not requestCode; on a match m_Aircon is taken
		// from APP's selection.
		if (0x10001 == resultCode) {
			m_Aircon=APP.getCurrentSelectedAircon();			
	    	if( m_Aircon==null){
	    		return;
			}
		}
	}
	
	/**
	 * Reads APP's cached weather JSON. A non-zero result.code shows result.errmsg as a toast;
	 * otherwise the first entry of the content array fills the current temperature, the low/high
	 * range (for example tempLow 12 and tempHigh 20 show "12/20℃") and the icon from assets under
	 * weather/. An empty array changes nothing.
	 */
	private void InitWeather()//处理天气数据
	{
		if(APP.getWeather()!=null)
		{
			try {
				JSONObject jsonRet = APP.getWeather();
				JSONObject jsonObj = jsonRet.getJSONObject("result");
				int code = jsonObj.getInt("code");
				if (code != 0) {
					String msg = jsonObj.getString("errmsg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
					
					
				} else {
					JSONArray jsonWeathers = jsonRet.getJSONArray("content");
					if(jsonWeathers.length()!=0)
					{
						JSONObject j_weather0=(JSONObject)jsonWeathers.opt(0);
						
						tv_weather_tmp_Now.setText(j_weather0.getString("temp")+"℃");
						tv_weather_tmp_Range.setText(j_weather0.getString("tempLow")+"/"+j_weather0.getString("tempHigh")+"℃");
						
						// The image load has its own catch, so a missing asset leaves the
						// temperatures already set in place.
						try {
							imgv_title_weather.setImageBitmap(APP.getImageFromAssetsFile("weather/"+j_weather0.getString("imge"))) ;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		}
		
	}
	
	
	


	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Clearing the last shown message lets the same 4611 reply open its dialog again after the
		// screen returns.
		m_lastMsg="";
		
		// ReflashView refreshes m_Aircon first, so the status bar, notifier check and query below
		// use the current selection.
		ReflashView();
		
		ReflashStatusBar();
		
		InitWeather();
		
		//系统通知
		IMsgNotify notify = APP.getMsgNotify();
		// True only when this activity was already APP's notifier, which means it was registered
		// and never destroyed; in that case the immediate query is skipped.
		boolean bnotify=false;
		if (notify!=null){
			if (notify==this){
				bnotify=true;
			}else{
				bnotify=false;
			}
		}
		APP.setMsgNotify(this);
		
		// Exposes this activity to APP while it is visible; onStop and onDestroy set it back to
		// null.
		APP.diagnosisContext=this;
		
		if(m_Aircon!=null)
		{
			if(!bnotify)
			{
				//查询设备最后一次诊断信息
				getAsyncData(4608,m_Aircon.getID());
			}
		}
	}
	
	/**
	 * Schedules query 4608 every 3000 ms, first run after 3000 ms, on the Timer's own thread.
	 * Calling it while a timer exists does nothing, so the repeated calls from ReflashStatusBar
	 * and processData never stack polls.
	 */
	private void StartTimer()
	{
		if(timer == null)
		{
			timer= new Timer();
			timer_task =new TimerTask() {
				
				@Override
				public void run() {
					// Re-reads the selection on each tick, so polling follows whichever unit APP
					// holds selected.
					m_Aircon=APP.getCurrentSelectedAircon();			
			    	if( m_Aircon!=null){
			    		getAsyncData(4608,m_Aircon.getID());
					}
					
				}
			};
			timer.schedule(timer_task, 3000,3000);
		}
	}
	/**
	 * Cancels the timer and its task and nulls both so a later StartTimer can create fresh ones;
	 * any exception is only printed.
	 */
	private void StopTimer()
	{
		try 
		{
			if(timer!=null)
			{
				
				timer.cancel();
				timer = null;
			}
			
			if(timer_task!=null)
			{
				timer_task.cancel();
				timer_task=null;
			}
		
		} catch (Exception exx) {
			exx.printStackTrace();
		} 
	}
	
	/**
	 * Confirmation dialog whose buttons act on m_usertype, the code from the last 4611 reply. Type
	 * 2: Yes sends 4610. Type 3: both buttons send 4612 with cancel true (Yes) or false (No) and
	 * the unit id as a string. Type 1: the buttons send nothing.
	 */
	public Dialog CreateDialog(Context context,int viewresouceid,String title,String msg)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title);
		b.setMessage(msg);
		
		b.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(m_usertype==1)
				{
				}
				else if(m_usertype==2)
				{
					getAsyncData(4610,m_Aircon.getID());
				}
				else if(m_usertype==3)
				{
					JSONObject obj= new JSONObject();
					try {
						obj.put("cancel",true);
						obj.put("airconid",m_Aircon.getID()+"");
					} catch (JSONException e) {
						e.printStackTrace();
						return ;
					}
					getAsyncData(4612,obj);
				}
			}
		});
		// No shows a "Cancel" toast before any branch runs.
		b.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(getClass().getName() , "Cancel.");
				Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_LONG).show();
				if(m_usertype==1)
				{
				}
				else if(m_usertype==2)
				{
				}
				else if(m_usertype==3)
				{
					JSONObject obj= new JSONObject();
					try {
						obj.put("cancel",false);
						obj.put("airconid",m_Aircon.getID()+"");
					} catch (JSONException e) {
						e.printStackTrace();
						return ;
					}
					getAsyncData(4612,obj);
				}
			}
		});
		
		return b.create();
	}
	
	/**
	 * Shows a one-button dialog, except when msg is empty or contains the connect-server-timeout
	 * string; then nothing is shown.
	 */
	private void simpleDialog(String title,String msg)
	{
		if (!msg.equals("")&&(!msg.contains(getResources().getString(R.string.connect_server_overtime)))){
			AlertDialog.Builder b = new  AlertDialog.Builder(this);
			
			b.setTitle(title);
			b.setMessage(msg);
			
			b.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			b.create().show();
		}               
	}
	
	@Override
	public void processData(int cmdReq,Object obj) {
		if(5888==cmdReq)
		{
			if(obj !=null){
				InitWeather();
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_weather_failure),
						Toast.LENGTH_SHORT).show();
			}
		}
		else if(4352==cmdReq)
		{
			ReflashStatusBar();
		}
		else if (4609 == cmdReq)// 开始诊断
		{
			// Each branch expects obj to be a JSONObject carrying errmsg and code. getString
			// throws when errmsg is missing, so such a reply skips the code check and goes to the
			// catch.
			getAirconInfoStatus();
			if (obj != null) {
				try {
					JSONObject jResault = (JSONObject) obj;
					String errMsg = jResault.getString("errmsg");
								
					int code = jResault.getInt("code");
					if (code == 0)
					{
						// On success polling starts and an immediate 4608 query is sent, so
						// progress appears without waiting the first 3 s.
						StartTimer(); //定时器开始
						getAsyncData(4608, m_Aircon.getID());
					} 
					else 
					{
						String msg = jResault.getString("errmsg");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();	
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
				}
				// Redraws even when the start was rejected, so the panel matches the unit's
				// current state.
				ReflashView();
			}
		}
		else if (4608 == cmdReq)// 查询诊断详细信息
		{
			// Redraws before parsing, so the unit's cached diagnosis state is shown even when the
			// reply is then ignored.
			ReflashView();
			if (obj != null) {
				try {
					JSONObject jResault = (JSONObject) obj;
					String errMsg = jResault.getString("errmsg");
					// Replies whose errmsg contains the connection-failed text are dropped without
					// touching the timer, so polling keeps going.
					if (errMsg.contains(getString(R.string.connection_failed))) {
						return;
					}
					int code = jResault.getInt("code");
					if (code == 0) {
						
						DiagnosisInfo diagInfo = m_Aircon.getDiagInfo();
						// Sub-system 0 means no stage has run yet: polling stops, the panel resets
						// and the server message is shown. Any other value keeps polling.
						if (diagInfo.m_diagnosis_sub_sys == 0) {
							ResetUI();
							StopTimer(); //定时器停止
							tv_diagnos_status.setText("");
							bDialogShow=false;
							simpleDialog(getResources().getString(R.string.hint),errMsg);
						}
						else 
						{
							StartTimer(); //定时器开始
						}
						
					} else {
						// A non-zero code also ends polling and resets the panel, then shows
						// errmsg through simpleDialog, which filters out timeout texts.
						StopTimer(); //定时器停止
						ResetUI();
						tv_diagnos_status.setText("");
						bDialogShow=false;
						simpleDialog(getResources().getString(R.string.hint),errMsg);
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
				}
			}
		} 
		else if (4611 == cmdReq) // 判断设备是否可以诊断，当设备处于诊断状态不可以round查询
		{
			getAirconInfoStatus();
			
			try {
				if (obj == null) {
					return;
				}
				JSONObject response = (JSONObject) obj;
				// Unlike the other branches, the code sits under result. Its value is stored in
				// m_usertype so CreateDialog's buttons can act on it later.
				JSONObject o = (JSONObject) response.get("result");
				Log.i("CloudDiagnosisiActivity","请求取消云诊断返回："+o.toString());
				m_usertype = o.getInt("code");
				switch (m_usertype) {
				case 0:
					// 如果个人判断返回是0的话 直接进入取消云诊断
					getAsyncData(4610,m_Aircon.getID());
					break;
				case 1:
				{
					//自己使用
					String msg=o.getString("errmsg");
					// Cases 1 to 3 open a dialog only when errmsg differs from the last one shown,
					// so a repeated reply doesn't stack dialogs.
					if(!m_lastMsg.equals(msg)){
						m_lastMsg=msg;
						android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);

						b.setTitle(getResources().getString(R.string.info_cue));
						b.setMessage(o.getString("errmsg"));

						b.setPositiveButton(
								getResources().getString(
										R.string.determine),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Log.d(getClass().getName(), "OK.");
									}
								});
						b.show();	
					}
					break;
				}
				case 2:
				{
					String msg=o.getString("errmsg");
					if(!m_lastMsg.equals(msg)){
						m_lastMsg=msg;
						// The dialog's Yes button sends 4610 because m_usertype is 2 here.
						Dialog dg = CreateDialog(this,R.layout.customdialog,getResources().getString(R.string.hint_OK),o.getString("errmsg"));
						dg.show();
					}
					break;
				}
				case 3:
				{
					String msg=o.getString("errmsg");
					if(!m_lastMsg.equals(msg)){
						m_lastMsg=msg;
						android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);

						b.setTitle(getResources().getString(R.string.info_cue));
						b.setMessage(o.getString("errmsg"));

						b.setPositiveButton(
								getResources().getString(
										R.string.determine),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Log.d(getClass().getName(), "OK.");
									}
								});
						b.show();
					}
					break;
				}
				default:
					Log.d("CloudDiagnosActivity",o.toString());
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		else if (4610 == cmdReq) // 执行结束诊断
		{
			if (obj != null) {
				try {
					JSONObject jResault = (JSONObject) obj;
					String errMsg = jResault.getString("errmsg");
					int code = jResault.getInt("code");
					// After a successful stop, the timer and panel are reset and one more 4608
					// query fetches the final state.
					if (code == 0) {
						StopTimer();
						ResetUI();
						tv_diagnos_status.setText("");
						getAsyncData(4608, m_Aircon.getID());
					} else {
						Toast.makeText(getApplicationContext(),errMsg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
				}
			}
		} 

	}	 
	

	/**
	 * Builds one HTML label/value pair. For example, ("Mode","Cool") gives <font
	 * color="#0788C4">Mode:</font><font color="#EF6409">Cool</font> followed by four &nbsp;.
	 */
	private String FormatStatus(String strUnit,String strValue)
	{	
		String Unit ="<font color=\"#0788C4\">"+strUnit+":</font>";
		String Value="<font color=\"#EF6409\">"+strValue+"</font>"+"&nbsp;&nbsp;&nbsp;&nbsp;";
		return (Unit+Value);
	}
	
	/**
	 * Refreshes m_Aircon from APP and, if a unit is selected, shows its name cut to 15 characters
	 * for English locales or 6 otherwise, then redraws the diagnosis panel. With no selection
	 * nothing changes.
	 */
	private void ReflashView()
	{
		m_Aircon=APP.getCurrentSelectedAircon();
		
		if(m_Aircon!=null)
		{
			if (locale.contains("en"))
			{
	    		tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 15));
			}	
			else 
			{
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 6));
			}
			
			ReflashStatus();
		}
	}
	
	
	/**
	 * Builds the HTML status line from the unit's work mode, optional custom field, optional
	 * diagnosis field and indoor temperature. It also starts polling when the unit reports
	 * self-check 1 and resets the panel otherwise, so it must run after FindUI.
	 */
	private void ReflashStatusBar()
	{
		// Shown when no mode value applies.
		String strwokrmode=getResources().getString(R.string.closed);
		
		if(m_Aircon!=null)
		{
			//运行模式
			if(m_Aircon.getCadaptStatus()!=1)
			{
				if(m_Aircon.getAirconMode()!=null){
					strwokrmode=getString(CommResConvert.ConvRunningModeToRESID(m_Aircon.getAirconMode()));
				}
			}else{
				if(m_Aircon.getCloudMode()!=-1){
					strwokrmode=CommResConvert.ConvCloudModeToString(m_Aircon.getCloudMode());
				}
			}
			
		
			
			String strsleeprmode;
			//睡眠模式
			if(m_Aircon.getSleepModeEnable()==1){
				strsleeprmode=getString(R.string.enable);
			}else{
				strsleeprmode=getString(R.string.disenable);
			}
			//格式化显示字段
			String text1=FormatStatus(getString(R.string.status_workmode_tag),strwokrmode);
			String text2="";
			if(priCodes.contains("AC_CUS"))
			{
				text2=FormatStatus(getString(R.string.status_custom_tag),strsleeprmode);
			}
			
			//自我诊断
			String text3="";
			if(priCodes.contains("AC_DI"))
			{			
				if (m_Aircon.getSelfCheck()==1) 
				{
					// With AC_DI granted and self-check 1, opening the screen starts polling;
					// StartTimer's null check keeps repeat calls harmless.
					StartTimer();
					text3=FormatStatus(getString(R.string.status_diagnosismode_tag),getString(R.string.enable));
				} 
				else 
				{
					ResetUI();
					text3=FormatStatus(getString(R.string.status_diagnosismode_tag),getString(R.string.disenable));
				}
			}
			
			//室内温度
			String text4=FormatStatus(getString(R.string.status_indoorTmp_tag),m_Aircon.getIndoorTemperature()+"℃");
			
			CharSequence statusContent = Html.fromHtml(text1+text2+text3+text4);
			// Strings are compared, since Html.fromHtml returns a new object each time; an
			// unchanged line is not set again.
			if(!statusContent_last.toString().equals(statusContent.toString()))
			{
				tvStatus.setText(statusContent);
				statusContent_last=statusContent;
			}
		}
	}
	
	/**
	 * Maps the unit's diagnosis state to the panel. Stages 1–4 mark earlier rows done (2), the
	 * current row scanning (1) and later rows waiting (0). For example, sub_sys 2 with sub_pro 45
	 * shows "45%" on the bar and done/scanning/waiting/waiting. Requires m_Aircon non-null.
	 */
	private void ReflashStatus()
	{
		DiagnosisInfo diagInfo =m_Aircon.getDiagInfo();      
		
		// Diagnosis status 0 clears everything, even if stale diagInfo remains.
		if( m_Aircon.getDiagnosisStatus()==0)
		{
			ResetUI();
			tv_diagnos_status.setText("");
			return;
		}
		else if(diagInfo==null){      
			return;
		}
		if ( diagInfo.m_diagnosis_sub_sys==0 )// 诊断子系统还未执行
		{         
			ResetUI();
		}
		else if ( diagInfo.m_diagnosis_sub_sys==1) // 诊断子系统执行到--网络传输系统
		{			
			tv_waring.setText(getString(R.string.diagnosi_memo));  
			tv_start.setText(R.string.diagnosi_cancel);
			
			tv_percent.setText(diagInfo.m_diagnosis_sub_pro+"%");
			progress.setProgress(diagInfo.m_diagnosis_sub_pro);
			progress.setSecondaryProgress(diagInfo.m_diagnosis_sub_pro);
			
			tv_diagnos_status.setText(getString(R.string.diagnosi_status)+getString(R.string.diagnosi_sys_wdcj));
			
			SetStatus(1,1);//网络传输系统检测中...
			SetStatus(2,0);//控制系统待检测
			SetStatus(3,0);//电气系统待检测
			SetStatus(4,0);//制冷系统待检测
			// An error flag replaces the stage text with "code:message".
			if (diagInfo.m_is_error) {
				tv_diagnos_status.setText(diagInfo.m_diagnosis_code+ ":"+ diagInfo.m_diagnosis_msg);
			}
		}
		else if ( diagInfo.m_diagnosis_sub_sys==2)	// 诊断子系统执行到--控制系统
		{
			
			tv_waring.setText(getString(R.string.diagnosi_memo));
			tv_start.setText(R.string.diagnosi_cancel);
			tv_percent.setText(diagInfo.m_diagnosis_sub_pro+"%");
			progress.setProgress(diagInfo.m_diagnosis_sub_pro);
			progress.setSecondaryProgress(diagInfo.m_diagnosis_sub_pro);
			tv_diagnos_status.setText(getString(R.string.diagnosi_status)+getString(R.string.diagnosi_sys_kzxt));
			
			SetStatus(1, 2);//网络传输系统检测完成   
			SetStatus(2, 1);//控制系统检测中
			SetStatus(3, 0);//电气系统待检测
			SetStatus(4, 0);//制冷系统待检测
			if (diagInfo.m_is_error) {
				tv_diagnos_status.setText(diagInfo.m_diagnosis_code+ ":"+ diagInfo.m_diagnosis_msg);
			}
		}
		else if ( diagInfo.m_diagnosis_sub_sys==3)	// 诊断子系统执行到--电气系统
		{	
			
			tv_waring.setText(getString(R.string.diagnosi_memo));
			tv_start.setText(R.string.diagnosi_cancel);
			tv_percent.setText(diagInfo.m_diagnosis_sub_pro+"%");
			progress.setProgress(diagInfo.m_diagnosis_sub_pro);
			progress.setSecondaryProgress(diagInfo.m_diagnosis_sub_pro);
			tv_diagnos_status.setText(getString(R.string.diagnosi_status)+getString(R.string.diagnosi_sys_dqxt));
			
			SetStatus(1, 2);//网络传输系统检测完成   
			SetStatus(2, 2);//控制系统检测完成
			SetStatus(3, 1);//电气系统检测中
			SetStatus(4, 0);//制冷系统待检测
			if (diagInfo.m_is_error) {
				tv_diagnos_status.setText(diagInfo.m_diagnosis_code+ ":"+ diagInfo.m_diagnosis_msg);
			}
		}
		else if( diagInfo.m_diagnosis_sub_sys==4)	// 诊断子系统执行到--制冷系统
		{
			
			tv_waring.setText(getString(R.string.diagnosi_memo));
			tv_start.setText(R.string.diagnosi_cancel);
			tv_percent.setText(diagInfo.m_diagnosis_sub_pro+"%");
			progress.setProgress(diagInfo.m_diagnosis_sub_pro);
			progress.setSecondaryProgress(diagInfo.m_diagnosis_sub_pro);
			tv_diagnos_status.setText(getString(R.string.diagnosi_status)+getString(R.string.diagnosi_sys_zlxt));
			
			SetStatus(1, 2);//网络传输系统检测完成   
			SetStatus(2, 2);//控制系统检测完成
			SetStatus(3, 2);//电气系统检测完成
			// Only at 100% in stage 4 is the last row marked done, the button switched to finished
			// and polling stopped; below that the stage stays scanning.
			if(diagInfo.m_diagnosis_sub_pro==100)
			{
				SetStatus(4, 2);//制冷系统检测完成
				tv_start.setText(R.string.diagnosi_finish);
				StopTimer(); //定时器停止
			}
			else
			{
				SetStatus(4, 1);//制冷系统检测中
			}
			
			if (diagInfo.m_is_error) {
				tv_diagnos_status.setText(diagInfo.m_diagnosis_code+ ":"+ diagInfo.m_diagnosis_msg);
			}
		}
		else if( diagInfo.m_diagnosis_sub_sys==-1)
		{
			SetStatus(1, 2);//网络传输系统检测完成   
			SetStatus(2, 2);//控制系统检测完成
			SetStatus(3, 2);//电气系统检测完成
			SetStatus(4, 2);//制冷系统检测完成			
			
			StopTimer(); //定时器停止
			tv_diagnos_status.setText(diagInfo.m_ret_msg);
		
			Toast.makeText(getApplicationContext(), "-1-1-1-1", Toast.LENGTH_LONG).show();
		}
		
		// Zero sub-progress clears the status text, overriding any stage or error text set above.
		if (diagInfo==null||diagInfo.m_diagnosis_sub_pro == 0) {
			tv_diagnos_status.setText("");
		}
	}

	/**
	 * The tv_waring null check makes the lookups run once per view tree; the panel is then put in
	 * its idle state.
	 */
	private void FindUI()
	{
		if(tv_waring==null)
		{
			tv_waring=(TextView)findViewById(R.id.tv_waring);
			tv_start=(TextView)findViewById(R.id.tv_start);
			tv_percent=(TextView)findViewById(R.id.tv_percent);
			progress=(ProgressBar)findViewById(R.id.progress);
			tv_diagnos_status=(TextView)findViewById(R.id.tv_diagnos_status);
			
			lay_wdcj=(LinearLayout)findViewById(R.id.lay_wdcj);
			lay_kzxt=(LinearLayout)findViewById(R.id.lay_kzxt);
			lay_dqxt=(LinearLayout)findViewById(R.id.lay_dqxt);
			lay_zlxt=(LinearLayout)findViewById(R.id.lay_zlxt);
			
			tv_status_wdcj=(TextView)findViewById(R.id.tv_status_wdcj);
			tv_status_kzxt=(TextView)findViewById(R.id.tv_status_kzxt);
			tv_status_dqxt=(TextView)findViewById(R.id.tv_status_dqxt);
			tv_status_zlxt=(TextView)findViewById(R.id.tv_status_zlxt);
			
			progress_wdcj=(ProgressBar)findViewById(R.id.progress_wdcj);
			progress_kzxt=(ProgressBar)findViewById(R.id.progress_kzxt);
			progress_dqxt=(ProgressBar)findViewById(R.id.progress_dqxt);
			progress_zlxt=(ProgressBar)findViewById(R.id.progress_zlxt);
			
			ResetUI();
		}
	}
	
	/**
	 * Idle state: start label, 0% on a 0–100 determinate bar and all four rows waiting.
	 */
	private void ResetUI()
	{
		tv_waring=(TextView)findViewById(R.id.tv_waring);
		tv_start.setText(R.string.diagnosi_start);
		tv_percent.setText("0%");
		progress.setMax(100);
		progress.setIndeterminate(false);
		progress.setProgress(0);
		progress.setSecondaryProgress(0);
		
		SetStatus(1,0);//网络传输系统待检测   
		SetStatus(2,0);//控制系统待检测
		SetStatus(3,0);//电气系统待检测
		SetStatus(4,0);//制冷系统待检测 
	}
	
	/**
	 * Sets one row (sys 1–4) to waiting (0, grey, spinner hidden), scanning (1, spinner shown) or
	 * done (2, green, spinner hidden). Other sys or stat values change nothing. Always returns
	 * true.
	 */
	private boolean SetStatus(int sys,int stat)
	{
		switch(sys)
		{
			case 1://网络传输系统
				if(stat==0)//待检测
				{
					lay_wdcj.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_g));
					tv_status_wdcj.setText(getString(R.string.diagnosi_wait));
					tv_status_wdcj.setTextColor(getResources().getColor(R.color.diagnosi_wait_gray));
					progress_wdcj.setVisibility(View.GONE);
				}
				else if(stat==1)//检测中
				{
					lay_wdcj.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_b));
					tv_status_wdcj.setText(getString(R.string.diagnosi_scaning));
					tv_status_wdcj.setTextColor(getResources().getColor(R.color.diagnosi_scaning_gray));
					progress_wdcj.setVisibility(View.VISIBLE);
				}
				else if(stat==2)//检测完成
				{
					lay_wdcj.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_ok));
					tv_status_wdcj.setText(getString(R.string.diagnosi_finish_ok));
					tv_status_wdcj.setTextColor(getResources().getColor(R.color.diagnosi_finish_ok_green));
					progress_wdcj.setVisibility(View.GONE);
				}
				break;
			case 2://控制系统
				if(stat==0)//待检测
				{
					lay_kzxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_g));
					tv_status_kzxt.setText(getString(R.string.diagnosi_wait));
					tv_status_kzxt.setTextColor(getResources().getColor(R.color.diagnosi_wait_gray));
					progress_kzxt.setVisibility(View.GONE);
				}
				else if(stat==1)//检测中
				{
					lay_kzxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_b));
					tv_status_kzxt.setText(getString(R.string.diagnosi_scaning));
					tv_status_kzxt.setTextColor(getResources().getColor(R.color.diagnosi_scaning_gray));
					progress_kzxt.setVisibility(View.VISIBLE);
				}
				else if(stat==2)//检测完成
				{
					lay_kzxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_ok));
					tv_status_kzxt.setText(getString(R.string.diagnosi_finish_ok));
					tv_status_kzxt.setTextColor(getResources().getColor(R.color.diagnosi_finish_ok_green));
					progress_kzxt.setVisibility(View.GONE);
				}
				break;
			case 3://电气系统
				if(stat==0)//待检测
				{
					lay_dqxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_g));
					tv_status_dqxt.setText(getString(R.string.diagnosi_wait));
					tv_status_dqxt.setTextColor(getResources().getColor(R.color.diagnosi_wait_gray));
					progress_dqxt.setVisibility(View.GONE);
				}
				else if(stat==1)//检测中
				{
					lay_dqxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_b));
					tv_status_dqxt.setText(getString(R.string.diagnosi_scaning));
					tv_status_dqxt.setTextColor(getResources().getColor(R.color.diagnosi_scaning_gray));
					progress_dqxt.setVisibility(View.VISIBLE);
				}
				else if(stat==2)//检测完成
				{
					lay_dqxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_ok));
					tv_status_dqxt.setText(getString(R.string.diagnosi_finish_ok));
					tv_status_dqxt.setTextColor(getResources().getColor(R.color.diagnosi_finish_ok_green));
					progress_dqxt.setVisibility(View.GONE);
				}
				break;
			case 4://制冷系统
				if(stat==0)//待检测
				{
					lay_zlxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_g));
					tv_status_zlxt.setText(getString(R.string.diagnosi_wait));
					tv_status_zlxt.setTextColor(getResources().getColor(R.color.diagnosi_wait_gray));
					progress_zlxt.setVisibility(View.GONE);
				}
				else if(stat==1)//检测中
				{
					lay_zlxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_b));
					tv_status_zlxt.setText(getString(R.string.diagnosi_scaning));
					tv_status_zlxt.setTextColor(getResources().getColor(R.color.diagnosi_scaning_gray));
					progress_zlxt.setVisibility(View.VISIBLE);
				}
				else if(stat==2)//检测完成
				{
					lay_zlxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yzd_ok));
					tv_status_zlxt.setText(getString(R.string.diagnosi_finish_ok));
					tv_status_zlxt.setTextColor(getResources().getColor(R.color.diagnosi_finish_ok_green));
					progress_zlxt.setVisibility(View.GONE);
				}
				break;
			default:
				
				break;
		}
		
		return true;
	}
	
	
	/**
	 * Non-cancelable prompt whose text and action depend on getSelfCheck: 0 asks to start and Yes
	 * sends 4609; any other value asks to stop and Yes sends 4611, whose reply decides how the
	 * stop goes on.
	 */
	public Dialog createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (m_Aircon.getSelfCheck() == 0) {
			builder.setMessage(getResources().getString(R.string.is_execute_diagnose));
		} else {
			builder.setMessage(getResources().getString(R.string.if_stop_cloud_diagnose));
		}
		builder.setCancelable(false);
		
		builder.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				if (m_Aircon.getSelfCheck() == 0) {
					//开始诊断
					HashMap<String, String> item = new HashMap<String, String>();
					getAsyncData(4609,m_Aircon.getID());
					
				} else {
					//取消诊断
					HashMap<String, String> item = new HashMap<String, String>();
					getAsyncData(4611,m_Aircon.getID());
					
				}
			}
		}).setNegativeButton(getResources().getString(R.string.btn_no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return builder.create();
	}
	/**
	 * Last message shown by a 4611 dialog; reset in onResume.
	 */
	private String m_lastMsg="";
	/**
	 * Last 4611 result code, read by CreateDialog's buttons.
	 */
	private int m_usertype=0;
	/**
	 * Checks before showing the start/stop prompt: a unit must be selected, getStatus 3 is refused
	 * with the ac_shield message, and APP.CheckOP must allow operation type 111. A refused check
	 * shows the rule's errmsg instead.
	 */
	public void onControlClick(View v) {

		m_Aircon=APP.getCurrentSelectedAircon();
		if( m_Aircon==null)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		}
		else if (m_Aircon.getStatus()==3)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.ac_shield),
					Toast.LENGTH_LONG).show();
		}	
		else 
		{
			OPRule ruleReq=new OPRule();
			ruleReq.OpType=111;
			OPRule ruleRet=APP.CheckOP(ruleReq,m_Aircon);
			if(!ruleRet.bOperable)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.diagnose_failure));
				builder.setPositiveButton(getResources().getString(R.string.determine), null);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(ruleRet.errmsg);
				builder.show();
			}
			else
			{
				createExitDialog().show();
			}
		}
	}	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// onResume sets it again, so it is null only while the screen is not visible.
		APP.diagnosisContext=null;
		
		Log.d("CloudDiagnosisActivity","onStop");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		APP.diagnosisContext=null;
		
		// Unregistering the notifier lets the next onResume count as a fresh registration and send
		// its immediate 4608 query.
		APP.setMsgNotify(null);
		
		// Stops polling so no Timer keeps sending requests after the activity is gone.
		StopTimer();
		
		Log.d("CloudDiagnosisActivity","onDestroy");
	}

	@Override
	public void onMsgNotify(int error,Object o) {
		// Code 110028 carries a system notice: result.code 0 opens it through pubDialog unless
		// mPublishShow is set. Every other code redraws the name, panel and status bar from APP's
		// current unit.
		if (error==110028){
			try {
				JSONObject jRetObj = (JSONObject) o;
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				String msg = jResultObj.getString("msg");
				int code = jResultObj.getInt("code");
				if (code == 0 && !mPublishShow) {
					String notice=getString(R.string.name_services_sys_notice);
					pubDialog(notice,msg);
				}
			} catch (JSONException e) {
				System.out.println("Json parse error1");
				e.printStackTrace();
			}catch (Exception e) {
				System.out.println("Json parse error2");
				e.printStackTrace();
			}
		}else{
			m_Aircon=APP.getCurrentSelectedAircon();
			ReflashView();
			ReflashStatusBar();
		}
	}



	/**
	 * Receiver for onMenuClick; it must be set before the menu button is pressed with a unit
	 * selected.
	 */
	public void setmOnMenuCellBack(OnMenuCellBack mOnMenuCellBack) {
		this.mOnMenuCellBack = mOnMenuCellBack;
	}



	/**
	 * With no unit selected it shows the select-unit toast; otherwise the left menu is toggled
	 * through mOnMenuCellBack.
	 */
	public void onMenuClick(View v) {
		if(m_Aircon == null){
			Toast.makeText(getApplicationContext(), getString(R.string.select_ac),Toast.LENGTH_LONG).show();
		}else{
			mOnMenuCellBack.toggleLeftMenu();
		}
	}
	
}
