/*
 * Drives the control screen for one air conditioner. It reads the currently selected unit from the
 * application object APP and redraws the power button, the temperature digits, the status line and
 * the function buttons from that unit's state. Taps become asynchronous requests sent through
 * getAsyncData with a command code. Replies arrive in processData, and pushed status changes
 * arrive in onMsgNotify, which redraws only when the push carries a request timestamp later than
 * tsLast, the epoch second recorded when a command is sent. The priCodes preference string, read
 * in onCreate, decides whether the weather panel and some status segments appear. onResume
 * registers the activity as APP's message listener and onDestroy clears it, so pushes reach this
 * screen only between those two calls.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.AirHandlingMode;
import com.obletia.icongo.android.model.util.CommResConvert;
import com.obletia.icongo.android.model.util.OPRule;
import com.obletia.icongo.android.model.util.RunningMode;
import com.obletia.icongo.android.ui.MarqureeTextView;
import com.obletia.icongo.android.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自适应界面
 */
public class CloudAdaptActivity extends BaseActivity implements IMsgNotify {

	// 用于OEM版修改
	private String priCodes;

	/**
	 * Must be set through setmOnMenuCellBack before onMenuClick runs, because onMenuClick calls
	 * toggleLeftMenu on it directly.
	 */
	private OnMenuCellBack mOnMenuCellBack;
	/**
	 * Epoch seconds of the last command sent from this screen. onMsgNotify redraws only for pushes
	 * stamped strictly later than this, and the start value of 0 lets any positive stamp through
	 * before the first command.
	 */
	Long tsLast = 0l;
	/**
	 * The unit on display, re-read from APP in onCreate, onResume, onActivityResult and
	 * onMsgNotify. Null means no unit is selected, and the handlers that act on the unit check for
	 * that before doing anything.
	 */
	private CloudAircon m_Aircon = null;
	int m_nMachineIndex = 0;

	TextView tvMachineName = null;
	// 状态拼接的字符串
	MarqureeTextView tvStatus = null;
	/**
	 * Holds the last text put into the marquee. ReflashTopBarStatus calls setText only when the
	 * new text's string form differs from this.
	 */
	CharSequence statusContent_last = "";

	ImageButton imgbtnOnOff = null;
	ImageButton imgbtnTiming = null;

	ImageButton imgbtnWinSpeed = null;
	ImageButton imgbtnWinType = null;

	ImageButton imgbtnTmpMinus = null;
	ImageButton imgbtnTmpAdd = null;
	// 温度数字
	LinearLayout lay_temp1, lay_temp2;
	/**
	 * The background drawable of these two views encodes their state: disabled, selected or not
	 * selected.
	 */
	View tv_func_sleep = null;
	View tv_func_eh = null;

	/**
	 * Cloud-adapt mode views in the order cooling, heating, dehumidification. onFuncGroup1Click
	 * turns the tapped view's index in this list into the workMode value, so changing the order
	 * changes the value sent.
	 */
	ArrayList<View> arrFunc1 = new ArrayList<View>();
	/**
	 * Holds only the qiangli view; onFuncGroup2Click highlights the tapped entry and un-highlights
	 * the rest.
	 */
	ArrayList<View> arrFunc2 = new ArrayList<View>();
	SharedPreferences sp = null;

	ImageView imgv_title_weather = null;
	TextView tv_weather_tmp_Now = null;
	TextView tv_weather_tmp_Range = null;

	int cadapt_workmode = 0;

