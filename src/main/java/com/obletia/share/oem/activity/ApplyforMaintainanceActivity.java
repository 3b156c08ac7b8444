/*
 * Shows a list of maintenance application records from the server and lets the user add, modify or
 * delete one. getMaintainanceRecordData sends command 23000, with or without a regnum/location
 * filter. The 23000 branch of processData turns the returned "content" array into row maps in
 * mData, and MyAdapter renders them through ViewHolder rows. Tapping a row stores its position in
 * selected_item_id; the delete controls then send command 23003 for that row's id, and a
 * successful 23003 reply clears the selection and reloads the list. The modify and add controls
 * open AddMaintainanceAppforActivity, the search button opens QueryMaintainanceApplyforActivity,
 * and onResume reloads according to the Session key "qma_opt".
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class ApplyforMaintainanceActivity extends BaseActivity
{
	
	
	private MyAdapter adapter;
	private ListView listview;
	/**
	 * Row models, one map per record with string keys that MyAdapter.getView reads. processData,
	 * the adapter and the button listener all share it, and each successful 23000 reply clears and
	 * refills it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();
	private OnBtnClickListener FOnBtnClickListener = new OnBtnClickListener();
	/**
	 * Position in mData of the last tapped row, or -1 for none. Buttons act only when it lies in
	 * 0..mData.size()-1, so with 3 rows the value 2 is accepted and 3 is ignored.
	 */
	private int selected_item_id = -1;
	
	
	/**
	 * Handles the parsed server reply for the command code cmdReq: 23000 fills the record list and
	 * 23003 confirms a deletion; any other code is ignored.
	 */
	@Override
	public void processData(int cmdReq,Object obj)
	{
		//get application record
		if(23000 == cmdReq)
		{
			int rescode = 0;
			
			// A null obj means no reply was parsed, so only a failure toast is shown and the list
			// keeps its old rows.
			if(null == obj)
			{
				Toast.makeText(ApplyforMaintainanceActivity.this, getResources().getString(R.string.failed_to_get_the_data), Toast.LENGTH_SHORT).show();
			}
			else
			{
				JSONArray jsolist = null;
				JSONObject response = (JSONObject)obj;
				
				try
				{
					JSONObject result = (JSONObject)response.get("result");
				
					//get result code first.
					rescode = result.getInt("code");
					
					// A nonzero code leaves jsolist null, so after the toast with the server's
					// errmsg nothing below touches mData.
					if(0 != rescode)
						Toast.makeText(ApplyforMaintainanceActivity.this, result.getString("errmsg"), Toast.LENGTH_SHORT).show();
					else
						jsolist = (JSONArray)response.get("content");
					
				}catch(JSONException e1)
				{
					e1.printStackTrace();
				}
			
				if(null != jsolist)
				{
					try
					{
						Log.i("ApplyforMaintainance",jsolist.toString());
						
						int size = jsolist.length();
						// An empty array still falls through to clear mData and notify the
						// adapter, so the list is emptied as well as the toast shown.
						if(size == 0)
						{
							Toast.makeText(this, getResources().getString(R.string.no_application_for_record), Toast.LENGTH_SHORT).show();
						}
						// Clearing before the loop makes each reply replace the rows rather than
						// append to them. If a JSONException stops the loop midway, rows parsed
						// before it stay and are still shown by the notify below.
						mData.clear();
						for(int i1 = 0 ;i1 < size ;i1++)
						{
							JSONObject mtance = (JSONObject)jsolist.get(i1);
							Map<String, Object> map = new HashMap<String, Object>();
							
							map.put("id", mtance.getString("id"));
							map.put("status", false);
							
							map.put("aircontype", mtance.getString("conditionInfoName"));//空调形式
							map.put("mtainance_content","" + mtance.getString("details"));//维护内容
							
							// org.json's JSONObject.NULL equals null, so a JSON null regnum is
							// stored as an empty string; the same test guards addr_name, location,
							// subs_time and new_time. A missing key makes get throw JSONException,
							// which ends the loop.
							map.put("reg_num", mtance.get("regnum").equals(null)?"":mtance.getString("regnum"));//注册号
							
							// The displayed location is addr_name with every "/" removed, followed
							// directly by location; for example addr_name "A/B/" and location
							// "Room 3" give "ABRoom 3".
							String address = mtance.get("addr_name").equals(null) ? "":mtance.getString("addr_name");
							//删除所有"/"
							Pattern pat= Pattern.compile("/"); 
							Matcher mat=pat.matcher(address); 
							address=mat.replaceAll(""); 

							address += (mtance.get("location").equals(null)?"":mtance.getString("location"));
							
							map.put("addr_id", mtance.getString("addr_id"));

							map.put("location", address);//安装地点
							
							map.put("subscribe_time", (mtance.get("subs_time").equals(null))?"":mtance.getString("subs_time"));//预定时间
							
							map.put("applyfor_time",(mtance.get("new_time").equals(null))?"":mtance.getString("new_time"));
							
							
								// Status mapping: a null or 0 status gives the register_failure
								// text and 1 gives yet_register. Any other number keeps the
								// register_failure default set on this line.
								String scomplete = getResources().getString(R.string.register_failure);
							if(mtance.isNull("status"))
							{
								scomplete = getResources().getString(R.string.register_failure);
							}
							else
							{
								if(0 == mtance.getInt("status"))
									scomplete = getResources().getString(R.string.register_failure);
								else if (1 == mtance.getInt("status"))
									scomplete = getResources().getString(R.string.yet_register);
							}
							
							map.put("complete_state", scomplete);
							
							mData.add(map);
						}//end for

					}catch(JSONException e)
					{
						e.printStackTrace();
					}
					//refresh the list
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		else if(23003 == cmdReq)
		{
			// A null obj for the delete reply is dropped without any message.
			if(null == obj)
				return;
			JSONObject representative_content = (JSONObject )obj;
			JSONObject result = null;
			try
			{
				result = (JSONObject)representative_content.get("result");
				
				// On success the selection is reset before reloading, because the deleted row's
				// old position would otherwise point at a different record in the refreshed list.
				// The reload passes a null filter, as onCreate does.
				if(0 == result.getInt("code"))
				{
					selected_item_id = -1;
					getMaintainanceRecordData(null);
				}
				else
					Toast.makeText(ApplyforMaintainanceActivity.this, result.getString("errmsg"), Toast.LENGTH_SHORT).show();
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the list and wires every control. Each delete, modify and add control is split into
	 * left, middle and right views that share one touch listener for the pressed look and one
	 * click listener for the action. Then the first unfiltered 23000 request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_mantianance);
		
		adapter = new MyAdapter(this);
		
		listview = (ListView)findViewById(R.id.lv_applyfor_maintain_list);
		listview.setAdapter(adapter);
		listview.setItemsCanFocus(false); 
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		listview.setOnItemClickListener(FOnItemClickListener);
		
		((TextView)findViewById(R.id.tv_title_name)).setText(R.string.title_applyfor_maintainance);
		findViewById(R.id.imgbtn_title_search).setOnClickListener(searchListener);
		
		
		ImageButton btn_maintainance_del_r = (ImageButton)findViewById(R.id.btn_maintainance_del_r);
		btn_maintainance_del_r.setOnTouchListener(touchListener);
		btn_maintainance_del_r.setOnClickListener(FOnBtnClickListener);
		
		ImageButton btn_maintainance_del_l = (ImageButton)findViewById(R.id.btn_maintainance_del_l);
		btn_maintainance_del_l.setOnTouchListener(touchListener);
		btn_maintainance_del_l.setOnClickListener(FOnBtnClickListener);
		
		TextView tv_maintainance_del_m = (TextView)findViewById(R.id.tv_maintainance_del_m);
		tv_maintainance_del_m.setOnTouchListener(touchListener);
		tv_maintainance_del_m.setOnClickListener(FOnBtnClickListener);
		
		ImageButton btn_afm_modify_r = (ImageButton)findViewById(R.id.btn_afm_modify_r);
		btn_afm_modify_r.setOnTouchListener(touchListener);
		btn_afm_modify_r.setOnClickListener(FOnBtnClickListener);
		
		ImageButton btn_afm_modify_l = (ImageButton)findViewById(R.id.btn_afm_modify_l);
		btn_afm_modify_l.setOnTouchListener(touchListener);
		btn_afm_modify_l.setOnClickListener(FOnBtnClickListener);
		
		TextView tv_afm_modify_m = (TextView)findViewById(R.id.tv_afm_modify_m);
		tv_afm_modify_m.setOnTouchListener(touchListener);
		tv_afm_modify_m.setOnClickListener(FOnBtnClickListener);
		
		ImageButton btn_afm_add_r = (ImageButton)findViewById(R.id.btn_afm_add_r);
		btn_afm_add_r.setOnTouchListener(touchListener);
		btn_afm_add_r.setOnClickListener(FOnBtnClickListener);
		
		ImageButton btn_afm_add_l = (ImageButton)findViewById(R.id.btn_afm_add_l);
		btn_afm_add_l.setOnTouchListener(touchListener);
		btn_afm_add_l.setOnClickListener(FOnBtnClickListener);
		
		TextView tv_afm_add_m = (TextView)findViewById(R.id.tv_afm_add_m);
		tv_afm_add_m.setOnTouchListener(touchListener);
		tv_afm_add_m.setOnClickListener(FOnBtnClickListener);
		
		getMaintainanceRecordData(null);
	}
	/**
	 * Every resume clears the selection. A "query" value in "qma_opt" reloads with a filter taken
	 * from "qma_regnum" and "qma_location", a "refresh" value reloads unfiltered, and either value
	 * is then removed. With no "qma_opt", nothing is requested and the list keeps its rows. On
	 * first start this runs right after onCreate's request.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		selected_item_id = -1;
		if(null != Session.getSession().get("qma_opt") && Session.getSession().get("qma_opt").toString().equalsIgnoreCase("query"))
		{
			JSONObject paramobj = new JSONObject();
			
			String regnum = Session.getSession().get("qma_regnum").toString();
			String location = Session.getSession().get("qma_location").toString();
			
			try{
				paramobj.put("regnum", regnum);
				paramobj.put("location", location);
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			getMaintainanceRecordData(paramobj);
			
			// "query" is removed after one use so the next resume does not repeat it; so is
			// "refresh" below.
			Session.getSession().remove("qma_opt");
		}
		else if(null != Session.getSession().get("qma_opt") && Session.getSession().get("qma_opt").toString().equalsIgnoreCase("refresh"))
		{
			getMaintainanceRecordData(null);
			Session.getSession().remove("qma_opt");
		}
	}
	
	/**
	 * Wraps the filter as {"cmd":23000,"parameter":conObj} and sends it with getAsyncData; the
	 * 23000 branch of processData reads the reply. A null conObj leaves "parameter" out, since
	 * org.json's put with a null value stores nothing.
	 */
	private void getMaintainanceRecordData(JSONObject conObj)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("cmd", 23000);
			jsonObject.put("parameter", conObj);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		getAsyncData(23000, jsonObject);
		Log.i("query record", jsonObject.toString());
	}
	
	/**
	 * For the find action, shows a record query dialog built from the query_maintainance_record
	 * layout. Every item, handled or not, is reported as consumed by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_find_maintain_apply:
							
				View findView = LayoutInflater.from(ApplyforMaintainanceActivity.this).inflate(
						R.layout.query_maintainance_record, null);  

				AlertDialog.Builder dialog = new AlertDialog.Builder(ApplyforMaintainanceActivity.this);  
				dialog.setTitle(getResources().getString(R.string.record_query));
				dialog.setView(findView);  

				dialog.setPositiveButton(getResources().getString(R.string.query), new DialogInterface.OnClickListener()
				{  
					@Override  
					public void onClick(DialogInterface dialog, int which)
					{
						
					}  
				});  
				
					dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{  
					@Override  
					public void onClick(DialogInterface dialog, int which){  
										}
						});

				dialog.create();
				dialog.show();
				
				break;
				
			default:
				
				break;
		}
		return true;
		
	}
	
	/**
	 * Adapter over mData. getCount follows mData.size(), so after mData is edited,
	 * notifyDataSetChanged is what makes the list show the new rows.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return mData.size();
		}
		
		@Override
		public Object getItem(int arg0)
		{
			return null;
		}
		
		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}
		
		/**
		 * When convertView is given, reuses that recycled row and takes its TextViews from the
		 * ViewHolder stored as its tag, so findViewById runs only once per inflated row. Each call
		 * then fills all seven fields from the map at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			
			if(convertView == null)
			{
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.listitem_applyfor_mantain, null);
				
				holder.tv_aircontype = (TextView)convertView.findViewById(R.id.aircon_modelnum);
				holder.tv_mtainance_content = (TextView)convertView.findViewById(R.id.tv_maintainance_content);
				holder.tv_reg_num = (TextView)convertView.findViewById(R.id.reg_num);
				holder.tv_aircon_location = (TextView)convertView.findViewById(R.id.aircon_location);
				holder.tv_subscribe_time = (TextView)convertView.findViewById(R.id.subscribe_time);
				holder.tv_applyfor_time = (TextView)convertView.findViewById(R.id.applyfor_time);
				holder.tv_complete_state = (TextView)convertView.findViewById(R.id.tv_complete_state);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Boolean b = (Boolean)mData.get(position).get("status");
			
			String aircontype = (String)mData.get(position).get("aircontype");
			holder.tv_aircontype.setText(aircontype);
			
			String mtance_content = (String)mData.get(position).get("mtainance_content");
			holder.tv_mtainance_content.setText(mtance_content);
			
			String regnum = (String)mData.get(position).get("reg_num");
			holder.tv_reg_num.setText(regnum);
			
			String location = (String)mData.get(position).get("location");
			holder.tv_aircon_location.setText(location);
			
			// The two time fields are shown after fixed label strings, so an empty subs_time or
			// new_time gives just the label.
			String subtime = getResources().getString(R.string.name_subscribe_time) + (String)mData.get(position).get("subscribe_time");
			holder.tv_subscribe_time.setText(subtime);
			
			String applytime = getResources().getString(R.string.name_applyfor_time) + (String)mData.get(position).get("applyfor_time");
			holder.tv_applyfor_time.setText(applytime);
			
			String scomplete_state = (String)mData.get(position).get("complete_state");
			holder.tv_complete_state.setText(scomplete_state);
			
			return convertView;
		}
	}
	
	/**
	 * Caches one row's seven TextViews so getView need not look them up again when the row is
	 * reused.
	 */
	public final class ViewHolder
	{
		public TextView tv_aircontype;
		public TextView tv_mtainance_content;
		public TextView tv_reg_num;
		public TextView tv_aircon_location;
		public TextView tv_subscribe_time;
		public TextView tv_applyfor_time;
		public TextView tv_complete_state;
		
	}
	
	/**
	 * Records the tapped row as the target of the next delete or modify; only the last tapped
	 * position is kept.
	 */
	class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ViewHolder vh = (ViewHolder)view.getTag();
			view.setPressed(true);
			
			selected_item_id = position;
		}
	}
	
	/**
	 * Dispatches by view id, since the left, middle and right parts of each control share this
	 * listener. Delete and modify need a valid selected_item_id and do nothing on an empty list or
	 * with no selection.
	 */
	class OnBtnClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btn_maintainance_del_r || v.getId() == R.id.tv_maintainance_del_m || v.getId() == R.id.btn_maintainance_del_l)
			{
						//delete the selected record
						if(0 == mData.size())
						{
							
						}
						else
						{
							if(selected_item_id >= 0 && selected_item_id <= mData.size()-1)
							{
								String recid = mData.get(selected_item_id).get("id").toString();
								
								// The delete request carries an array of id objects, here with one
								// entry: {"cmd":23003,"parameter":[{"id":recid}]}. A failure while
								// building the array returns without sending.
								JSONArray jsarray = new JSONArray();
								JSONObject objID = new JSONObject();
								
								try
								{
									objID.put("id", recid);
									jsarray.put(objID);
								} catch (JSONException e1)
								{
									e1.printStackTrace();
									return;
								}
								
								JSONObject reqobj = new JSONObject();
								
								try
								{
									reqobj.put("cmd", 23003);
									reqobj.put("parameter", jsarray);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								getAsyncData(23003, reqobj);
							}
						}
			}
			else if(v.getId() == R.id.btn_afm_modify_l || v.getId() == R.id.tv_afm_modify_m || v.getId() == R.id.btn_afm_modify_r)
			{
				//modify the selected record
				if(0 == mData.size())
				{
				}
				else
				{
					if(selected_item_id >= 0 && selected_item_id <= mData.size()-1)
					{
						String recid = mData.get(selected_item_id).get("id").toString();
						
						// Modify opens the editor with opttype "modify" and the record id; add
						// below uses opttype "add" with no id.
						Intent intent = new Intent(ApplyforMaintainanceActivity.this,AddMaintainanceAppforActivity.class);
						intent.putExtra("opttype", "modify");
						intent.putExtra("recid", recid);
						startActivity(intent);
					}
				}
			}
			else if(v.getId() == R.id.btn_afm_add_l || v.getId() == R.id.tv_afm_add_m || v.getId() == R.id.btn_afm_add_r)
			{
				Intent intent = new Intent(ApplyforMaintainanceActivity.this,AddMaintainanceAppforActivity.class);
				intent.putExtra("opttype", "add");
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Swaps the three images of a control to their pressed versions on ACTION_DOWN, and back on
	 * ACTION_UP or ACTION_POINTER_UP, whichever part was touched. Returning false leaves the event
	 * unconsumed, so the click listener still runs.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Masking with ACTION_MASK strips the pointer index bits, so a multi-touch up event
			// matches ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					
					if(v.getId() == R.id.btn_maintainance_del_r || v.getId() == R.id.tv_maintainance_del_m || v.getId() == R.id.btn_maintainance_del_l)
					{
						((ImageButton)findViewById(R.id.btn_maintainance_del_l)).setImageResource(R.drawable.c_menu_l_del);
						((TextView)findViewById(R.id.tv_maintainance_del_m)).setBackgroundResource(R.drawable.c_menu_m);
						((ImageButton)findViewById(R.id.btn_maintainance_del_r)).setImageResource(R.drawable.c_menu_r);
					}
					else if(v.getId() == R.id.btn_afm_modify_l || v.getId() == R.id.tv_afm_modify_m || v.getId() == R.id.btn_afm_modify_r)
					{
						((ImageButton)findViewById(R.id.btn_afm_modify_l)).setImageResource(R.drawable.c_menu_l_modify);
						((TextView)findViewById(R.id.tv_afm_modify_m)).setBackgroundResource(R.drawable.c_menu_m);
						((ImageButton)findViewById(R.id.btn_afm_modify_r)).setImageResource(R.drawable.c_menu_r);
					}
					else if(v.getId() == R.id.btn_afm_add_l || v.getId() == R.id.tv_afm_add_m || v.getId() == R.id.btn_afm_add_r)
					{
						((ImageButton)findViewById(R.id.btn_afm_add_l)).setImageResource(R.drawable.c_menu_l_add);
						((TextView)findViewById(R.id.tv_afm_add_m)).setBackgroundResource(R.drawable.c_menu_m);
						((ImageButton)findViewById(R.id.btn_afm_add_r)).setImageResource(R.drawable.c_menu_r);
					}
					break;
				case MotionEvent.ACTION_DOWN:
				{
					if(v.getId() == R.id.btn_maintainance_del_r || v.getId() == R.id.tv_maintainance_del_m || v.getId() == R.id.btn_maintainance_del_l)
					{
						((ImageButton)findViewById(R.id.btn_maintainance_del_l)).setImageResource(R.drawable.c_menu_l_del_on);
						((TextView)findViewById(R.id.tv_maintainance_del_m)).setBackgroundResource(R.drawable.c_menu_on_m);
						((ImageButton)findViewById(R.id.btn_maintainance_del_r)).setImageResource(R.drawable.c_menu_on_r);
					}
					else if(v.getId() == R.id.btn_afm_modify_l || v.getId() == R.id.tv_afm_modify_m || v.getId() == R.id.btn_afm_modify_r)
					{
						((ImageButton)findViewById(R.id.btn_afm_modify_l)).setImageResource(R.drawable.c_menu_l_on_modify);
						((TextView)findViewById(R.id.tv_afm_modify_m)).setBackgroundResource(R.drawable.c_menu_on_m);
						((ImageButton)findViewById(R.id.btn_afm_modify_r)).setImageResource(R.drawable.c_menu_on_r);
					}
					else if(v.getId() == R.id.btn_afm_add_l || v.getId() == R.id.tv_afm_add_m || v.getId() == R.id.btn_afm_add_r)
					{
						((ImageButton)findViewById(R.id.btn_afm_add_l)).setImageResource(R.drawable.c_menu_l_add_on);
						((TextView)findViewById(R.id.tv_afm_add_m)).setBackgroundResource(R.drawable.c_menu_on_m);
						((ImageButton)findViewById(R.id.btn_afm_add_r)).setImageResource(R.drawable.c_menu_on_r);
					}
			
					break;
				}
			}
			return false;
		}
	};
		
	/**
	 * Opens QueryMaintainanceApplyforActivity. When this activity resumes afterwards, onResume
	 * checks the Session key "qma_opt".
	 */
	private View.OnClickListener searchListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ApplyforMaintainanceActivity.this,QueryMaintainanceApplyforActivity.class);
			startActivity(intent);
		}
	};

}
