/*
 * Shows a list of air-conditioner relocation applications and lets the user delete, modify or add
 * one. getDatas sends command 25000 and processData, branching on the same command number, turns
 * each returned record into a map of display strings in mData, which MyAdapter renders. Tapping a
 * row stores its position in selected_item_id; the delete group then sends command 25003 for that
 * row's id and reloads on success, while the modify and add groups open AddRelocationActivity.
 * onResume reads the Session key "qma_opt", set elsewhere, to rerun the query with filters or to
 * refresh, then removes it.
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
 * 已申请的移机空调详细列表
 * 
 * */
public class ApplyforRelocationAirconActivity extends BaseActivity {
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * One map per record, keyed id, checked, aircon_modelnum, reg_num, slocation, dlocation,
	 * subscribe_time, applyfor_time and complete_state; checked holds a Boolean and the rest hold
	 * Strings. List positions index straight into it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();
	private OnBtnClickListener FOnBtnClickListener = new OnBtnClickListener();
	/**
	 * Holds a list position, not a record id, so it only stays meaningful until mData is reloaded;
	 * onResume and a successful delete reset it.
	 */
	private int selected_item_id = -1; // 选中项。-1：没有选择

	/**
	 * Caches one row's TextViews so that getView, on a recycled row, reads them from the row's tag
	 * instead of searching the layout again.
	 */
	public final class ViewHolder {
		public TextView tv_aircon_modelnum;
		public TextView tv_reg_num;
		public TextView tv_slocation;
		public TextView tv_dlocation;
		public TextView tv_subscribe_time;
		public TextView tv_applyfor_time;
		public TextView tv_complete_state;
	}

