/*
 * Runs the phone side of pairing a unit's Wi-Fi module with a router. A scan splits visible
 * networks into device networks (SSID exactly "iconcgo" or starting with "icongo") and ordinary
 * ones, and the user picks one of each and types the router password. Pairing then joins the
 * router, hops to the device's open network, sends the router settings to the module over HTTP and
 * asks it to reboot, then rejoins the router. Broadcast callbacks, the search timer and worker
 * threads only post codes to `handler`, which does all UI work and advances the shared step
 * counter m_stat (1 joining router, 2 joining device, 4 configuring, 0 otherwise). The flags
 * m_start, m_final_task, m_task_finish and m_waitclick coordinate those threads with the closing
 * dialog.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landerex.iwfevent.Iwfbroadcast;
import com.landerex.wfmg.MulticastDiscover;
import com.landerex.wfmg.WifiAdmin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Wi-Fi events because onCreate adds it to the static Iwfbroadcast.ehList, and multicast
 * discovery results through onMulticastResultAvailable.
 */
public class NetworkActivity extends ExActivity implements Iwfbroadcast.EventHandler,
		MulticastDiscover.MulticastEventHandler {
	protected static final String TAG = "wiftest";
	public final static String FIRST_OPEN_KEY = "version";
	public final static String PACKAGE_NAME = "com.way.wifi";

	public static final String WIFI_AP_HEADER = "way_";
	public final static String WIFI_AP_PASSWORD = "way12345";
	protected CairconApplication APP = null;
	public WFAdapter m_wfAdapter;
	public WFAdapter m_wfAdapter_icg;
	private WifiAdmin m_wiFiAdmin;
	public ListView m_listVWT;
	public ListView m_listVWT_icg;
	/**
	 * Read from the intent extra "nav"; when true, the closing dialog starts MainNavActivity
	 * before this screen finishes.
	 */
	boolean m_req_Nav = false;
	/**
	 * Set when the closing dialog is shown and cleared by its button, so two paths that reach the
	 * dialog at once still show it only once.
	 */
	boolean m_waitclick = false;
	/**
	 * Set by the handler once the phone is back on the router after the module was configured;
	 * Wifi_Check_Thread stops polling when it sees it.
	 */
	boolean m_task_finish = false;
	/**
	 * Set after the module acknowledged the reboot; from then on, seeing the router SSID while
	 * m_stat is not 1 ends the flow.
	 */
	boolean m_final_task = false;
	/**
	 * True between onCreate and leaving the screen; the handler drops every message while it is
	 * false, so posts that arrive late do nothing.
	 */
	boolean m_start = false;
	View last_view = null;
	ImageButton imgbtn_refresh = null;
	/**
	 * Recomputed on every accepted scan result; onTryClick refuses to start pairing unless the
	 * last scan saw a device network.
	 */
	boolean m_icongo_found = false;
	EditText et_password;
	TextView tv_log;
	TextView tv_test;
	ProgressBar prb_setting;
	TextView tv_try;
	TextView tv_wifi;
	TextView tv_password;
	TextView tv_stat;
	TextView tv_iconcgo_notfound;
	ProgressBar prb_scan;

	/**
	 * Backing lists for the two adapters, which read these fields directly; both are rebuilt only
	 * in the handler's scan-result case.
	 */
	List<ScanResult> m_listWifi = new ArrayList<ScanResult>();
	List<ScanResult> m_listWifi_icg = new ArrayList<ScanResult>();

	private WTSearchTimeoutProcess m_SearchTimeoutProcess;

	/**
	 * Values of msg.what for `handler`; codes with no case in its switch are ignored.
	 */
	public static final int m_nWTSearchTimeOut = 0;
	public static final int m_nWTScanResult = 1;
	public static final int m_nWTConnectResult = 2;
	public static final int m_nCreateAPResult = 3;
	public static final int m_nUserResult = 4;
	public static final int m_nWTConnected = 5;
	public static final int m_nSpecNetMulticastResult = 6;
	public static final int m_nMSG_OK = 10;
	public static final int m_nError = 7;
	public static final int m_nAPI_OK = 12;
	public static final int m_nMSG_SET_ICOCGO_OK = 13;
	public static final int m_nMSG_FAIL = 14;
	public static final int m_nSELECT = 100;
	public static final int m_nTest = 101;
	public static final int m_nAT_FINISH = 300;
	public static final int m_nForceFinish = 500;

	Button m_btnMulticast;
	Button m_btnSearchWT;

	private int m_target_conform = 0;
	/**
	 * SSID picked in the device list; an empty string means nothing has been picked yet, which
	 * onTryClick checks first.
	 */
	private String m_icongo_ssid = "";
	private String m_target_ssid = "";
	/**
	 * Copied from the password field when Try is pressed; an empty value makes every connect
	 * attempt open (no password), anything else uses WPA.
	 */
	private String m_target_pwd = "";
	/**
	 * Becomes true when the supplicant reports a completed connection whose SSID equals
	 * m_target_ssid, and false for any state other than completed.
	 */
	private Boolean m_target_available = false;
	private int m_stat = 0;

	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();
	private OnItemClickListener_icg FOnItemClickListener_icg = new OnItemClickListener_icg();

	/**
	 * Views are bound, the search timer is built and this object is registered for Wi-Fi events
	 * before Refresh, because Refresh uses prb_scan and the timer, and an early scan result must
	 * find a listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_network);

		APP = (CairconApplication) getApplication();

		imgbtn_refresh = (ImageButton) findViewById(R.id.imgbtn_refresh);
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(getResources().getString(R.string.ac_link_network));
		tv_try = (TextView) findViewById(R.id.tv_try);
		prb_setting = (ProgressBar) findViewById(R.id.prb_setting);
		prb_setting.setVisibility(View.GONE);
		tv_stat = (TextView) findViewById(R.id.tv_stat);
		prb_scan = (ProgressBar) findViewById(R.id.prb_scan);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		tv_password = (TextView) findViewById(R.id.tv_password);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_log = (TextView) findViewById(R.id.tv_log);
		tv_test = (TextView) findViewById(R.id.tv_test);
		tv_iconcgo_notfound = (TextView) findViewById(R.id.tv_iconcgo_notfound);
		tv_wifi.setText(getResources().getString(R.string.wait_scan));

		// list of ordinary networks (routers)
		m_wfAdapter = new WFAdapter(this, m_listWifi, 0);
		m_listVWT = (ListView) findViewById(R.id.lvAPlist);
		m_listVWT.setAdapter(m_wfAdapter);
		m_listVWT.setOnItemClickListener(this.FOnItemClickListener);
		// list of iconcgo device networks
		m_wfAdapter_icg = new WFAdapter(this, m_listWifi_icg, 1);
		m_listVWT_icg = (ListView) findViewById(R.id.lvAPlist_iconcgo);
		m_listVWT_icg.setAdapter(m_wfAdapter_icg);
		m_listVWT_icg.setOnItemClickListener(this.FOnItemClickListener_icg);

		m_SearchTimeoutProcess = new WTSearchTimeoutProcess();

		m_wiFiAdmin = WifiAdmin.getInstance(this); 

		Iwfbroadcast.ehList.add(this);

		m_start = true;

		Refresh();

		// getExtras() is null when the activity is started without extras; the exception is
		// swallowed and m_req_Nav stays false.
		try {
			m_req_Nav = getIntent().getExtras().getBoolean("nav", false);
		} catch (Exception ex) {
		}

	}

	/**
	 * With no search running, it starts one only when the AP state from WifiAdmin is neither of
	 * the two values tested: it turns Wi-Fi on if needed, starts a scan, arms the 15 s timeout and
	 * shows the spinner. With a search running, it restarts the scan and timeout, empties the
	 * router list and hides the spinner; the device list is left as it was.
	 */
	public void Refresh() {
		if (m_SearchTimeoutProcess.running == false) {
			if (m_wiFiAdmin.getWifiApState() != 13
					&& m_wiFiAdmin.getWifiApState() != 3) {
				if (m_wiFiAdmin.mWifiManager.isWifiEnabled() == false) {
					m_wiFiAdmin.OpenWifi();

				}

				m_wiFiAdmin.startScan();
				m_SearchTimeoutProcess.start();
				prb_scan.setVisibility(View.VISIBLE);
			}
		} else {

			m_SearchTimeoutProcess.stop();
			m_wiFiAdmin.startScan();
			m_SearchTimeoutProcess.start();
			m_listWifi.clear();
			m_wfAdapter.notifyDataSetChanged();
			prb_scan.setVisibility(View.GONE);
		}

	}

	public void onTopBarReflashClick(View v) {
		// The handler accepts scan results only while m_stat is 0, so the refresh button also
		// abandons a pairing in progress.
		m_stat = 0;
		Refresh();
	}

	@Override
	protected void onResume() {

		super.onResume();

		m_wfAdapter.notifyDataSetChanged();

	}

	/**
	 * Clearing the listener list stops further Wi-Fi callbacks, and m_start = false makes the
	 * handler ignore messages already queued.
	 */
	public void onTopBarReturnClick(View v) {
		Iwfbroadcast.ehList.clear();

		m_start = false;
		m_SearchTimeoutProcess.stop();
		finish();
	}

	/**
	 * Returns false even after finishing, so the key event is reported as not consumed.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			Iwfbroadcast.ehList.clear();

			m_start = false;
			m_SearchTimeoutProcess.stop();
			finish();

		}

		return false;
	}

	protected void onDestroy() {

		super.onDestroy();

		// Empties the whole static list, not just this activity's entry.
		Iwfbroadcast.ehList.clear();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The three Wi-Fi callbacks below do no UI work themselves; they post a code so the handler
	 * does it on its own thread.
	 */
	public void handleConnectChange() {
		Message msg = handler.obtainMessage(m_nWTConnectResult);
		handler.sendMessage(msg);

	}

	public void scanResultsAvailable() {
		Message msg = handler.obtainMessage(m_nWTScanResult);
		handler.sendMessage(msg);

	}

	public void handleErrAuthen() {
		Message msg = handler.obtainMessage(m_nError);
		handler.sendMessage(msg);
	}

	public void wifiStatusNotification() {
		boolean wifiis = m_wiFiAdmin.mWifiManager.isWifiEnabled();
		if (wifiis) {
			Toast.makeText(getApplicationContext(), R.string.wifi_open,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.wifi_close,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; every
	 * worker thread and callback reports through it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// While no pairing runs (or after ApiThread resets m_stat), the Try button is shown
			// and the pairing spinner hidden before the message itself is handled.
			if (m_stat == 0) {
				tv_try.setVisibility(View.VISIBLE);
				prb_setting.setVisibility(View.GONE);
			}
			if (m_start) {
				tv_stat.setText("stat=" + m_stat);
				switch (msg.what) {
				case m_nWTSearchTimeOut:
				{
					Log.i("SearchTimeOut", "搜索超时");

					m_SearchTimeoutProcess.stop();
					break;
				}
				case m_nSpecNetMulticastResult: {
					Toast.makeText(getApplicationContext(),
							"NetMulticastResult", Toast.LENGTH_LONG).show();
					String airconip = (String) msg.obj;
					Log.v("aircon ip", airconip + "");

					break;
				}
				// Ignored during pairing (m_stat not 0) so that scans triggered by network
				// switches do not rebuild the lists. Example: results "iconcgo", "icongo_12" and
				// "home" put the first two in the device list and "home" in the router list. The
				// search timeout is cancelled only when the result list is not empty.
				case m_nWTScanResult: {
					if (m_stat == 0 && m_wiFiAdmin != null
							&& m_wiFiAdmin.mWifiManager != null
							&& m_wiFiAdmin.mWifiManager.getScanResults() != null) {

						m_listWifi.clear();
						m_listWifi_icg.clear();
						m_icongo_found = false;
						List<ScanResult> SRs = m_wiFiAdmin.mWifiManager
								.getScanResults();
						if (SRs.size() > 0) {
							for (int i = 0; i < SRs.size(); i++) {
								ScanResult sr = SRs.get(i);
								if (sr.SSID.equals("iconcgo")
										|| sr.SSID.startsWith("icongo")) {

									m_icongo_found = true;
									m_listWifi_icg.add(sr);
								} else
									m_listWifi.add(sr);

							}
							m_SearchTimeoutProcess.stop();

							m_wfAdapter.notifyDataSetChanged();
							m_wfAdapter_icg.notifyDataSetChanged();

						}
						// With no device network, its list is hidden and a not-found note shown
						// instead of the Try button.
						if (m_icongo_found == false) {
							m_listVWT_icg.setVisibility(View.GONE);
							tv_iconcgo_notfound.setVisibility(View.VISIBLE);
							tv_try.setVisibility(View.GONE);
						} else {
							m_listVWT_icg.setVisibility(View.VISIBLE);
							tv_iconcgo_notfound.setVisibility(View.GONE);
							tv_wifi.setText(getResources().getString(
									R.string.select_network));
						}
						prb_scan.setVisibility(View.GONE);
					}
					break;
				}
				// Only a COMPLETED connection to the chosen router sets m_target_available;
				// COMPLETED on another SSID leaves it unchanged, and any other state clears it.
				case m_nWTConnectResult: {
					SupplicantState state = m_wiFiAdmin.getWifiInfo()
							.getSupplicantState();
					if (SupplicantState.DISCONNECTED == state) {
					}

					if (SupplicantState.COMPLETED == state) {
						Log.d("WIFI_test",
								"m_nWTConnectResult:"
										+ m_wiFiAdmin.getWifiInfo().getSSID());
						if (m_wiFiAdmin != null
								&& m_wiFiAdmin.getWifiInfo() != null
								&& m_wiFiAdmin.getWifiInfo().getSSID() != null) {
							if (m_wiFiAdmin.getWifiInfo().getSSID()
									.equals(m_target_ssid)) {
								m_target_available = true;
								break;
							} else if (m_wiFiAdmin.getWifiInfo().getSSID()
									.equals(m_icongo_ssid)) {
							}
						}
						break;
					}
					m_target_available = false;
					
					break;
				}
				case m_nError: {
					tv_log.setText(getResources().getString(
							R.string.checking_error));
					break;
				}
				// Reached after the module answered the reboot command. The router is rejoined on
				// a worker thread, and m_final_task makes the next router sighting in m_nTest end
				// the flow. The 3 s sleep runs on the handler's thread, so no other message is
				// processed during it; afterwards the closing dialog is shown if not already up.
				case m_nMSG_SET_ICOCGO_OK: {
					tv_log.setText(getResources().getString(
							R.string.wait_link_network));

					tv_try.setVisibility(View.VISIBLE);

					new Thread(new Wifi_target_Thread()).start();

					m_final_task = true;

					try {
						Thread.sleep(3 * 1000);
					} catch (Exception ex) {
					}
					if (m_waitclick == false) {
						m_waitclick = true;
						try {
							Dialog dlg = createExitDialog();

							dlg.show();
						} catch (Exception ex) {
						}

					}
					break;
				}
				case m_nMSG_OK: {
					tv_log.setText(msg.obj.toString());
					break;
				}
				// Posted every 2 s by Wifi_Check_Thread with the current SSID. Trace: router seen
				// and connected with m_stat 1 gives m_stat 2 and starts joining the device
				// network; device network seen and connected with m_stat 2 gives m_stat 4 and
				// starts ApiThread; router seen again after m_final_task ends the flow. Other
				// combinations only refresh the status text.
				case m_nTest: {
					String ssid = msg.obj.toString().replaceAll("\"", "");

					tv_test.setText(ssid);
					tv_stat.setText("stat=" + m_stat);
					if (ssid.equals(m_target_ssid)) {

						if (isWifiConnect()) {
							if(m_stat ==1)
							{
								m_stat = 2;
								tv_log.setText(getResources().getString(R.string.link)+" "+m_icongo_ssid);
								tv_stat.setText("stat=" + m_stat);
								new Thread(new Wifi_iconcgo_Thread()).start();
							}
							else if(m_final_task){
								m_task_finish = true;
								
								if (m_waitclick == false) {
									m_waitclick = true;
									try {
										Dialog dlg = createExitDialog();

										dlg.show();
									} catch (Exception ex) {
									}

								}
							}
						}
					} else if (ssid.equals(m_icongo_ssid)) {
						if (isWifiConnect()) {
							if (m_stat == 2) {
								m_stat = 4;
								
								new Thread(new ApiThread()).start();
								tv_log.setText(getResources().getString(R.string.link)+" "+m_icongo_ssid+getResources().getString(R.string.success));	
									
							}else
								tv_stat.setText("stat=" + m_stat);
						}
					}

					break;
				}
				// Posted by the closing dialog's button so finish() runs after any message already
				// queued.
				case m_nAT_FINISH: {
					finish();
					break;
				}
				}
			}
		}

	};

	/**
	 * Not cancelable, so only its button closes it. The button removes pending m_nTest messages so
	 * no more step changes happen, then posts m_nAT_FINISH instead of finishing directly.
	 */
	public Dialog createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.ac_link_network_success));

		builder.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.finish),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								m_waitclick = false;

								if (m_req_Nav == true) {
									Intent intent = new Intent(NetworkActivity.this, MainNavActivity.class);
									startActivity(
											intent);
								}

								handler.removeMessages(m_nTest);
								Message msg = handler
										.obtainMessage(m_nAT_FINISH);
								handler.sendMessage(msg);

							}
						});
		AlertDialog dlg = builder.create();

		return dlg;
	}

	/**
	 * The discovered address travels as msg.obj; the handler only shows a toast and logs it.
	 */
	@Override
	public void onMulticastResultAvailable(String ip) {
		Message msg = handler.obtainMessage(m_nSpecNetMulticastResult);
		msg.obj = ip;
		handler.sendMessage(msg);
	}

	/**
	 * Checks run in this order: a device network picked, a router picked, and a device network
	 * seen in the last scan; the first failing check shows its toast and nothing starts. Otherwise
	 * m_stat becomes 1, the router is joined (open if the password is empty, else WPA), and
	 * Wifi_Check_Thread starts even when Connect returned false, since the handler judges progress
	 * from the SSID it reports.
	 */
	public void onTryClick(View v) {
		if (m_icongo_ssid.equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else if (m_target_ssid.equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_link_network),
					Toast.LENGTH_LONG).show();
		} else if (m_icongo_found) {
			m_stat = 1;
			String pwd = et_password.getText().toString();
			m_target_pwd = pwd;
			tv_log.setText(getResources().getString(R.string.try_link) + "：" + m_target_ssid);
			boolean f;
			if (m_target_pwd.equals("")) {
				f = m_wiFiAdmin.Connect(m_target_ssid, "",
						WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			} else {
				f = m_wiFiAdmin.Connect(m_target_ssid, m_target_pwd,
						WifiAdmin.WifiCipherType.WIFICIPHER_WPA);
			}
			if (!f) {
				Log.d("WIFI_test", "connecting fail " + m_target_ssid + " wifi network");
				Toast.makeText(getApplicationContext(),
						"connecting fail " + m_target_ssid + " wifi network",
						Toast.LENGTH_LONG).show();
			}
			new Thread(new Wifi_Check_Thread()).start();
			tv_try.setVisibility(View.GONE);
			prb_setting.setVisibility(View.VISIBLE);
			imgbtn_refresh.setVisibility(View.GONE);
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.not_ac_wifi_try_again),
					Toast.LENGTH_LONG).show();
		}
	}

	public class ViewHolder {
		public TextView tvName;
		public ImageView imgv_level;
		public RelativeLayout lay_item;

	}

	/**
	 * position indexes m_listWifi directly, which matches the list because this adapter's count
	 * comes from the same list. For a few SSID prefixes the password field is prefilled; for other
	 * SSIDs it keeps whatever was typed.
	 */
	class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ScanResult sr = m_listWifi.get(position);
			m_target_ssid = sr.SSID;
			if (m_target_ssid.startsWith("BroadenGate")) {
				et_password.setText("YOUR_WIFI_PASSWORD_1");
			}
			else if (m_target_ssid.startsWith("mini")) {
				et_password.setText("YOUR_WIFI_PASSWORD_2");
			} else if (m_target_ssid.startsWith("Teonbox_Pocket")) {
				et_password.setText("YOUR_WIFI_PASSWORD_3");
			} else if (m_target_ssid.startsWith("obletia-zj")) {
				et_password.setText("YOUR_WIFI_PASSWORD_4");
			} else if (m_target_ssid.startsWith("cloudcenter")) {
				et_password.setText("YOUR_WIFI_PASSWORD_5");
			}
			tv_password
					.setText(getResources().getString(R.string.input_route)
							+ m_target_ssid
							+ getResources().getString(R.string._password));

			m_wfAdapter.setSelectedPosition(position);
			m_wfAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Only records the chosen device SSID and highlights it; nothing connects until Try is
	 * pressed.
	 */
	class OnItemClickListener_icg implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			m_wfAdapter_icg.setSelectedPosition(position);
			m_wfAdapter_icg.notifyDataSetInvalidated();
			ScanResult sr = m_listWifi_icg.get(position);
			m_icongo_ssid = sr.SSID;
		}
	}

	/**
	 * Reads m_listWifi when _type is 0 and m_listWifi_icg otherwise; the data argument is not
	 * stored. selectedPosition is -1 until a row is chosen, and getItem/getItemId return fixed
	 * values, so callers must use the lists.
	 */
	public class WFAdapter extends BaseAdapter {

		private int selectedPosition = -1;
		private LayoutInflater mInflater;
		private int _type = 0;//0:normal 1:icongo

		public WFAdapter(Context context, List<ScanResult> data, int type) {
			mInflater = LayoutInflater.from(context);
			_type = type;
		}

		@Override
		public int getCount() {

			return  (_type==0?m_listWifi.size():m_listWifi_icg.size());

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;

		}

		/**
		 * Reuses a recycled row through the ViewHolder kept in its tag. The highlight follows the
		 * index, so after a rescan it stays on whichever network now sits at that index.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {

			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.wifi_item, null);

				holder.tvName = (TextView) v.findViewById(R.id.tvName);
				holder.imgv_level = (ImageView) v.findViewById(R.id.imgv_level);
				holder.lay_item = (RelativeLayout) v.findViewById(R.id.lay_item);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			ScanResult sr;
			if(_type==0)
				sr = m_listWifi.get(position);	
			else
				sr = m_listWifi_icg.get(position);	
			
			if (selectedPosition == position) {
				holder.tvName
						.setTextColor(Color.parseColor("#344F81"));
				holder.lay_item.setBackgroundColor(Color.parseColor("#fcb75c"));
			} else {
				holder.tvName.setTextColor(Color.BLACK);
				holder.lay_item.setBackgroundColor(Color.TRANSPARENT);
			}

			// WifiManager's own method maps the RSSI to 0..4; levels 0 and 1 share the weakest
			// icon, and getSecurity() == 0 picks unlocked icons, any other value lock icons.
			int nWSig = WifiManager.calculateSignalLevel(sr.level, 5);

			if (getSecurity(sr) == 0) {
				switch (nWSig) {

				case 0:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_signal_1);
					break;
				case 1:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_signal_1);
					break;
				case 2:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_signal_2);
					break;

				case 3:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_signal_3);
					break;
				case 4:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_signal_4);
					break;

				default:
					break;
				}
			} else {
				switch (nWSig) {

				case 0:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_lock_signal_1);
					break;
				case 1:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_lock_signal_1);
					break;
				case 2:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_lock_signal_2);
					break;

				case 3:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_lock_signal_3);
					break;
				case 4:
					holder.imgv_level
							.setImageResource(R.drawable.ic_wifi_lock_signal_4);
					break;

				default:
					break;
				}
			}

			holder.tvName.setText(sr.SSID);

			return v;
		}
	}

	/**
	 * One network from the module's scan reply, filled by ParseApiNetworks from a five-element
	 * array in this field order.
	 */
	public final class ApiNetworkItem {

		public String Ssid;
		public String Mac;
		public String Cryt;
		public int Chanel;
		public int RSSI;
	}

	private void simpleDialog(String title, String msg) {

		// An empty message shows no dialog at all.
		if (msg.equals("") == false) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(title);
			b.setMessage(msg);
			b.setPositiveButton(getResources().getString(R.string.determine),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			b.create().show();
		}
	}

	private String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * True for any Wi-Fi network that is connected or still connecting; it does not check which
	 * SSID, so callers compare the SSID themselves.
	 */
	public boolean isWifiConnect() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		return ni != null && ni.getType() == connManager.TYPE_WIFI
				&& ni.isConnectedOrConnecting();
	}

	/**
	 * Tests the capabilities string in this order, so the first match wins: "[WPA2-PSK-CCMP][ESS]"
	 * gives 2, and a string with none of the three gives 0 (open).
	 */
	public static int getSecurity(ScanResult result) {
		if (result.capabilities.contains("WEP")) {
			return 1;
		} else if (result.capabilities.contains("PSK")) {
			return 2;
		} else if (result.capabilities.contains("EAP")) {
			return 3;
		}
		return 0;
	}

	/**
	 * Maps RSSI linearly from -100..-55 dBm onto 0..100, clamping outside that range. Example: -80
	 * gives (20 × 100 / 45) = 44.44, truncated to 44.
	 */
	public static int calculateSignalLevel(int rssi, int numLevels) {
		int MIN_RSSI = -100;
		int MAX_RSSI = -55;
		int level = 100;
		if (rssi <= MIN_RSSI) {
			level = 0;
		} else if (rssi >= MAX_RSSI) {
			level = 100;
		} else {
			float inputRange = (MAX_RSSI - MIN_RSSI);
			float outputRange = (100);
			level = (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
		}
		return level;
	}

	/**
	 * Started when the phone is on the router with m_stat 1; waits 3 s, then joins the device
	 * network without a password. The outcome is only logged, because progress is read from the
	 * SSID that Wifi_Check_Thread reports.
	 */
	class Wifi_iconcgo_Thread implements Runnable {
		@Override
		public void run() {
			try {

				Thread.sleep(3 * 1000);
				boolean f;
					f = m_wiFiAdmin.Connect(m_icongo_ssid, "",
							WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
				if (f) {
					Log.d("WIFI_test",
							"sucess connect:" + m_icongo_ssid);
				} else {
					Log.d("WIFI_test", "fail connect:" + m_icongo_ssid);
				}

			} catch (Exception ex) {
				Log.d("ExcuteThread Exception", ex.toString());

			}

		}

	}

	/**
	 * Rejoins the router after the module rebooted, using the password captured in onTryClick.
	 */
	class Wifi_target_Thread implements Runnable {
		@Override
		public void run() {
			try {

				Log.d("WIFI_test", "Wifi_target_Thread:" + m_target_ssid);
				Thread.sleep(3 * 1000);
				boolean f;
				if (m_target_pwd.equals("")) {
					f = m_wiFiAdmin.Connect(m_target_ssid, "",
							WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
				} else {
					f = m_wiFiAdmin.Connect(m_target_ssid, m_target_pwd,
							WifiAdmin.WifiCipherType.WIFICIPHER_WPA);

				}
				if (f) {
					Log.d("WIFI_test",
							"sucess connect:" + m_target_ssid);
				} else {
					Log.d("WIFI_test", "fail connect:" + m_target_ssid);
				}

			} catch (Exception ex) {
				Log.d("WIFI_test", ex.toString());

			}

		}

	}

	/**
	 * Runs while the phone is on the device network with m_stat 4. It reports progress to tv_log
	 * through m_nMSG_OK messages, waits for the module's scan list, sends the router settings,
	 * then the reboot command. Any exception ends the thread with only a log line, leaving m_stat
	 * at 4.
	 */
	class ApiThread implements Runnable {
		@Override
		public void run() {
			try {
				Message message = new Message();

				message.obj = getResources()
						.getString(R.string.send_config_cmd);
				message.what = m_nMSG_OK;
				handler.sendMessage(message);

				Thread.sleep(500);

				List<ApiNetworkItem> networks_list = null;
				// Polls up to 80 times, 500 ms apart; each GET can take about 1 s more before
				// timing out, so the wait is roughly 40 to 120 s. An empty or unparsable reply
				// gives null and another try, and a parsable reply, even with no networks, stops
				// polling.
				for (int i = 0; i < 80; i++) {
					String strRet = getRequest(
							"http://" + moduleAddress() + "/sys/scan", "");
					networks_list = ParseApiNetworks(strRet);

					if (networks_list != null) {
						break;
					} else {

						Thread.sleep(500);
					}
					Log.d("ApiThread", "SCAN");
				}

				// Picks the module's entry for the chosen router to report its RSSI from the
				// module's side.
				ApiNetworkItem wifi = null;
				for (int i = 0; i < networks_list.size(); i++) {
					 wifi = networks_list.get(i);

					if (wifi.Ssid.equals(m_target_ssid)) {
						break;
					}
				}

				
				message = new Message();

				message.obj = getResources().getString(
						R.string.get_wifi_list_success)
						+ wifi.RSSI;
				message.what = m_nMSG_OK;
				handler.sendMessage(message);
				Thread.sleep(500);
				// Settings sent to the module: the chosen SSID and password, "auto" security and
				// DHCP on, plus the numeric wlan_mode and apchannel values as given.
				JSONObject jParam = new JSONObject();
				jParam.put("wlan_mode", 1);
				jParam.put("apchannel", 0);
				jParam.put("ssid", m_target_ssid);
				jParam.put("security", "auto");
				jParam.put("passphrase", m_target_pwd);
				jParam.put("dhcp", 1);

				String strRet = socketPost("sys/network", jParam.toString());

				message = new Message();
				message.obj = getResources().getString(R.string.set_network)+" ret" + strRet;
				message.what = m_nMSG_OK;
				handler.sendMessage(message);

				Thread.sleep(1000);

				 String cmd = "{\"command\":\"reboot\"}";
				 strRet = socketPost("sys/command", cmd);

				 message = new Message();
				 message.obj="reboot ret" + strRet;
				 message.what = m_nMSG_OK;
				 handler.sendMessage(message);

				 // socketPost returns the raw reply including the status line, so "200" is
				 // searched in the text, e.g. "HTTP/1.1 200 OK".
				 if (strRet.contains("200")) {
						message = new Message();
						message.obj="reboot ret" + strRet;
						message.what = m_nMSG_SET_ICOCGO_OK;
						handler.sendMessage(message);
					} else {
						message = new Message();
						message.obj="模组重启失败，请重新请求连接";
						message.what = m_nMSG_OK;
						handler.sendMessage(message);

					}

				// Reached after either reboot outcome; it lets the handler show Try again and
				// accept scan results.
				m_stat = 0;
			} catch (Exception ex) {
				Log.d("ExcuteThread Exception", ex.toString());

			}

		}

	}

	/**
	 * Polls the current SSID every 2 s, at most 30 times (about 60 s), and stops early once
	 * m_task_finish is set. Quotes are stripped because getSSID() may return the SSID wrapped in
	 * double quotes.
	 */
	class Wifi_Check_Thread implements Runnable {
		@Override
		public void run() {
			for (int i = 0; i < 30; i++)// up to 60 secs
			{
				if (m_task_finish)
					break;
				try {

					Thread.sleep(2 * 1000);

					String ssid = m_wiFiAdmin.getWifiInfo().getSSID()
							.replace("'", "").replace("\"", "");
					if (ssid.equals(m_target_ssid)) {

					} else if (ssid.equals(m_icongo_ssid)) {
					} else {

					}
					// Posted on every pass whatever the SSID; the branches above have no effect,
					// and the handler decides what each SSID means.
					Message msg = handler.obtainMessage(m_nTest);
					msg.obj = ssid;
					handler.sendMessage(msg);
				} catch (Exception ex) {
					Log.d("ExcuteThread Exception", ex.toString());
				}

			}

		}
	}

	// Wi-Fi search timeout: while running, m_nWTSearchTimeOut reaches the handler once the search
	// has taken WT_SEARCH_TIMEOUT ms without being stopped.
	private static final int WT_SEARCH_TIMEOUT = 15 * 1000;

	/**
	 * Posts m_nWTSearchTimeOut to the handler 15 s after start(). start() removes any pending post
	 * first, so a second call restarts the countdown; stop() cancels it, and run() checks running
	 * as well.
	 */
	class WTSearchTimeoutProcess implements Runnable {

		public boolean running = false;

		@Override
		public void run() {
			if (running) {
				handler.sendMessage(handler.obtainMessage(m_nWTSearchTimeOut));
			}
		}

		public void start() {
			running = true;
			handler.removeCallbacks(this);
			handler.postDelayed(this, WT_SEARCH_TIMEOUT);
		}

		public void stop() {
			running = false;
			handler.removeCallbacks(this);
		}
	}

	/**
	 * Address ("host" or "host:port") of the unit's Wi-Fi module on its own access point: the
	 * setting "profileset"/"module", by default the module's fixed address.
	 */
	private String moduleAddress() {
		// socketPost splits a "host:port" value at its first colon; getRequest puts the value into
		// the URL unchanged.
		return getSharedPreferences("profileset", Context.MODE_PRIVATE).getString("module", "192.168.1.254");
	}

	/**
	 * GET with 1 s connect and read timeouts. The body is returned only for status 200; any other
	 * status or any exception gives "", which ParseApiNetworks turns into null, so ApiThread tries
	 * again.
	 */
	public String getRequest(String strUrl, String strJson) {
		String strRet = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpReqest = new HttpGet(strUrl);
		try {
			HttpParams params = new BasicHttpParams();
			// connection and socket timeouts in ms
			params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					1000);
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 1000);

			httpClient.setParams(params);

			HttpResponse httpResponse = httpClient.execute(httpReqest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				strRet = EntityUtils.toString(entity, "utf-8");
			}
		} catch (Exception e) {
		}
		return strRet;
	}

	/**
	 * Sends strJson as the value of one form field whose name is empty, with 10 s timeouts. A
	 * non-200 status returns a localized error ending in ":" and the code; an exception returns
	 * "".
	 */
	public String postRequest(String strUrl, String strJson) {
		String strRet = "";

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		long startTime = System.currentTimeMillis();

		HttpPost httpReqest = new HttpPost(strUrl);
		httpReqest.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httpReqest.setHeader("Accept", "*/*");
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("", strJson));

			httpReqest.setEntity(new UrlEncodedFormEntity(nameValuePair,
					HTTP.UTF_8));

			HttpResponse httpResponse = httpClient.execute(httpReqest);
			int code_result = httpResponse.getStatusLine().getStatusCode();
			long endTime = System.currentTimeMillis();
			long restime = endTime - startTime;
			if (code_result == 200) {
				HttpEntity entity = httpResponse.getEntity();
				strRet = EntityUtils.toString(entity, "utf-8");
			} else {
				strRet = getResources().getString(
						R.string.link_server_failure_code_error)
						+ ":" + code_result;
			}
		} catch (Exception e) {
			Log.i("uuu", e.toString());
		}
		return strRet;
	}

	public String socketPost(String strUrl, String strJson) {
		String strRet = "";
		System.currentTimeMillis();
		BufferedWriter output = null;
		BufferedReader input = null;
		try {

			String ip = moduleAddress();
			int port = 80;
			if (ip.contains(":")) {
				port = Integer.parseInt(ip.substring(ip.indexOf(':') + 1));
				ip = ip.substring(0, ip.indexOf(':'));
			}

			InetAddress addr = InetAddress.getByName(ip);
			Socket socket = new Socket(addr, port);

			output = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "utf8"));

			// Content-Length counts UTF-8 bytes, not characters; "é" counts 2, so the header stays
			// right for non-ASCII SSIDs or passwords.
			String str = "POST /" + strUrl + " HTTP/1.1" + "\r\n"
					+ "Host: " + ip + "\r\n"
					+ "Content-Type: application/x-www-form-urlencoded" + "\r\n"
					+ "Content-Length: " + strJson.getBytes("UTF-8").length + "\r\n"
					+"Connection: keep-alive" + "\r\n" + "User-Agent: ............... 2.0.0 (iPad; iPhone OS 7.1; zh_CN)" + "\r\n" + "\r\n" + strJson;

			output.write(str);

			output.flush();

			input = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF8"));
			char[] chr = new char[4096];
			// A single read of at most 4096 chars; String.valueOf keeps the whole array, so the
			// text after the received part is filled with '\0' characters.
			input.read(chr);
			strRet = String.valueOf(chr);
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strRet;
	}

	/**
	 * Expects {"networks":[[ssid, mac, cryt, channel, rssi], ...]}. Any JSONException, including
	 * one from an empty reply, returns null instead of a partial list, while an empty "networks"
	 * array returns an empty list.
	 */
	private List<ApiNetworkItem> ParseApiNetworks(String strResult) {
		List<ApiNetworkItem> networks_list = new ArrayList<ApiNetworkItem>();
		try {
			JSONObject jObj = new JSONObject(strResult);
			JSONArray jsonItems = jObj.getJSONArray("networks");
			for (int i = 0; i < jsonItems.length(); i++) {

				JSONArray j_arr_tiem = (JSONArray) jsonItems.opt(i);
				ApiNetworkItem Item = new ApiNetworkItem();
				Item.Ssid = j_arr_tiem.get(0).toString();
				Item.Mac = j_arr_tiem.get(1).toString();
				Item.Cryt = j_arr_tiem.get(2).toString();
				Item.Chanel = Integer.parseInt(j_arr_tiem.get(3).toString());
				Item.RSSI = Integer.parseInt(j_arr_tiem.get(4).toString());
				networks_list.add(Item);
			}

		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
			networks_list = null;
		}
		return networks_list;
	}
}
