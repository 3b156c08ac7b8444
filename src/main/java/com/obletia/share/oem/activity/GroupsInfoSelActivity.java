/*
 * Lists groups for the user to pick and returns the choice to the caller. initEvents binds the
 * adapter to an empty list, and initData loads GroupInfo objects from APP.getAirconManager() on a
 * worker thread. responseHandler then swaps the loaded list in on the main thread. A tap returns
 * groupId and groupName with result code 50013 and finishes.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.GroupInfo;
import com.obletia.icongo.android.ui.GroupsInfoSelAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupsInfoSelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listview_group;
	private GroupsInfoSelAdapter adapter;
	/**
	 * Replaced by the loaded list, which is the same list passed to adapter.refreshData, so
	 * onItemClick's position indexes what is shown.
	 */
	private List<GroupInfo> groups;
	private TextView tv_title_name;

	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// getGroupInfoList is the only sender, and it always uses 50013.
			case 50013:
				@SuppressWarnings("unchecked")
				List<GroupInfo> beans = (List<GroupInfo>) msg.obj;
				groups = beans;
				adapter.refreshData(groups);
				break;

			default:
				Log.d("main thread", "error");
				break;
			}
		}
	};
	
	/**
	 * Left empty: this screen gets its data through responseHandler, not getAsyncData.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_sel);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(getResources().getString(R.string.select_group));
		listview_group = (ListView) findViewById(R.id.listview_A);
	}

	private void initEvents() {
		groups = new ArrayList<GroupInfo>();
		adapter = new GroupsInfoSelAdapter(this, groups);
		listview_group.setAdapter(adapter);
		listview_group.setOnItemClickListener(this);
	}

	private void initData() {
		getGroupInfoList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GroupInfo groupInfo = groups.get(position);
		Intent data = new Intent();
		data.putExtra("groupId", groupInfo.getGroupId());
		data.putExtra("groupName", groupInfo.getGroupName());
		// 50013 is the result code that GroupControlActivity.onActivityResult checks.
		setResult(50013, data);
		finish();
	}

	private void getGroupInfoList() {
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; the list reaches the UI only through responseHandler.
				List<GroupInfo> beans = APP.getAirconManager().getGroupInfoList();
				Message message = new Message();
				message.what = 50013;
				message.obj = beans;
				responseHandler.sendMessage(message);
			}
		}).start();
	}
	
	public void onTopBarReturnClick(View v) {
		finish();
	}
}
