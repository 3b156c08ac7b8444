/*
 * Shows the system notices as a list and opens a detail dialog for a tapped row. onCreate sends
 * command 110030 for page 1 with up to 100 entries through getAsyncData. processData receives the
 * notices for that code, copies each into a string-keyed map in mData and refreshes the adapter,
 * which draws rows straight from mData. When a search title is stored in the session under
 * publw_title_search, onResume repeats the request filtered by that title and removes the key.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.util.SysNotice;
import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysNoticesActivity extends BaseActivity {
	
  private ListView listview;
  private MyAdapter adapter;
  /**
   * One map per notice, keyed pid, title, create_time and content; the adapter and the click
   * listener both index it by list position.
   */
  private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
  private OnItemClickListener FOnItemClickListener = new OnItemClickListener();
  
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SysNoticesActivity.this,
					QueryPubleavewordActivity.class);
			SysNoticesActivity.this.startActivity(intent);
		}
	};
  
	private void showDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).show();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_notices);
		adapter = new MyAdapter(this);
		listview = (ListView) this.findViewById(R.id.lv_publeavewords);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(FOnItemClickListener);
    TextView tv_title=(TextView)this.findViewById(R.id.tv_title_name);
    tv_title.setText(R.string.name_services_sys_notice);

		JSONObject jsonObject = new JSONObject();
		try {
			// The same 110030 is passed to getAsyncData and is what processData matches to
			// recognize the reply.
			jsonObject.put("cmd", 110030);
			jsonObject.put("pageSize", 100);
			jsonObject.put("pageNo", 1);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.getAsyncData(110030, jsonObject);
		
	}
	
  
 	@Override
	protected void onResume() {
		super.onResume();
 	  // Runs on every return to this screen, including right after onCreate; removing the key
 	  // after sending means one stored title triggers only one search.
 	  if (Session.getSession().get("publw_title_search") != null) {
			String titlestr = Session.getSession().get("publw_title_search").toString();
 		 
 		 JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", 110030);
			jsonObject.put("pageSize", 100);
			jsonObject.put("pageNo", 1);
			jsonObject.put("title", titlestr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    this.getAsyncData(110030, jsonObject);
    Session.getSession().remove("publw_title_search");
 	  }
 		
	}


  

	private void ShowLeaveWordDetails(String title,String content,String time){
		
		LayoutInflater inflater = getLayoutInflater();
 	  // With a non-null parent from findViewById, the two-argument inflate attaches the layout to
 	  // it; with null, the layout is inflated without a parent.
 	  View layout = inflater.inflate(R.layout.dialog_sys_notice, (ViewGroup) findViewById(R.id.dialog_sys_notice));
 	  TextView tvtitle=(TextView) layout.findViewById(R.id.tv_title);
 	  tvtitle.setText(title);
 	  TextView tv_content=(TextView) layout.findViewById(R.id.tv_content);
 	  tv_content.setText(content);
 	  TextView tv_time=(TextView) layout.findViewById(R.id.tv_time);
 	  tv_time.setText(time);
		new AlertDialog.Builder(this).setTitle("Notify Detail")
					
					.setView(layout)
					.setNegativeButton(
							"OK", null).show();
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
    public TextView tv_index;
    public TextView tv_title;
    public TextView tv_time;
    public TextView tv_status;
    public TextView tv_content;
    
  }
	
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
    public Object getItem(int arg0) { return null; }

    @Override
    public long getItemId(int arg0) { return 0;}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder = null;
      // A null convertView means a new row must be inflated; recycled rows bring their holder
      // along in the tag.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.vlist_sys_notices, null);
        holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        holder.tv_title = (TextView) convertView.findViewById(R.id.leaveword_title);
        holder.tv_time = (TextView) convertView.findViewById(R.id.create_time);
      
        holder.tv_content = (TextView) convertView.findViewById(R.id.leavewordcontent);
 
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }
      // The visible index is 1-based, so position 0 shows 1; the tag keeps the notice pid.
      holder.tv_index.setText(""+(position + 1));
      holder.tv_index.setTag( (String)mData.get(position).get("pid"));

 		  holder.tv_title.setText((String)mData.get(position).get("title"));
 		  holder.tv_time.setText((String)mData.get(position).get("create_time"));
 		  holder.tv_content.setText((String)mData.get(position).get("content"));
 		  
 		return convertView;
    }
    
    
  }
	
	
	
	@Override
	public void processData(int cmdReq, Object obj) {
		if (110030 == cmdReq){
			if(obj!=null)
 			{

 			// For this command, obj is cast to a list of SysNotice; the cast is unchecked.
 			ArrayList<SysNotice> aircons = (ArrayList<SysNotice>)obj;
 		
  		// An empty result only shows a toast and keeps the previous rows, so a search with no
  		// matches leaves the old list on screen.
  		if (aircons.size() == 0 ){
        Toast.makeText(this, "NO data",Toast.LENGTH_LONG).show();
      }else{
      
  	    // A non-empty result replaces the list rather than appending to it, which matches the
  	    // single-page request.
  	    mData.clear();
  		 	for(int i = 0;i<aircons.size();i++){
 		  	   
 			    Map<String, Object> map = new HashMap<String, Object>();
 				  map.put("pid", aircons.get(i).getPid());
 				  map.put("title", aircons.get(i).getTitle());
 				  map.put("create_time",aircons.get(i).getCreateTime());
 				  map.put("content",aircons.get(i).getContent());
 				  mData.add(map);
  		 	  }
  			adapter.notifyDataSetChanged();
 	      }
 			}
		}
	}
	
	
	
	class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      view.setPressed(true);
  		// Reads the tapped notice at the same position the adapter used to draw it.
  		ShowLeaveWordDetails( mData.get(position).get("title").toString()
 				 					,mData.get(position).get("content").toString()
 				 					,mData.get(position).get("create_time").toString());  		
    }
	};
}
