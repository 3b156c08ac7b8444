/*
 * Lists group-control entries and lets the user open, edit, delete or add a group. Each server
 * call runs on its own worker thread and returns through responseHandler. Message 50013 carries
 * the group list, 50015 the raw delete response, and 50016 the raw edit response with the row
 * index in arg1. Tapping a group shows OperationGroupPopDialog, which calls back into
 * onGroupControl, onGroupEdit or onGroupDeleted with the same position, and each callback first
 * dismisses the popup. A successful delete reloads the list, and onResume reloads it each time the
 * fragment comes back to the foreground.
 */
package com.obletia.share.oem.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.GroupInfo;
import com.obletia.icongo.android.ui.GroupControlAdapter;
import com.obletia.share.oem.activity.AddOrEditGroupACActivity;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.GroupControlActivity;
import com.obletia.share.oem.activity.R;
import com.obletia.ui.OperationGroupCallBack;
import com.obletia.ui.OperationGroupPopDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupControlFragment extends Fragment implements AdapterView.OnItemClickListener, OperationGroupCallBack{

	private LinearLayout ll_add_group;
	private ListView listview_group;
	
	private GroupControlAdapter adapter;
	/**
	 * Shared with the adapter after each reload, so a row position from a click or popup callback
	 * indexes the same list the adapter last received.
	 */
	private List<GroupInfo> groups;

	/**
	 * Holds the popup made by the latest group tap; the three callbacks dismiss this instance, so
	 * they depend on a tap having created it.
	 */
	private OperationGroupPopDialog mOtherLoginPopDialog;
	
	private Activity mActivity;
	
	protected CairconApplication APP = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_control, container, false);
        mActivity = getActivity();
        APP = (CairconApplication) mActivity.getApplication();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initEvents();
		
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View view) {
		ll_add_group = (LinearLayout) view.findViewById(R.id.ll_add_group);
		listview_group = (ListView) view.findViewById(R.id.listview_group);
	}
	
	private void initEvents() {
		// The adapter starts on an empty list, and rows appear once the onResume load arrives as
		// message 50013.
		groups = new ArrayList<GroupInfo>();
		adapter = new GroupControlAdapter(mActivity, groups);
		listview_group.setAdapter(adapter);
		
		listview_group.setOnItemClickListener(this);
		ll_add_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAddGroup();
			}
		});
	}
	
	/**
	 * 删除组集控返回
	 * @param strResponse
	 */
	protected void handlerDeletedResponse(String strResponse) {
		try {
			// A null or empty response is ignored without notice. Result code 0 triggers a reload,
			// and any other code shows the server's errmsg text as a toast.
			if (strResponse != null && !strResponse.equals("")) {
				JSONObject jResultObj = new JSONObject(strResponse)
						.getJSONObject("result");

				int m_nVersionCode = jResultObj.getInt("code");
				if (m_nVersionCode == 0) {
					getGroupInfoList();
				} else {
					String errmsg = jResultObj.getString("errmsg");
					Toast.makeText(mActivity, errmsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 编辑组集控返回
	 * @param str_response
	 * @param position
	 */
	protected void handlerEditResponse(String str_response, int position) {
		try {
			if (str_response != null && !str_response.equals("")) {
				JSONObject jResultObj = new JSONObject(str_response)
						.getJSONObject("result");

				int m_nVersionCode = jResultObj.getInt("code");
				// Only code 0 opens the editor, and other codes end here with no message. The full
				// response string is passed on as str_selected_ac, together with the id and name
				// of the group at the stored position.
				if (m_nVersionCode == 0) {
					
					GroupInfo groupInfo = groups.get(position);
					
					Intent intent = new Intent(mActivity, AddOrEditGroupACActivity.class);
					intent.putExtra("str_selected_ac", str_response);
					intent.putExtra("groupId", groupInfo.getGroupId());
					intent.putExtra("groupName", groupInfo.getGroupName());
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the group count lies one past the last group index (with three
		// groups, position 3) and is handled like the add button.
		if (groups.size() == position) {
			onAddGroup();
		} else {
			mOtherLoginPopDialog = new OperationGroupPopDialog(mActivity,
					GroupControlFragment.this,
					position);
			// 显示窗口
			mOtherLoginPopDialog.showAtLocation((View) mActivity.findViewById(R.id.ll_add_group),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}
	
	/**
	 * 删除组集控
	 * @param position
	 */
	private void deleteGroupInfo(int position) {
		// The group is read on the UI thread before the worker starts, so the worker uses that
		// object even if groups is replaced in the meantime.
		final GroupInfo groupInfo = groups.get(position);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String response =APP.getAirconManager().deleteGroupInfo(groupInfo);
				Message message = new Message();
				message.what = 50015;
				message.obj = response;
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 编辑组集控
	 * @param position
	 */
	private void getGroupInfo(final int position) {
		final GroupInfo groupInfo = groups.get(position);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String response =APP.getAirconManager().getGroupInfo(groupInfo);
				Message message = new Message();
				message.what = 50016;
				message.obj = response;
				// arg1 carries the tapped position back, so the edit handler can look up the
				// group's id and name once the response arrives.
				message.arg1 = position;
				responseHandler.sendMessage(message);
			}
		}).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading here refreshes the list after returning from the add, edit or group control
		// screens that this fragment starts.
		getGroupInfoList();
	}

	/**
	 * 获取分组集控列表
	 */
	private void getGroupInfoList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<GroupInfo> beans =APP.getAirconManager().getGroupInfoList();
				Message message = new Message();
				message.what = 50013;
				message.obj = beans;
				responseHandler.sendMessage(message);
			}
		}).start();
	}
	
	protected void onAddGroup() {
		Intent intent = new Intent(mActivity, AddOrEditGroupACActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment; each response is parsed and
	 * applied there after the worker thread has finished its server call.
	 */
	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50016:
				String str_response = (String) msg.obj;
				handlerEditResponse(str_response, msg.arg1);
				break;
				
			case 50015:
				String strResponse = (String) msg.obj;
				
				handlerDeletedResponse(strResponse);
				break;
				
			case 50013:
				List<GroupInfo> beans = (List<GroupInfo>) msg.obj;
				
				// Any result, including an empty list, replaces groups, and the adapter is given
				// the same list reference.
				groups = beans;
				adapter.refreshData(groups);
				
				break;
				
			default:
				Log.d("main thread", "error");
				break;
			}
		}

	};

	@Override
	public void onGroupControl(int position) {
		mOtherLoginPopDialog.dismiss();
		
		GroupInfo groupInfo = groups.get(position);

		Intent intent = new Intent(mActivity, GroupControlActivity.class);
		intent.putExtra("groupId", groupInfo.getGroupId());
		intent.putExtra("groupName", groupInfo.getGroupName());
		startActivity(intent);
	}

	@Override
	public void onGroupEdit(int position) {
		mOtherLoginPopDialog.dismiss();
		getGroupInfo(position);
	}

	@Override
	public void onGroupDeleted(int position) {
		mOtherLoginPopDialog.dismiss();
		deleteGroupInfo(position);
	}
	
}
