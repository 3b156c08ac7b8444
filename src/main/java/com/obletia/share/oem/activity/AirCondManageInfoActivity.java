/*
 * Shows a list of air conditioner records taken from the app's aircon manager and lets the user
 * act on one record through a bottom popup menu. Each resume sends request 5120 for page 1 of up
 * to 100 records. processData then copies the manager's list into mlistData, rebuilds the adapter
 * and clears the selection. Tapping a row stores its index in m_selectIndex and opens the menu,
 * whose buttons run edit, unbind, lock, unlock and state-lock actions that read that index. Lock
 * commands go out as 5125 or 5126 and non-null replies end with a fresh list request; edit, unbind
 * and bind open other screens whose results trigger a reload in onActivityResult.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AirCondManageInfoActivity extends BaseActivity {
	final int MENU_EDIT = 1;
	final int MENU_UNBOUND = 2;// 解绑
	final int MENU_LOCK = 3;
	final int MENU_STATUS_LOCK = 4;

	private ListView mListView;
	AirCondManageInfoMenu menuWindow;
	ListViewAdapter mAdapter;
	RelativeLayout lyou_search;
	TextView tv_name;
	TextView tv_code;
	/**
	 * Flipped by onSearchClick; true means the search panel lyou_search is shown, and it starts
	 * false to match the GONE set in onCreate.
	 */
	boolean m_search = false;
	/**
	 * Local copy of the manager's list that the adapter and every menu action index into. It is
	 * refilled only in processData, which also resets m_selectIndex so an old index is not reused
	 * against new contents.
	 */
	private List<CloudAircon> mlistData = new ArrayList<CloudAircon>();

	/**
	 * -1 means no row chosen; EditItem, Lock, UnLock, StatusLock, StatusUnLock, unbound and
	 * onUnBoundClick all toast select_ac in that case instead of reading mlistData.
	 */
	int m_selectIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircondmanage_info);

		mListView = (ListView) findViewById(R.id.lv_aircond_A);
		lyou_search = (RelativeLayout) findViewById(R.id.lyou_search);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_code = (TextView) findViewById(R.id.tv_code);
		// Hidden at start so the panel agrees with m_search being false; onSearchClick changes
		// both together.
		lyou_search.setVisibility(View.GONE);
	}

	/**
	 * Asks for the unfiltered first page of at most 100 records; no other page number is sent from
	 * this screen.
	 */
	void RequestList() {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("pageSize", 100);
		mapParam.put("pageNO", 1);
		getAsyncData(5120, mapParam);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after returning from the edit, bind,
		// unbind or state-lock screens.
		RequestList();
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		// 5120 is the plain list and 5121 the filtered search. Both take their records from
		// APP.getAirconManager() rather than from obj, so obj is not read here.
		if (5120 == cmdReq
				|| 5121 == cmdReq) {

			mlistData.clear();
			mlistData.addAll(APP.getAirconManager().getAirconInfoList());
			m_selectIndex = -1;

			// A new adapter is built and the click listener set again on every reload; the adapter
			// reads mlistData directly, so the copy above has to be done first.
			mAdapter = new ListViewAdapter(this);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(FOnItemClickListener);
			mAdapter.notifyDataSetChanged();
		} else if (5125 == cmdReq) {
			if (null == obj) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.get_data_error),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jso = (JSONObject) obj;
					JSONObject jso_res = (JSONObject) jso.get("result");
					if ((jso_res.getInt("code") == 0)) {
						String strMsg = jso_res.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								jso_res.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
					} else {
						String strMsg = jso_res.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								jso_res.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestList();
			}
		} else if (5126 == cmdReq) {
			if (null == obj) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.get_data_error),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jso = (JSONObject) obj;
					JSONObject jso_res = (JSONObject) jso.get("result");
					if ((jso_res.getInt("code") == 0)) {
						String strMsg = jso_res.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								jso_res.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
					} else {
						String strMsg = jso_res.getString("errmsg");
						Toast.makeText(getApplicationContext(),
								jso_res.getString("errmsg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestList();
			}
		} else {
			RequestList();
		}
	}

	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

	/**
	 * Selecting a row remembers its position and opens the popup menu at the bottom of
	 * maincloudmanager; isMain() records pass 1 as the first menu argument, all others pass 0.
	 */
	class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			view.setPressed(true);
			m_selectIndex = position;
			CloudAircon AirconMType = mlistData.get(m_selectIndex);

			if (AirconMType.isMain()) {
				// 主机
				menuWindow = new AirCondManageInfoMenu(
						1, AirCondManageInfoActivity.this, itemsOnClick);
			} else {
				// 空调
				menuWindow = new AirCondManageInfoMenu(
						0, AirCondManageInfoActivity.this,
						itemsOnClick);
			}
			// 显示窗口
			menuWindow.showAtLocation(
					(View) findViewById(R.id.maincloudmanager), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}

	/**
	 * Every menu button closes the popup first, then dispatches on the view id; an unknown id does
	 * nothing beyond the dismiss.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_edit:
				EditItem();
				break;
			case R.id.btn_unbound:
				unbound();
				break;
			case R.id.btn_lock:
				Lock();
				break;
			case R.id.btn_unlock:
				UnLock();
				break;
			case R.id.btn_status_lock:
				StatusLock();
				break;
			case R.id.btn_status_unlock:
				StatusUnLock();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the bind screen in add mode with request code 10011; its result comes back through
	 * onActivityResult like the other screens.
	 */
	public void onBindClick(View v) {
		Intent intent = new Intent(AirCondManageInfoActivity.this,
				AirCondManageInfoBindActivity.class);
		intent.putExtra("opttype", "add");

		AirCondManageInfoActivity.this.startActivityForResult(intent, 10011);
	}

	/**
	 * Passes the selected record's ID inside an "info" bundle, with opttype modify, to the edit
	 * screen under request code 10001.
	 */
	private void EditItem() {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {

			Intent intent = new Intent(AirCondManageInfoActivity.this,
					AirCondManageInfoEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", mlistData.get(m_selectIndex).getRecordID());
			intent.putExtra("info", bundle);
			intent.putExtra("opttype", "modify");

			AirCondManageInfoActivity.this.startActivityForResult(intent, 10001);
		}
	}

	/**
	 * Sends 5125 with lock 1 for the selected record, unless nothing is selected or its status is
	 * 2, the value the list shows as off_line.
	 */
	private void Lock() {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else if (mlistData.get(m_selectIndex).getStatus() == 2) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.ac_off_line_cant_lock),
					Toast.LENGTH_LONG).show();
		} else {
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("aircondid", mlistData.get(m_selectIndex)
					.getRecordID());
			mapParam.put("lock", 1);
			getAsyncData(5125, mapParam);
		}
	}

	/**
	 * Mirror of Lock: the same checks, then 5125 with lock 0.
	 */
	private void UnLock() {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else if (mlistData.get(m_selectIndex).getStatus() == 2) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.ac_off_line_cant_unlock),
					Toast.LENGTH_LONG).show();
		} else {
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("aircondid", mlistData.get(m_selectIndex)
					.getRecordID());
			mapParam.put("lock", 0);
			getAsyncData(5125, mapParam);
		}
	}

	/**
	 * Checks run in order: no selection, status 2, getTmLock() of -1 (an ac_not_lock dialog whose
	 * single button only closes it), then getLock() of 1 (toast ac_y_lock). Only a record that
	 * passes all four opens the state-lock screen with its ID.
	 */
	private void StatusLock() {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {
			CloudAircon m = mlistData.get(m_selectIndex);
			if (m.getStatus() == 2) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.ac_off_line_cant_lock_state),
						Toast.LENGTH_LONG).show();
			} else if (m.getTmLock() == -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.info_cue));
				builder.setPositiveButton(
						getResources().getString(R.string.determine), null);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(getResources()
						.getString(R.string.ac_not_lock));
				builder.show();
			} else if (m.getLock() == 1) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.ac_y_lock),
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(AirCondManageInfoActivity.this,
						AirCondManageInfoStatusLockActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("ID", m.getRecordID());
				intent.putExtra("info", bundle);
				intent.putExtra("opttype", "modify");
				AirCondManageInfoActivity.this.startActivityForResult(intent,
						10001);
			}
		}
	}

	/**
	 * Same four checks as StatusLock. A record that passes them gets a 5126 request that sets
	 * tmLock to 0 along with workMode 0 and acTemperature 25.
	 */
	private void StatusUnLock() {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {
			CloudAircon m = mlistData.get(m_selectIndex);
			if (m.getStatus() == 2) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.ac_off_line_cant_unlock_state),
						Toast.LENGTH_LONG).show();
			} else if (m.getTmLock() == -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.info_cue));
				builder.setPositiveButton(
						getResources().getString(R.string.determine), null);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(getResources()
						.getString(R.string.ac_not_lock));
				builder.show();
			} else if (m.getLock() == 1) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.ac_y_lock),
						Toast.LENGTH_LONG).show();
			} else {
				int ntmLock = m.getTmLock();
				Map<String, Object> mapParam = new HashMap<String, Object>();
				mapParam.put("aircondid", m.getRecordID());
				mapParam.put("workMode", 0);
				mapParam.put("acTemperature", 25);
				mapParam.put("tmLock", 0);

				getAsyncData(5126,
						mapParam);
			}
		}
	}

	/**
	 * Opens the unbind screen with the selected record's ID in an "info" bundle and request code
	 * 10001.
	 */
	private void unbound() {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {

			Intent intent = new Intent(AirCondManageInfoActivity.this,
					AirCondManageInfoUnboundActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", mlistData.get(m_selectIndex).getRecordID());
			intent.putExtra("info", bundle);
			AirCondManageInfoActivity.this.startActivityForResult(intent, 10001);
		}
	}

	public void onEditClick(View v) {
		EditItem();
	}

	/**
	 * Same steps as unbound, reached from a layout click handler instead of the popup.
	 */
	public void onUnBoundClick(View v) {
		if (m_selectIndex == -1) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_ac),
					Toast.LENGTH_LONG).show();
		} else {

			Intent intent = new Intent(AirCondManageInfoActivity.this,
					AirCondManageInfoUnboundActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", mlistData.get(m_selectIndex).getRecordID());
			intent.putExtra("info", bundle);
			AirCondManageInfoActivity.this.startActivityForResult(intent, 10001);
		}
	}

	public void onSearchClick(View v) {
		m_search = !m_search;
		if (m_search == true) {
			lyou_search.setVisibility(View.VISIBLE);
		} else {
			lyou_search.setVisibility(View.GONE);
		}
	}

	public void OnSearchBtnClick(View v) {
		// Search sends 5121 with the typed name and code, page 1 and size 100 as the plain list.
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("pageSize", 100);
		mapParam.put("pageNO", 1);
		mapParam.put("name", tv_name.getText().toString());
		mapParam.put("code", tv_code.getText().toString());
		getAsyncData(5121, mapParam);
	}

	public void onTopBarReturnClick(View v) {
		finish();
	}

	/**
	 * Branches on resultCode, not requestCode. A result of 10001 reads the name and code extras
	 * from data and reruns the 5121 search with them; any other result, including a cancel,
	 * reloads the plain 5120 list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (10001 == resultCode) {
			String strName = data.getExtras().getString("name");
			String strRegCode = data.getExtras().getString("code");

			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("name", strName);
			mapParam.put("code", strRegCode);
			mapParam.put("pageSize", 100);
			mapParam.put("pageNO", 1);
			getAsyncData(5121, mapParam);
		} else {
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("pageSize", 100);
			mapParam.put("pageNO", 1);
			getAsyncData(5120, mapParam);
		}
	}

	/**
	 * Reads mlistData from the outer activity on each call, so its count follows whatever
	 * processData last copied in.
	 */
	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private int mIndex = 0;

		public ListViewAdapter(Context ctx) {
			mContext = ctx;
			mInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return mlistData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses a recycled row through the ListViewHolder kept in its tag, or inflates a new row
		 * and caches its views when convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewHolder viewHolder = null;
			// 预处理当前空调的状态
			CloudAircon aircon = mlistData.get(position);
			int status = aircon.getStatus();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.aircondmanage_info_item, null);
				viewHolder = new ListViewHolder();
				viewHolder.imgv_lock = (ImageView) convertView.findViewById(R.id.imgv_lock);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_lockstatus = (TextView) convertView.findViewById(R.id.tv_lockstatus);

				viewHolder.tvXinghao = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder.tvUser = (TextView) convertView
						.findViewById(R.id.tv_user);
				viewHolder.tvTel = (TextView) convertView
						.findViewById(R.id.tv_tel);
				viewHolder.tvRegCode = (TextView) convertView
						.findViewById(R.id.tv_code);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(mlistData.get(position).getAirconName());
			// Status text priority: 3 shows shielding and 2 shows off_line regardless of lock.
			// Otherwise a lock of 1 shows locked, and only then do 0 and 1 map to shut-down and
			// start-up. Any other status leaves the text unchanged, so a recycled row keeps the
			// previous row's text.
			if (status == 3) {
				viewHolder.tv_status.setText(getResources().getString(R.string.shielding));
			} else if (status == 2) {
				viewHolder.tv_status.setText(getResources().getString(R.string.off_line));
			} else {
				if (aircon.getLock() == 1) {
					viewHolder.tv_status.setText(getResources().getString(R.string.aircond_manage_statu_locked));	
				}
				else
				{
					if(status == 0){
						viewHolder.tv_status.setText(getResources().getString(R.string.shout_down));
						
					}else if(status == 1){
						viewHolder.tv_status.setText(getResources().getString(R.string.start_up));
					}
				}
			}
			
			viewHolder.tv_lockstatus.setText(mlistData.get(position).getTmLockDes());
			viewHolder.tvXinghao.setText(mlistData.get(position).getModel());
			viewHolder.tvUser.setText(mlistData.get(position).getSuser());
			viewHolder.tvRegCode.setText(mlistData.get(position).getRegCode());
			
			// The contact column depends on two string resources. When app_sup_sms equals
			// app_sup_email, the phone is shown unless it is empty, in which case the email is
			// shown. When they differ, the email is shown only if app_sup_email is "1". Example:
			// sms "0" and email "1" shows the email; both "1" shows the phone first.
			String app_sup_sms = getString(R.string.app_sup_sms);
			String app_sup_email = getString(R.string.app_sup_email);
			if(app_sup_sms.equals(app_sup_email)){		
				if(mlistData.get(position).getTel().isEmpty()){
					viewHolder.tvTel.setText(mlistData.get(position).getEmail());
				}else{
					viewHolder.tvTel.setText(mlistData.get(position).getTel());
				}
			}else{
				if (app_sup_email.equals("1")) {
					viewHolder.tvTel.setText(mlistData.get(position).getEmail());
				} else {
					viewHolder.tvTel.setText(mlistData.get(position).getTel());
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView can fill a recycled row without searching its layout
	 * again.
	 */
	private final class ListViewHolder {
		public TextView tvUser;
		public TextView tvRegCode;
		public TextView tvTel;
		public TextView tvName;
		public TextView tv_status;
		public TextView tv_lockstatus;
		public TextView tvXinghao;
		public ImageView imgv_lock;
	}
}
