/*
 * Shows complaint records fetched from the server in a list and lets the user add, modify or
 * delete one. getDatas sends command 26000 through getAsyncData, and processData handles each
 * reply: a 26000 reply rebuilds mData and tells MyAdapter to redraw, and a 26003 reply (a delete)
 * triggers a fresh 26000 fetch. The chosen row is tracked only by the pressed state of the visible
 * row views. The item click listener sets that state, and the delete and modify handler reads it
 * back. onResume reads a "qma_opt" flag from Session, reloads the list with or without a filter,
 * then removes the flag so the reload happens once.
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

/**
 * 信息管理(投诉列表)
 */
public class ComplainActivity extends BaseActivity {
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * One map per complaint with keys id, checked, aircon_name, regnum, addr_id, location,
	 * complaint_content and complaint_time; index i here is list position i, which both the
	 * adapter and the button handler depend on.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private OnBtnClickListener FOnBtnClickListener = new OnBtnClickListener();
	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

	/**
	 * A null conObj means an unfiltered request, so the "parameter" key is left out entirely, e.g.
	 * {"cmd":26000}; with filters it becomes {"cmd":26000,"parameter":{...}}.
	 */
	private void getDatas(JSONObject conObj) {
		// 组装JSON发给服务器端
		JSONObject jsObjGetComplaint = new JSONObject();
		try {
			jsObjGetComplaint.put("cmd", 26000);
			if(conObj != null)
				jsObjGetComplaint.put("parameter", conObj);
		} catch (JSONException e3) {
			// A failed put is only logged; the request below is still sent with whatever keys were
			// set.
			e3.printStackTrace();
		}
		// processData matches replies on this same number 26000, so the two must stay in step.
		getAsyncData(26000, jsObjGetComplaint);
		Log.i("GetComplaint", jsObjGetComplaint.toString());
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		// Only codes 26000 (list) and 26003 (delete) are handled; any other code is ignored.
		if (26000 == cmdReq) {
			if (obj == null) {
				Log.i("CMD_GET_COMPLAINT_ITEMS", "null");
			} else {
				JSONObject jsoresult;
				JSONArray jsolist = null;
				JSONObject jsobj;
				JSONObject response;
				response = (JSONObject) obj;
				try {
					jsoresult = (JSONObject) response.get("result");
					// A nonzero result code shows the server's errmsg and returns before mData is
					// touched, so the previous list stays on screen.
					if (jsoresult.getInt("code") != 0) {
						Toast.makeText(this, jsoresult.getString("errmsg"), Toast.LENGTH_SHORT).show();
						return;
					} else {
						jsolist = (JSONArray) response.get("content");
					}
				} catch (JSONException e) {
					// Any parse failure leaves jsolist null, which also keeps the old rows.
					e.printStackTrace();
				}

				if (jsolist != null) {
					int size = jsolist.length();
					// Cleared only once a content array has arrived, so the list is replaced, not
					// appended to.
					mData.clear();
					Log.i("complaint", size + ":" + jsolist.toString());
					for (int i = 0; i < size; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							// getString throws when a key is missing, so a malformed element is
							// skipped by the catch below while the other rows are still added.
							jsobj = (JSONObject) jsolist.get(i);// 取出JSONObject元素
							map.put("id", jsobj.getString("id"));
							map.put("checked", false);
							map.put("aircon_name", jsobj.getString("conditionInfoName"));
							map.put("regnum", jsobj.getString("regnum"));
							map.put("addr_id", jsobj.getString("addr_id"));
							String temp_location = "";
							// A JSON null value equals(null) as true, so addr_name null gives an
							// empty location; an absent key throws and skips the row.
							if (!jsobj.get("addr_name").equals(null))
								temp_location = jsobj.getString("addr_name");
							Pattern pn = Pattern.compile("/");
							Matcher mn = pn.matcher(temp_location);
							// Slashes are stripped from the area name before the street address is
							// appended, e.g. addr_name "Zone/B" plus address "Room 4" gives
							// "ZoneBRoom 4".
							temp_location = mn.replaceAll("");
							if (!jsobj.isNull("address"))
								temp_location += (jsobj.get("address").equals(null) ? "" : jsobj.getString("address"));
							map.put("location", temp_location);
							map.put("complaint_content", jsobj.getString("details"));
							// Missing or null new_time shows as an empty string rather than
							// failing the row.
							String comptime = jsobj.isNull("new_time") ? "" :
								jsobj.getString("new_time");
							map.put("complaint_time", comptime);
							mData.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Redraw happens only after every element is processed, and even when the
					// array was empty, which clears the list.
					adapter.notifyDataSetChanged();
				}
			}
		} else if (26003 == cmdReq)
		{
			// 删除后刷新列表
			getDatas(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		// The adapter must exist before getDatas runs, because processData calls
		// notifyDataSetChanged on it.
		adapter = new MyAdapter(this);
		listview = (ListView) findViewById(R.id.lv_applyfor_relocationaircon_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(FOnItemClickListener);
		listview.setItemsCanFocus(false);
		// Multiple choice mode is set, but the button handler looks at pressed row views, not the
		// list's checked items.
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		((TextView) findViewById(R.id.tv_title_name)).setText(R.string.name_services_complain);
		findViewById(R.id.imgbtn_title_search).setOnClickListener(searchListener);

		ImageButton btn_menu_del_r = (ImageButton) findViewById(R.id.btn_complain_del_r);
		// Each action (delete, modify, add) is drawn as left, middle and right views that all
		// share touchListener for highlighting and FOnBtnClickListener for the action, so a tap on
		// any piece acts the same.
		btn_menu_del_r.setOnTouchListener(touchListener);
		btn_menu_del_r.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_menu_del_l = (ImageButton) findViewById(R.id.btn_complain_del_l);
		btn_menu_del_l.setOnTouchListener(touchListener);
		btn_menu_del_l.setOnClickListener(FOnBtnClickListener);

		TextView btn_menu_del_m = (TextView) findViewById(R.id.tv_complain_del_m);
		btn_menu_del_m.setOnTouchListener(touchListener);
		btn_menu_del_m.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_menu_modify_r = (ImageButton) findViewById(R.id.btn_complain_modify_r);
		btn_menu_modify_r.setOnTouchListener(touchListener);
		btn_menu_modify_r.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_menu_modify_l = (ImageButton) findViewById(R.id.btn_complain_modify_l);
		btn_menu_modify_l.setOnTouchListener(touchListener);
		btn_menu_modify_l.setOnClickListener(FOnBtnClickListener);

		TextView btn_menu_modify_m = (TextView) findViewById(R.id.tv_complain_modify_m);
		btn_menu_modify_m.setOnTouchListener(touchListener);
		btn_menu_modify_m.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_menu_add_r = (ImageButton) findViewById(R.id.btn_complain_add_r);
		btn_menu_add_r.setOnTouchListener(touchListener);
		btn_menu_add_r.setOnClickListener(FOnBtnClickListener);

		ImageButton btn_menu_add_l = (ImageButton) findViewById(R.id.btn_complain_add_l);
		btn_menu_add_l.setOnTouchListener(touchListener);
		btn_menu_add_l.setOnClickListener(FOnBtnClickListener);

		TextView btn_menu_add_m = (TextView) findViewById(R.id.tv_complain_add_m);
		btn_menu_add_m.setOnTouchListener(touchListener);
		btn_menu_add_m.setOnClickListener(FOnBtnClickListener);

		// 初始列表数据
		getDatas(null);
	}

	// 搜索投诉记录按钮事件
	private View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the search screen; its conditions are read back from Session in onResume.
			Intent intent = new Intent(ComplainActivity.this, SearchComplaintRecordActivity.class);
			startActivity(intent);
		}
	};

	class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Marks the tapped row view as pressed; OnBtnClickListener later scans the visible
			// children for this flag to find the record to delete or modify.
			view.setPressed(true);
		}
	}

