/*
 * Runs the control screen for the air conditioner that APP reports as currently selected. onCreate
 * binds the views and listeners, and ReflashView redraws the power icon, the mode buttons, the
 * temperature digits and the status line from m_Aircon. Each user action first asks APP.CheckOP
 * whether it is allowed, then sends an asynchronous request through getAsyncData and stamps tsLast
 * with the current second. Replies arrive in processData. Pushed updates arrive in onMsgNotify,
 * which redraws only when the pushed timestamp is newer than tsLast, so a push older than the
 * user's last command cannot overwrite it. onResume registers the activity as the push receiver
 * and onDestroy clears it.
 */
package com.obletia.share.oem.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.AirHandlingMode;
import com.obletia.icongo.android.model.util.CommResConvert;
import com.obletia.icongo.android.model.util.OPRule;
import com.obletia.icongo.android.model.util.RunningMode;
import com.obletia.icongo.android.model.util.SleepCustomParam;
import com.obletia.icongo.android.ui.MarqureeTextView;
import com.obletia.icongo.android.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IMsgNotify it receives pushes through onMsgNotify once onResume has passed it to
 * APP.setMsgNotify; request replies come through processData.
 */
public class CloudControlActivity extends BaseActivity implements IMsgNotify {
	
	/**
	 * Comma-joined feature codes read from SPUtils, defaulting to "AC_UP,AC_DI"; they are tested
	 * with String.contains for AC_WEA, AC_CUS and AC_DI, so any code that contains one of those as
	 * a substring also matches.
	 */
	private String priCodes;
	
	/**
	 * Second (epoch milliseconds / 1000) of the last command the user sent; onMsgNotify redraws
	 * only for pushes whose req_timestamp is greater than this.
	 */
	Long tsLast = 0L;
	
	public final static int G_NOTIFY_COUNT = 2;
	
	// "0": 未弹出地址框, "1": 已弹出, "2": 重置为 "0"
	public static String showAddressStatus = "0";
	
	/**
	 * Each flag is true while its hint dialog is open; it stops ReflashView from stacking a second
	 * copy and stops the back key from finishing the screen.
	 */
	boolean isFhDialoging = false;
	boolean isFdDialoging = false;
	/**
	 * Second at which the matching hint was last dismissed; the hint shows again only after the
	 * unit's tip interval has passed since then, and the starting value of 0 lets the first one
	 * show at once.
	 */
	Long fhTimeDate = 0L;
	Long fdTimeDate = 0L;

	/**
	 * Gates the follow-up steps in processData: a reply to 103 leads to re_Login and a reply to
	 * 153 leads to re_getlist only while this is true.
	 */
	boolean m_restor = false;
	/**
	 * The "menu" preferences file; it holds menu_height across recreation and the reqDate/reqCount
	 * pair used by getACRecentData.
	 */
	SharedPreferences sp = null;

	/**
	 * Celsius limits; the seek bar's 0–100 progress maps linearly onto 16..32.
	 */
	int temp_max = 32;
	int temp_min = 16;
	/**
	 * Fahrenheit limits; any temperature from 61 to 90 is handled on this scale, and since that
	 * span does not overlap 16..32, the value itself selects the scale.
	 */
	int fahrenheit_max = 90;
	int fahrenheit_min = 61;

	/**
	 * Current unit, possibly null; it is re-read from APP in onResume, in AsyncUpdateStatus and on
	 * every push, so changing the selection elsewhere takes effect here.
	 */
	private CloudAircon m_Aircon = null;
	/**
	 * Compared field by field in isStatusChange, where null counts as a change.
	 */
	private CloudAircon m_Aircon_last = null;
	/**
	 * Uptime in milliseconds, moved forward by ReflashStatus at most once every 3000 ms.
	 */
	long m_statu_tick = 0;

	MarqureeTextView tvStatus = null;
	/**
	 * Last status text placed in tvStatus; ReflashStatus calls setText only when the new text
	 * differs from this.
	 */
	CharSequence statusContent_last = "";

	int m_nMachineIndex = 0; // 机器列表坐标
	TextView tvMachineName = null; // 机器的名称
	ImageButton imgbtnOnOff = null; //机器的开关状态
	ImageButton imgbtnTiming = null;
	ImageButton imgbtnWinSpeed = null;
	ImageButton imgbtnWinType = null;	
	View tv_func_qiangli;
	View tv_func_sleep = null;
	View tv_func_eh = null;
	
	
	/**
	 * The five run-mode views in the fixed order auto, cool, dry, fan, heat; onFuncGroup1Click
	 * turns a position in this list into a RunningMode, so the order must match its switch.
	 */
	ArrayList<View> arrFunc1 = new ArrayList<View>();
	/**
	 * Holds only the strong-function view; ReflashView greys it out together with arrFunc1 when
	 * the unit is off or disconnected.
	 */
	ArrayList<View> arrFunc2 = new ArrayList<View>();
	ImageView imgv_title_weather = null;
	TextView tv_weather_tmp_Now = null;
	TextView tv_weather_tmp_Range = null;

	
	// ///////////////////控制//////////////////////////////////////////////
	RelativeLayout lay_top_bar;
	RelativeLayout aircon_status_area;
	RelativeLayout lay_temp;
	LinearLayout lay_op;
	RelativeLayout lay_timing_text;
	
	
	SeekBar skb_temp;
	LinearLayout lay_temp1;
	LinearLayout lay_temp2;
	LinearLayout lay_temperature_c_down;
	private ImageButton imgbtn_windspeed_ctrl;

	/**
	 * Temperature when a seek-bar drag began; the "no" button of createTempDialog puts m_temp back
	 * to this value.
	 */
	int m_op_temp_start = 0;
	/**
	 * Temperature on display; ReflashView overwrites it from the unit unless bWait is set, and the
	 * seek bar rewrites it while dragging.
	 */
	int m_temp = 0;
	/**
	 * Layout heights start as these defaults and are replaced once setLayoutHeightListen's
	 * listeners see the first layout pass.
	 */
	int Lay_topHeight = 100;
	int Lay_statusHeight = 50;

	int lay_tempHeight = 200;

	int lay_opHeight = 100;
	int lay_timing_textHeight = 100;

	/**
	 * True while the temperature confirmation dialog waits for an answer, so pushes that redraw
	 * the screen do not replace the temperature the user is choosing.
	 */
	boolean bWait = false;
	private Timer timer = null;
	private TimerTask timer_task = null;
	/**
	 * Counts pushes received while the seek bar is visible; user interaction resets it to 0, and
	 * onMsgNotify hides the bar when it passes 1, that is, on the second push after the last
	 * touch.
	 */
	int m_time_count = 0;
	
