/*
 * Shows system notices in a pull-up list that loads further pages of 50 on demand. onCreate
 * requests page 1 with command 110030, and each pull-up raises mPageIndex and requests that page.
 * processData parses the JSON reply twice: once for the result's pageCount and pageNo, and once
 * through getRetSysNotice for the notices. It then appends the notices to mListData unless the
 * page lies past the last one. onResume restarts from page 1 with an empty list when a search
 * title is stored under publw_title_search. The adapter and click handler read mListData by
 * position.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysNoticesActivityNew extends BaseActivity {
	
  private PullToRefreshListView pullToRefresh;
  private MyAdapter adapter;
	/**
	 * Notices accumulated across all loaded pages, in arrival order; cleared only when a new
	 * search starts.
	 */
	private List<SysNotice> mListData = new ArrayList<SysNotice>();
	
  /**
   * Page most recently requested; starts at 1, is raised before each pull-up request and is reset
   * to 1 by a new search.
   */
  private int mPageIndex = 1;
  /**
   * Total pages reported by the last reply; stays 0 until a reply is parsed.
   */
  private int  mPageCount =0;
  private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

	private void showDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).show();
	}
	
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SysNoticesActivityNew.this,
					QueryPubleavewordActivity.class);
			SysNoticesActivityNew.this.startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_notices_new);
		adapter = new MyAdapter(this);
    pullToRefresh=(PullToRefreshListView)this.findViewById(R.id.lv_publeavewords);
		pullToRefresh.setAdapter(adapter);
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);//设置上拉刷新
    TextView tv_title=(TextView)this.findViewById(R.id.tv_title_name);
    tv_title.setText(R.string.name_services_sys_notice);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", 110030);
			jsonObject.put("pageSize", 50);
			jsonObject.put("pageNo", 1);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.getAsyncData(110030, jsonObject);
		initReflash();
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Current date and time in abbreviated form, shown as the last-updated
						// text on the loading indicator.
						String label = DateUtils.formatDateTime(
								getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Raised before the request is built, so the first pull-up asks for page 2
						// and the second for page 3.
						mPageIndex +=1;
					
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
	      		JSONObject jsonObject = new JSONObject();
	      		try {
	      			jsonObject.put("cmd", 110030);
	      			jsonObject.put("pageSize", 50);
	      			jsonObject.put("pageNo", mPageIndex);
	      		} catch (JSONException e) {
	      			e.printStackTrace();
	      		}
	      		SysNoticesActivityNew.this.getAsyncData(110030, jsonObject);
						
					}
				});
		pullToRefresh.setOnItemClickListener(FOnItemClickListener);
	}
  
/**
 * Sets texts for both the start and end loading indicators; with mode PULL_UP_TO_REFRESH, the end
 * labels are the ones a pull-up shows.
 */