	/***************** ADAPTER BEGIN **************************/
	public final class ViewHolder {
		public TextView tv_aircon;
		public TextView tv_reg_num;
		public TextView tv_aircon_location;
		public TextView complaint_content;
		public TextView complaint_time;
	}

	/**
	 * Reads mData directly, so it reflects whatever processData last stored; getItem and getItemId
	 * return placeholders because rows are looked up by position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row is inflated and its holder attached as the tag;
			// otherwise the recycled row's holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.items_complaint, null);
				holder.tv_aircon = (TextView) convertView.findViewById(R.id.tv_aircon_value);
				holder.tv_reg_num = (TextView) convertView.findViewById(R.id.tv_reg_num);
				holder.tv_aircon_location = (TextView) convertView.findViewById(R.id.tv_aircon_location);
				holder.complaint_content = (TextView) convertView.findViewById(R.id.tv_complaint_content);
				holder.complaint_time = (TextView) convertView.findViewById(R.id.complaint_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Boolean b = (Boolean) mData.get(position).get("checked");
			// Every text field is set on every call, so recycled rows never show a previous
			// record's values.
			holder.tv_aircon.setText((String) mData.get(position).get("aircon_name"));
			holder.tv_reg_num.setText((String) mData.get(position).get("regnum"));
			holder.tv_aircon_location.setText((String) mData.get(position).get("location"));
			String complaint_content = (String) mData.get(position).get("complaint_content");
			holder.complaint_content.setText(complaint_content);
			String complaint_time = (String) mData.get(position).get("complaint_time");
			holder.complaint_time.setText(complaint_time);

			return convertView;
		}
	}

	/***************** ADAPTER END **************************/

