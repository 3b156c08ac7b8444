/*
 * Shows the current user's repair applications in a list and lets them select one row to delete or
 * modify, add a new application, or open a search screen. getDatas sends command 24000 through
 * getAsyncData, and processData turns the 24000 reply into maps in mData and refreshes MyAdapter,
 * which draws each map through a ViewHolder. mData and selected_item_id are shared by processData,
 * the adapter and the click listeners: a row click stores its position, and the delete and modify
 * buttons act on that position. A successful delete (24003) clears the selection and reloads the
 * list. On resume, the Session key qma_opt decides whether to reload with filters, reload without
 * them, or do nothing.
 */
package com.obletia.share.oem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyforRepairsActivity extends BaseActivity {

	private MyAdapter adapter;
	private ListView listview;
	/**
	 * Each map holds one record under the keys id, checked, aircon_modelnum, reg_num, addr_id,
	 * location, fault_describe, subscribe_time, applyfor_time and complete_state, all as Strings
	 * except checked; list order is the server's array order.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();//报修数据
	private OnBtnClickListener FOnBtnClickListener = new OnBtnClickListener();
	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();
	/**
	 * Position in mData of the last clicked row, or -1 for none; delete and modify return early
	 * unless it lies in 0..mData.size()-1.
	 */
	private int selected_item_id = -1;

	/**
	 * 设置本组件的数据
	 * @param cmdReq
	 * @param obj
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		// A null reply is ignored, so the list stays as it was.
		if (obj != null) {
			if (24000 == cmdReq) {
				/** 获取申请报修列表 */
				JSONObject response = (JSONObject) obj;
				JSONArray jsolist = null;
				try {
					JSONObject result = (JSONObject) response.get("result");
					// A nonzero code shows the server's errmsg and returns before mData is
					// cleared, so the old rows stay on screen.
					if (result.getInt("code") != 0) {
						Toast.makeText(this, result.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					jsolist = response.getJSONArray("content");
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				int size = jsolist.length();
				// mData is cleared only after the content array was read, so a malformed reply
				// leaves the current list intact.
				mData.clear();
				for (int i = 0; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// A JSONException on one record skips only that record; because mData.add is
					// the last step, a half-filled map is never added.
					try {
						JSONObject jsobj = (JSONObject) jsolist.get(i);
						Log.i("ApplyforRepairs", jsobj.toString());
						map.put("id", jsobj.getString("id"));
						map.put("checked", false);
						map.put("aircon_modelnum",
								jsobj.getString("conditionInfoName"));
						map.put("reg_num",
								jsobj.isNull("regnum") ? ""
										: jsobj.getString("regnum"));
						String address = "";
						// org.json's JSONObject.NULL equals null, so this catches an explicit JSON
						// null for addr_name; a missing key throws and skips the record.
						if (jsobj.get("addr_name").equals(null)) {
							address = "";
						} else {
							address = jsobj.getString("addr_name");
						}
						// Every "/" is removed from the address before the location is appended;
						// for example addr_name "A/B/" and location "101" give "AB101".
						Pattern pat = Pattern.compile("/");
						Matcher matcher = pat.matcher(address);
						address = matcher.replaceAll("");
						address += jsobj.get("location").equals(null) ? ""
								: jsobj.getString("location");
						// addr_id is kept in the map but not shown by getView.
						map.put("addr_id", jsobj.getString("addr_id"));
						map.put("location", address);
						map.put("fault_describe", jsobj.getString("details"));
						map.put("subscribe_time",
								jsobj.isNull("subs_time") ? ""
										: jsobj.getString("subs_time"));
						map.put("applyfor_time",
								jsobj.isNull("new_time") ? "" : jsobj
										.getString("new_time"));
						// The label defaults to register_failure and becomes yet_register only
						// when status is exactly 1; a null status or any other number keeps
						// register_failure.
						String scomplete = getResources().getString(
								R.string.register_failure);
						if (jsobj.isNull("status")) {
							scomplete = getResources().getString(
									R.string.register_failure);
						} else if (jsobj.getInt("status") == 1) {
							scomplete = getResources().getString(
									R.string.yet_register);
						}
						map.put("complete_state", scomplete);
						mData.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Needed so the ListView redraws from the rebuilt mData.
				adapter.notifyDataSetChanged();

			} else if (24003 == cmdReq) {
				/** 删除申请报修记录 */
				JSONObject object = (JSONObject) obj;
				try {
					JSONObject result = (JSONObject) object.get("result");
					// On success the selection is cleared before reloading, because the old
					// position may no longer exist or may point at another record.
					if (result.getInt("code") == 0) {
						selected_item_id = -1;
						getDatas(null);
					} else {
						Toast.makeText(this, result.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Listview 初始化以及数据显示内容
	 * 
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Row views are inflated from this context's inflater.
		 */
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows mData, so every change to mData has to be followed by
			// notifyDataSetChanged.
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the TextViews found once and cached in its tag; a new row
			// looks them up and stores them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_repairs_applyfor, null);
				holder.tv_aircon_modelnum = (TextView) convertView
						.findViewById(R.id.aircon_modelnum);
				holder.tv_reg_num = (TextView) convertView
						.findViewById(R.id.reg_num);
				holder.tv_aircon_location = (TextView) convertView
						.findViewById(R.id.aircon_location);
				holder.tv_subscribe_time = (TextView) convertView
						.findViewById(R.id.subscribe_time);
				holder.tv_applyfor_time = (TextView) convertView
						.findViewById(R.id.applyfor_time);

				holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
				holder.tv_complete_state = (TextView) convertView.findViewById(R.id.tv_complete_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Boolean b = (Boolean) mData.get(position).get("checked");
			String aircontype = (String) mData.get(position).get(
					"aircon_modelnum");
			holder.tv_aircon_modelnum.setText(aircontype);
			String regnum = (String) mData.get(position).get("reg_num");
			holder.tv_reg_num.setText(regnum);
			String location = (String) mData.get(position).get("location");
			holder.tv_aircon_location.setText(location);
			// Both time lines are a localized label followed by the stored string, which is empty
			// when the server sent null.
			String subtime = ApplyforRepairsActivity.this.getResources()
					.getString(R.string.name_subscribe_time)
					+ (String) mData.get(position).get("subscribe_time");
			holder.tv_subscribe_time.setText(subtime);
			String applytime = ApplyforRepairsActivity.this.getResources()
					.getString(R.string.name_applyfor_time)
					+ (String) mData.get(position).get("applyfor_time");
			holder.tv_applyfor_time.setText(applytime);
			// toString is called directly, so fault_describe must be non-null; processData always
			// stores getString("details") there.
			holder.tv_detail.setText(mData.get(position).get("fault_describe").toString());
			holder.tv_complete_state.setText((String)mData.get(position).get("complete_state"));
			// All text fields are set on every call, since a recycled row still shows the previous
			// record's values.
			return convertView;
		}

	}

	/**
	 * item Listview 格式
	 * 
	 */
	public final class ViewHolder {
		/**
		 * Holds the seven TextViews of one item_repairs_applyfor row, so getView finds them once
		 * per inflated row.
		 */
		public TextView tv_aircon_modelnum;
		public TextView tv_reg_num;
		public TextView tv_aircon_location;
		public TextView tv_subscribe_time;
		public TextView tv_applyfor_time;
		public TextView tv_detail;
		public TextView tv_complete_state;
	}

	/**
	 * 获取申请的报修数据
	 */
	private void getDatas(JSONObject conObj) {

		// Builds {"cmd":24000,"parameter":conObj}; with a null conObj, put removes the key, so the
		// request then has no parameter, which is how an unfiltered reload is asked for.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", 24000);
			jsonObject.put("parameter", conObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is handled by processData under the same command number 24000.
		getAsyncData(24000, jsonObject);
		Log.i("query recoder", jsonObject.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_repairs);

		// 初始化item
		adapter = new MyAdapter(this);
		listview = (ListView) findViewById(R.id.lv_applyfor_repairs_list);
		listview.setAdapter(adapter);
		// Row clicks only record selected_item_id; the choice mode below does not drive which
		// record delete or modify act on.
		listview.setOnItemClickListener(FOnItemClickListener);
		listview.setItemsCanFocus(false);
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		TextView text_title = (TextView) findViewById(R.id.tv_title_name);
		text_title.setText(R.string.title_applyfor_repairs);
		// Opens QueryRepairsApplyforActivity; the filters it leaves in Session are applied in
		// onResume.
		findViewById(R.id.imgbtn_title_search).setOnClickListener(searchListener);

		// Each action is drawn as three views (left image, middle text, right image), and all
		// three share one touch listener and one click listener so any part acts as the whole
		// button.
		ImageButton btn_repairs_del_r = (ImageButton) findViewById(R.id.btn_repairs_del_r);
		btn_repairs_del_r.setOnTouchListener(touchListener);
		btn_repairs_del_r.setOnClickListener(FOnBtnClickListener);
		ImageButton btn_repairs_del_l = (ImageButton) findViewById(R.id.btn_repairs_del_l);
		btn_repairs_del_l.setOnTouchListener(touchListener);
		btn_repairs_del_l.setOnClickListener(FOnBtnClickListener);
		TextView tv_repairs_del_m = (TextView) findViewById(R.id.tv_repairs_del_m);
		tv_repairs_del_m.setOnTouchListener(touchListener);
		tv_repairs_del_m.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_repairs_modify_r = (ImageButton) findViewById(R.id.btn_repairs_modify_r);
		btn_repairs_modify_r.setOnTouchListener(touchListener);
		btn_repairs_modify_r.setOnClickListener(FOnBtnClickListener);
		ImageButton btn_repairs_modify_l = (ImageButton) findViewById(R.id.btn_repairs_modify_l);
		btn_repairs_modify_l.setOnTouchListener(touchListener);
		btn_repairs_modify_l.setOnClickListener(FOnBtnClickListener);
		TextView tv_repairs_modify_m = (TextView) findViewById(R.id.tv_repairs_modify_m);
		tv_repairs_modify_m.setOnTouchListener(touchListener);
		tv_repairs_modify_m.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_repairs_add_r = (ImageButton) findViewById(R.id.btn_repairs_add_r);
		btn_repairs_add_r.setOnTouchListener(touchListener);
		btn_repairs_add_r.setOnClickListener(FOnBtnClickListener);
		ImageButton btn_repairs_add_l = (ImageButton) findViewById(R.id.btn_repairs_add_l);
		btn_repairs_add_l.setOnTouchListener(touchListener);
		btn_repairs_add_l.setOnClickListener(FOnBtnClickListener);
		TextView tv_repairs_add_m = (TextView) findViewById(R.id.tv_repairs_add_m);
		tv_repairs_add_m.setOnTouchListener(touchListener);
		tv_repairs_add_m.setOnClickListener(FOnBtnClickListener);

		// 获取数据
		getDatas(null);
	}

	class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			view.setPressed(true);
			// Stores the list position, which indexes mData directly because the adapter rows
			// follow mData order.
			ApplyforRepairsActivity.this.selected_item_id = position;
		}
	}

	/** 触摸按钮的处理类，改变了按钮显示状态 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press the three views of the touched group switch to their "on" images, and on
			// release they switch back, so the group highlights as one button.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.btn_repairs_del_r
						|| v.getId() == R.id.tv_repairs_del_m
						|| v.getId() == R.id.btn_repairs_del_l) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_repairs_del_l);
					btn.setImageResource(R.drawable.c_menu_l_del_on);
					TextView tv = (TextView) findViewById(R.id.tv_repairs_del_m);
					tv.setBackgroundResource(R.drawable.c_menu_on_m);
					btn = (ImageButton) findViewById(R.id.btn_repairs_del_r);
					btn.setImageResource(R.drawable.c_menu_on_r);
				} else if (v.getId() == R.id.btn_repairs_modify_l
						|| v.getId() == R.id.tv_repairs_modify_m
						|| v.getId() == R.id.btn_repairs_modify_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_repairs_modify_l);
					btn.setImageResource(R.drawable.c_menu_l_on_modify);
					TextView tv = (TextView) findViewById(R.id.tv_repairs_modify_m);
					tv.setBackgroundResource(R.drawable.c_menu_on_m);
					btn = (ImageButton) findViewById(R.id.btn_repairs_modify_r);
					btn.setImageResource(R.drawable.c_menu_on_r);
				} else if (v.getId() == R.id.btn_repairs_add_l
						|| v.getId() == R.id.tv_repairs_add_m
						|| v.getId() == R.id.btn_repairs_add_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_repairs_add_l);
					btn.setImageResource(R.drawable.c_menu_l_add_on);
					TextView tv = (TextView) findViewById(R.id.tv_repairs_add_m);
					tv.setBackgroundResource(R.drawable.c_menu_on_m);
					btn = (ImageButton) findViewById(R.id.btn_repairs_add_r);
					btn.setImageResource(R.drawable.c_menu_on_r);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (v.getId() == R.id.btn_repairs_del_r
						|| v.getId() == R.id.tv_repairs_del_m
						|| v.getId() == R.id.btn_repairs_del_l) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_repairs_del_l);
					btn.setImageResource(R.drawable.c_menu_l_del);
					TextView tv = (TextView) findViewById(R.id.tv_repairs_del_m);
					tv.setBackgroundResource(R.drawable.c_menu_m);
					btn = (ImageButton) findViewById(R.id.btn_repairs_del_r);
					btn.setImageResource(R.drawable.c_menu_r);
				} else if (v.getId() == R.id.btn_repairs_modify_l
						|| v.getId() == R.id.tv_repairs_modify_m
						|| v.getId() == R.id.btn_repairs_modify_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_repairs_modify_l);
					btn.setImageResource(R.drawable.c_menu_l_modify);
					TextView tv = (TextView) findViewById(R.id.tv_repairs_modify_m);
					tv.setBackgroundResource(R.drawable.c_menu_m);
					btn = (ImageButton) findViewById(R.id.btn_repairs_modify_r);
					btn.setImageResource(R.drawable.c_menu_r);
				} else if (v.getId() == R.id.btn_repairs_add_l
						|| v.getId() == R.id.tv_repairs_add_m
						|| v.getId() == R.id.btn_repairs_add_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_repairs_add_l);
					btn.setImageResource(R.drawable.c_menu_l_add);
					TextView tv = (TextView) findViewById(R.id.tv_repairs_add_m);
					tv.setBackgroundResource(R.drawable.c_menu_m);
					btn = (ImageButton) findViewById(R.id.btn_repairs_add_r);
					btn.setImageResource(R.drawable.c_menu_r);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the click after the highlight change.
			return false;
		}

	};
	
	class OnBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_repairs_del_r
					|| v.getId() == R.id.tv_repairs_del_m
					|| v.getId() == R.id.btn_repairs_del_l) {
				if(mData.size() == 0) {
					return;
				}
				// Guards the index so a stale or unset selection never reaches mData.get.
				if(selected_item_id<0 || selected_item_id>(mData.size()-1)) {
					return;
				}
				String recid = mData.get(selected_item_id).get("id").toString();
				JSONArray jsarray = new JSONArray();
				JSONObject objID = new JSONObject();
				try {
					// The request carries a one-element array of {"id": recid}, deleting only the
					// selected record.
					objID.put("id", recid);
					jsarray.put(objID);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				JSONObject reqobj = new JSONObject();
				try {
					reqobj.put("cmd", 24003);
					reqobj.put("parameter", jsarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The result arrives in processData under 24003, which reloads the list on
				// success.
				getAsyncData(24003, reqobj);
			} else if (v.getId() == R.id.btn_repairs_modify_l
					|| v.getId() == R.id.tv_repairs_modify_m
					|| v.getId() == R.id.btn_repairs_modify_r) {
				if(mData.size() == 0) {
					return;
				}
				// Same index guard as delete, so modify also needs a selected row.
				if(selected_item_id<0 || selected_item_id>(mData.size()-1)) {
					return;
				}
				String recid = mData.get(selected_item_id).get("id").toString();
				// Opens the edit screen in "modify" mode with the record's id; add mode below
				// passes no id.
				Intent intent = new Intent(ApplyforRepairsActivity.this, AddRepairsAppforActivity.class);
				intent.putExtra("opttype", "modify");
				intent.putExtra("recid", recid);
				startActivity(intent);
				
			} else if (v.getId() == R.id.btn_repairs_add_r
					|| v.getId() == R.id.tv_repairs_add_m
					|| v.getId() == R.id.btn_repairs_add_l) {
				
				Intent intent = new Intent(ApplyforRepairsActivity.this, AddRepairsAppforActivity.class);
				intent.putExtra("opttype", "add");
				startActivity(intent);
				
			}
		}

	}

	/**
	 * 查询
	 */
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ApplyforRepairsActivity.this,
					QueryRepairsApplyforActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();

		// The selection is cleared on every resume, because the list may be reloaded or changed
		// while this screen was hidden.
		selected_item_id = -1;
		// qma_opt is matched case-insensitively: "query" reloads with filters, "refresh" reloads
		// without them, and any other value or no key leaves the list as it is.
		if (Session.getSession().get("qma_opt") != null
				&& Session.getSession().get("qma_opt").toString()
						.equalsIgnoreCase("query")==true) {
			
			JSONObject paramobj = new JSONObject();
			// In query mode qma_regnum, qma_location and status are read from Session; status must
			// hold a decimal integer string because parseInt throws otherwise.
			String regnum = Session.getSession().get("qma_regnum").toString();
			String location = Session.getSession().get("qma_location").toString();
			String status = Session.getSession().get("status").toString();
			int istatus = Integer.parseInt(status);
			try {
				paramobj.put("regnum", regnum);
				paramobj.put("status", istatus);
				paramobj.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			getDatas(paramobj);
			// qma_opt is removed after use so later resumes don't repeat the same reload.
			Session.getSession().remove("qma_opt");
		} else if( Session.getSession().get("qma_opt") != null 
				&& Session.getSession().get("qma_opt").toString().equalsIgnoreCase("refresh")==true) {
			// A refresh reload sends no filter parameter, then clears qma_opt for the same reason.
			getDatas(null);
			Session.getSession().remove("qma_opt");
		}
	}

}
