/*
 * Shows the timing entries of the currently selected air conditioner in a list and lets the user
 * add, edit, delete and enable or disable them. Each resume requests the list with command 30001;
 * processData rebuilds mlistData from the reply and the inner adapter draws the rows from it.
 * Deletes (30004) and status toggles (30006) go through getAsyncData with a map holding the aircon
 * ID and a TimingItem, and their replies also arrive in processData. m_select_index carries the
 * chosen row from a click or context menu to MdfItem and to the delete reply. Adding and editing
 * are handed to TimingItemMdfActivity through startActivityForResult.
 */
package com.obletia.share.oem.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.util.TimingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimingActivity extends BaseActivity{

	/**
	 * Context menu item IDs; onCreateContextMenu adds only MENU2 (delete), while
	 * onContextItemSelected routes MENU1 to editing.
	 */
	final  int MENU1 = Menu.FIRST;
	final  int MENU2 = Menu.FIRST + 1;
	
	private ListView mListView;
	ListViewAdapter mAdapter;
	/**
	 * Row position last chosen, -1 until a row is clicked or long-pressed; MdfItem reads it, and
	 * so does the 30004 reply to remove the deleted row, so it must not change while a delete is
	 * pending.
	 */
	int m_select_index = -1;

	private CairconApplication m_application;
	private CloudAircon m_Aircon = null;
	/**
	 * Sent as the "select" value of the 4631 request in onCancelClick.
	 */
	String m_sleepModeID = "";
	
	int m_time_type = -1;
	int m_temp_type = 0;
	
	/**
	 * Weekday label colours: selected when the row's repeat string contains that day's digit, not
	 * selected otherwise.
	 */
	ColorStateList csl_select;
	ColorStateList csl_not_select;
	
	/**
	 * Row icons for status 1 (enabled) and any other status (disabled).
	 */
	Drawable dEnable;
	Drawable dDisable;
	
	/**
	 * Backing list shared by the adapter and processData; a list index equals the ListView row
	 * position, which every handler relies on.
	 */
	List<TimingItem> mlistData = new ArrayList<TimingItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		Resources resource = getBaseContext().getResources();   
		csl_select = resource.getColorStateList(R.color.timing_selected_text);   
		csl_not_select = resource.getColorStateList(R.color.timing_not_selected_text);
		
		this.dEnable = this.getResources().getDrawable(R.drawable.worldclock_icon_on);
		this.dDisable = this.getResources().getDrawable(R.drawable.worldclock_icon_off);
		
		// The application is cast to CairconApplication, so it must be that type or this throws
		// ClassCastException.
		m_application = (CairconApplication) this.getApplication();
		
        mListView = (ListView) findViewById(R.id.alarms_list);
		mAdapter = new ListViewAdapter(this,0);
		mListView.setAdapter(mAdapter);
		
		registerForContextMenu(this.mListView);
        mListView.setOnItemClickListener(FOnItemClickListener);
        
		// Read once here; onResume calls getID on it immediately afterwards, so an aircon is
		// expected to be selected when this screen opens.
		m_Aircon = APP.getCurrentSelectedAircon();
	}
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU2, 0, this.getResources().getString(R.string.timing_delete));
    }
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Position of the long-pressed row; it is stored so the 30004 reply removes the same
        // index.
        m_select_index = menuInfo.position;
        switch(item.getItemId())
        {
            case MENU1: 
            {
            	MdfItem();
            	break;
            }
            case MENU2:
            {
            	// Only the ID is copied into a fresh TimingItem for the delete request; every
            	// other field keeps its default.
            	TimingItem Titem = new TimingItem();
            	Map<String, Object> mapParam = new HashMap<String, Object>();
            	mapParam.put("aircondid", m_Aircon.getID());
            	Titem.ID = mlistData.get(m_select_index).ID;
            	mapParam.put("timingitem", Titem);
            	// delete the timing item
            	getAsyncData(30004, mapParam);
            	break;
            }
        }
        return true;
    }
	void MdfItem()
	{
		// Opens the editor in modify mode with the row's current values, under request code 301.
		Intent intent = new Intent(TimingActivity.this, TimingItemMdfActivity.class);
		intent.putExtra("operation", 2);  //1-add;2-modify
		// Throws IndexOutOfBoundsException if m_select_index is -1 or past the end of mlistData.
		TimingItem Titem = mlistData.get(m_select_index);
		intent.putExtra("id", Titem.ID);
		intent.putExtra("on_time", Titem.on_time);
		intent.putExtra("off_time", Titem.off_time);
		intent.putExtra("repeat", Titem.repeat);
		intent.putExtra("status", Titem.status);
		startActivityForResult(intent, 301);
	}
	@Override
	public void onResume() {  
		// Runs on every resume, so returning from the editor reloads the list from the server.
		super.onResume();
		// request the timing list
		getAsyncData(30001, m_Aircon.getID());
	}

	
	class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			view.setPressed(true);
			m_select_index = position;
			MdfItem();
		}
		
	}
	/**
	 * Field initialisers run before onCreate, so this listener already exists when onCreate
	 * attaches it to the ListView.
	 */
	private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The branch depends on the result code the editor set. A result of 301 redraws the rows
		// from mlistData as it stands, and the fresh list comes from the 30001 request sent by
		// onResume.
		switch(resultCode)
		{
			case 300: //add
			{
				break;
			}
			case 301:
			{
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	private String FormatStatus(String strUnit, String strValue)
	{
		// For example ("T","26") gives a blue "T:" followed by an orange "26" and four
		// non-breaking spaces, as an HTML fragment.
		String Unit = "<font color=\"#0788C4\">" + strUnit + ":</font>";
		String Value = "<font color=\"#EF6409\">" + strValue + "</font>&nbsp;&nbsp;&nbsp;&nbsp;";

		return Unit + Value;
	}
	
	private void ReflashView()
	{
		// Re-reads the selected aircon and calls ReflashUI only when one is selected.
		m_Aircon = APP.getCurrentSelectedAircon();
		if (m_Aircon != null)
		{
			ReflashUI();
		}

	}
	
	public void onAddClick(View v)
	{
		Intent intent = new Intent(this, TimingItemMdfActivity.class); 
		// Add mode passes the aircon ID instead of an item's fields; the request code is 300.
		intent.putExtra("operation", 1);  //1-add;2-modify
		intent.putExtra("aircondid", m_Aircon.getID());
		startActivityForResult(intent, 300);
		return;
	}
	
	public void onSaveClick(View v)
	{
		mAdapter.getSelected();
	}
	    
	public void onCancelClick(View v)
	{
		m_Aircon = APP.getCurrentSelectedAircon();
		// Sends command 4631 only when an aircon is selected; processData has no branch for 4631.
		if (m_Aircon != null)
		{
			Map<String, Object> mapParam = new HashMap<String, Object>();
    		mapParam.put("aircondid", m_Aircon.getID());
    		mapParam.put("select", m_sleepModeID);

			getAsyncData(4631, mapParam);
		}
	}
	
	
	public void onTopBarReturnClick(View v)
	{
		this.finish();
	}
	
	@Override
	public void processData(int cmdReq, Object obj) 
	{
		// The 30001 reply is a JSONArray that replaces the whole list. If an entry lacks a key,
		// reading stops at that entry: mlistData keeps only the entries read before it, and the
		// adapter is then notified.
		if ( 30001 == cmdReq ) {
			if ( obj != null ) {
	    		JSONArray jsonItems;
				try {
					jsonItems = (JSONArray)obj;
					Log.e("TimingDebug", "jsonItems count is " + jsonItems.length());
					
					// Clearing first makes the reply replace the list rather than add to it.
					mlistData.clear();
	            	for (int i=0; i<jsonItems.length(); i++) {
	            		// The cast assumes each array element is a JSONObject.
	            		JSONObject j_mode = (JSONObject)jsonItems.opt(i);
	            		TimingItem item = new TimingItem();
	            		item.ID = j_mode.getString("timeSettingId");
	            		item.on_time = j_mode.getString("onTimeSetting");
	            		item.off_time = j_mode.getString("offTimeSetting");
	            		item.repeat = j_mode.getString("weekSetting");
	            		// The adapter shows status 1 as enabled, and the toggle treats 0 as
	            		// disabled.
	            		item.status = j_mode.getInt("status");
	            		mlistData.add(item);
	            	}
	            				
	            	mAdapter.notifyDataSetChanged();
	            	
				} catch (JSONException e) {
					System.out.println("TimingActivity Json assign error");
					mAdapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			}
			
		}else if ( 30004 == cmdReq ) {

			if (obj == null)
			{
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.data_return_error), Toast.LENGTH_LONG).show();
			}
			else
			{
				try
				{
					int code;
					String msg;
					JSONObject jResultObj = (JSONObject)obj;
					// The value is discarded, but a missing "cmd" still throws and ends in the
					// failure toast; "errmsg" is required too, even when code is 0.
					jResultObj.getInt("cmd");
					code = jResultObj.getInt("code");
					msg = jResultObj.getString("errmsg");
						
					if (code == 0)
					{
						// Removes the row at the position captured when the delete was chosen,
						// then installs a fresh adapter so the list redraws without it.
						mlistData.remove(m_select_index);
						mAdapter = new ListViewAdapter(this,0);
						mListView.setAdapter(mAdapter);
					}
					else
					{
						Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.delete_failure) + ":" + msg, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					System.out.println("Json parse error");
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.delete_failure), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ( 30006 == cmdReq ) {

			if (obj == null)
			{
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.data_return_error), Toast.LENGTH_LONG).show();
			}
			else
			{
				try
				{
					int code;
					String msg;
					JSONObject jResultObj = (JSONObject)obj;
					jResultObj.getInt("cmd");
					code = jResultObj.getInt("code");
					msg = jResultObj.getString("errmsg");
						
					if (code == 0)
					{
						Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.set_success), Toast.LENGTH_LONG).show();
						// On success the list is fetched again so the rows show the server's
						// status. On failure the status already flipped in the click handler is
						// not restored here; the next 30001 reload replaces it.
						getAsyncData(30001, m_Aircon.getID());
					}
					else
					{
						Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.set_failure) + ":" + msg, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					System.out.println("Json parse error");
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.set_failure), Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	private void ReflashUI()
	{
		
    	// Re-reads the selected aircon and returns early when none is selected.
    	m_Aircon = APP.getCurrentSelectedAircon();
    	if ( null == m_Aircon ){
    		return;
    	} 
	}
	
    /**
     * Draws rows straight from the outer mlistData. getItem returns null, so callers look items up
     * in mlistData by position.
     */
    private class ListViewAdapter extends BaseAdapter {
    	
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Changed only through setSelected, which also redraws the list.
		 */
		private int selected;
		
		private Map<String, Integer> allValues;
		
		private int mIndex=0;
	
		public ListViewAdapter(Context ctx,int index)
		{
			mContext = ctx;
			mInflater = LayoutInflater.from(mContext);
			allValues = new HashMap<String, Integer>();
			mIndex = index;
		}
		public void setSelected(int selected) {  
	        this.selected = selected;  
	        this.notifyDataSetChanged();
	    }  
		public int getSelected()
		{
			return this.selected;
		}

		public int getCount() {
			return mlistData.size();
		}

		public Object getItem(int position) {

			return null;
		}

		/**
		 * The row position doubles as the item ID.
		 */
		public long getItemId(int position) {
			return position;
		}
	
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			TimingActivity.ListViewHolder viewHolder = null;
			
			// Views are looked up once per inflated row and kept in a holder stored as the tag;
			// recycled rows reuse the holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.timingitem,
						null);
				viewHolder = new TimingActivity.ListViewHolder();
				viewHolder.imgbtn_enable         =  (ImageButton)convertView.findViewById(R.id.imgbtn_enable);
				viewHolder.tv_time_on        =   (TextView)convertView.findViewById(R.id.tv_time_on);
				viewHolder.tv_time_off	     =   (TextView)convertView.findViewById(R.id.tv_time_off);
				viewHolder.tv_week_of_1      =   (TextView)convertView.findViewById(R.id.tv_week_of_1);
				viewHolder.tv_week_of_2      =   (TextView)convertView.findViewById(R.id.tv_week_of_2);
				viewHolder.tv_week_of_3      =   (TextView)convertView.findViewById(R.id.tv_week_of_3);
				viewHolder.tv_week_of_4      =   (TextView)convertView.findViewById(R.id.tv_week_of_4);
				viewHolder.tv_week_of_5      =   (TextView)convertView.findViewById(R.id.tv_week_of_5);
				viewHolder.tv_week_of_6      =   (TextView)convertView.findViewById(R.id.tv_week_of_6);
				viewHolder.tv_week_of_7      =   (TextView)convertView.findViewById(R.id.tv_week_of_7);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TimingActivity.ListViewHolder) convertView.getTag();
			}

			if(mlistData.get(position).status == 1)
				viewHolder.imgbtn_enable.setImageDrawable(dEnable);
			else
				viewHolder.imgbtn_enable.setImageDrawable(dDisable);
			// The click handler reads the position back from this tag, so it always matches the
			// row the recycled button currently shows.
			viewHolder.imgbtn_enable.setTag(position);
			viewHolder.imgbtn_enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position;
					Integer iobj = (Integer)v.getTag();
					position = iobj;
					
					// When the aircon is locked (lock 1), only a toast is shown and nothing is
					// sent.
					if ( m_Aircon.getLock() == 1 )
					{
						String msg;
						msg = TimingActivity.this.getResources().getString(R.string.ac_y_lock_not_handle_ac);
						Toast.makeText(TimingActivity.this.APP, msg, Toast.LENGTH_SHORT).show();
					}
					else
					{
    					Map<String, Object> mapParam = new HashMap<String, Object>();
                    	mapParam.put("aircondid", m_Aircon.getID());
                    	
                    	TimingItem Titem = mlistData.get(position);
                    	// Enabling needs a non-empty repeat string and at least one of on_time or
                    	// off_time; for example, on_time "" with off_time "22:00" passes.
                    	// Disabling needs no checks.
                    	if ( Titem.status == 0 ) //new to enable
                    	{
                    		// 判断重复与开关时间
                    		if(Titem.repeat.equals(""))
                    		{
                				Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_set_week), Toast.LENGTH_LONG).show();
                        		return;
                    		}
                    		if( Titem.on_time.equals("") && Titem.off_time.equals("") )
                    		{
                				Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_set_start_shutdown_time), Toast.LENGTH_LONG).show();
                        		return;
                    		}
                    		// The item in mlistData is changed before the request is sent; the row
                    		// icon changes only when the list is redrawn.
                    		Titem.status = 1;
                    	}
                    	else
                    		Titem.status = 0;
                    	// The same TimingItem object held in mlistData is put into the request
                    	// map.
                    	mapParam.put("timingitem", Titem);
                    	// change the timing item status
                    	getAsyncData(30006, mapParam);
					}
				}
			});
			
			viewHolder.tv_time_on.setText(mlistData.get(position).on_time);
			viewHolder.tv_time_off.setText(mlistData.get(position).off_time);
			
			// Each weekday label lights up if the repeat string contains its digit anywhere. For
			// example, "135" lights labels 1, 3 and 5 and dims the other four.
			if(mlistData.get(position).repeat.contains("1"))
				viewHolder.tv_week_of_1.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_1.setTextColor(csl_not_select);
			if(mlistData.get(position).repeat.contains("2"))
				viewHolder.tv_week_of_2.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_2.setTextColor(csl_not_select);
			if(mlistData.get(position).repeat.contains("3"))
				viewHolder.tv_week_of_3.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_3.setTextColor(csl_not_select);
			if(mlistData.get(position).repeat.contains("4"))
				viewHolder.tv_week_of_4.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_4.setTextColor(csl_not_select);
			if(mlistData.get(position).repeat.contains("5"))
				viewHolder.tv_week_of_5.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_5.setTextColor(csl_not_select);
			if(mlistData.get(position).repeat.contains("6"))
				viewHolder.tv_week_of_6.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_6.setTextColor(csl_not_select);
			if(mlistData.get(position).repeat.contains("7"))
				viewHolder.tv_week_of_7.setTextColor(csl_select);
			else
				viewHolder.tv_week_of_7.setTextColor(csl_not_select);
			
			return convertView;
		}
		
	}
    
	/**
	 * Holds the views of one inflated row so getView does not look them up again.
	 */
	private final class ListViewHolder {
		public ImageButton imgbtn_enable;
		public TextView tv_time_on;
		public TextView tv_time_off;
		public TextView tv_week_of_1;
		public TextView tv_week_of_2;
		public TextView tv_week_of_3;
		public TextView tv_week_of_4;
		public TextView tv_week_of_5;
		public TextView tv_week_of_6;
		public TextView tv_week_of_7;
	}
	
}