	/***************** CLICK EVENT BEGIN **************************/
	// 删除、修改、新增按钮事件
	class OnBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String recid = null;
			if (v.getId() == R.id.btn_complain_del_r || v.getId() == R.id.tv_complain_del_m
					|| v.getId() == R.id.btn_complain_del_l) {
				if (mData.size() != 0) {
					// Only on-screen children are scanned; child i maps to mData index
					// firstVisiblePosition + i, e.g. first visible 5 and child 2 pressed gives
					// mData[7]. The first pressed child from the top wins.
					for (int i = 0; i < listview.getChildCount(); i++) {
						if (listview.getChildAt(i).isPressed()) {
							recid = mData.get(listview.getFirstVisiblePosition() + i).get("id").toString();
							break;
						}
					}
					if (recid != null) {
						// Builds {"cmd":26003,"parameter":[{"id":recid}]}; a JSON failure returns
						// without sending anything.
						JSONArray jsarray = new JSONArray();
						JSONObject objID = new JSONObject();
						try {
							objID.put("id", recid);
							jsarray.put(objID);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// 组装JSON发给服务器端
						JSONObject reqobj = new JSONObject();
						try {
							reqobj.put("cmd", 26003);
							reqobj.put("parameter", jsarray);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// The reply lands in processData's 26003 branch, which reloads the list.
						getAsyncData(
											26003,
											reqobj);
					}
				}
			} else if (v.getId() == R.id.btn_complain_modify_l || v.getId() == R.id.tv_complain_modify_m
					|| v.getId() == R.id.btn_complain_modify_r) {
				if (mData.size() != 0) {
					for (int i = 0; i < listview.getChildCount(); i++) {
						if (listview.getChildAt(i).isPressed()) {
							recid = mData.get(listview.getFirstVisiblePosition() + i).get("id").toString();
							break;
						}
					}
					// With no pressed row, recid stays null and the tap does nothing.
					if (recid != null) {
						Intent intent = new Intent(ComplainActivity.this, AddComplaintActivity.class);
						// The edit screen gets opttype "modify" plus the record id, while the add
						// case below sends only opttype "add".
						intent.putExtra("opttype", "modify");
						intent.putExtra("recid", recid);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.btn_complain_add_l || v.getId() == R.id.tv_complain_add_m
					|| v.getId() == R.id.btn_complain_add_r) {
				Intent intent = new Intent(ComplainActivity.this, AddComplaintActivity.class);
				intent.putExtra("opttype", "add");
				startActivity(intent);
			}
		}
	}

	/**
	 * Swaps the three pieces of an action to their highlighted drawables on press and back to the
	 * normal ones on release, whichever piece was touched.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking strips the pointer index bits, so multi-touch up events still match
			// ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.btn_complain_add_r || v.getId() == R.id.tv_complain_add_m
						|| v.getId() == R.id.btn_complain_add_l) {
					ImageButton btn_menu_add_l = (ImageButton) findViewById(R.id.btn_complain_add_l);
					btn_menu_add_l.setImageResource(R.drawable.c_menu_l_add_on);
					TextView btn_menu_add_m = (TextView) findViewById(R.id.tv_complain_add_m);
					btn_menu_add_m.setBackgroundResource(R.drawable.c_menu_on_m);
					ImageButton btn_menu_add_r = (ImageButton) findViewById(R.id.btn_complain_add_r);
					btn_menu_add_r.setImageResource(R.drawable.c_menu_on_r);
				} else if (v.getId() == R.id.btn_complain_del_r || v.getId() == R.id.tv_complain_del_m
						|| v.getId() == R.id.btn_complain_del_l) {
					ImageButton btn_menu_del_l = (ImageButton) findViewById(R.id.btn_complain_del_l);
					btn_menu_del_l.setImageResource(R.drawable.c_menu_l_del_on);
					TextView btn_menu_del_m = (TextView) findViewById(R.id.tv_complain_del_m);
					btn_menu_del_m.setBackgroundResource(R.drawable.c_menu_on_m);
					ImageButton btn_menu_del_r = (ImageButton) findViewById(R.id.btn_complain_del_r);
					btn_menu_del_r.setImageResource(R.drawable.c_menu_on_r);
				} else if (v.getId() == R.id.btn_complain_modify_l || v.getId() == R.id.tv_complain_modify_m
						|| v.getId() == R.id.btn_complain_modify_r) {
					ImageButton btn_menu_modify_l = (ImageButton) findViewById(R.id.btn_complain_modify_l);
					btn_menu_modify_l.setImageResource(R.drawable.c_menu_l_on_modify);
					TextView btn_menu_modify_m = (TextView) findViewById(R.id.tv_complain_modify_m);
					btn_menu_modify_m.setBackgroundResource(R.drawable.c_menu_on_m);
					ImageButton btn_menu_modify_r = (ImageButton) findViewById(R.id.btn_complain_modify_r);
					btn_menu_modify_r.setImageResource(R.drawable.c_menu_on_r);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (v.getId() == R.id.btn_complain_add_r || v.getId() == R.id.tv_complain_add_m
						|| v.getId() == R.id.btn_complain_add_l) {
					ImageButton btn_menu_add_l = (ImageButton) findViewById(R.id.btn_complain_add_l);
					btn_menu_add_l.setImageResource(R.drawable.c_menu_l_add);
					TextView btn_menu_add_m = (TextView) findViewById(R.id.tv_complain_add_m);
					btn_menu_add_m.setBackgroundResource(R.drawable.c_menu_m);
					ImageButton btn_menu_add_r = (ImageButton) findViewById(R.id.btn_complain_add_r);
					btn_menu_add_r.setImageResource(R.drawable.c_menu_r);
				} else if (v.getId() == R.id.btn_complain_del_r || v.getId() == R.id.tv_complain_del_m
						|| v.getId() == R.id.btn_complain_del_l) {
					ImageButton btn_menu_del_l = (ImageButton) findViewById(R.id.btn_complain_del_l);
					btn_menu_del_l.setImageResource(R.drawable.c_menu_l_del);
					TextView btn_menu_del_m = (TextView) findViewById(R.id.tv_complain_del_m);
					btn_menu_del_m.setBackgroundResource(R.drawable.c_menu_m);
					ImageButton btn_menu_del_r = (ImageButton) findViewById(R.id.btn_complain_del_r);
					btn_menu_del_r.setImageResource(R.drawable.c_menu_r);
				} else if (v.getId() == R.id.btn_complain_modify_l || v.getId() == R.id.tv_complain_modify_m
						|| v.getId() == R.id.btn_complain_modify_r) {
					ImageButton btn_menu_modify_l = (ImageButton) findViewById(R.id.btn_complain_modify_l);
					btn_menu_modify_l.setImageResource(R.drawable.c_menu_l_modify);
					TextView btn_menu_modify_m = (TextView) findViewById(R.id.tv_complain_modify_m);
					btn_menu_modify_m.setBackgroundResource(R.drawable.c_menu_m);
					ImageButton btn_menu_modify_r = (ImageButton) findViewById(R.id.btn_complain_modify_r);
					btn_menu_modify_r.setImageResource(R.drawable.c_menu_r);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires after the highlight change.
			return false;
		}

	};

	@Override
	protected void onResume() {
		// Runs after onCreate as well, but on first launch the flag is normally absent and only
		// onCreate's unfiltered load happens.
		super.onResume();
		// 按查询条件刷新列表
		if (Session.getSession().get("qma_opt") != null
				&& Session.getSession().get("qma_opt").toString().equalsIgnoreCase("query"))
		{
			JSONObject paramobj = new JSONObject();
			// 取出查询条件
			String aircontype = Session.getSession().get("qma_aircontype").toString();
			String regnum = Session.getSession().get("qma_regnum").toString();
			String location = Session.getSession().get("qma_location").toString();
			String status = Session.getSession().get("status").toString();
			try {
				paramobj.put("aircontype", aircontype);
				paramobj.put("regnum", regnum);
				paramobj.put("status", status);
				paramobj.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getDatas(paramobj);
			// The flag is removed so the filter applies only on the first resume after it was set,
			// and later resumes keep the current list.
			Session.getSession().remove("qma_opt");
		} else if (Session.getSession().get("qma_opt") != null
				&& Session.getSession().get("qma_opt").toString().equalsIgnoreCase("refresh"))
		{
			// "refresh" reloads without filters and is likewise removed after one use.
			getDatas(null);
			Session.getSession().remove("qma_opt");
		}
	}
}
