/*
 * Screen for creating a group of aircons or editing an existing one. It lists every aircon from
 * the aircon manager. When the "str_selected_ac" extra is present, it switches to edit mode and
 * preselects the aircons whose record ids appear in that JSON. The adapter is given selectedAC,
 * and createGroup sends whatever that list holds, with the group id and name, as command 50014. A
 * reply with result code 0 shows a success toast and closes the screen.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.ui.AddOrEditGroupACAdapter;
import com.obletia.icongo.android.ui.ProgressDialogBuilder;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrEditGroupACActivity extends BaseActivity {
	/**
	 * the text view of title name
	 */
	private TextView tv_title_name;

	/**
	 * the edit text of group name
	 */
	private EditText et_group_name;

	/**
	 * the list view of ac number
	 */
	private ListView list_ac;

	/**
	 * the text view of create group
	 */
	private TextView tv_create_group;

	/**
	 * the adapter of list view
	 */
	private AddOrEditGroupACAdapter adapter;

	/**
	 * the group id
	 */
	private String groupId = "";

	/**
	 * the var of ac
	 */
	private List<CloudAircon> mlistData = new ArrayList<CloudAircon>();

	/**
	 * Aircons in the group: filled from the intent in edit mode and handed to the adapter;
	 * createGroup refuses to send while it is empty.
	 */
	private List<CloudAircon> selectedAC = new ArrayList<CloudAircon>();

	@Override
	public void processData(int cmdReq, Object obj) {
		// The progress dialog shown by createGroup is dismissed for every reply, including
		// failures.
		ProgressDialogBuilder.dismissPorgressDialog();
		switch (cmdReq) {
		case 50014:
			if (obj != null) {
				String strResult = (String) obj;
				// Here obj is the raw response string. Strings shorter than 5 characters are
				// ignored, and a non-zero code or a parse failure leaves the screen open without a
				// message.
				if (strResult.length() >= 5) {
					try {
						JSONObject jsonObject = new JSONObject(strResult);
						JSONObject oj1 = jsonObject.getJSONObject("result");
						int iCode = oj1.getInt("code");
						if (iCode == 0) {
							Toast.makeText(this,
									getResources().getString(R.string.add_gourp_success),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						System.out.println("Json parse error");
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_or_add_group);
		// initView must come first, because initEvents and initData use the views it finds.
		initView();
		initEvents();
	}

	/**
	 * init the views
	 */
	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(getResources().getString(R.string.new_group_control));
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		list_ac = (ListView) findViewById(R.id.list_ac);
		tv_create_group = (TextView) findViewById(R.id.tv_create_group);
	}

	/**
	 * init the events
	 */
	private void initEvents() {
		tv_create_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
		// initData needs mlistData loaded to match ids against it, and runs before the adapter is
		// built so the preselection is present from the start.
		mlistData = APP.getAirconManager().getAirconInfoList();
		initData();
		adapter = new AddOrEditGroupACAdapter(this, mlistData, selectedAC);
		list_ac.setAdapter(adapter);
	}

	/**
	 * init the data
	 */
	private void initData() {
		Intent intent = getIntent();
		String str_selected_ac = intent.getStringExtra("str_selected_ac");
		Log.e("Lee", "str_selected_ac  ->  " + str_selected_ac);
		// A non-null extra means edit mode: the title changes and groupId and groupName come from
		// the intent; otherwise groupId stays "" for a new group.
		if (str_selected_ac != null) {
			tv_title_name.setText(getResources().getString(R.string.gc_menu_edit));
			groupId = intent.getStringExtra("groupId");
			String groupName = intent.getStringExtra("groupName");
			et_group_name.setText(groupName);
			try {
				JSONObject json = new JSONObject(str_selected_ac);
				JSONArray jsonAirconds = json.getJSONArray("content");
				// Each content[i].id is compared with every aircon's record id, e.g. [{"id":"7"}]
				// selects the aircon whose getRecordID() is "7"; ids with no match add nothing.
				for (int i = 0; i < jsonAirconds.length(); i++) {
					JSONObject item = (JSONObject) jsonAirconds.opt(i);
					String record_id = item.getString("id");
					for (CloudAircon item2 : mlistData) {
						String item_record_id = item2.getRecordID();
						if (item_record_id.equals(record_id)) {
							selectedAC.add(item2);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * create the group
	 */
	public void createGroup(){
		String groupName = et_group_name.getText().toString();
		if (groupName == null || groupName.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.enter_group_name),
					Toast.LENGTH_SHORT).show();
		} else {
			if (selectedAC.isEmpty()) {
				Toast.makeText(this,
						getResources().getString(R.string.at_least_one_ac),
						Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> mapParam = new HashMap<String, Object>();
				mapParam.put("groupId", groupId);
				mapParam.put("groupName", groupName);
				mapParam.put("aircondid", selectedAC);
				// The progress dialog stays up until processData dismisses it on the 50014 reply.
				getAsyncData(50014, mapParam);
				ProgressDialogBuilder
						.showPorgressDialog(
								getResources().getString(
										R.string.processing_please_wait),
								this);
			}
		}
	}
}
