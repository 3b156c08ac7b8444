/*
 * Builds a tab screen whose tabs, at most five, are chosen by substring checks on a privilege
 * string read from preferences, with a radio group that switches tabs and restyles its buttons. It
 * also has a left drawer listing extension switches for the selected air conditioner. Server calls
 * run on short-lived worker threads or a Timer thread and post their replies to responseHandler,
 * which parses them on the main thread and refreshes the drawer list or shows a hint dialog. The
 * shared field aircondid is set each time the extension list is fetched, and the switch toggles,
 * the PM page and the video launch all read it. InitTab must run before initOnClick, and
 * removeInexistenceItem keeps three lists of button data aligned by index.
 */
package com.obletia.share.oem.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import lorvero.weltarix.com.lorvero.VideoActivity;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.bll.LeftMenuItem;
import com.obletia.icongo.android.ui.MenuListAdapter;
import com.obletia.icongo.android.ui.OnChangeCheckedCallBack;
import com.obletia.icongo.android.ui.ProgressDialogBuilder;
import com.obletia.icongo.android.util.LanguageUtil;
import com.obletia.icongo.android.util.SPUtils;
import com.weltarix.p2p.P2PEvent;
import com.weltarix.p2p.P2pCommandSender;
import com.weltarix.p2p.entity.AirConditionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlNavActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, OnMenuCellBack {
	protected CairconApplication APP = null;

	private RadioGroup radioderGroup;
	/**
	 * Radio button ids in display order; index i lines up with index i of listImgIds and
	 * listImgSelIds, and Reflash depends on that.
	 */
	private ArrayList<Integer> arrRbtn = new ArrayList<Integer>() {
		{
			add(R.id.radio_button0);
			add(R.id.radio_button1);
			add(R.id.radio_button2);
			add(R.id.radio_button3);
			add(R.id.radio_button4);
		}
	};
	/**
	 * Unselected top icons, in the same order as arrRbtn.
	 */
	private ArrayList<Integer> listImgIds = new ArrayList<Integer>() {
		{
			add(R.drawable.ctrl_btn);
			add(R.drawable.cloudfit);
			add(R.drawable.custom_btn);
			add(R.drawable.diagnosis);
			add(R.drawable.update);
		}
	};
	/**
	 * Selected top icons, in the same order as arrRbtn.
	 */
	private ArrayList<Integer> listImgSelIds = new ArrayList<Integer>() {
		{
			add(R.drawable.ctrl_btn_sel);
			add(R.drawable.cloudfit_sel);
			add(R.drawable.custom_btn_sel);
			add(R.drawable.diagnosis_sel);
			add(R.drawable.update_sel);
		}
	};

	public static final int WAIT_LIVE_VIDEO_DIALOG = 1001;

	private TabHost mHost;
	private DrawerLayout drawer;
	private LinearLayout lay_leftmenu;
	private ListView leftmenu_list;
	private MenuListAdapter menuAdapter;
	private AlertDialog create;

	public P2pCommandSender p2pCommandSender;
	/**
	 * Comma-joined privilege codes; each feature is tested with contains, so a code matches
	 * anywhere in the string.
	 */
	private String priCodes;
	/**
	 * Id of the selected air conditioner, copied in getAsyncData; it stays null until the first
	 * fetch finds a selected unit.
	 */
	private String aircondid;
	private String aircondName;
	String locale;
	public Timer timer;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locale = Locale.getDefault().getLanguage();
		APP = (CairconApplication) this.getApplication();
		LanguageUtil.ifChangeSystemLanguage(APP);
		setContentView(R.layout.activity_main);
		// With no stored value the default "AC_UP,AC_DI" gives only tabs FOUR and FIVE, and
		// buttons 3 and 4.
		priCodes = (String) SPUtils.get(this, "priCodes", "AC_UP,AC_DI");
		// Registers this screen in the application's activity map under its class name.
		APP.activitymap.put(getClass().getName(), this);
		// On recreation without a login finish() is requested, but the rest of onCreate still
		// builds the screen.
		if (null != savedInstanceState) {
			String className = this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "");
			Log.v("InstanceState", className + ":-------------savedInstanceState is Not NULL-----");
			if (!APP.getLogin()) {
				finish();
			}
		}
		// Order matters: initOnClick looks up tab ONE, so InitTab must add it first;
		// removeInexistenceItem needs the radio buttons from the inflated layout.
		initLefMenus();
		InitTab();
		initOnClick();
		radioderGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioderGroup.setOnCheckedChangeListener(this);
		removeInexistenceItem();
		Log.i("ControlNavActivity", "OnCreate");

		lay_leftmenu = (LinearLayout) findViewById(R.id.lay_leftmenu);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		ViewGroup.LayoutParams lp = lay_leftmenu.getLayoutParams();
		// The drawer takes three quarters of the screen width; on a screen 1080 px wide it is 810
		// px.
		lp.width = (int) (0.75 * width);
		lay_leftmenu.setLayoutParams(lp);

		asyncGetHintInfo();
		// Starts polling the extension list, first after 1 s and then every 4 s.
		startTimer();
	}

	private void initLefMenus() {
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Loads the extension list once the drawer is nearly fully open; every slide event at or
		// past 0.995 starts a fetch.
		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				offset = slideOffset;
				if (slideOffset >= .995) {
					flipped = true;
					getAsyncData();
				} else if (slideOffset <= 0.005) {
					flipped = false;
				}
			}
		});

		List<LeftMenuItem> leftMenus = new ArrayList<>();
		menuAdapter = new MenuListAdapter(this, leftMenus, new OnChangeCheckedCallBack() {
			@Override
			public void onChangedChecked(LeftMenuItem bean, boolean isChecked) {
				onCheckedCallBack(bean, isChecked);
			}
		});
		leftmenu_list = (ListView) findViewById(R.id.leftmenu_list);
		leftmenu_list.setAdapter(menuAdapter);
		leftmenu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The adapter's beans list is indexed by the clicked row position.
				LeftMenuItem bean = menuAdapter.beans.get(position);
				// Only the PM and video extension codes react to a click; other rows are changed
				// through their switch callback.
				if (bean.getExtCode().equals("AC_EX_PM")) {
					Intent intent = new Intent(ControlNavActivity.this, ActivityPM25Web.class);
					intent.putExtra("devId", aircondid);
					startActivity(intent);
				}
				if (bean.getExtCode().equals("AC_EX_SPZB")) {
					gotoLiveVideo();
				}
			}
		});
	}

	@Override
	public void toggleLeftMenu() {
		// Opening shows a loading dialog, which is dismissed when the extension list reply
		// arrives, or at once in getAsyncData if no air conditioner is selected.
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			ProgressDialogBuilder.showPorgressDialog(getResources().getString(R.string.loading), this);
			drawer.openDrawer(Gravity.START);
		}
	}

	/**
	 * Sets this screen as the menu callback of the control tab. It relies on InitTab having
	 * already added tab ONE.
	 */
	private void initOnClick() {
		if (priCodes.contains("AC_CON")) {
			CloudControlActivity cloudControlActivity = (CloudControlActivity) getLocalActivityManager().getActivity("ONE");
			cloudControlActivity.setmOnMenuCellBack(this);
		}
	}

	/**
	 * Hides each radio button whose privilege is missing and removes the matching entries from all
	 * three lists together. With the default codes the lists shrink to [radio_button3,
	 * radio_button4], [diagnosis, update] and [diagnosis_sel, update_sel], so they stay aligned.
	 * The explicit Integer objects make remove match by value, not by position.
	 */
	private void removeInexistenceItem() {
		if (!priCodes.contains("AC_CON")) {
			RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button0);
			radio_button1.setVisibility(View.GONE);
			arrRbtn.remove(new Integer(R.id.radio_button0));
			listImgIds.remove(new Integer(R.drawable.ctrl_btn));
			listImgSelIds.remove(new Integer(R.drawable.ctrl_btn_sel));
		}
		if (!priCodes.contains("AC_ADA")) {
			RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
			radio_button1.setVisibility(View.GONE);
			arrRbtn.remove(new Integer(R.id.radio_button1));
			listImgIds.remove(new Integer(R.drawable.cloudfit));
			listImgSelIds.remove(new Integer(R.drawable.cloudfit_sel));
		}
		if (!priCodes.contains("AC_CUS")) {
			RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button2);
			radio_button1.setVisibility(View.GONE);
			arrRbtn.remove(new Integer(R.id.radio_button2));
			listImgIds.remove(new Integer(R.drawable.custom_btn));
			listImgSelIds.remove(new Integer(R.drawable.custom_btn_sel));
		}
		if (!priCodes.contains("AC_DI")) {
			RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button3);
			radio_button1.setVisibility(View.GONE);
			arrRbtn.remove(new Integer(R.id.radio_button3));
			listImgIds.remove(new Integer(R.drawable.diagnosis));
			listImgSelIds.remove(new Integer(R.drawable.diagnosis_sel));
		}
		if (!priCodes.contains("AC_UP")) {
			RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button4);
			radio_button1.setVisibility(View.GONE);
			arrRbtn.remove(new Integer(R.id.radio_button4));
			listImgIds.remove(new Integer(R.drawable.update));
			listImgSelIds.remove(new Integer(R.drawable.update_sel));
		}
	}

	/**
	 * Adds tabs in the fixed order ONE to FIVE, each only if its privilege code is present. The
	 * tags must match those used in onCheckedChanged and onDestroy.
	 */
	void InitTab() {
		mHost = getTabHost();
		if (priCodes.contains("AC_CON")) {
			mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE")
					.setContent(new Intent(this, CloudControlActivity.class)));
		}
		if (priCodes.contains("AC_ADA")) {
			mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO")
					.setContent(new Intent(this, CloudAdaptActivity.class)));
		}
		if (priCodes.contains("AC_CUS")) {
			mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE")
					.setContent(new Intent(this, SleepSettingActivity.class)));
		}
		if (priCodes.contains("AC_DI")) {
			mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR")
					.setContent(new Intent(this, CloudDiagnosisActivity.class)));
		}
		if (priCodes.contains("AC_UP")) {
			mHost.addTab(mHost.newTabSpec("FIVE").setIndicator("FIVE")
					.setContent(new Intent(this, CloudUpdateActivity.class)));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("ControlNavActivity", "onStart");
		// Automatic refresh of air conditioner data runs while this screen is visible.
		APP.startAutoUpdateAircon();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("ControlNavActivity", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("ControlNavActivity", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("ControlNavActivity", "onStop");
		IMsgNotify msgN = APP.getMsgNotify();
		// Refresh keeps running while the application's message notifier is a
		// CloudCustomDetailNewActivity; otherwise it is stopped here.
		if ((msgN != null) && (msgN.getClass().getName().contains("CloudCustomDetailNewActivity"))) {

		} else {
			APP.stopAutoUpdateAircon();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("ControlNavActivity", "onDestroy");
		// The timer is stopped first, so no more polling runs after the screen is gone.
		stopTimer();
		CloudControlActivity cloudControlActivity;
		CloudAdaptActivity cloudAdaptActivity;
		SleepSettingActivity sleepSettingActivity;
		CloudDiagnosisActivity cloudDiagnosisActivity;
		CloudUpdateActivity cloudUpdateActivity;
		// Clears the application's message notifier.
		APP.setMsgNotify(null);

		if (priCodes.contains("AC_CON")) {
			cloudControlActivity = (CloudControlActivity) getLocalActivityManager().getActivity("ONE");
		}
		if (priCodes.contains("AC_ADA")) {
			cloudAdaptActivity = (CloudAdaptActivity) getLocalActivityManager().getActivity("TWO");
		}
		if (priCodes.contains("AC_CUS")) {
			sleepSettingActivity = (SleepSettingActivity) getLocalActivityManager().getActivity("THREE");
		}
		if (priCodes.contains("AC_DI")) {
			cloudDiagnosisActivity = (CloudDiagnosisActivity) getLocalActivityManager().getActivity("FOUR");
		}
		if (priCodes.contains("AC_UP")) {
			cloudUpdateActivity = (CloudUpdateActivity) getLocalActivityManager().getActivity("FIVE");
		}
	}

	/**
	 * Shows the tab for the checked button, sets this screen again as that tab's menu callback,
	 * and then restyles all the buttons.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		CloudControlActivity cloudControlActivity;
		CloudAdaptActivity cloudAdaptActivity;
		SleepSettingActivity sleepSettingActivity;
		CloudDiagnosisActivity cloudDiagnosisActivity;
		CloudUpdateActivity cloudUpdateActivity;
		switch (checkedId) {
		case R.id.radio_button0:
			// The tab is made current before its activity is looked up, so the lookup finds a
			// started activity.
			mHost.setCurrentTabByTag("ONE");
			// The privilege check keeps the cast and call off a tab that was never added.
			if (priCodes.contains("AC_CON")) {
				cloudControlActivity = (CloudControlActivity) getLocalActivityManager().getActivity("ONE");
				cloudControlActivity.setmOnMenuCellBack(this);
			}
			break;
		case R.id.radio_button1:
			mHost.setCurrentTabByTag("TWO");
			if (priCodes.contains("AC_ADA")) {
				cloudAdaptActivity = (CloudAdaptActivity) getLocalActivityManager().getActivity("TWO");
				cloudAdaptActivity.setmOnMenuCellBack(this);
			}
			break;
		case R.id.radio_button2:
			mHost.setCurrentTabByTag("THREE");
			if (priCodes.contains("AC_CUS")) {
				sleepSettingActivity = (SleepSettingActivity) getLocalActivityManager().getActivity("THREE");
				sleepSettingActivity.setmOnMenuCellBack(this);
			}
			break;
		case R.id.radio_button3:
			mHost.setCurrentTabByTag("FOUR");
			if (priCodes.contains("AC_DI")) {
				cloudDiagnosisActivity = (CloudDiagnosisActivity) getLocalActivityManager().getActivity("FOUR");
				cloudDiagnosisActivity.setmOnMenuCellBack(this);
			}
			break;
		case R.id.radio_button4:
			mHost.setCurrentTabByTag("FIVE");
			if (priCodes.contains("AC_UP")) {
				cloudUpdateActivity = (CloudUpdateActivity) getLocalActivityManager().getActivity("FIVE");
				cloudUpdateActivity.setmOnMenuCellBack(this);
			}
			break;
		default:
			break;
		}
		Reflash(checkedId);
	}

	/**
	 * Walks the visible buttons by index. The checked one gets the tab_bg background, black text
	 * and its selected icon; the others get tab_bg0, white text and the normal icon. For example,
	 * with lists [b3, b4] and b4 checked, i=0 styles b3 as normal and i=1 styles b4 with
	 * update_sel.
	 */
	private void Reflash(int checkedId) {
		for (int i = 0; i < arrRbtn.size(); i++) {
			RadioButton rb = (RadioButton) findViewById(arrRbtn.get(i));
			if (arrRbtn.get(i) != checkedId) {
				rb.setBackgroundResource(R.drawable.tab_bg0);
				rb.setTextColor(Color.WHITE);
				rb.setCompoundDrawablesWithIntrinsicBounds(0, listImgIds.get(i), 0, 0);
			} else {
				rb.setBackgroundResource(R.drawable.tab_bg);
				rb.setTextColor(Color.BLACK);
				rb.setCompoundDrawablesWithIntrinsicBounds(0, listImgSelIds.get(i), 0, 0);
			}
		}
	}

	/**
	 * Asks the server for a hint for the selected air conditioner on a worker thread. The reply is
	 * posted to responseHandler as message 50019, and dialogHint then shows it. With no selected
	 * unit nothing is sent.
	 */
	private void asyncGetHintInfo() {
		CloudAircon m_Aircon = APP.getCurrentSelectedAircon();
		if (m_Aircon != null) {
			final JSONObject jso = new JSONObject();
			try {
				jso.put("cmd", 50019);
				jso.put("aircondid", m_Aircon.getID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("Lee", jso.toString());
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 50019;
					message.obj = APP.getAirconManager().getACHintInfo(jso);
					responseHandler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Shows the errmsg of a reply only when its result code is 0; any other code returns without a
	 * dialog. If parsing fails, the dialog still shows, with an empty message.
	 */
	protected void dialogHint(String hint_info) {
		if (!isFinishing()) {
			String str_hint = "";
			String str_message = "";
			String str_ok = "";
			Log.e("Lee", hint_info);
			try {
				JSONObject jRetObj = new JSONObject(hint_info);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int code = jResultObj.getInt("code");
				// A nonzero code ends the hint cycle, because no new request is scheduled.
				if (code != 0) {
					return;
				}
				str_message = jResultObj.getString("errmsg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			str_hint = getResources().getString(R.string.hint);
			str_ok = getResources().getString(R.string.btn_ok);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str_message);
			builder.setTitle(str_hint);
			builder.setNegativeButton(str_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			create = builder.create();
			create.setCanceledOnTouchOutside(false);
			// Each dismissal asks for the hint again after 10000 ms, so hints repeat as long as
			// the server keeps returning code 0.
			create.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					Log.e("Lee", "ControlNavActivity DialogInterface setOnDismissListener onDismiss");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							asyncGetHintInfo();
						}
					}, 10000);
				}
			});
			create.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this result code is passed on, and only when the control tab exists.
		if (65537 == resultCode) {
			Log.e("Lee", "ControlNavActivity onActivityResult ACTIVITY_SELECT_AIRCON");
			// The control tab starts the chooser through this screen, so its result is passed on.
			if (priCodes.contains("AC_CON")) {
				((CloudControlActivity) getLocalActivityManager().getActivity("ONE")).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Turns an extension list reply into menu items. Result codes 0 and 2 are both accepted, and
	 * code 2 also shows errmsg as a toast. A null reply, any other code or a parse failure gives
	 * an empty list, or on a failure partway the items read so far. The result is never null.
	 */
	private List<LeftMenuItem> parseMenus(String strRet) {
		List<LeftMenuItem> beans = new ArrayList<>();
		if (strRet != null) {
			try {
				JSONObject jRetObj = new JSONObject(strRet);
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int code = jResultObj.getInt("code");
				if (code == 0 || code == 2) {
					JSONArray jsonArray = jRetObj.getJSONArray("content");
					for (int i = 0; i < jsonArray.length(); i++) {
						// A missing field throws, which ends the loop and keeps only the items
						// already added.
						JSONObject j_ext = (JSONObject) jsonArray.opt(i);
						LeftMenuItem item = new LeftMenuItem();
						item.setExtCode(j_ext.getString("extCode"));
						item.setExtName(j_ext.getString("extName"));
						item.setExtStatus(j_ext.getInt("extStatus"));
						item.setStyle(j_ext.getInt("style"));
						item.setTitle(j_ext.getString("title"));
						beans.add(item);
					}
					if (code == 2) {
						String errmsg = jResultObj.getString("errmsg");
						Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		}
		return beans;
	}

	private boolean flipped;
	private float offset;

	/**
	 * Fetches the extension list for the selected air conditioner and records its id and name for
	 * later toggles and launches. It is called from the drawer listener on the main thread and
	 * from the Timer thread, and the reply always arrives through responseHandler as 50012.
	 */
	private void getAsyncData() {
		CloudAircon m_Aircon = APP.getCurrentSelectedAircon();
		if (m_Aircon != null) {
			aircondid = m_Aircon.getID();
			aircondName = m_Aircon.getAirconName();
			final JSONObject jso = new JSONObject();
			try {
				jso.put("cmd", 50012);
				jso.put("aircondid", aircondid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 50012;
					String extlist = (String) APP.getAirconManager().getExtList(jso);
					message.obj = extlist;
					responseHandler.sendMessage(message);
				}
			}).start();
		} else {
			// With no selected unit the loading dialog from toggleLeftMenu is closed here, because
			// no reply will come to close it.
			ProgressDialogBuilder.dismissPorgressDialog();
		}
	}

	/**
	 * Sends one switch change for an extension: checked becomes operValue 1 and unchecked becomes
	 * 0. It uses the aircondid from the last getAsyncData.
	 */
	public void onCheckedCallBack(LeftMenuItem bean, boolean isChecked) {
		int operValue = isChecked ? 1 : 0;
		final JSONObject jso = new JSONObject();
		try {
			jso.put("cmd", 50004);
			jso.put("aircondid", aircondid);
			jso.put("operType", bean.getExtCode());
			jso.put("operValue", operValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ProgressDialogBuilder.showPorgressDialog(getResources().getString(R.string.loading), this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// The reply is tagged 50012, so the handler parses it as a menu list and refreshes
				// the drawer with it.
				message.what = 50012;
				String extlist = (String) APP.getAirconManager().getExtControl(jso);
				message.obj = extlist;
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * The handler will get the return message after sending request.
	 *
	 * By the message to update about the ui.
	 */
	public Handler responseHandler = new Handler() {
		// Runs on the main thread, where the worker replies update the UI.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the loading dialog before parsing, so it also closes when the reply is empty.
			case 50012:
				ProgressDialogBuilder.dismissPorgressDialog();
				String strRet = (String) msg.obj;
				List<LeftMenuItem> beans = parseMenus(strRet);
				if (beans != null) {
					menuAdapter.refreshData(beans);
				}
				break;
			case 50004:

				break;
			case 50019:
				String hint_info = (String) msg.obj;
				dialogHint(hint_info);
				break;
			default:
				Log.d("main thread", "error");
			}
		}
	};

	/**
	 * Gives the P2P assembly the device id before the video screen opens.
	 */
	private void gotoLiveVideo() {
		CairconApplication.getP2pAssembly().setDeviceId(aircondid);
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("devId", aircondid);
		startActivity(intent);
	}

	public long lastSendChangedNano = -1;

	/**
	 * Listens for P2P events. Every state change closes the loading dialog, and only onConnect
	 * opens the video screen.
	 */
	public P2PEvent p2pEvent = new P2PEvent() {
		@Override
		public void onP2PSateChanged(String cmd) {
			ProgressDialogBuilder.dismissPorgressDialog();
			if (cmd.equals("onConnect")) {
				Intent intent = new Intent(ControlNavActivity.this, VideoActivity.class);
				intent.putExtra("devId", aircondid);
				startActivity(intent);
			}
			if (cmd.equals("onDisconnected")) {

			}
			if (cmd.equals("onOffLine")) {

			}
		}

		@Override
		public void onAirConditionStateChanged(AirConditionState state) {
			// Elapsed seconds from integer division of nanoseconds. A gap of 2.5 s gives 2, which
			// is under 4, so a query is scheduled 4000 ms later. The value -1 means no change was
			// sent yet, and then nothing is scheduled.
			long intervalSec = ((System.nanoTime() - lastSendChangedNano)) / 1000000000;
			if (lastSendChangedNano != -1 && intervalSec < 4) {
				handler.sendQueryDelay(4 * 1000);
			}
		}
	};

	/**
	 * Runs P2P commands on the thread that created it: STATE_CHANGED sends the assembly's current
	 * state, and QUERY_STATE asks the device for its state.
	 */
	class MyHandler extends Handler {
		final int STATE_CHANGED = 0;
		final int QUERY_STATE = 1;

		public void sendStateChanged() {

		}

		/**
		 * Removing any pending query first leaves at most one queued, so repeated calls push the
		 * query back instead of stacking queries.
		 */
		public void sendQueryDelay(long delayMillis) {
			removeMessages(QUERY_STATE);
			sendEmptyMessageDelayed(QUERY_STATE, delayMillis);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case STATE_CHANGED:
				p2pCommandSender.changeAirconditionState(CairconApplication
						.getP2pAssembly().getAirConditionState());
				break;
			case QUERY_STATE:
				p2pCommandSender.queryState();
				break;
			}
		}
	}

	private MyHandler handler = new MyHandler();

	/**
	 * The TimerTask runs on the Timer's own thread, not the main thread, after 1000 ms and then
	 * every 4000 ms.
	 */
	public void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				getAsyncData();
			}
		}, 1000, 4000);
	}

	/**
	 * Cancels and clears the timer, so a second call does nothing.
	 */
	public void stopTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
}