private void initReflash() {
		ILoadingLayout startLabels = pullToRefresh
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("pull down to reflash...");
		startLabels.setRefreshingLabel("loading...");
		startLabels.setReleaseLabel("release to relash...");

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("pull up to reflash...");
		endLabels.setRefreshingLabel("loading...");
		endLabels.setReleaseLabel("release to relash...");

	}
	@Override
	protected void onResume() {
		super.onResume();
 	  if (Session.getSession().get("publw_title_search") != null) {
			String titlestr = Session.getSession().get("publw_title_search").toString();
      // Resetting the page, clearing the list and refreshing the adapter before the filtered
      // request makes search results replace the rows already loaded rather than join them.
      mPageIndex=1;
      mListData.clear();
      adapter.notifyDataSetChanged();
 		 JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", 110030);
			jsonObject.put("pageSize", 50);
			jsonObject.put("pageNo", 1);
			// Only this first request carries the title; later pull-ups build their request
			// without a title field.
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
 	  View layout = inflater.inflate(R.layout.dialog_sys_notice, (ViewGroup) findViewById(R.id.dialog_sys_notice));
 	  TextView tvtitle=(TextView) layout.findViewById(R.id.tv_title);
 	  tvtitle.setText(title);
 	  TextView tv_content=(TextView) layout.findViewById(R.id.tv_content);
 	  tv_content.setText(content);
 	  TextView tv_time=(TextView) layout.findViewById(R.id.tv_time);
 	  tv_time.setText(time);
 		// Dialog title and button text come from string resources.
 		String sys_detail=getResources().getString(R.string.sys_info_detail);
		new AlertDialog.Builder(this).setTitle(sys_detail)
					.setView(layout)
					.setNegativeButton(
							getString(R.string.btn_ok), null).show();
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
      return mListData.size();
    }

    @Override
    public Object getItem(int arg0) { return null; }

    @Override
    public long getItemId(int arg0) { return 0;}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder = null;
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
      holder.tv_index.setTag(mListData.get(position).getPid());

 		  holder.tv_title.setText(mListData.get(position).getTitle());
 		  holder.tv_time.setText(mListData.get(position).getCreateTime());
 		  holder.tv_content.setText(mListData.get(position).getContent());
 		  
 		return convertView;
    }
    
    
  }
	

	/**
	 * Parses a reply shaped as a result object with a code plus a content array into notices. A
	 * non-zero code yields an empty list. A JSONException, such as a missing result, content or
	 * pid key, is printed, and the notices parsed so far are returned.
	 */
	private ArrayList<SysNotice> getRetSysNotice(String strRet) {
		ArrayList<SysNotice> sysNotices = new ArrayList<SysNotice>();
		try {
			JSONObject response = new JSONObject(strRet);
			JSONObject result = (JSONObject) response.get("result");
			JSONArray lwobjs = (JSONArray) response.get("content");

			Integer retCode;
			retCode = result.getInt("code");
			if (retCode == 0) {
				JSONObject lwo;
				int size = lwobjs.length();
				for (int i = 0; i < size; i++) {
					lwo = (JSONObject) lwobjs.get(i);
					// A JSON null in pid, title or content becomes an empty string because
					// JSONObject.NULL equals null. createTime falls back to an empty string only
					// when the key is absent.
					sysNotices.add(
							new SysNotice(lwo.get("pid").equals(null) ? ""
									: lwo.getString("pid"), lwo
									.get("title").equals(null) ? "" : lwo
											.getString("title"),
										lwo.get("content").equals(null) ? "" :
											lwo.getString("content"),		
									lwo.has("createTime") ? lwo
											.getString("createTime") : ""));
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sysNotices;
	}
	
	@Override
	
	public void processData(int cmdReq, Object obj) {
		// For this command, obj is the raw response string, which is parsed both here and in
		// getRetSysNotice.
		if (110030 == cmdReq && obj != null){
			// If pageCount or pageNo cannot be read, nPageIndex stays 1 and mPageCount keeps its
			// previous value.
			int nPageIndex = 1;
			try {
				JSONObject response = new JSONObject( (String)obj);
				JSONObject result = (JSONObject) response.get("result");
				mPageCount = result.getInt("pageCount");
				nPageIndex = result.getInt("pageNo");
			}catch(JSONException e) {
				e.printStackTrace();
			}
			ArrayList<SysNotice> aircons = getRetSysNotice( (String)obj);
	      // A page past the last only shows a toast; for example, with pageCount 3, a reply for
	      // page 4 adds nothing. A pageCount of 0 makes even page 1 take this branch.
	      if(nPageIndex > mPageCount) { 
	    	  Toast.makeText(this, "Data Loaded", Toast.LENGTH_LONG).show();
	      } else { 
	  	    mListData.addAll(aircons);	    	  
	  			adapter.notifyDataSetChanged();
	      } 
			// Called after every reply to this command, so the pull-up indicator stops whether or
			// not rows were added.
			pullToRefresh.onRefreshComplete();
		}
	}
	class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      view.setPressed(true);
      // the list's header row occupies position 0
      int index = position - 1;
  		ShowLeaveWordDetails(mListData.get(index).getTitle(), 
							 				 mListData.get(index).getContent(),
							 				 mListData.get(index).getCreateTime());  		
    }
	};
}