	/**
	 * 获取列表数据
	 * 
	 * */
	private void getDatas(JSONObject conObj) {
		// 请求参数
		JSONObject jsonObject = new JSONObject();
		// Builds {"cmd":25000,"parameter":conObj}; with a null conObj, org.json's put removes the
		// key, so the request carries no filter and asks for the full list.
		try {
			jsonObject.put("cmd", 25000);
			jsonObject.put("parameter", conObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives later through processData with cmdReq 25000, so nothing here touches
		// mData.
		getAsyncData(25000, jsonObject);
		Log.i("query record", jsonObject.toString());
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		if (25000 == cmdReq) {
			if (obj != null) {
				JSONArray jsolist = null;
				try {
					JSONObject response = (JSONObject) obj;
					JSONObject result = (JSONObject) response.get("result");
					// A nonzero code shows errmsg and returns before mData is cleared, so the
					// previous rows stay on screen.
					if (result.getInt("code") != 0) {
						Toast.makeText(this, result.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A missing "content" throws, is caught below and leaves jsolist null, which
					// also keeps the old rows.
					jsolist = (JSONArray) response.get("content");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (jsolist != null) {
					int size = jsolist.length();
					// Cleared only once a valid array is in hand, then rebuilt in server order.
					mData.clear();
					Log.i("relocation", jsolist.toString());
					for (int i = 0; i < size; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Each record has its own try, so one that throws, for example by lacking
						// "id", is skipped without adding a map while the others still load.
						try {
							JSONObject jsobj = (JSONObject) jsolist.get(i);
							map.put("id", jsobj.getString("id"));
							map.put("checked", false);

							map.put("aircon_modelnum",
									jsobj.isNull("conditionInfoName") ? ""
											: jsobj.getString("conditionInfoName"));
							map.put("reg_num",
									jsobj.isNull("regnum") ? "" : jsobj
											.getString("regnum"));

							// get throws for a missing key, while a JSON null comes back as
							// JSONObject.NULL, whose equals(null) is true, so a null name becomes
							// an empty string.
							String addr = "";
							if (jsobj.get("s_addr_name").equals(null))
								addr = "";
							else
								addr = jsobj.getString("s_addr_name"); 	
							// Every "/" is removed from the area name before the street part is
							// appended: "A/B/C" with "No.5" becomes "ABCNo.5".
							Pattern pat = Pattern.compile("/");
							Matcher mat = pat.matcher(addr);
							addr = mat.replaceAll("");
							addr += (    	
									(jsobj.get("s_address").equals(null)) ? "" : jsobj
											.getString("s_address"));
							map.put("slocation", addr);
							
							// The destination address is built the same way as the source one,
							// from d_addr_name and d_address.
							String daddr = "";
							if(jsobj.get("d_addr_name").equals(null))
								daddr = "";
							else
								daddr = jsobj.getString("d_addr_name");
							Pattern dpat = Pattern.compile("/");
							Matcher dmat = dpat.matcher(daddr);
							daddr = dmat.replaceAll("");
							daddr += (
									jsobj.get("d_address").equals(null) ? ""
											: jsobj.getString("d_address"));
							map.put("dlocation",daddr);

							map.put("subscribe_time",
									jsobj.isNull("subs_time") ? "" : jsobj
											.getString("subs_time"));
							map.put("applyfor_time",
									jsobj.isNull("new_time") ? "" : jsobj
											.getString("new_time"));
							map.put("complete_state",
									jsobj.isNull("status") ? "" : jsobj
											.getString("status"));

							Log.i("移机申请", jsobj.toString());
							Log.i("移机申请",
									"status:" + jsobj.getString("status"));
							mData.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Called once after the loop so the list redraws from the rebuilt mData.
					adapter.notifyDataSetChanged();
				}
			}
		} else if (25003 == cmdReq) {
			// Reply to the delete request; only code 0 clears the selection and requests the
			// unfiltered list again, and any other code changes nothing on screen.
			if (null == obj)
				return;
			JSONObject response = (JSONObject) obj;
			try {
				JSONObject result = (JSONObject) response.get("result");
				if (result.getInt("code") == 0)
				{
					selected_item_id = -1;
					getDatas(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each of the delete, modify and add controls is made of three views, a left image, a
		// middle text and a right image. All nine share touchListener and FOnBtnClickListener,
		// which tell the groups apart by view id.
		setContentView(R.layout.activity_relocationaircon_applyfor);

		adapter = new MyAdapter(this);
		listview = (ListView) findViewById(R.id.lv_applyfor_relocationaircon_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(FOnItemClickListener);
		// Keeps focus on the rows themselves so taps reach onItemClick; the selection actually
		// used is the single position in selected_item_id.
		listview.setItemsCanFocus(false);
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		tv_title.setText(R.string.name_services_move_aircon);
		findViewById(R.id.imgbtn_title_search).setOnClickListener(searchListener);

		ImageButton mdeletebtn;
		mdeletebtn = (ImageButton) findViewById(R.id.btn_relocate_del_r);
		mdeletebtn.setOnTouchListener(touchListener);
		mdeletebtn.setOnClickListener(FOnBtnClickListener);
		mdeletebtn = (ImageButton) findViewById(R.id.btn_relocate_del_l);
		mdeletebtn.setOnTouchListener(touchListener);
		mdeletebtn.setOnClickListener(FOnBtnClickListener);
		TextView tdelete = (TextView) findViewById(R.id.tv_relocate_del_m);
		tdelete.setOnTouchListener(touchListener);
		tdelete.setOnClickListener(FOnBtnClickListener);

		mdeletebtn = (ImageButton) findViewById(R.id.btn_relocate_modify_r);
		mdeletebtn.setOnTouchListener(touchListener);
		mdeletebtn.setOnClickListener(FOnBtnClickListener);
		mdeletebtn = (ImageButton) findViewById(R.id.btn_relocate_modify_l);
		mdeletebtn.setOnTouchListener(touchListener);
		mdeletebtn.setOnClickListener(FOnBtnClickListener);
		tdelete = (TextView) findViewById(R.id.tv_relocate_modify_m);
		tdelete.setOnTouchListener(touchListener);
		tdelete.setOnClickListener(FOnBtnClickListener);

		mdeletebtn = (ImageButton) findViewById(R.id.btn_relocate_add_r);
		mdeletebtn.setOnTouchListener(touchListener);
		mdeletebtn.setOnClickListener(FOnBtnClickListener);
		mdeletebtn = (ImageButton) findViewById(R.id.btn_relocate_add_l);
		mdeletebtn.setOnTouchListener(touchListener);
		mdeletebtn.setOnClickListener(FOnBtnClickListener);
		tdelete = (TextView) findViewById(R.id.tv_relocate_add_m);
		tdelete.setOnTouchListener(touchListener);
		tdelete.setOnClickListener(FOnBtnClickListener);

		// First load is unfiltered; later reloads come from onResume or a successful delete.
		getDatas(null);
	}

	/**
	 * 触摸事件监听
	 * */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// On press, every view of the touched group switches to its "on" drawables, and on release
		// they switch back, so the three pieces highlight as one button.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.btn_relocate_del_r
						|| v.getId() == R.id.tv_relocate_del_m
						|| v.getId() == R.id.btn_relocate_del_l) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_relocate_del_l);
					btn.setImageResource(R.drawable.c_menu_l_del_on);
					TextView txt = (TextView) findViewById(R.id.tv_relocate_del_m);
					txt.setBackgroundResource(R.drawable.c_menu_on_m);
					btn = (ImageButton) findViewById(R.id.btn_relocate_del_r);
					btn.setImageResource(R.drawable.c_menu_on_r);
				} else if (v.getId() == R.id.btn_relocate_modify_l
						|| v.getId() == R.id.tv_relocate_modify_m
						|| v.getId() == R.id.btn_relocate_modify_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_relocate_modify_l);
					btn.setImageResource(R.drawable.c_menu_l_on_modify);
					TextView txt = (TextView) findViewById(R.id.tv_relocate_modify_m);
					txt.setBackgroundResource(R.drawable.c_menu_on_m);
					btn = (ImageButton) findViewById(R.id.btn_relocate_modify_r);
					btn.setImageResource(R.drawable.c_menu_on_r);
				} else if (v.getId() == R.id.btn_relocate_add_l
						|| v.getId() == R.id.tv_relocate_add_m
						|| v.getId() == R.id.btn_relocate_add_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_relocate_add_l);
					btn.setImageResource(R.drawable.c_menu_l_add_on);
					TextView txt = (TextView) findViewById(R.id.tv_relocate_add_m);
					txt.setBackgroundResource(R.drawable.c_menu_on_m);
					btn = (ImageButton) findViewById(R.id.btn_relocate_add_r);
					btn.setImageResource(R.drawable.c_menu_on_r);
				}
				break;
			case MotionEvent.ACTION_UP:
			// A secondary pointer lifting also restores the normal drawables.
			case MotionEvent.ACTION_POINTER_UP:
				if (v.getId() == R.id.btn_relocate_del_r
						|| v.getId() == R.id.tv_relocate_del_m
						|| v.getId() == R.id.btn_relocate_del_l) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_relocate_del_l);
					btn.setImageResource(R.drawable.c_menu_l_del);
					TextView txt = (TextView) findViewById(R.id.tv_relocate_del_m);
					txt.setBackgroundResource(R.drawable.c_menu_m);
					btn = (ImageButton) findViewById(R.id.btn_relocate_del_r);
					btn.setImageResource(R.drawable.c_menu_r);
				} else if (v.getId() == R.id.btn_relocate_modify_l
						|| v.getId() == R.id.tv_relocate_modify_m
						|| v.getId() == R.id.btn_relocate_modify_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_relocate_modify_l);
					btn.setImageResource(R.drawable.c_menu_l_modify);
					TextView txt = (TextView) findViewById(R.id.tv_relocate_modify_m);
					txt.setBackgroundResource(R.drawable.c_menu_m);
					btn = (ImageButton) findViewById(R.id.btn_relocate_modify_r);
					btn.setImageResource(R.drawable.c_menu_r);
				} else if (v.getId() == R.id.btn_relocate_add_l
						|| v.getId() == R.id.tv_relocate_add_m
						|| v.getId() == R.id.btn_relocate_add_r) {
					ImageButton btn = (ImageButton) findViewById(R.id.btn_relocate_add_l);
					btn.setImageResource(R.drawable.c_menu_l_add);
					TextView txt = (TextView) findViewById(R.id.tv_relocate_add_m);
					txt.setBackgroundResource(R.drawable.c_menu_m);
					btn = (ImageButton) findViewById(R.id.btn_relocate_add_r);
					btn.setImageResource(R.drawable.c_menu_r);
				}
				break;
			}

			// Returning false leaves the event unconsumed, so the view still handles it and its
			// click listener fires.
			return false;
		}
	};

	/**
	 * 
	 * 自定义Adapter
	 * 
	 * */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Rows come only from mData; getItem and getItemId return placeholders, so callers
			// read records through mData and list positions.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views looked up only when no recycled view is offered; the
			// holder then travels with the view as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.item_relocation_aircon, null);
				holder.tv_aircon_modelnum = (TextView) convertView
						.findViewById(R.id.aircon_modelnum);
				holder.tv_reg_num = (TextView) convertView
						.findViewById(R.id.reg_num);
				holder.tv_slocation = (TextView) convertView
						.findViewById(R.id.tv_slocation);
				holder.tv_dlocation = (TextView) convertView
						.findViewById(R.id.tv_dlocation);
				holder.tv_subscribe_time = (TextView) convertView
						.findViewById(R.id.subscribe_time);
				holder.tv_applyfor_time = (TextView) convertView
						.findViewById(R.id.applyfor_time);
				holder.tv_complete_state = (TextView) convertView
						.findViewById(R.id.tv_complete_state);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			Boolean b = (Boolean) mData.get(position).get("checked");

			String aircontype = "";
			aircontype = (String) mData.get(position).get("aircon_modelnum");
			holder.tv_aircon_modelnum.setText(aircontype);

			String regnum = "";
			regnum = (String) mData.get(position).get("reg_num");
			holder.tv_reg_num.setText(regnum);

			String slocation = "";
			slocation = (String) mData.get(position).get("slocation");
			holder.tv_slocation.setText(slocation);

			String dlocation = "";
			dlocation = (String) mData.get(position).get("dlocation");
			holder.tv_dlocation.setText(dlocation);

			// The label resource is prefixed to the value, so an empty time shows just the label.
			String subtime = getResources().getString(
					R.string.name_subscribe_time)
					+ (String) mData.get(position).get("subscribe_time");
			holder.tv_subscribe_time.setText(subtime);

			String applytime = getResources().getString(
					R.string.name_applyfor_time)
					+ (String) mData.get(position).get("applyfor_time");
			holder.tv_applyfor_time.setText(applytime);

			String sState;
			// Only the exact string "0" maps to register_failure; every other value, including the
			// empty string stored for a null status, shows yet_register.
			if (mData.get(position).get("complete_state").equals("0"))
				sState = getResources().getString(R.string.register_failure);
			else
				sState = getResources().getString(R.string.yet_register);

			holder.tv_complete_state.setText(sState);

			return convertView;
		}
	}

	/**
	 * 
	 * 空调被选中事件监听
	 * 
	 * */
	class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks the tapped row as pressed and remembers its position for the delete and modify
			// groups.
			view.setPressed(true);
			selected_item_id = position;
		}
	}

	class OnBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_relocate_del_r
					|| v.getId() == R.id.tv_relocate_del_m
					|| v.getId() == R.id.btn_relocate_del_l) {
				// With no selection or an empty list the click is ignored; the second test also
				// skips a position left over from a longer list.
				if (selected_item_id < 0 || mData.size() == 0) {
				} else if (selected_item_id <= mData.size() - 1) {
					String recid = mData.get(selected_item_id).get("id").toString();

					// 请求参数
					JSONArray jsarray = new JSONArray();
					// The parameter is an array holding one {"id":recid} object, so the request
					// reads {"cmd":25003,"parameter":[{"id":...}]}.
					JSONObject objID = new JSONObject();
					try {
						objID.put("id", recid);
						jsarray.put(objID);
					} catch (JSONException e) {
						e.printStackTrace();
						// Stops here so no request goes out without its id.
						return;
					}

					JSONObject reqobj = new JSONObject();
					try {
						reqobj.put("cmd", 25003);
						reqobj.put("parameter", jsarray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The list is not changed here; processData reloads it only after the server
					// confirms.
					getAsyncData(25003, reqobj);
				}
			} else if (v.getId() == R.id.btn_relocate_modify_l
					|| v.getId() == R.id.tv_relocate_modify_m
					|| v.getId() == R.id.btn_relocate_modify_r) {
				// Modify uses the same selection and bounds checks as delete, then passes the
				// record id along with opttype "modify".
				if (selected_item_id < 0 || mData.size() == 0) {
				} else if (selected_item_id <= mData.size() - 1) {
					String recid = mData.get(selected_item_id).get("id")
							.toString();
					Intent intent = new Intent(
							ApplyforRelocationAirconActivity.this,
							AddRelocationActivity.class);
					intent.putExtra("opttype", "modify");
					intent.putExtra("recid", recid);
					startActivity(intent);
				}
			} else if (v.getId() == R.id.btn_relocate_add_l
					|| v.getId() == R.id.tv_relocate_add_m
					|| v.getId() == R.id.btn_relocate_add_r) {
				// Add needs no selection and passes only opttype "add".
				Intent intent = new Intent(
						ApplyforRelocationAirconActivity.this,
						AddRelocationActivity.class);
				intent.putExtra("opttype", "add");
				startActivity(intent);
			}
		}
	}

	// 查询按钮事件监听
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the query screen; its filter values are expected back through Session when
			// this screen resumes.
			Intent intent = new Intent(ApplyforRelocationAirconActivity.this,
					QueryRelocationApplyforActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume because either branch below may replace mData, leaving an old
		// position pointing at a different record.
		selected_item_id = -1;
		// "query" reloads with filters taken from the Session keys qma_regnum, qma_location and
		// status; each is read with toString, so all three must be present whenever qma_opt is
		// "query".
		if (Session.getSession().get("qma_opt") != null
				&& Session.getSession().get("qma_opt").toString()
						.equalsIgnoreCase("query")) {
			JSONObject paramobj = new JSONObject();
			String regnum = Session.getSession().get("qma_regnum").toString();
			String location = Session.getSession().get("qma_location")
					.toString();
			String status = Session.getSession().get("status").toString();
			try {
				paramobj.put("regnum", regnum);
				paramobj.put("status", status);
				paramobj.put("location", location);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			getDatas(paramobj);
			// Removing qma_opt makes the reload run once; the next resume without a new value
			// keeps the current list.
			Session.getSession().remove("qma_opt");
		} else if (Session.getSession().get("qma_opt") != null
				&& Session.getSession().get("qma_opt").toString()
						.equalsIgnoreCase("refresh")) {
			getDatas(null);
			Session.getSession().remove("qma_opt");
		}
	}
}