	/**
	 * Registers a one-shot layout listener on each of five areas so each height is read once,
	 * after the first layout pass, when it is known; only the top bar height goes to APP, and the
	 * last listener also calls setMenuHeight.
	 */
	private void setLayoutHeightListen(){
		lay_top_bar = (RelativeLayout) findViewById(R.id.top_bar);
		ViewTreeObserver vto1 = lay_top_bar.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
			@Override
			public void onGlobalLayout() {
				// Removing the listener inside its own callback keeps it from running again on
				// every later layout pass.
				lay_top_bar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Lay_topHeight = lay_top_bar.getHeight();
				APP.setTopBarHeight(Lay_topHeight);

			}
		});

		aircon_status_area = (RelativeLayout) findViewById(R.id.aircon_status_area);
		ViewTreeObserver vto2 = aircon_status_area.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				aircon_status_area.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Lay_statusHeight = aircon_status_area.getHeight();
			}
		});

		lay_temp = (RelativeLayout) findViewById(R.id.lay_temp);
		ViewTreeObserver vto3 = lay_temp.getViewTreeObserver();
		vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				lay_temp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				lay_tempHeight = lay_temp.getHeight();
			}
		});

		lay_op = (LinearLayout) findViewById(R.id.lay_op);
		ViewTreeObserver vto4 = lay_op.getViewTreeObserver();
		vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				lay_op.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				lay_opHeight = lay_op.getHeight();
			}
		});

		lay_timing_text = (RelativeLayout) findViewById(R.id.lay_timing_text);
		ViewTreeObserver vto5 = lay_timing_text.getViewTreeObserver();
		vto5.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				lay_timing_text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				lay_timing_textHeight = lay_timing_text.getHeight();
				setMenuHeight();
			}
		});
	}
	
	
	/**
	 * showAddressView opens the address screen only while this is true; onResume sets it and
	 * onPause clears it.
	 */
	private boolean isForeground = true;
	
	// 获取相对于屏幕的绝对高度
	int getLocationY(View v) {
		// getLocationOnScreen fills x into [0] and y into [1]; only y is returned.
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		return y;
	}

	/**
	 * Returns the swing label's on-screen y minus 10 pixels and stores nothing itself;
	 * onWindSpeedClick and onWindDirectClick pass the result to APP.setMenuHeight, while other
	 * callers discard it.
	 */
	private int setMenuHeight() {
		TextView tv_swing = (TextView) findViewById(R.id.tv_swing);
		int huoodHeight = getLocationY(tv_swing) - 10;
		Log.v("InstanceState", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------setMenuHeight-----" + huoodHeight);
		return huoodHeight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloundcontrol_auto);

		Log.v("CloudControlActivity", "onCreate");
		// Opened first because the restore branch below and several handlers read this file.
		sp = this.getSharedPreferences("menu", Context.MODE_PRIVATE);
		
		
		priCodes = (String) SPUtils.get(this, "priCodes", "AC_UP,AC_DI");
		// The weather row is hidden unless the feature codes include AC_WEA.
		if(!priCodes.contains("AC_WEA")) {
			((RelativeLayout)findViewById(R.id.rl_weather)).setVisibility(View.GONE);
		}
		// A non-null bundle means the activity is being recreated; the menu height (0 if never
		// saved) and the session token written by onSaveInstanceState are handed back to APP.
		if (savedInstanceState != null) {
			Log.v("InstanceState", "onCreate Bundle Not NULL");
			int height = sp.getInt("menu_height", 0);
			APP.setMenuHeight(height);
			String session = savedInstanceState.getString("session_id");
			APP.addToken(session);
		}
		if(APP==null){
			Log.d("InstanceState", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------onCreate APP is NULL-----");
		}
		
		 // 测试克隆
			SleepCustomParam scp = new SleepCustomParam();
			scp.m_abs_time = "abstime";
			scp.m_cool_temp = "16";
			scp.m_heat_temp = "23";
			scp.m_rel_time = "999";
			SleepCustomParam scp2 = null;
			try {
				scp2 = (SleepCustomParam) scp.clone();
				scp2.m_rel_time = "000";
			} catch (Exception e1) {
			}
			
			if(!scp.m_rel_time.equals(scp2.m_rel_time)){
			}
		
		// Must run before the first layout pass so the listeners are in place when the heights are
		// computed.
		setLayoutHeightListen();
		
		// May be null when no unit is selected; the toast at the end of onCreate reports that
		// case.
		m_Aircon = APP.getCurrentSelectedAircon();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Order here fixes the mode indices used by onFuncGroup1Click: 0 auto, 1 cool, 2 dry, 3
		// fan, 4 heat.
		arrFunc1.add(findViewById(R.id.tv_func_zidong));
		arrFunc1.add(findViewById(R.id.tv_func_zhileng));
		arrFunc1.add(findViewById(R.id.tv_func_chushi));
		arrFunc1.add(findViewById(R.id.tv_func_tongfeng));
		arrFunc1.add(findViewById(R.id.tv_func_zhire));
		
		tv_func_qiangli = findViewById(R.id.tv_func_qiangli);
		arrFunc2.add(findViewById(R.id.tv_func_qiangli));
		tv_func_sleep = findViewById(R.id.tv_func_sleep);
		tv_func_eh = findViewById(R.id.tv_func_eh);

		skb_temp = (SeekBar) findViewById(R.id.skb_temp);
		// Progress is a percentage of the active temperature range, so SetTemp and
		// onProgressChanged both work in 0..100.
		skb_temp.setMax(100);
		
		lay_temp1 = (LinearLayout) findViewById(R.id.lay_temperature_1);
		lay_temp2 = (LinearLayout) findViewById(R.id.lay_temperature_2);
		
		
		lay_temperature_c_down = (LinearLayout) findViewById(R.id.lay_temperature_c_down);
		
		imgbtn_windspeed_ctrl = (ImageButton) findViewById(R.id.imgbtn_windspeed_ctrl);
		
		tvStatus = (MarqureeTextView) findViewById(R.id.tv_status);
		imgv_title_weather = (ImageView) findViewById(R.id.imgv_title_weather);
		tv_weather_tmp_Now = (TextView) findViewById(R.id.tv_weather_tmp_Now);
		tv_weather_tmp_Range = (TextView) findViewById(R.id.tv_weather_tmp_Range);
		tvMachineName = (TextView) findViewById(R.id.tv_machine_name);
		imgbtnOnOff = (ImageButton) findViewById(R.id.imgbtn_machin_on_off);
		imgbtnTiming = (ImageButton) findViewById(R.id.imgbtn_timing_ctrl);
		
		imgbtnTiming.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.dingshi_pressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.dingshi_normal));
				}
				return false;

			}
		});
		
		imgbtnTiming = (ImageButton) findViewById(R.id.imgbtn_timing_ctrl);
		// IniImgBtnPress installs a new touch listener, which takes the place of the one set just
		// above on the same button.
		IniImgBtnPress(imgbtnTiming, R.drawable.dingshi_pressed,R.drawable.dingshi_normal);
		imgbtnWinSpeed = (ImageButton) findViewById(R.id.imgbtn_windspeed_ctrl);
		IniImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,R.drawable.fengsu_normal);
		imgbtnWinType = (ImageButton) findViewById(R.id.imgbtn_windtype_ctrl);
		IniImgBtnPress(imgbtnWinType, R.drawable.baifeng_pressed,R.drawable.baifeng_normal);
		// Draws the current state before the seek bar listener exists; SetTemp's setProgress calls
		// are in any case reported with fromUser false and ignored by onProgressChanged.
		ReflashView(); // 控制回显
		skb_temp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // 结束拖动
				// The bar is shown only by onTempSetting (heat or cool), so a hidden bar ignores
				// stray events.
				if (skb_temp.getVisibility() != View.GONE) {
					OPRule ruleReq = new OPRule();
					ruleReq.OpType = 102;
					// Operation type 102 is checked against this unit; on refusal the rule's
					// errmsg is shown and nothing is sent.
					OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
					if (ruleRet.bOperable == false) {
						Toast.makeText(getApplicationContext(), ruleRet.errmsg,
								Toast.LENGTH_SHORT).show();
					} else {
						// Any touch restarts the push count so the bar is not hidden while the
						// user is still using it.
						m_time_count = 0;
						String titile = getString(R.string.set_temp_conform);
						RunningMode rMode = m_Aircon.getAirconMode();
						// Cooling above the indoor reading, or heating below it, asks for
						// confirmation first; e.g. indoor 26 with target 28 while cooling opens
						// the dialog, while 24 is sent at once. In any other mode nothing is sent
						// and the bar stays open.
						if (rMode == RunningMode.REFRIGERATION) { // 制冷模式
							if (m_temp > m_Aircon.getIndoorTemperature()) {
								createTempDialog(titile).show();
							} else {
								// 发送设定温度命令到云
								Map<String, Object> mapParam = new HashMap<String, Object>();
								mapParam.put("id", m_Aircon.getID());
								mapParam.put("temp", m_temp);							 
								getAsyncData(4370, mapParam);
								// Recording the send time makes onMsgNotify ignore pushes stamped
								// before this command, so the new value is not flashed back to the
								// old one.
								tsLast = System.currentTimeMillis() / 1000L; // 最后用户操作时间
								skb_temp.setVisibility(View.GONE);
							}
						} else if (rMode == RunningMode.HEATING) { // 制热模式
							if (m_temp < m_Aircon.getIndoorTemperature()) {
								createTempDialog(titile).show();
							} else {
								// 发送设定温度命令到云
								Map<String, Object> mapParam = new HashMap<String, Object>();
								mapParam.put("id", m_Aircon.getID());
								mapParam.put("temp", m_temp);
								getAsyncData(4370, mapParam);
								tsLast = System.currentTimeMillis() / 1000L; // 最后用户操作时间
								skb_temp.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // 开始拖动 检测可否调节
				if (skb_temp.getVisibility() != View.GONE) {
					OPRule ruleReq = new OPRule();
					ruleReq.OpType = 102;
					OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
					if (ruleRet.bOperable == false) {
						Toast.makeText(getApplicationContext(), ruleRet.errmsg,
								Toast.LENGTH_SHORT).show();
					} else {
						m_op_temp_start = m_temp;
					}
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser && skb_temp.getVisibility() != View.GONE) {
					m_time_count = 0;
					OPRule ruleReq = new OPRule();
					ruleReq.OpType = 102;
					OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
					if (ruleRet.bOperable == false) {
						Toast.makeText(getApplicationContext(), ruleRet.errmsg,
								Toast.LENGTH_SHORT).show();
					} else {
						// The current value picks the scale. With integer maths, progress 50 gives
						// 61 + 29*50/100 = 75 in Fahrenheit, or 16 + 16*50/100 = 24 in Celsius.
						if (m_temp >= 61 && m_temp <= 90) {
							int th_tc = fahrenheit_max - fahrenheit_min;
							m_temp = fahrenheit_min + (th_tc * progress / 100);
						} else {
							int th_tc = temp_max - temp_min;
							m_temp = ((temp_min) + (th_tc * progress / 100)); // 取得温度值
						}
						// Only the digits change while dragging; the command goes out in
						// onStopTrackingTouch.
						setTempView(m_temp);
					}
				}
			}
		});
		timer = new Timer();
		timer_task = new TimerTask() {
			@Override
			public void run() {
			}
		};
		timer.schedule(timer_task, 1000, 1000);
		
		// Request 5888 carries no parameters; processData calls InitWeather when the reply object
		// is non-null and shows a failure toast otherwise.
		getAsyncData(5888, null);
		if (m_Aircon == null)
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Builds the temperature confirmation dialog and sets bWait at once. "Yes" sends the held
	 * m_temp and hides the bar; "no" restores the drag's starting value through SetTemp.
	 * setCancelable(false) means the back key cannot close it, so bWait is cleared only by one of
	 * the two buttons.
	 */
	public Dialog createTempDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		bWait = true;
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								// 发送设定温度命令到云
								Map<String, Object> mapParam = new HashMap<String, Object>();
								mapParam.put("id", m_Aircon.getID());
								mapParam.put("temp", m_temp);
								getAsyncData(4370, mapParam);
								tsLast = System.currentTimeMillis() / 1000L; // 最后用户操作时间
								skb_temp.setVisibility(View.GONE);
								bWait = false;
							}
						})
				.setNegativeButton(getString(R.string.btn_no),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								m_temp = m_op_temp_start;
								SetTemp(m_temp);
								dialog.cancel();
								bWait = false;
							}
						});
		return builder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, finishes the screen, and only when neither
		// hint dialog is open; it also cancels the timer.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isFhDialoging && !isFdDialoging) {
				timer.cancel();
				finish();
			}
		}
		return false;
	}
	
	@Override
	public void processData(int cmdReq, Object obj) {
		// Replies are told apart by the request code they answer, and any code not listed here is
		// ignored.
		if (5888 == cmdReq) {	//获取指定城市天气
			if (obj != null) {
			  InitWeather();
			}else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_weather_failure) , Toast.LENGTH_SHORT).show();
			}
		} else if (4352 == cmdReq) {
			Log.d("STATUS", "update");
			ReflashView();
		} else if (4630 == cmdReq) {	//设定睡眠模式
			ReflashView();	//自动更新界面
		} else if (4631 == cmdReq) {
			ReflashView(); //自动更新界面
		} else if (4353 == cmdReq
				|| 4354 == cmdReq
				|| 4355 == cmdReq
				|| 4356 == cmdReq
				|| 4357 == cmdReq
				|| 4358 == cmdReq) {
			Log.d("reflash", "update");
			if (m_Aircon != null) {
				ReflashView();	//自动更新界面
				getAsyncData(4352, m_Aircon.getID());
			}
		} else if (103 == cmdReq) {
			if (m_restor) {
				re_Login();
			}
		} else if (153 == cmdReq) {
			if (m_restor) {
				re_getlist();
			}
		} else if (50019 == cmdReq) {
			if (obj != null) {
				JSONObject jso = (JSONObject) obj;
				
			}
		} else if (100003 == cmdReq) {
			// The reply holds result.code, msg, reqDate and reqCount; getInt and getString throw
			// JSONException on a missing key, which lands in the catch below.
			Log.e("Lee", "CMD_GET_RECENT_DATA response");
			JSONObject jso = (JSONObject) obj;
			try {
				JSONObject jObj = jso.getJSONObject("result");
				int code = jObj.getInt("code");
				String msg = jObj.getString("msg");
				String reqDate = jObj.getString("reqDate");
				String reqCount = jObj.getString("reqCount");
				// Only code 0 counts: the message dialog is skipped while status is 2, the
				// returned reqDate/reqCount are saved for the next request, and the flag stops
				// onResume from asking again.
				if (code == 0) {
					if (m_Aircon.getStatus() != 2) {
						setACStatusToRecentData(msg);
					}
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("reqDate", reqDate);
					editor.putString("reqCount", reqCount);
					editor.commit();
					isGetACRecentData = true;
				}
			} catch (JSONException e1) {
				System.out.println("Json parse error");
				Log.e("Lee", "Json parse error");
				e1.printStackTrace();
			}
			return;
		}

	}

	/**
	 * Fills the weather views from the JSON APP already holds: a non-zero result.code only logs
	 * errmsg, otherwise the first "content" entry supplies the values. For temp "25", tempLow
	 * "18", tempHigh "27" the views read "25℃" and "18/27℃". An empty array leaves the views
	 * unchanged.
	 */
	private void InitWeather() {
		if (APP.getWeather() != null) {
			try {
				JSONObject jsonRet = APP.getWeather();
				JSONObject jsonObj = jsonRet.getJSONObject("result");
				
				int code = jsonObj.getInt("code");
				if (code != 0) {
					String msg = "weather:"+jsonObj.getString("errmsg");
					Log.i("CloudAcontrolActivity", msg);
				} else {
					JSONArray jsonWeathers = jsonRet.getJSONArray("content");
					if (0 != jsonWeathers.length()) {
						JSONObject j_weather0 = (JSONObject) jsonWeathers
								.opt(0);
						tv_weather_tmp_Now.setText(j_weather0
								.getString("temp") + "℃");
						tv_weather_tmp_Range.setText(j_weather0
								.getString("tempLow")
								+ "/"
								+ j_weather0.getString("tempHigh") + "℃");
						// The icon is loaded in its own try so a missing asset file does not undo
						// the text already set.
						try{
							imgv_title_weather.setImageBitmap(APP.getImageFromAssetsFile("weather/" + j_weather0.getString("imge")));
						}catch(Exception e){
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

	/**
	 * Inverse of the seek bar mapping with integer division: 24 in Celsius gives (24-16)*100/16 =
	 * 50, 75 in Fahrenheit gives 14*100/29 = 48; values at or below the minimum give 0, and values
	 * above the maximum are clamped to 100 by setProgress.
	 */
	private void SetTemp(int temp) {
		if (temp >= 61 && temp <= 90) {
			if (temp > fahrenheit_min) {
				int t = temp - fahrenheit_min;
				int percent = t * 100 / (fahrenheit_max - fahrenheit_min);
				skb_temp.setProgress(percent);
			} else {
				skb_temp.setProgress(0);
			}
		} else {
			if (temp > temp_min) {
				int t = temp - temp_min;
				int percent = t * 100 / (temp_max - temp_min);
				skb_temp.setProgress(percent);
			} else {
				skb_temp.setProgress(0);
			}
		}
		// Temperature type 0 shows the Celsius unit image and 1 the Fahrenheit one; any other
		// value leaves the current background.
		int tempType = m_Aircon.getTempType();
		if (tempType == 0) {
			lay_temperature_c_down.setBackgroundResource(R.drawable.number_c);
		}
		if (tempType == 1) {
			lay_temperature_c_down.setBackgroundResource(R.drawable.number_f);
		}
		setTempView(temp);
	}

	/**
	 * Any one of these ten fields differing between the last and current snapshot counts as a
	 * change; all ten equal means no change.
	 */
	private boolean isStatusChange() {
		if (m_Aircon_last == null) {
			return true;
		}
		if (m_Aircon_last.getStatus() != m_Aircon.getStatus()) {
			return true;
		}
		if (m_Aircon_last.getTmLock() != m_Aircon.getTmLock()) {
			return true;
		}
		if (m_Aircon_last.getAcTemp() != m_Aircon.getAcTemp()) {
			return true;
		}
		if (m_Aircon_last.getCadaptStatus() != m_Aircon.getCadaptStatus()) {
			return true;
		}
		if (m_Aircon_last.getAirconMode() != m_Aircon.getAirconMode()) {
			return true;
		}
		if (m_Aircon_last.getAirHandlingMode() != m_Aircon.getAirHandlingMode()) {
			return true;
		}
		if (m_Aircon_last.getCloudMode() != m_Aircon.getCloudMode()) {
			return true;
		}
		if (m_Aircon_last.getSleepModeEnable() != m_Aircon
				.getSleepModeEnable()) {
			return true;
		}
		if (m_Aircon_last.getSelfCheck() != m_Aircon.getSelfCheck()) {
			return true;
		}
		return false;
	}

	/**
	 * Main redraw, in this order: the timed alarm hints, the unit name, the power icon, the status
	 * line, the temperature (skipped while bWait), then the mode and function buttons. With no
	 * unit selected it does nothing.
	 */
	private void ReflashView() {
		if (m_Aircon == null) { 
			return;
		} else {	
			// The hint appears when the flag is 1, the unit's interval is non-zero and more
			// seconds than the interval have passed since the last dismissal; e.g. interval 600
			// and dismissal at second 1000 means it can reappear from second 1601.
			if (m_Aircon.getIsFh() == 1) {
				Long cur_time = System.currentTimeMillis() / 1000;
				Long m_second = cur_time - fhTimeDate;
				if (m_Aircon.getFhTipSec() != 0
						&& m_Aircon.getFhTipSec() < m_second
						&& !isFhDialoging) {

					dialogHint(m_Aircon.getFhmsg(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}, new DialogInterface.OnDismissListener() {

								// Runs on any dismissal, including the OK button: it records the
								// time, clears the open flag and reports request 50020 with the
								// unit id, getFid as tid and alarmType 0.
								@Override
								public void onDismiss(DialogInterface dialog) {

									fhTimeDate = System.currentTimeMillis() / 1000;
									isFhDialoging = false;
									JSONObject jso = new JSONObject();
									try {
										jso.put("cmd", 50020);
										jso.put("aircondid", m_Aircon.getID());
										jso.put("tid", m_Aircon.getFid());
										jso.put("alarmType", 0);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									getAsyncData(50020,
											jso);
								}
							});
					isFhDialoging = true;
				}
			} 

			if (m_Aircon.getIsFd() == 1) {

				Long cur_time = System.currentTimeMillis() / 1000;
				Long m_second = cur_time - fdTimeDate;
				if (m_Aircon.getFdTipSec() != 0
						&& m_Aircon.getFdTipSec() < m_second
						&& !isFdDialoging) {
					
					dialogHint(m_Aircon.getFdmsg(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}, new DialogInterface.OnDismissListener() {

								// Same flow as the other hint, but the report uses getDid as tid
								// and alarmType 1.
								@Override
								public void onDismiss(DialogInterface dialog) {

									fdTimeDate = System.currentTimeMillis() / 1000;
									isFdDialoging = false;
									JSONObject jso = new JSONObject();
									try {
										jso.put("cmd",
												50020);
										jso.put("aircondid", m_Aircon.getID());
										jso.put("tid", m_Aircon.getDid());
										jso.put("alarmType",
												1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									getAsyncData(50020,
											jso);
								}
							});
					isFdDialoging = true;
				}
			} 
			imgbtnOnOff = (ImageButton) findViewById(R.id.imgbtn_machin_on_off);		
			// Names are cut to 15 characters when the locale contains "en" and to 6 characters
			// otherwise.
			if (locale.contains("en")) {
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 15));
			} else {
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 6));
			}
			
			// Status 1 is on, 0 is off and 2 is disconnected; on and off show the lock image when
			// their own lock flag is 1, and any other status leaves the icon as it was.
			if(m_Aircon.getStatus() == 1){
				if(m_Aircon.getTmLock() == 1){  //当前机器定时被 锁
					imgbtnOnOff.setImageDrawable(getResources().getDrawable(R.drawable.locked));
				}else{
					imgbtnOnOff.setImageDrawable(this.getResources().getDrawable(R.drawable.machine_on_normal));
				}
			} else if(m_Aircon.getStatus() == 0){
				if(m_Aircon.getLock() == 1){ //当前机器 开关 锁
					imgbtnOnOff.setImageDrawable(getResources().getDrawable(R.drawable.locked));
				}else{
					imgbtnOnOff.setImageDrawable(this.getResources().getDrawable(R.drawable.machine_off_normal));
				}
			}else if(m_Aircon.getStatus() == 2){
				imgbtnOnOff.setImageDrawable(this.getResources().getDrawable(R.drawable.disconnected));
			}
			
			ReflashStatus();
			// The existing Chinese comment here says that while a value is being set, the
			// temperature must not be refreshed.
			if (!bWait) {// 如果处于设定状态下则不能冲刷温度
				m_temp = m_Aircon.getAcTemp();
				SetTemp(m_temp);
			}
		
			// Off or disconnected units have every function button greyed out, and no mode is
			// highlighted.
			if (m_Aircon.getStatus() == 0  || m_Aircon.getStatus() == 2) {
				for (int i = 0; i < arrFunc1.size(); i++) {
					View tv = arrFunc1.get(i);
					tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
				}
				for (int i = 0; i < arrFunc2.size(); i++) {
					View tv = arrFunc2.get(i);
					tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
				}
				tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
				tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);
			} else {
				// 查看当前的云适配状态
				int iCloudAdapt = m_Aircon.getCadaptStatus();
				// While cloud adaptation (status 1) is active no mode is highlighted; otherwise
				// the running mode's button is highlighted and a null mode leaves the buttons as
				// they were.
				if (iCloudAdapt == 1) {
					for (int i = 0; i < arrFunc1.size(); i++) {
						View tv = arrFunc1.get(i);
						tv.setBackgroundResource(R.drawable.func_btn_not_selected);
					}
				} else {
					// 按钮的处理
					RunningMode rMode = m_Aircon.getAirconMode();
					if ((rMode) != null) {
						switch (rMode) {
						case AUTOMATIC:
							updateUIFuncGroup1(findViewById(R.id.tv_func_zidong));
							TempCtrlEnable(false);
							break;
						case HEATING:
							updateUIFuncGroup1(findViewById(R.id.tv_func_zhire));
							TempCtrlEnable(true);
							break;
						case REFRIGERATION:
							updateUIFuncGroup1(findViewById(R.id.tv_func_zhileng));
							TempCtrlEnable(true);
							break;
						case DEHUMIDIFICATION:
							updateUIFuncGroup1(findViewById(R.id.tv_func_chushi));
							TempCtrlEnable(false);
							break;
						case BLOWING_IN:
							updateUIFuncGroup1(findViewById(R.id.tv_func_tongfeng));
							TempCtrlEnable(false);
							break;
						default:

							break;
						}

					}
				}
				// Runs for every powered unit, whatever the adaptation state, so the strong button
				// always reflects the current mode.
				CheckQiangli();   		
			}
		}

	}

	private void showAddressView(){
		// A state of "1" blocks the popup until the state becomes "2"; the next call turns "2"
		// back into "0" without opening anything, and only a later call at "0" can open it again.
		// Since the field is static, every instance shares this state.
		if(m_Aircon != null){
			if(!showAddressStatus.equals("0")){
				if(showAddressStatus.equals("2")){
					showAddressStatus = "0";
				}
			} else if(isForeground){
				// 机器未设置地区时弹出地址选择
				if(m_Aircon.getRegionCode() == null || m_Aircon.getRegionCode().length() == 0){
					Intent intent = new Intent(this, AddressPopDialog.class);
					intent.putExtra("aircondid", m_Aircon.getID());
					intent.putExtra("addrid", "");
					intent.putExtra("addrname", "");
					intent.putExtra("addr", "");
					startActivity(intent);
					showAddressStatus = "1";		
				}
			}
		}
	}
	/**
	 * 温度控制的是否可用
	 * 
	 * @param b
	 */
	private void TempCtrlEnable(boolean b) {
	}
	/**
	 * 强劲按钮的是否可用
	 * 
	 * @param b
	 */
	private void EnableQiangli(boolean b) {
		// An off or disconnected unit keeps the disabled background ReflashView already set.
		if(m_Aircon.getStatus() == 0  || m_Aircon.getStatus() == 2){	//不连接时直接返回
			return;
		}
		View tv = findViewById(R.id.tv_func_qiangli);
		if (b) {
			tv.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
		} else {
			tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
		}
		
	}

	/**
	 * Strong is greyed out in auto, fan and dry. In cool, heat or a null mode it is greyed out
	 * while sleep is on, selected while BRUTE_FORCE is active, and plain otherwise; each of those
	 * three cases also resets the wind speed image and its press images.
	 */
	private void CheckQiangli() {
		View tv = findViewById(R.id.tv_func_qiangli);
		AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
		RunningMode rMode = m_Aircon.getAirconMode();
		if (rMode == RunningMode.AUTOMATIC
				|| rMode == RunningMode.BLOWING_IN
				|| rMode == RunningMode.DEHUMIDIFICATION) {	 //自动，送风，除湿 无效
			tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
		} else {
			if (m_Aircon.getSleepModeEnable() == 1) {	//睡眠模式操作组特性
				tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
				IniImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,R.drawable.fengsu_normal);
				imgbtn_windspeed_ctrl.setImageDrawable(this.getResources().getDrawable(R.drawable.fengsu_normal)); // 恢复风速图标
			}
			else if (hMode == AirHandlingMode.BRUTE_FORCE) { //在强劲模式
				tv.setBackgroundResource(R.drawable.func_btn_g2_selected);
				IniImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,R.drawable.fengsu_normal);
				imgbtn_windspeed_ctrl.setImageDrawable(this.getResources().getDrawable(R.drawable.fengsu_normal)); // 恢复风速图标
			} else { //默认
				tv.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
				IniImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,R.drawable.fengsu_normal);
				imgbtn_windspeed_ctrl.setImageDrawable(this.getResources().getDrawable(R.drawable.fengsu_normal)); // 恢复风速图标
			}
		}
	}

	/**
	 * 根据不同的机器状态 显示不同的文案内容
	 */
	private void ReflashStatus() {
		// The work mode text comes from the running mode unless cloud adaptation is 1, in which
		// case it comes from the cloud mode (skipped when -1); both start as the "disabled"
		// string.
		String strwokrmode = this.getString(R.string.disenable);
		if (m_Aircon.getCadaptStatus() != 1) {
			if (m_Aircon.getAirconMode() != null) {
				strwokrmode = this.getString(CommResConvert
						.ConvRunningModeToRESID(m_Aircon.getAirconMode()));
			}
		} else {
			if(m_Aircon.getCloudMode() != -1){
				strwokrmode = CommResConvert.ConvCloudModeToString(m_Aircon.getCloudMode());
			}
		}
		String strsleeprmode;
		if (m_Aircon.getSleepModeEnable() == 1) {
			strsleeprmode = this.getString(R.string.enable);
		} else {
			strsleeprmode = this.getString(R.string.disenable);
		}
		// 工作模式
		String text1 = FormatStatus(this.getString(R.string.status_workmode_tag),strwokrmode);
		String text2 = "";
		// The custom sleep entry appears only with AC_CUS and the diagnosis entry only with AC_DI;
		// the indoor temperature always appears, always with a ℃ suffix.
		if(priCodes.contains("AC_CUS")) {
			text2 = FormatStatus(this.getString(R.string.status_custom_tag), strsleeprmode);	
		}
		
		// 自诊断
		String text3 = "";
		if(priCodes.contains("AC_DI")) {
			if(m_Aircon.getSelfCheck() == 1) {
				text3 = FormatStatus(this.getString(R.string.status_diagnosismode_tag), this.getString(R.string.enable));	
			} else {
				text3 = FormatStatus(this.getString(R.string.status_diagnosismode_tag), this.getString(R.string.disenable));
			}
		}
		String text4 = FormatStatus(this.getString(R.string.status_indoorTmp_tag), m_Aircon.getIndoorTemperature()+"℃");	

	
		// fromHtml turns the font tags from FormatStatus into coloured spans.
		CharSequence statusContent = Html.fromHtml(text1 + text2 + text3 + text4);

		if (!statusContent_last.toString().equals(statusContent.toString())) {
			tvStatus.setText(statusContent);
			statusContent_last = statusContent;
		}

		long tick = SystemClock.uptimeMillis();
		if (tick - m_statu_tick > 3000) {
			m_statu_tick = tick;
		}
		
		RunningMode rMode = m_Aircon.getAirconMode();
		// A null mode sets only the sleep button; the electric heat button is left unchanged.
		if (rMode == null) {
			tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
		} else {
			
			//eh
			if(rMode == RunningMode.HEATING) {
				// Electric heat is meaningful only in heating: "-1" greys the button, "1" shows it
				// unselected and "0" shows it selected; other strings leave it as it was.
				if (m_Aircon.getEh().equals("-1")) {
					tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);				
				}else if( m_Aircon.getEh().equals("1") ){
					tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
				}else if(m_Aircon.getEh().equals("0")){
					tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_selected);
				}
			} else {
				tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);
			}
			
			//sleep
			if (m_Aircon.getCadaptStatus() == 1) {
				tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
			} else {
	
				if ((rMode == RunningMode.REFRIGERATION) || (rMode == RunningMode.HEATING)) {
		
					AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
	
					if(hMode == AirHandlingMode.BRUTE_FORCE ){//强劲模式下操作按钮
						tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
					} else{
					
						if ((m_Aircon.getSleepModeEnable() == 1)
								&& (m_Aircon.getSleepModelSelected().equals("4"))) {				
							tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_selected);		
						} else {
							tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
						}
					}
					
				} else {
					tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
				}
			}
		}
		

	}

	/**
	 * Wraps the label and the value in two coloured font tags and adds four non-breaking spaces.
	 * FormatStatus("Mode","Cool") gives the blue "Mode:" followed by the orange "Cool" and the
	 * spacing.
	 */
	private String FormatStatus(String strUnit, String strValue) {
		String Unit = "<font color=\"#0788C4\">" + strUnit + ":</font>";
		String Value = "<font color=\"#EF6409\">" + strValue
				+ "</font>&nbsp;&nbsp;&nbsp;&nbsp;";
		return Unit + Value;
	}

	/**
	 * Replaces the button's touch listener with one that swaps its image on down and up. Returning
	 * false from onTouch lets the click still reach the button's click handler. The method itself
	 * always returns true.
	 */
	private boolean IniImgBtnPress(ImageButton imgBtn, final int draIDPressed,
			final int draIDNormal) {
		imgBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton)v).setImageDrawable(getResources().getDrawable(draIDPressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton)v).setImageDrawable(getResources().getDrawable(draIDNormal));
				}
				return false;

			}
		});
		return true;
	}

	private void AsyncUpdateStatus() {
		// Called after a new unit is chosen: it re-reads the selection, shows the new name, and
		// requests 4352 with the id and 50019 with a {cmd, aircondid} object; with nothing
		// selected it does nothing.
		m_Aircon = APP.getCurrentSelectedAircon();
		if (m_Aircon != null) {
			if (locale.contains("en")) {
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 15));
			} else {
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 6));
			}

			getAsyncData(4352, m_Aircon.getID());
			
			JSONObject jso = new JSONObject();
			try {
				jso.put("cmd", 50019);
				jso.put("aircondid", m_Aircon.getID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getAsyncData(50019, jso);
			
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (65537 == resultCode) {
			Log.e("Lee", "onActivityResult ACTIVITY_SELECT_AIRCON");
			AsyncUpdateStatus();
		}
	}
	
	/**
	 * The single button is a negative button labelled OK that runs cancel_listener. Touching
	 * outside does not close the dialog, but the dismiss listener runs however it closes, and
	 * ReflashView relies on that to clear its open flags.
	 */
	@SuppressLint("NewApi")
	protected void dialogHint(String str_message,
			DialogInterface.OnClickListener cancel_listener,
			DialogInterface.OnDismissListener dismiss_listener) {
		String str_hint = getResources().getString(R.string.hint);
		String str_ok = getResources().getString(R.string.btn_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str_message);
		builder.setTitle(str_hint);
		builder.setNegativeButton(str_ok, cancel_listener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(dismiss_listener);

		dialog.show();
	}
	

	// 事件驱动
	public void onAirCondSelectClick(View v) {
		Intent intent = new Intent(this, AirconditionsSelActivity.class); //跳转到空调选择页面 
		// Started through the parent, which passes the result on to onActivityResult here; this
		// needs a parent activity. onActivityResult reacts to resultCode 65537, the same number as
		// this request code.
		this.getParent().startActivityForResult(intent, 65537);
	}
	public void btntitleweather(View v){
		
	}
	
	public void onWindSpeedClick(View v){
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(), this.getString(R.string.select_ac), Toast.LENGTH_LONG).show();  //请选中一台机器
		} else {
			// Wind speed cannot be changed in BRUTE_FORCE mode; otherwise the swing label position
			// goes to APP before WindSpeedDialog opens.
			AirHandlingMode h_mode = m_Aircon.getAirHandlingMode();
			if(h_mode == AirHandlingMode.BRUTE_FORCE){   //强劲模式时
				Toast.makeText(getApplicationContext(), this.getString(R.string.force_not_set_speed), Toast.LENGTH_LONG).show(); //强劲模式下不能设置风速
			} else {
				int huoodHeight = setMenuHeight();
				APP.setMenuHeight(huoodHeight);
				Intent intent = new Intent(this, WindSpeedDialog.class);
				this.startActivity(intent);
			}
		}	
	}
	
	public void onWindDirectClick(View v){
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(), this.getString(R.string.select_ac), Toast.LENGTH_LONG).show();
		} else {
			// Same as wind speed but with no strong-mode check.
			int huoodHeight = setMenuHeight();
			APP.setMenuHeight(huoodHeight);
			Intent intent = new Intent(this, WindDirectDialog.class);
			this.startActivity(intent);
		}
	}
	
	public void onVedioClick(View v){
		
		Intent intent = new Intent(this, ActivityRuiweiEntry.class);
		this.startActivity(intent);
	}
	
	public void onTopBarReturnClick(View v) {
		this.finish();
	}

	public void onTopBarWeatherClick(View v) {
		Intent intent = new Intent(this, WeatherPopDialog.class);
		this.startActivity(intent);
	}

	/**
	 * 开关按钮触发事件
	 * 
	 * @param v
	 */
	public void onMachineOnOffClick(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		} else {
			// Any status other than 1 (off or disconnected) is treated as off: type 100 is checked
			// and 4355 sent, while an on unit checks type 101 and sends 4356; the reply leads
			// processData to request a refresh.
			if (m_Aircon.getStatus() != 1) {
				OPRule ruleReq = new OPRule();
				ruleReq.OpType = 100;
				OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
				if (ruleRet.bOperable == false) {
					Toast.makeText(getApplicationContext(), ruleRet.errmsg,
							Toast.LENGTH_SHORT).show();
				} else {
					getAsyncData(4355, m_Aircon.getID());
					tsLast = System.currentTimeMillis() / 1000L;
				}
			} else {
				OPRule ruleReq = new OPRule();
				ruleReq.OpType = 101;
				OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
				if (ruleRet.bOperable == false) {
					Toast.makeText(getApplicationContext(), ruleRet.errmsg,
							Toast.LENGTH_SHORT).show();
				} else {
					getAsyncData(4356, m_Aircon.getID());
					tsLast = System.currentTimeMillis() / 1000L;
				}
			}
		}
	}
	/**
	 * 定时按钮触发事件
	 * 
	 * @param v
	 */
	public void onTimingClick(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		} else {
			// The measured value is discarded here, so APP keeps its previous menu height.
			setMenuHeight();
			Intent intent = new Intent(this, TimingActivity.class);
			this.startActivity(intent);
		}
	}

	public void onReflasStatusClick(View v) {
	}

	private void updateUIFuncGroup1(View v) {
		// 按钮的处理
		for (int i = 0; i < arrFunc1.size(); i++) {
			View tv = arrFunc1.get(i);
			// Buttons are matched by identity, so v must be one of the views held in arrFunc1.
			if (tv == v) {
				tv.setBackgroundResource(R.drawable.func_btn_selected);
			} else {
				tv.setBackgroundResource(R.drawable.func_btn_not_selected);
			}
		}
	}

	public void onFuncGroup1Click(View v) {
		View tvPressed = v;
		int nIndex = 0;
		// The seek bar is hidden before any check, so it closes even when the change is refused.
		skb_temp.setVisibility(View.GONE);

		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		} else {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 110;
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
			if (ruleRet.bOperable == false) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				// The buttons are recoloured before the reply arrives; the next redraw puts them
				// right if the unit does not follow. A view not in the list leaves nIndex at 0,
				// which selects AUTOMATIC.
				for (int i = 0; i < arrFunc1.size(); i++) {
					View tv = arrFunc1.get(i);
					if (tv == tvPressed) {
						tv.setBackgroundResource(R.drawable.func_btn_selected);
						nIndex = i;
					} else {	//非选中
						tv.setBackgroundResource(R.drawable.func_btn_not_selected);
					}
				}

				Map<String, Object> mapParam = new HashMap<String, Object>();
				RunningMode r_mode;

				// Pressing dry (index 2) sends DEHUMIDIFICATION and greys out strong; only cool
				// and heat leave strong as it was.
				switch (nIndex) {
				case 0:// Automatic 自动
					r_mode = RunningMode.AUTOMATIC;
					EnableQiangli(false);
					break;
				case 1:// 制冷
					r_mode = RunningMode.REFRIGERATION;
					break;
				case 2:// dry 除湿
					r_mode = RunningMode.DEHUMIDIFICATION;
					EnableQiangli(false);
					
					break;
				case 3:// fan 送风
					r_mode = RunningMode.BLOWING_IN;
					EnableQiangli(false);
					break;
				case 4:// 制热
					r_mode = RunningMode.HEATING;
					break;
				default:
					r_mode = RunningMode.AUTOMATIC;
					EnableQiangli(false);
					break;
				}
				
				mapParam.put("id", m_Aircon.getID());
				// The RunningMode value itself, not its name, goes into the parameter map.
				mapParam.put("mode", r_mode);
				getAsyncData(4357, mapParam);		//设置云模式
				tsLast = System.currentTimeMillis() / 1000L;
			}
		}
	}

	public void onTempSetting(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		} else {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 102;
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
			if (ruleRet.bOperable == false) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				int acTemp = m_Aircon.getAcTemp();
				// A unit temperature of 10 or 50 leaves the bar hidden.
				if (acTemp == 10 || acTemp == 50)	{
					return;
				} else {
					RunningMode rMode = m_Aircon.getAirconMode();
					// The bar opens only in heating or cooling, and opening it restarts the push
					// count.
					if (rMode == RunningMode.HEATING
							|| rMode == RunningMode.REFRIGERATION) {	//制冷或制热
						skb_temp.setVisibility(View.VISIBLE);
						m_time_count = 0;
					}
				}
			}
		}
	}

	public void onFuncSleepClick(View v) {
		skb_temp.setVisibility(View.GONE);
		if (m_Aircon != null) {
			// The checks run in order: self-check, null mode (silently does nothing), operation
			// type 114, cloud adaptation, cool/heat mode, then BRUTE_FORCE; the first that fails
			// stops the action.
			if (m_Aircon.getSelfCheck() == 1) {// 正在自检
				// 诊断时不能操作
				Toast.makeText(APP,this.getResources().getString(R.string.clouddiagnosising_not_sleep),
						Toast.LENGTH_SHORT).show();
			} else {
				int nType = 1;
				RunningMode rMode = m_Aircon.getAirconMode();
				if (rMode != null) {
					OPRule ruleReq = new OPRule();
					ruleReq.OpType = 114;
					OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
					if (ruleRet.bOperable == false) {
						Toast.makeText(getApplicationContext(), ruleRet.errmsg,
								Toast.LENGTH_SHORT).show();
					} else {
						int iCloudAdapt = m_Aircon.getCadaptStatus();
						if (iCloudAdapt == 1) {
							Toast.makeText(
									getApplicationContext(),
									this.getResources()
											.getString(
													R.string.not_start_sleep_mode_b_cloud_adapt_start),
									Toast.LENGTH_LONG).show();
						} else {
							if (rMode != RunningMode.HEATING && rMode != RunningMode.REFRIGERATION) {	//只有制冷制热启用此功能
								Toast.makeText(getApplicationContext(),
										this.getResources()
												.getString(R.string.sleep_mode_in_cool_hot),
										Toast.LENGTH_LONG).show();
							} else {
					
								// 强劲
								
								AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
								if(hMode == AirHandlingMode.BRUTE_FORCE){   //强劲模式时
									Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.mightiness_mode_not_start_cloud_customization), Toast.LENGTH_SHORT).show(); //强劲模式下不能设置睡眠模式
								} else {
								
									// tempType is 1 when cooling and 2 when heating; it is sent
									// only with 4630.
									if (rMode == RunningMode.REFRIGERATION) {
										nType = 1;
									} else if (rMode == RunningMode.HEATING) {
										nType = 2;
									}
									// With custom sleep ("4") already on, 4631 is sent and the
									// button shows as unselected; otherwise 4630 is sent with
									// tempType and the button shows as selected, before any reply
									// arrives.
									if (m_Aircon.getSleepModeEnable() == 1 && m_Aircon.getSleepModelSelected().equals("4")) {	//之前已设置过睡眠模式
										// 发睡眠模式命令到云
										Map<String, Object> mapParam = new HashMap<String, Object>();
										mapParam.put("aircondid", m_Aircon.getID());
										mapParam.put("select", "4");
										getAsyncData(4631, mapParam);
										tsLast = System.currentTimeMillis() / 1000L;
										tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
									} else {
										// 发睡眠模式命令到云
										Map<String, Object> mapParam = new HashMap<String, Object>();
										mapParam.put("aircondid", m_Aircon.getID());
										mapParam.put("select", "4");	//自定义睡眠
										mapParam.put("tempType", nType);
										getAsyncData(4630,
												mapParam);
										tsLast = System.currentTimeMillis() / 1000L;
										tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_selected);
									}
																		
								}
								
							}
						}
					}
				}
			}
		}
	}

	public void onFuncEhClick(View v) {

		skb_temp.setVisibility(View.GONE);
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		} else {
			
			// "-1" marks a unit without electric heat; the button is greyed out and nothing is
			// sent.
			if (m_Aircon.getEh().equals("-1")) {	//不支持电加热
				tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);	
				Toast.makeText(getApplicationContext(),
						this.getString(R.string.ac_not_support_electricity_hot),
						Toast.LENGTH_LONG).show();
			} else {
				OPRule ruleReq = new OPRule();
				ruleReq.OpType = 115;
				OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
				if (ruleRet.bOperable == false) {
					Toast.makeText(getApplicationContext(), ruleRet.errmsg,
							Toast.LENGTH_SHORT).show();
				} else {

				
				// 制热情况下才有效
					RunningMode i_mode = m_Aircon.getAirconMode();
					
					// A null mode and a non-heating mode both get the same "heating only" toast.
					if (i_mode == null) {
						Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.start_electricity_hot_function_in_cloud_hot),
										Toast.LENGTH_LONG).show();
						return;
					} else {
						if (i_mode != RunningMode.HEATING) {	//制热下有效
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.start_electricity_hot_function_in_cloud_hot),
											Toast.LENGTH_LONG).show();
						} else {
				
							Map<String, Object> mapParam = new HashMap<String, Object>();
							mapParam.put("aircondid", m_Aircon
									.getID());
							// The request carries the opposite of the current flag: "1" sends eh 0
							// and marks the button selected, "0" sends eh 1 and marks it
							// unselected, matching how ReflashStatus draws these values.
							if (m_Aircon.getEh().equals("1")) {
								tv_func_eh
										.setBackgroundResource(R.drawable.func_btn_g2_selected);
								mapParam.put("eh", 0);
								getAsyncData(4371,
										mapParam);
								tsLast = System.currentTimeMillis() / 1000L;
							} else if (m_Aircon.getEh().equals("0")) {
								mapParam.put("eh", 1);
								getAsyncData(4371,
										mapParam);
								tv_func_eh
										.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
								tsLast = System.currentTimeMillis() / 1000L;
							}
						}
					}
				} 
			}
		}
	}

	public void onFuncGroup2Click(View v) {
		skb_temp.setVisibility(View.GONE);
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		} else {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 108;
			Map<String, Object> mapParam = new HashMap<String, Object>();
			
			AirHandlingMode h_mode = null;
			
			AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
			RunningMode rMode = m_Aircon.getAirconMode();
			// Strong toggles: BRUTE_FORCE sends BRUTE_FORCE_DIS, and any other state sends
			// BRUTE_FORCE unless sleep is on. In AUTOMATIC h_mode stays null.
			if (rMode != RunningMode.AUTOMATIC) {
				if (hMode == AirHandlingMode.BRUTE_FORCE) {	//强劲—>默认
					h_mode = AirHandlingMode.BRUTE_FORCE_DIS;
				} else {	
					// 强劲
					if(m_Aircon.getSleepModeEnable() == 1){	//睡眠模式下
						Toast.makeText(getApplicationContext(), this.getString(R.string.not_strong), Toast.LENGTH_LONG).show(); //睡眠模式下不能设置强劲模式
						return;
					}
					else{
						h_mode = AirHandlingMode.BRUTE_FORCE;
					}
				}
			}
		
			// The sleep refusal comes before this operation-type 108 check, so it shows even when
			// CheckOP would also refuse.
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
			if (ruleRet.bOperable == false) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				mapParam.put("id", m_Aircon.getID());
				mapParam.put("mode", h_mode);
				getAsyncData(4358, mapParam);
				tsLast = System.currentTimeMillis() / 1000L;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Registering here means pushes reach this screen whenever it is resumed.
		APP.setMsgNotify(this);
		Log.v("CloudControlActivity", "onResume");

		m_Aircon = APP.getCurrentSelectedAircon();
		ReflashView();
		
		// Uses the weather APP already holds; a fresh copy arrives through the 5888 reply.
		InitWeather();	//初始化天气
		// Asked once per instance; the flag is set only by a code 0 reply, so a failed or skipped
		// request is retried on the next resume.
		if(!this.isGetACRecentData){
			getACRecentData();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("CloudControlActivity", "onPause");
		// Stops showAddressView from opening the popup while another screen is on top.
		isForeground = false;	
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("CloudControlActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration so APP stops delivering pushes to this destroyed instance.
		APP.setMsgNotify(null);
		
		Log.v("CloudControlActivity", "onDestroy");
	}

	/**
	 * Draws the tens and units digits: 24 gives 2 and 4, 75 gives 7 and 5. Only 0..99 come out
	 * right, because a tens digit of 10 or more falls into getNumRes's default.
	 */
	private void setTempView(int temp) {
		int n_hight = temp/10;
		int n_low = temp%10;	
		lay_temp1.setBackgroundDrawable(getNumRes(n_hight));
		lay_temp2.setBackgroundDrawable(getNumRes(n_low));
	}
	
	private Drawable getNumRes(int n){
		Drawable drawable;
		// Digits 0–9 map to their images; any other value shows the zero image.
		switch (n) {
		case 0:
			drawable=getResources().getDrawable(R.drawable.num000);
			break;
		case 1:
			drawable=getResources().getDrawable(R.drawable.num100);
			break;
		case 2:
			drawable=getResources().getDrawable(R.drawable.num200);
			break;
		case 3:
			drawable=getResources().getDrawable(R.drawable.num300);
			break;
		case 4:
			drawable=getResources().getDrawable(R.drawable.num400);
			break;
		case 5:
			drawable=getResources().getDrawable(R.drawable.num500);
			break;
		case 6:
			drawable=getResources().getDrawable(R.drawable.num600);
			break;
		case 7:
			drawable=getResources().getDrawable(R.drawable.num700);
			break;
		case 8:
			drawable=getResources().getDrawable(R.drawable.num800);
			break;
		case 9:
			drawable=getResources().getDrawable(R.drawable.num900);
			break;
		default:
			drawable=getResources().getDrawable(R.drawable.num000);
			break;
		}
		return drawable;
	}
	
	public void OnFrant() {
	}


@Override
	public void onMsgNotify(int error, Object o) {
		if (o != null) {
			// Code 110028 carries a JSONObject notice: with result.code 0 and no publish dialog
			// already showing, result.msg is shown under the system notice title.
			if (error == 110028) {
				
				try {
					JSONObject jRetObj = (JSONObject) o;
					JSONObject jResultObj = jRetObj.getJSONObject("result");
					String msg = jResultObj.getString("msg");
					int code = jResultObj.getInt("code");
					if (code == 0 && !mPublishShow) {
						String notice = getString(R.string.name_services_sys_notice);
						pubDialog(notice, msg);
					}
				
				} catch (JSONException e) {
					System.out.println("Json parse error1");
					e.printStackTrace();
				} catch (Exception e) {
					System.out.println("Json parse error2");
					e.printStackTrace();
				}
			} else {
				// Other pushes are JSON strings. A req_timestamp of 0 becomes tsLast + 1 so it
				// always redraws; a missing stamp or parse failure keeps 100, which passes only
				// while tsLast is below 100, that is, before any command is sent.
				Long ts = 100L;
				String json = (String) o;
				try {
					JSONObject jObj = new JSONObject(json);
					JSONObject jContentObj = jObj.getJSONObject("content");
					if (jContentObj.has("req_timestamp")) {
						ts = jContentObj.getLong("req_timestamp");
						if (ts == 0) {
							ts = tsLast + 1;
						}
					}
				} catch (JSONException e) {
					System.out.println("Json parse error1");
					e.printStackTrace();
				} catch (Exception e) {
					System.out.println("Json parse error2");
					e.printStackTrace();
				}
				m_Aircon = APP.getCurrentSelectedAircon();
				// With tsLast 5000, a push stamped 4990 is skipped and one stamped 5001 redraws
				// and may open the address popup.
				if (ts > tsLast) {
					ReflashView();
					
					showAddressView();
					
				}
				// Counted on every push, whatever its timestamp, so an open bar closes on the
				// second push after the last touch.
				if (skb_temp.getVisibility() == View.VISIBLE) {
					m_time_count++;
					if (m_time_count > 1)
						skb_temp.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
			// Read back in onCreate when the activity is recreated, as is the menu height.
			outState.putString("session_id", APP.getToken());
			// The height goes into the "menu" preferences, not the Bundle; commit writes
			// synchronously before the state is saved.
			sp.edit().putInt("menu_height", APP.getMenuHeight()).commit();
			
			Log.d("InstanceState", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------onSaveInstanceState-----");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
			// The measured value is discarded.
			setMenuHeight();
			
			Log.d("InstanceState", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------onRestoreInstanceState-----");
		super.onRestoreInstanceState(outState);
	}

	
	protected void re_Init() {
		// Starts the chain: the 103 reply leads to re_Login when m_restor is set.
		getAsyncData(103, null);
	}

	protected void re_Login() {
		// Account and password come from the "accountinfo" preferences; a missing entry is read as
		// null and put into the request as such.
		SharedPreferences account = getSharedPreferences("accountinfo", Context.MODE_PRIVATE);
		String strAccount = account.getString("account", null);
		String strPassword = account.getString("password", null);
		
		JSONObject jso = new JSONObject();
		try {
			jso.put("account", strAccount);
			jso.put("password", strPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getAsyncData(153, jso);
		
		
	}

	protected void re_getlist() {
	}
	
	/**
	 * Also read by onResume to decide whether getACRecentData runs.
	 */
	boolean isGetACRecentData = false;
	private void getACRecentData(){
		if(m_Aircon != null){
			// The first request sends an empty reqDate and reqCount "0"; later ones echo the
			// values saved from the last successful reply. The unit's registration code, not its
			// id, is sent as aircondid.
			String reqDate = sp.getString("reqDate", "");
			String reqCount = sp.getString("reqCount", "0");
			Map<String,Object> mapParam = new HashMap<String,Object>();
			mapParam.put("aircondid", m_Aircon.getRegCode());
			mapParam.put("reqDate", reqDate);
			mapParam.put("reqCount", reqCount);
			getAsyncData(100003, mapParam);
			Log.e("Lee", "CMD_GET_RECENT_DATA request");
		}
	}
	
	/**
	 * Shows the reply message with cancel and confirm; only confirm sends 100004 with the
	 * registration code, and with no unit selected no dialog appears.
	 */
	private void setACStatusToRecentData(String msg){
		
		if(m_Aircon != null){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.hint);
			b.setMessage(msg);
			b.setNegativeButton(R.string.cancel, null);
			b.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String,Object> mapParam = new HashMap<String,Object>();
					mapParam.put("aircondid", m_Aircon.getRegCode());
					getAsyncData(100004, mapParam);
				}
			});
			b.create().show();
		}
	}
	
	
	/**
	 * Must be set through the setter before a unit is selected and the menu button is pressed,
	 * because onMenuClick calls it without a null check.
	 */
	private OnMenuCellBack mOnMenuCellBack;

	public void setmOnMenuCellBack(OnMenuCellBack mOnMenuCellBack) {
		this.mOnMenuCellBack = mOnMenuCellBack;
	}
	
	
	public void onMenuClick(View v) {
		// With no unit selected the menu does not open; a toast asks for one instead.
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.select_ac), Toast.LENGTH_LONG)
					.show();
		}
		else 	{
			mOnMenuCellBack.toggleLeftMenu();
		}	
	}

	
}