	@Override
	public void processData(int cmdReq, Object obj) {
		// A non-null reply only triggers InitWeather, which reads the cached APP.getWeather() and
		// not obj. A null reply shows a failure toast.
		if (5888 == cmdReq) {
			if (obj != null) {
				InitWeather();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.get_weather_failure),
						Toast.LENGTH_SHORT).show();
			}
		} else if (4352 == cmdReq
				|| 4355 == cmdReq
				|| 4356 == cmdReq) {
			// The power-on (4355), power-off (4356) and 4352 replies only log. The view changes
			// later, when onMsgNotify or onResume calls ReflashView.
			Log.d("reflash","update");
		} else if (50019 == cmdReq) {
			if (obj != null) {
				// Reply to the hint query sent in onActivityResult; dialogHint decides whether a
				// dialog appears.
				JSONObject json_response = (JSONObject) obj;
				dialogHint(json_response);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("CloudAdaptActivity", "onCreate");
		setContentView(R.layout.cloud_adapt_auto);
		// When no value is stored, the default "AC_UP,AC_DI" is used. It lacks AC_WEA, so the
		// weather panel is hidden, and it lacks AC_CUS, so ReflashTopBarStatus leaves out the
		// custom segment.
		priCodes = (String) SPUtils.get(CloudAdaptActivity.this, "priCodes",
				"AC_UP,AC_DI");
		// contains is a substring test, so any code list whose text includes AC_WEA shows the
		// weather panel.
		if(!priCodes.contains("AC_WEA")){
			((RelativeLayout)findViewById(R.id.rl_weather)).setVisibility(View.GONE);
		}

		m_Aircon = APP.getCurrentSelectedAircon();
		lay_temp1 = (LinearLayout) findViewById(R.id.lay_temperature_1);
		lay_temp2 = (LinearLayout) findViewById(R.id.lay_temperature_2);
		tvStatus = (MarqureeTextView) findViewById(R.id.tv_status);
		// The order of these adds fixes the index-to-workMode mapping in onFuncGroup1Click.
		arrFunc1.add(findViewById(R.id.ca_refrigeration));
		arrFunc1.add(findViewById(R.id.ca_heating));
		arrFunc1.add(findViewById(R.id.ca_dehumidification));
		arrFunc2.add(findViewById(R.id.ca_qiangli));
		tv_func_sleep = findViewById(R.id.tv_func_sleep);
		tv_func_eh = findViewById(R.id.tv_func_eh);

		// Same view id as imgbtnWinSpeed below; CheckQiangli resets its image through this field.
		imgbtn_windspeed_ctrl = (ImageButton) findViewById(R.id.imgbtn_windspeed_ctrl);

		imgv_title_weather = (ImageView) findViewById(R.id.imgv_title_weather);
		tv_weather_tmp_Now = (TextView) findViewById(R.id.tv_weather_tmp_Now);
		tv_weather_tmp_Range = (TextView) findViewById(R.id.tv_weather_tmp_Range);

		tvMachineName = (TextView) findViewById(R.id.tv_machine_name);
		imgbtnOnOff = (ImageButton) findViewById(R.id.imgbtn_machin_on_off);
		// Swaps to the pressed image on ACTION_DOWN and back to the normal image on ACTION_UP,
		// chosen by status: 1 is on, 0 is off, 2 is disconnected. Returning false lets the view's
		// click handling, onMachineOnOffClick, still run.
		imgbtnOnOff.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (m_Aircon == null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.select_aircond),
								Toast.LENGTH_LONG).show();
					} else if (m_Aircon.getStatus() == 1) {
						// 开着
						((ImageButton) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.machine_on_pressed));
					} else if (m_Aircon.getStatus() == 0) {
						// 关着
						((ImageButton) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.machine_off_pressed));
					} else if (m_Aircon.getStatus() == 2) {
						// 断线
						((ImageButton) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.disconnected));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_Aircon == null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.select_aircond),
								Toast.LENGTH_LONG).show();
					} else if (m_Aircon.getStatus() == 1) {
						// 开着
						((ImageButton) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.machine_on_normal));
					} else if (m_Aircon.getStatus() == 0) {
						// 关着
						((ImageButton) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.machine_off_normal));
					} else if (m_Aircon.getStatus() == 2) {
						// 断线
						((ImageButton) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.disconnected));
					}

				}
				return false;
			}
		});

		imgbtnTiming = (ImageButton) findViewById(R.id.imgbtn_timing_ctrl);
		imgbtnTiming.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(R.drawable.dingshi_pressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(R.drawable.dingshi_normal));
				}
				return false;
			}
		});

		IntiImgBtnPress(imgbtnTiming, R.drawable.dingshi_pressed,
				R.drawable.dingshi_normal);
		imgbtnWinSpeed = (ImageButton) findViewById(R.id.imgbtn_windspeed_ctrl);
		IntiImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,
				R.drawable.fengsu_normal);

		imgbtnWinType = (ImageButton) findViewById(R.id.imgbtn_windtype_ctrl);
		IntiImgBtnPress(imgbtnWinType, R.drawable.baifeng_pressed,
				R.drawable.baifeng_normal);

		// ReflashView draws nothing while m_Aircon is null. InitWeather fills the weather panel
		// from APP's cached data, if there is any.
		ReflashView();
		InitWeather();
	}

	/**
	 * Expects {"result":{"code":..}, "content":[{...}]}. A nonzero code toasts result.errmsg. An
	 * empty content array leaves the weather views as they were. Only the first entry is used; for
	 * example, temp "26", tempLow "20" and tempHigh "30" show "26℃" and "20/30℃", and the icon is
	 * loaded from the assets path "weather/" plus the imge value.
	 */
	private void InitWeather() {
		// WEATEHER
		if (APP.getWeather() != null) {
			try {
				JSONObject jsonRet = APP.getWeather();// 从服务端发过来的
				JSONObject jsonObj = jsonRet.getJSONObject("result");
				int code = jsonObj.getInt("code");// 标识状态码
				String msg;
				if (code != 0) {
					msg = jsonObj.getString("errmsg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 解析天气
					JSONArray jsonWeathers = jsonRet.getJSONArray("content");

					if (jsonWeathers.length() != 0) {
						JSONObject j_weather0 = (JSONObject) jsonWeathers
								.opt(0);

						tv_weather_tmp_Now.setText(j_weather0
								.getString("temp") + "℃");
						tv_weather_tmp_Range.setText(j_weather0.getString(
								"tempLow")
								+ "/"
								+ j_weather0.getString("tempHigh") + "℃");
						// 天气图标
						imgv_title_weather.setImageBitmap(APP
								.getImageFromAssetsFile("weather/"
										+ j_weather0.getString("imge")));
					}
				}
			} catch (JSONException e) {
				// A parse failure only prints, so views set before the failing field keep their
				// new values.
				System.out.println("Json parse error");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用数字图片显示温度
	 * 
	 * @param temp
	 */
	private void setTempView(int temp) {
		// Splits the value into a tens digit and a units digit by integer division. For 26 this
		// gives 2 and 6, so num200 and num600 are shown. For 105 the tens digit is 10, which
		// getNumRes draws as num000. For -5, Java truncation gives 0 and -5, and both draw as
		// num000.
		int n_hight = 0;
		int n_low = 0;

		n_hight = temp / 10;
		n_low = temp % 10;

		lay_temp1.setBackgroundDrawable(getNumRes(n_hight));
		lay_temp2.setBackgroundDrawable(getNumRes(n_low));
	}

	/**
	 * Maps the digits 0 through 9 to their num drawables; every other value falls to num000.
	 */
	private Drawable getNumRes(int n) {
		Drawable drawable;
		switch (n) {
		case 0:
			drawable = getResources().getDrawable(R.drawable.num000);
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.num100);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.num200);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.num300);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.num400);
			break;
		case 5:
			drawable = getResources().getDrawable(R.drawable.num500);
			break;
		case 6:
			drawable = getResources().getDrawable(R.drawable.num600);
			break;
		case 7:
			drawable = getResources().getDrawable(R.drawable.num700);
			break;
		case 8:
			drawable = getResources().getDrawable(R.drawable.num800);
			break;
		case 9:
			drawable = getResources().getDrawable(R.drawable.num900);
			break;
		default:
			drawable = getResources().getDrawable(R.drawable.num000);
			break;
		}
		return drawable;
	}

	private ImageButton imgbtn_windspeed_ctrl;

	/**
	 * setOnTouchListener keeps one listener per view, so repeated calls, such as the ones
	 * CheckQiangli makes on every refresh, replace the listener rather than add more. The listener
	 * returns false so layout click handlers still fire, and the method itself always returns
	 * true.
	 */
	private boolean IntiImgBtnPress(ImageButton imgBtn, final int draIDPressed,
			final int draIDNormal) {
		imgBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(draIDPressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(draIDNormal));
				}
				return false;
			}
		});

		return true;
	}

	/**
	 * Builds the HTML status line from up to four segments and sets the eh and sleep button looks.
	 * It needs a non-null m_Aircon; its only caller, ReflashView, checks for that first.
	 */
	private void ReflashTopBarStatus() {
		// 工作模式
		String strwokrmode = getString(R.string.disenable);
		// With cloud-adapt status other than 1, the mode text comes from the running mode, or
		// stays "disabled" if that mode is null. With status 1, it comes from the cloud mode
		// number, and -1 keeps "disabled".
		if (m_Aircon.getCadaptStatus() != 1) {
			if (m_Aircon.getAirconMode() != null)
				strwokrmode = getString(CommResConvert
						.ConvRunningModeToRESID(m_Aircon.getAirconMode()));
		} else {
			if (m_Aircon.getCloudMode() != -1) {
				int mode = m_Aircon.getCloudMode();
				strwokrmode = CommResConvert.ConvCloudModeToString(mode);
			}
		}
		String strsleeprmode;
		if (m_Aircon.getSleepModeEnable() == 1) {
			strsleeprmode = getString(R.string.enable);
		} else {
			strsleeprmode = getString(R.string.disenable);
		}

		String text1 = FormatStatus(
				getString(R.string.status_workmode_tag), strwokrmode);

		String text2 = "";
		// The custom segment shows the sleep-enable flag and appears only when priCodes includes
		// AC_CUS.
		if(priCodes.contains("AC_CUS")){
			text2 = FormatStatus(getString(R.string.status_custom_tag),
					strsleeprmode);
		}

		String text3 = "";
		// The diagnosis segment appears only when priCodes includes AC_DI, and it shows on when
		// getSelfCheck() is 1, off otherwise.
		if(priCodes.contains("AC_DI")){
			if (m_Aircon.getSelfCheck() == 1) {
				text3 = FormatStatus(getString(R.string.status_diagnosismode_tag),
						getString(R.string.status_diagnosis_on));
			} else
				text3 = FormatStatus(getString(R.string.status_diagnosismode_tag),
						getString(R.string.status_diagnosis_off));
		}

		String text4 = FormatStatus(getString(R.string.status_indoorTmp_tag),
				m_Aircon.getIndoorTemperature()+ "℃");
		
		// Html.fromHtml turns the font tags from FormatStatus into colored spans.
		CharSequence statusContent = Html.fromHtml(text1+text2+text3+text4);
		// Compares string forms, because a freshly parsed span sequence is a new object on every
		// call.
		if(!statusContent_last.toString().equals(statusContent.toString())){
			tvStatus.setText(statusContent);
			statusContent_last = statusContent;
		}

		// Eh values: "-1" shows disabled, "1" shows not selected, "0" shows selected; any other
		// value leaves the background unchanged.
		if (m_Aircon.getEh().equals("-1")) {
			tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);
		} else if (m_Aircon.getEh().equals("1")) {
			tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
		} else if (m_Aircon.getEh().equals("0")) {
			tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_selected);
		}

		// 模式不为制热时电辅热按钮显示为禁用状态
		RunningMode rMode = m_Aircon.getAirconMode();
		// Only in heating mode does the eh value choose the drawable. Any other mode, or a null
		// mode, forces the disabled look, whatever the block above set.
		if (rMode != null && rMode == RunningMode.HEATING) {
			if (m_Aircon.getEh().equals("-1")) {
				tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);
			} else if (m_Aircon.getEh().equals("1")) {
				tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
			} else if (m_Aircon.getEh().equals("0")) {
				tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_selected);
			}
		} else {
			tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);
		}

		//判断睡眠按钮的状态选中不选中
		if (rMode == null) {
			// A null running mode shows sleep as not selected, not disabled.
			tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
		} else if (rMode == RunningMode.HEATING || rMode == RunningMode.REFRIGERATION) {
			// In heating or cooling, brute-force handling disables sleep. Otherwise, cloud-adapt
			// on with cloud mode 0, 1 or 2 disables it, and sleep enabled with selection "4" marks
			// it selected.
			AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
			if (hMode != AirHandlingMode.BRUTE_FORCE) {// 非强力模式
				int iCloudAdapt = m_Aircon.getCadaptStatus();
				int cloudmode = m_Aircon.getCloudMode();
				if (iCloudAdapt == 1
						&& (cloudmode == 0 || cloudmode == 1 || cloudmode == 2)) {
					tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
				}else if(m_Aircon.getSleepModeEnable() == 1 && (m_Aircon.getSleepModelSelected().equals("4"))){
					tv_func_sleep
					.setBackgroundResource(R.drawable.func_btn_g2_selected);
				} 
				else {
					tv_func_sleep
							.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
				}
			}else {
				tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
			}
		}else {
			tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_disable);
		}
	}

	/**
	 * Wraps the label and value in two colored font tags and adds four non-breaking spaces to
	 * separate segments. For example, ("Mode", "Cool") gives a blue "Mode:" followed by an orange
	 * "Cool".
	 */
	private String FormatStatus(String strUnit, String strValue){
		String Unit = "<font color=\"#0788C4\">"+strUnit+":</font>";
		String Value = "<font color=\"#EF6409\">"+strValue+"</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;";
		return Unit + Value;	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (65537 == resultCode) {
			m_Aircon = APP.getCurrentSelectedAircon();
			if (m_Aircon != null) {
				// locale comes from the base activity. Names are shortened with APP.getSubString
				// to 15 for English locales and to 6 otherwise.
				if (this.locale.contains("en")) {
					tvMachineName
							.setText(APP.getSubString(m_Aircon.getAirconName(),
									15));
				} else {
					tvMachineName
							.setText(APP.getSubString(m_Aircon.getAirconName(),
									6));
				}
				getAsyncData(4352,
						m_Aircon.getID());
				// 查询是否有提示消息

				JSONObject jso = new JSONObject();
				// A failed put is only printed, and the request is still sent with whatever fields
				// were set.
				try {
					jso.put("cmd", 50019);
					jso.put("aircondid", m_Aircon.getID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getAsyncData(50019, jso);
			}
		}
	}

	/**
	 * Shows an OK dialog whose message is result.errmsg, but only when result.code is 0. A nonzero
	 * code returns with no dialog. A parse failure still shows the dialog, with an empty message.
	 */
	protected void dialogHint(JSONObject jRetObj) {
		String str_message = "";
		Log.e("Lee",jRetObj.toString());
		try {
			JSONObject jResultObj = jRetObj.getJSONObject("result");
			int code = jResultObj.getInt("code");
			if (code != 0) {
				return;
			}
			str_message = jResultObj.getString("errmsg");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String str_hint = getResources().getString(
				R.string.hint);
		String str_ok = getResources().getString(
				R.string.btn_ok);
		AlertDialog.Builder builder = new AlertDialog.Builder(CloudAdaptActivity.this);
		builder.setMessage(str_message);
		builder.setTitle(str_hint);
		builder.setNegativeButton(str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog create = builder.create();
		create.show();
	}

	public void onAirCondSelectClick(View v) {
		Intent intent = new Intent(this, AirconditionsSelActivity.class);
		// Request code 65537 is the value onActivityResult checks as the result code.
		startActivityForResult(intent, 65537);
	}

	public void onTopBarReturnClick(View v) {
		finish();

	}

	// 天气的
	public void onTopBarWeatherClick(View v) {

		Intent intent = new Intent(this, WeatherPopDialog.class);
		startActivity(intent);

	}

	/**
	 * Any status other than 1, whether off (0) or disconnected (2), is treated as a power-on
	 * request: op type 100 and command 4355. Status 1 uses op type 101 and command 4356.
	 * APP.CheckOP decides, and a refusal shows its errmsg.
	 */
	public void onMachineOnOffClick(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.select_aircond), Toast.LENGTH_LONG)
					.show();
		} else if (m_Aircon.getStatus() != 1) {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 100;
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);

			if (false == ruleRet.bOperable) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				// Stamping tsLast before sending makes onMsgNotify skip pushes stamped at or
				// before this second. With tsLast 1000, a push stamped 1000 is ignored and one
				// stamped 1001 redraws.
				tsLast = System.currentTimeMillis() / 1000;
				// 开机
				getAsyncData(4355, m_Aircon.getID());
			}
		} else {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 101;
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);

			if (false == ruleRet.bOperable) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				tsLast = System.currentTimeMillis() / 1000;
				// 关机
				getAsyncData(4356, m_Aircon.getID());
			}
		}
	}

	public void onTimingClick(View v) {
		if (m_Aircon != null) {
			Intent intent = new Intent(this, TimingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Does nothing without a unit. Brute-force handling blocks wind-speed changes; otherwise the
	 * menu height is measured from tv_swing and stored in APP before the dialog opens.
	 */
	public void onWindSpeedClick(View v) {
		if (m_Aircon != null) {
			AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
			if (hMode == AirHandlingMode.BRUTE_FORCE) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.force_not_set_speed),
						Toast.LENGTH_LONG).show();
			} else {
				int height = setMenuHeight();
				APP.setMenuHeight(height);
				Intent intent = new Intent(this, WindSpeedDialog.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Same height step as onWindSpeedClick, but with no brute-force check.
	 */
	public void onWindDirectClick(View v) {
		if (m_Aircon != null) {
			int height = setMenuHeight();
			APP.setMenuHeight(height);
			Intent intent = new Intent(this, WindDirectDialog.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("CloudAdaptActivity", "onPause");
	}

	@Override
	protected void onStop() {

		super.onStop();
		Log.v("CloudAdaptActivity", "onStop");
	}

	/**
	 * Registers for pushes before reloading the unit and redrawing, so a selection changed on
	 * another screen appears on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		APP.setMsgNotify(this);

		m_Aircon = APP.getCurrentSelectedAircon();

		ReflashView();
		Log.v("CloudAdaptActivity", "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears APP's listener so pushes stop reaching this activity once it is destroyed.
		APP.setMsgNotify(null);
		Log.v("CloudAdaptActivity", "onDestroy");
	}

	/**
	 * Redraws everything from m_Aircon and does nothing when it is null. The on/off button is
	 * looked up again by id on each call.
	 */
	private void ReflashView() {
		imgbtnOnOff = (ImageButton) findViewById(R.id.imgbtn_machin_on_off);

		if (m_Aircon != null) {
			if (this.locale.contains("en")) {
				tvMachineName
						.setText(APP.getSubString(m_Aircon.getAirconName(), 15));
			} else {
				tvMachineName
						.setText(APP.getSubString(m_Aircon.getAirconName(), 6));
			}
			// Status 1 shows locked when getTmLock() is 1. Status 0 shows locked when getLock() is
			// 1. Status 2 shows disconnected. Any other status leaves the image unchanged.
			if (m_Aircon.getStatus() == 1) {
				// 开着
				if (m_Aircon.getTmLock() == 1) {
					imgbtnOnOff.setImageDrawable(getResources().getDrawable(
							R.drawable.locked));
				} else {
					imgbtnOnOff.setImageDrawable(getResources().getDrawable(
							R.drawable.machine_on_normal));
				}
			} else if (m_Aircon.getStatus() == 0) {
				// 关着
				if (m_Aircon.getLock() == 1) {
					imgbtnOnOff.setImageDrawable(getResources().getDrawable(
							R.drawable.locked));
				} else {
					imgbtnOnOff.setImageDrawable(getResources().getDrawable(
							R.drawable.machine_off_normal));
				}
			} else if (m_Aircon.getStatus() == 2) {
				// 断开
				imgbtnOnOff.setImageDrawable(getResources().getDrawable(
						R.drawable.disconnected));
			}

			ReflashTopBarStatus();
			// 设置温度
			setTempView(m_Aircon.getAcTemp());
            
			// 角标 摄氏或华氏
			int tempType = m_Aircon.getTempType();
			// Temperature type 0 shows the Celsius badge and 1 the Fahrenheit badge; other values
			// keep the current badge.
			if(tempType == 0){
				findViewById(R.id.lay_temperature_3b).setBackgroundResource(R.drawable.number_c);
			}
			if(tempType == 1){
				findViewById(R.id.lay_temperature_3b).setBackgroundResource(R.drawable.number_f);
			}
			// The function buttons are live for any status except 0 (off) and 2 (disconnected).
			if (m_Aircon.getStatus() != 0 && m_Aircon.getStatus() != 2) {
				int iCloudAdapt = m_Aircon.getCadaptStatus();

				if (iCloudAdapt == 1) {

					View tvPressed = null;
					int cloudmode = m_Aircon.getCloudMode();
					// Cloud mode 0 highlights dehumidification, 1 cooling and 2 heating. Any other
					// mode leaves tvPressed null, so the mode views keep their old backgrounds.
					switch (cloudmode) {
					case 0:
						tvPressed = findViewById(R.id.ca_dehumidification);
						break;
					case 1:
						tvPressed = findViewById(R.id.ca_refrigeration);
						break;
					case 2:
						tvPressed = findViewById(R.id.ca_heating);
						break;
					}
					if (tvPressed != null) {
						for (int i = 0; i < arrFunc1.size(); i++) {
							View tv = arrFunc1.get(i);
							if (tv == tvPressed) {
								tv.setBackgroundResource(R.drawable.func_btn_selected);
							} else {
								tv.setBackgroundResource(R.drawable.func_btn_not_selected);
							}
						}
					}
				} else if(iCloudAdapt == 0) {
					for (int i = 0; i < arrFunc1.size(); i++) {
						View tv = arrFunc1.get(i);
						tv.setBackgroundResource(R.drawable.func_btn_not_selected);
					}
				}
				CheckQiangli();
			} else {
				// An off or disconnected unit disables every function view, including sleep and
				// eh.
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
			}

		}
	}

	/**
	 * Needs a non-null m_Aircon. The branches are checked in order: auto, blowing or
	 * dehumidification mode disables qiangli first, then sleep enabled disables it, then brute
	 * force marks it selected. For example, heating with sleep on and brute force shows disabled,
	 * because the sleep check comes first. In the last three branches the wind-speed listener is
	 * reinstalled and its image is reset to normal.
	 */
	private void CheckQiangli() {
		View tv = findViewById(R.id.ca_qiangli);
		AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
		RunningMode rMode = m_Aircon.getAirconMode();
		if (rMode == RunningMode.AUTOMATIC || rMode == RunningMode.BLOWING_IN
				|| rMode == RunningMode.DEHUMIDIFICATION) {
			tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
		}else if(m_Aircon.getSleepModeEnable() == 1){
			tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
			IntiImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,
					R.drawable.fengsu_normal);
			imgbtn_windspeed_ctrl.setImageDrawable(getResources().getDrawable(R.drawable.fengsu_normal));
		} else if (hMode == AirHandlingMode.BRUTE_FORCE) {
			tv.setBackgroundResource(R.drawable.func_btn_g2_selected);
			IntiImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,
					R.drawable.fengsu_normal);
			imgbtn_windspeed_ctrl.setImageDrawable(getResources().getDrawable(R.drawable.fengsu_normal));
		} else {
			tv.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
			IntiImgBtnPress(imgbtnWinSpeed, R.drawable.fengsu_pressed,
					R.drawable.fengsu_normal);
			imgbtn_windspeed_ctrl.setImageDrawable(getResources().getDrawable(R.drawable.fengsu_normal));
		}
	}

	/**
	 * Shows the qiangli view as available (not selected) or disabled.
	 */
	private void EnableQiangli(boolean enable) {
		View tv = findViewById(R.id.ca_qiangli);
		if (enable) {
			tv.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
		} else {
			tv.setBackgroundResource(R.drawable.func_btn_g2_disable);
		}
	}

	/**
	 * Op type 110 is checked first. The tapped view is highlighted at once, before any reply, and
	 * the cloud-adapt work mode is sent as command 17201.
	 */
	public void onFuncGroup1Click(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.select_aircond), Toast.LENGTH_LONG)
					.show();
		} else {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 110;
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
			if (false == ruleRet.bOperable) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				// While this flag is true, onMsgNotify drops every push, so the highlight just set
				// is not overwritten by an older status before SynchronizationTask clears the
				// flag.
				IsSynchronized = true;//由于状态需更新较为及时需要将该状态设置为true,暂停被定时器刷新。
				int nIndex = 0;
				View tvPressed = v;
				for (int i = 0; i < arrFunc1.size(); i++) {
					View tv = arrFunc1.get(i);
					if (tv == tvPressed) {
						tv.setBackgroundResource(R.drawable.func_btn_selected);
						nIndex = i;
					} else {
						tv.setBackgroundResource(R.drawable.func_btn_not_selected);
					}
				}
				// 通过接口设置自适应
				JSONObject jsonObject = new JSONObject();
				int cadapt_val = -1;
				// Index 0 (cooling) sends 1, index 1 (heating) sends 2 and index 2
				// (dehumidification) sends 0. This matches the cloud-mode numbers ReflashView
				// reads back. A view not in arrFunc1 leaves nIndex at 0 and sends 1.
				switch (nIndex) {
				case 0:
					cadapt_val = 1;
					break;
				case 1:
					cadapt_val = 2;
					break;
				case 2:
					cadapt_val = 0;
					break;
				}
				try {
					jsonObject.put("cmd", 17201);
					jsonObject.put("aircondid", m_Aircon.getID());
					jsonObject.put("workMode", cadapt_val);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				tsLast = System.currentTimeMillis() / 1000;
				Log.d("cloud adapt:", jsonObject.toString());
				getAsyncData(17201, jsonObject);
				// Each tap starts its own task, and each task clears the flag 5 seconds after its
				// own tap.
				new Thread(new SynchronizationTask()).start();
			}
		}
	}
	
	/**
	 * Set on the UI thread in onFuncGroup1Click and cleared on SynchronizationTask's thread.
	 */
	boolean IsSynchronized = false;
	/**
	 * Runs on its own thread. It sleeps 5 seconds, clears IsSynchronized, then posts the unit's
	 * fresh status to APP.RefreshHandler as a status push (what 1, arg1 10002), which redraws the
	 * view. If interrupted, the flag stays true and later pushes keep being dropped.
	 */
	class SynchronizationTask implements Runnable{
		@Override
		public void run() {
			try { 
				TimeUnit.SECONDS.sleep(5);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 10002;
				// List.indexOf gives -1 if m_Aircon is no longer in APP's list.
				msg.arg2 = APP.getAircons().indexOf(m_Aircon);
				msg.obj = m_Aircon.AutoReflashStatus();
				IsSynchronized = false;
				APP.RefreshHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				System.err.println("cloud adapt synchronization taks 被中断了"+ Thread.currentThread().getId());
			}

		}
	}

	// 睡眠
	public void onFuncSleepClick(View v) {
		// Sent as tempType when sleep is switched on: 1 for cooling, 2 for heating.
		int nType = 1;// 1 制冷；2 制热

		if (m_Aircon == null) {
			Toast.makeText(APP,
					getResources().getString(R.string.select_aircond),
					Toast.LENGTH_SHORT).show();
		} else {
			// A unit in self-check (getSelfCheck() is 1) refuses sleep with a toast.
			if (m_Aircon.getSelfCheck() == 1) {
				Toast.makeText(APP, getResources().getString(R.string.clouddiagnosising_not_sleep), Toast.LENGTH_SHORT).show();
			} else {
				int iCloudAdapt = m_Aircon.getCadaptStatus();
				int cloudmode = m_Aircon.getCloudMode();
				// With cloud-adapt on and cloud mode 0, 1 or 2, the tap is ignored silently,
				// matching the disabled look set in ReflashTopBarStatus. A null running mode is
				// also ignored silently.
				if (iCloudAdapt == 1) {// 1 表示自适应状态
					if (cloudmode == 0 || cloudmode == 1 || cloudmode == 2) {
						return;
					}
				}

				RunningMode rMode = m_Aircon.getAirconMode();
				if (rMode == null) {
				    return;
				}

				// 检查是否允许操作
                OPRule ruleReq = new OPRule();
                ruleReq.OpType = 114;
                OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
                if (false == ruleRet.bOperable) {
                    Toast.makeText(getApplicationContext(),
                            ruleRet.errmsg,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
				
				// Only heating and cooling allow sleep, and brute-force handling blocks it. Every
				// other mode shows the "cool or heat only" toast.
				if (rMode == RunningMode.HEATING
						|| rMode == RunningMode.REFRIGERATION) {
					AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
					if (hMode == AirHandlingMode.BRUTE_FORCE) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.mightiness_mode_not_start_cloud_customization), Toast.LENGTH_SHORT).show();
						return;
					}
					if (rMode == RunningMode.REFRIGERATION)
						nType = 1;
					else if (rMode == RunningMode.HEATING)
						nType = 2;
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sleep_mode_in_cool_hot), Toast.LENGTH_LONG).show();
					return;
				}

				// With sleep enabled and selection "4", the tap cancels it through 4631. Otherwise
				// it turns sleep on through 4630 with tempType. In both cases the button changes
				// at once, before any reply.
				if(m_Aircon.getSleepModeEnable() == 1 && (m_Aircon.getSleepModelSelected().equals("4"))){
					// 点击取消
					Map<String, Object> mapParam = new HashMap<String, Object>();
					mapParam.put("aircondid", m_Aircon.getID());
					mapParam.put("select", "4");
					tsLast = System.currentTimeMillis() / 1000;
					getAsyncData(4631,
							mapParam);
					tv_func_sleep.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
					
				}else{
					Map<String, Object> mapParam = new HashMap<String, Object>();
					mapParam.put("aircondid", m_Aircon.getID());
					mapParam.put("select", "4");
					mapParam.put("tempType", nType);
					tsLast = System.currentTimeMillis() / 1000;
					getAsyncData(4630, mapParam);
					tv_func_sleep
							.setBackgroundResource(R.drawable.func_btn_g2_selected);
				}
			}
		}
	}

	// 电辅热
	public void onFuncEhClick(View v) {
		// Does nothing when there is no unit or the running mode is null; otherwise op type 115 is
		// checked first.
		if (m_Aircon != null) {
			RunningMode rMode = m_Aircon.getAirconMode();
			if (rMode != null) {
				OPRule ruleReq = new OPRule();
				ruleReq.OpType = 115;
				OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
				if (false == ruleRet.bOperable) {
					Toast.makeText(getApplicationContext(), ruleRet.errmsg,
							Toast.LENGTH_SHORT).show();
				} else if (rMode == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_electricity_hot_function_in_cloud_hot), Toast.LENGTH_LONG).show();
				} else if (rMode != RunningMode.HEATING) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_electricity_hot_function_in_cloud_hot), Toast.LENGTH_LONG).show();
				} else {
					Map<String, Object> mapParam = new HashMap<String, Object>();
					mapParam.put("aircondid", m_Aircon.getID());

					// The request flips eh: "1" sends 0 and "0" sends 1, with the same look
					// mapping as ReflashTopBarStatus, where "0" shows selected. "-1" means the
					// unit does not support eh, and only a toast is shown.
					if (m_Aircon.getEh().equals("-1")) {
						tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_disable);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ac_not_support_electricity_hot), Toast.LENGTH_LONG).show();
					} else if (m_Aircon.getEh().equals("1")) {
						tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_selected);
						mapParam.put("eh", 0);
						tsLast = System.currentTimeMillis() / 1000;
						getAsyncData(4371, mapParam);

					} else if (m_Aircon.getEh().equals("0")) {
						mapParam.put("eh", 1);
						tsLast = System.currentTimeMillis() / 1000;
						getAsyncData(4371, mapParam);
						tv_func_eh.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
					}
				}
			}
		}
	}

	/**
	 * Op type 108 is checked here and again further down with the same request. nIndex stays 0, so
	 * the switch takes the qiangli toggle: brute force switches to AERATION, and anything else
	 * switches to BRUTE_FORCE unless sleep is enabled.
	 */
	public void onFuncGroup2Click(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {
			OPRule ruleReq = new OPRule();
			ruleReq.OpType = 108;
			OPRule ruleRet = APP.CheckOP(ruleReq, m_Aircon);
			if (false == ruleRet.bOperable) {
				Toast.makeText(getApplicationContext(), ruleRet.errmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				AirHandlingMode h_mode;
				int nIndex = 0;
				View tvPressed = v;
				RunningMode rMode = m_Aircon.getAirconMode();  //获取运行模式
				if (rMode == RunningMode.AUTOMATIC) {
				}

				switch (nIndex) {
				case 0:   //强力模式按钮
					AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
					if(hMode == AirHandlingMode.BRUTE_FORCE)
						h_mode = AirHandlingMode.AERATION;
					else {
						//强力模式需在睡眠模式关闭时开启
						if(m_Aircon.getSleepModeEnable() == 1){
							Toast.makeText(getApplicationContext(), getString(R.string.Power_function_only_use), Toast.LENGTH_SHORT).show();
							return ;
						}
						h_mode = AirHandlingMode.BRUTE_FORCE;
					}
					break;
				case 1:  
					h_mode = AirHandlingMode.CLEANSING;
					break;
				case 2:
					h_mode = AirHandlingMode.AERATION;
					break;
				default:
					h_mode = AirHandlingMode.NONE;
					break;
				}

				OPRule ruleRet0 = APP.CheckOP(ruleReq, m_Aircon);
				if (false == ruleRet0.bOperable) {
					Toast.makeText(getApplicationContext(), ruleRet0.errmsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 强力，清洁，通风
					for (int i = 0; i < arrFunc2.size(); i++) {
						View tv = arrFunc2.get(i);
						if (tv == tvPressed) {
							tv.setBackgroundResource(R.drawable.func_btn_g2_selected);
						} else {
							tv.setBackgroundResource(R.drawable.func_btn_g2_not_selected);
						}
					}
					// Uses the key "id" rather than "aircondid", and puts the AirHandlingMode enum
					// itself as the mode.
					Map<String, Object> mapParam = new HashMap<String, Object>();
					mapParam.put("id", m_Aircon.getID());
					mapParam.put("mode", h_mode);
					tsLast = System.currentTimeMillis() / 1000;
					getAsyncData(4358,
							mapParam);
				}
			}
		}
	}

	/**
	 * Handles pushes in this order: it drops everything while IsSynchronized is set, then drops
	 * null payloads. Code 110028 payloads are JSONObject system notices; every other payload is a
	 * JSON string whose content.req_timestamp decides whether to redraw.
	 */
	@Override
	public void onMsgNotify(int error, Object o) {
		
		// 状态改变后5秒内不处理推送
		if(IsSynchronized)
			return ;
		if ( o == null)
			return ;
		if (error == 110028) {// 服务器推送的系统公告
			JSONObject jRetObj;
			try {
				jRetObj = (JSONObject) o;
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				String msg = jResultObj.getString("msg");
				int code = jResultObj.getInt("code");

				if (code == 0) {
					// mPublishShow comes from the base activity; while it is set, further notices
					// are not shown.
					if (mPublishShow)
						return;
					String notice = getString(R.string.name_services_sys_notice); // "系统公告";

					pubDialog(notice, msg);
				}
			} catch (JSONException e) {
				System.out.println("Json parse error1");
				e.printStackTrace();
			} catch (Exception e) {
				System.out.println("Json parse error2");
				e.printStackTrace();
			}

			return;
		} 
		
		
		// 在别的页面改变了机器的状态后，在此接收状态回执
		Long ts = 100l;
		String json = (String) o;
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject jContentObj = jObject.getJSONObject("content");

			if (jContentObj.has("req_timestamp")) {
				ts = jContentObj.getLong("req_timestamp");
				// A timestamp of 0 becomes tsLast + 1, so it always passes the comparison below.
				if (ts == 0)
					ts = tsLast + 1;
			}
		} catch (JSONException e) {
			System.out.println("Json parse error1");
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Json parse error2");
			e.printStackTrace();
		}

		if (APP == null) {
			APP = (CairconApplication) getApplication();
		}

		// The selection is re-read even when the redraw is skipped, so the next ReflashView uses
		// the newest unit object.
		m_Aircon = APP.getCurrentSelectedAircon();
		// 如果返回消息的时间戳比上次的时间戳靠后，才刷新显示
		if (ts > tsLast) {
			ReflashView();
		}
	}

	/**
	 * Returns the screen y of tv_swing minus 10; a view at y 800 gives 790. The wind dialogs'
	 * callers store this value in APP.
	 */
	private int setMenuHeight() {
		TextView tv_swing = (TextView) findViewById(R.id.tv_swing);
		int height = getLocationY(tv_swing) - 10;
		Log.v("InstanceState", getClass().getName().replace(
				"com.obletia.icongo.android.controller.activity", "")
				+ ":-------------------------setMenuHeight-----" + height);
		return height;
	}

	/**
	 * getLocationOnScreen fills a two-element array with x then y, and only y is returned.
	 */
	int getLocationY(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int i = location[0];
		int y = location[1];
		return y;
	}

	public void setmOnMenuCellBack(OnMenuCellBack mOnMenuCellBack) {
		this.mOnMenuCellBack = mOnMenuCellBack;
	}

	/**
	 * Needs mOnMenuCellBack to have been set when a unit is selected.
	 */
	public void onMenuClick(View v) {
		if (m_Aircon == null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.select_ac), Toast.LENGTH_LONG).show();
		} else {
			this.mOnMenuCellBack.toggleLeftMenu();
		}
	}
	public void OnFrant(){
	}
}
