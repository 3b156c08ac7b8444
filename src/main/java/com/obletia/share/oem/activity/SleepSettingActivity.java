/*
 * Shows the sleep modes of the currently selected air conditioner as two expandable groups,
 * built-in and custom, and lets the user start or stop a mode or open a mode's detail screen.
 * onResume either requests the mode list with code 4624 or fills placeholder entries, and
 * processData routes each async reply by its request code back into the list, the aircon's sleep
 * flag or a dialog. A child click runs the aircon's lock, power, cloud-adapt and self-check state
 * through a chain of checks before building a confirm dialog, whose callbacks later send 4630
 * (start), 4631 (stop) or 4611 (cancel self-check). The fields m_Aircon and sitem are shared
 * across these callbacks, and a pending flag carries a start request past a self-check
 * cancellation until the next status refresh. The status line is rebuilt from the aircon state on
 * every refresh but only rewritten when its text changes.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.AirHandlingMode;
import com.obletia.icongo.android.model.util.CommResConvert;
import com.obletia.icongo.android.model.util.RunningMode;
import com.obletia.icongo.android.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IMsgNotify: onResume hands this instance to APP.setMsgNotify, and onMsgNotify either
 * shows a notice dialog or refreshes the header.
 */
public class SleepSettingActivity extends BaseActivity implements IMsgNotify {
	/**
	 * Backing list shared with myExAdapter; fillData and fillDataSample clear and refill this same
	 * object, always with two groups (built-in first, custom second), so the adapter keeps seeing
	 * the current data.
	 */
	private List<SleepModeGroup> grouplist;
	private SleepViewAdapter myExAdapter;
	/**
	 * Filled in onCreate from resources; index 0 labels the built-in group and index 1 the custom
	 * group, so it must be set before either fill method runs.
	 */
	private String [] groupName;//{"内置","自定义"}; 
	TextView tvMachineName=null;
	TextView tvStatus=null;
	/**
	 * Last text put into tvStatus; it starts empty, so the first ReflashStatus always writes the
	 * status line.
	 */
	CharSequence statusContent_last="";
	/**
	 * Privilege codes read from SPUtils in onCreate, with default "AC_UP,AC_DI"; they are tested
	 * with contains, so with that default the weather bar and the custom-mode status are hidden
	 * but the diagnosis status is shown.
	 */
	private String priCodes;
	ImageView imgv_title_weather=null;
    TextView tv_weather_tmp_Now=null;
	TextView tv_weather_tmp_Range=null;
	/**
	 * Set through setmOnMenuCellBack; onMenuClick calls toggleLeftMenu on it.
	 */
	private OnMenuCellBack  mOnMenuCellBack;

	/**
	 * Re-read from APP in onCreate, onResume and ReflashView; null means no aircon is selected, in
	 * which case onResume shows placeholder modes.
	 */
	private CloudAircon m_Aircon = null;
	/**
	 * Child last clicked in the list; dialog callbacks and CanDisAndStartSleep read its id when
	 * they fire, so they act on whatever item was clicked most recently.
	 */
	public SleepItem sitem;
	/**
	 * Holds the result code of the latest 4611 reply; the buttons built by CreateDialog branch on
	 * it (2 or 3).
	 */
	private int m_usertype = 0;
	/**
	 * Last errmsg shown from a 4611 reply; a reply whose errmsg equals this one opens no new
	 * dialog.
	 */
	private String m_lastMsg = "";
	/**
	 * Set when the user confirms cancelling the self-check; ReflashStatus calls
	 * CanDisAndStartSleep while it is true, and that method clears it first, so each confirmation
	 * yields at most one start attempt.
	 */
	private boolean m_Can_diagnos_and_start_sleep = false;
	
	/**
	 * Builds a yes/no dialog whose actions depend on m_usertype at click time. Yes sends 4610 with
	 * the aircon id when it is 2, or 4612 with cancel=true when it is 3; No shows a toast and,
	 * when it is 3, sends 4612 with cancel=false. Any other value makes Yes do nothing.
	 */
	public Dialog CreateDialog(Context context,  int viewresouceid,  String title,String msg){
		AlertDialog.Builder b = new AlertDialog.Builder(context)  ;   
		b.setTitle(title);  
		b.setMessage(msg);  
		b.setPositiveButton( getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener() {    
		    @Override    
			public void onClick(DialogInterface dialog, int which) {    
				if(m_usertype == 2){
					getAsyncData(4610, m_Aircon.getID());
				}else if(m_usertype == 3){
					JSONObject obj = new JSONObject();
			    		try {
			    			obj.put("cancel", true);
			    			// The id is turned into a string by concatenation; if building the
			    			// JSON throws, the method returns without sending anything.
			    			obj.put("airconid", ""+m_Aircon.getID());
			    		} catch (JSONException e) {
						e.printStackTrace();
						return ;
			    		}
			    		getAsyncData(4612, obj); 
				}	
		    } 
		}); 
		b.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {        
		    @Override   
			public void onClick(DialogInterface dialog, int which) {    
				Log.d(this.getClass().getName() , "Cancel.") ;    
				Toast.makeText (getApplicationContext(), "Cancel" , Toast.LENGTH_LONG).show () ;    
				if(m_usertype == 3){
					JSONObject obj = new JSONObject();
			    		try {
			    			obj.put("cancel", false);
			    			obj.put("airconid", ""+m_Aircon.getID());
			    		} catch (JSONException e) {
						e.printStackTrace();
						return ;
			    		}
			    		getAsyncData(4612, obj);
				}
			}    
		});    
	 	return b.create();
	 }
	/**
	 * Handles async replies by request code: 5888 weather, 4624 mode list, 4630/4631 start/stop
	 * results, and 4611 self-check cancel results.
	 */
	@Override
	public void processData(int cmdReq, Object obj) {
		if (5888 == cmdReq) {
			if (obj != null) {
				// On a non-null reply the weather is drawn from APP.getWeather(), not from obj
				// itself.
				InitWeather();
			} else {
				Toast.makeText(this.getApplicationContext(),getResources().getString(R.string.get_weather_failure), Toast.LENGTH_SHORT).show();
			}
		}
		else if(cmdReq == 4624)
		{
			if (obj != null) {
				try {
					JSONObject jso= (JSONObject) obj;
					JSONObject jResultObj = jso.getJSONObject("result");
					// The cmd value is discarded, but reading it still throws if the key is
					// absent, which lands in the catch and empties the list.
					jResultObj.getInt("cmd");
					int code=jResultObj.getInt("code");
					// A non-zero code first clears the list to two empty groups, so even if errmsg
					// is missing and parsing throws, the stale list is already gone.
					if(code!=0){
						fillData(null);
						
						String msg=jResultObj.getString("errmsg");
						Toast.makeText (getApplicationContext(), msg  , Toast.LENGTH_LONG).show () ;
					}else	{
						 fillData(jso); 
					}
				} catch (JSONException e) {
					// 解析返回的数据失败
					System.out.println("Json parse error");
					fillData(null);
					e.printStackTrace();
				}
			} else {
				fillData(null);
			}
		}
		else if((4630 == cmdReq)||(4631 == cmdReq))
		{
			// The cast runs before the null check; a null reply just returns, and a non-zero code
			// is ignored without a message.
			JSONObject object= (JSONObject) obj;
			if (object == null) return;
			try {
				JSONObject jResultObj = object.getJSONObject("result");
				int cmd=jResultObj.getInt("cmd");
				int code=jResultObj.getInt("code");
				if(code==0){
					Log.d(this.getClass().getName() , "操作云定制成功." ); 
					// The local sleep flag is updated from the request code, 4631 clearing it and
					// 4630 setting it; the list is then requested again so the selected mark
					// follows the change.
					if(cmdReq == 4631)
					{
						m_Aircon.setSleepModeEnable(false);
					}
					else if(cmdReq == 4630)
					{
						m_Aircon.setSleepModeEnable(true);
					}
					Log.d("SleepSettingActivity", "cmd"+cmd);
					ReflashView();
					getAsyncData(4624,m_Aircon.getID());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
				
		}
		else if(4611 == cmdReq)
		{
			// The aircon status refresh is triggered before the null check, so it runs even when
			// the reply is empty.
			getAirconInfoStatus();
                JSONObject response = (JSONObject) obj;
                if (response == null) return;
                try {
                	 JSONObject o = (JSONObject)response.get("result");
                	 Log.i("CloudDiagnosisiActivity","请求取消云诊断返回："+o.toString());
                	 // The result code is kept in m_usertype: 0 sends 4610 directly, 1 and 3 show
                	 // a plain info dialog, 2 shows the yes/no dialog from CreateDialog, and any
                	 // other code is only logged.
                	 m_usertype=o.getInt("code");
                	 switch (m_usertype) {
                     
                     case 0:
                     	getAsyncData(4610, m_Aircon.getID());
                     	break;
                     	case 1:
                     		String msg=o.getString("errmsg");
                     		// The same errmsg as last time is skipped, so repeated identical
                     		// replies do not stack dialogs.
                     		if(!m_lastMsg.equals(msg)){
                     			m_lastMsg = msg;
								AlertDialog.Builder b = new AlertDialog.Builder(this);
								b.setTitle(this.getResources().getString(R.string.info_cue));
								b.setMessage(o.getString("errmsg"));
								b.setPositiveButton(this.getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.d(this.getClass().getName(), "OK.");
									}
								});
								b.show();

                     		}
                         break;
                     	case 2:
                     		//这里使用自定义对话框
                     		String msg_1 = o.getString("errmsg");
                     		if(!m_lastMsg.equals(msg_1)){
                     			m_lastMsg = msg_1;
                                Dialog dg = CreateDialog(this,R.layout.customdialog,this.getResources().getString(R.string.hint_OK),o.getString("errmsg"));
                     			dg.show();
                     		}
                         break;
                     	case 3:
                     		String msg_2 = o.getString("errmsg");
                     		if(!m_lastMsg.equals(msg_2)){
                     			m_lastMsg = msg_2;
								AlertDialog.Builder b_2 = new AlertDialog.Builder(this);
								b_2.setTitle(this.getResources().getString(R.string.info_cue));
								b_2.setMessage(o.getString("errmsg"));
								b_2.setPositiveButton(this.getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.d(this.getClass().getName(), "OK.");
									}
								});
								b_2.show();

                     		}
                     		break;
                    
                     default:
                     	 Log.d("CloudDiagnosActivity",o.toString());
                     break;
                     }                          
                } catch (JSONException e) {
                    e.printStackTrace();
                    
                } 
              
		}
	}

	/**
	 * Rebuilds both groups from a 4624 reply, or leaves both empty when jso is null. Entries with
	 * modetype 1 go to the built-in group with type 0, and all other entries go to the custom
	 * group with type 1. For example, content [{modetype:1,id:"4"},{modetype:2,id:"7"}] with
	 * select "7" yields one unselected built-in item and one selected custom item.
	 */
	private void fillData(JSONObject jso) {
		grouplist.clear();
		
		List<SleepItem> childs_1=new ArrayList<SleepItem>();
		List<SleepItem> childs_2=new ArrayList<SleepItem>();
		
		if(jso!=null){
			
			try {
				String select=jso.getString("select");
				JSONArray jsonModes = jso.getJSONArray("content");
				// If any entry fails to parse, the loop stops and the items added before it are
				// kept; for example, a third entry without "name" leaves the first two in place.
				for (int i = 0; i < jsonModes.length(); i++) {
 
					 JSONObject j_mode = (JSONObject) jsonModes.opt(i); // 获取单条
 
					 if(j_mode.getInt("modetype")==1){ //如果是内置的
			    		 // An item is marked selected when its id string equals the reply's
			    		 // top-level "select" value.
			    		 childs_1.add(new SleepItem(j_mode.getString("id"),j_mode.getString("name"),j_mode.getString("profilesUserId"),select.equals(j_mode.getString("id")),0));
			    	 }else{ //如果是自定义的
			    		 childs_2.add(new SleepItem(j_mode.getString("id"),j_mode.getString("name"),j_mode.getString("profilesUserId"),select.equals(j_mode.getString("id")),1));
			    	 }
				}
			} catch (JSONException e) {
			
			}
			
	     }
		    // Both groups are added even when jso is null or parsing failed, so the list always
		    // shows two headers.
		    SleepModeGroup groupInfo1 = new SleepModeGroup(groupName[0], childs_1);
			SleepModeGroup groupInfo2 = new SleepModeGroup(groupName[1], childs_2);
			grouplist.add(groupInfo1);
			grouplist.add(groupInfo2);
			
			myExAdapter.notifyDataSetChanged();
			
			// Every group is expanded after the adapter is notified, so the modes are visible
			// without tapping the headers.
			ExpandableListView v = (ExpandableListView) findViewById(R.id.list);
			for (int i = 0; i < myExAdapter.getGroupCount(); i++) {
				v.expandGroup(i);
			}
	}
	
	/**
	 * Placeholder content used when no aircon is selected: four built-in modes with ids
	 * "4","1","2","3" and type 1, and five custom slots, all with id "0" and type 0, named with
	 * the custom label plus 1 to 5. None is selected.
	 */
	private void fillDataSample(){
		grouplist.clear();
		List<SleepItem> childs_1=new ArrayList<SleepItem>();
		List<SleepItem> childs_2=new ArrayList<SleepItem>();
		childs_1.add(new SleepItem("4",getResources().getString(R.string.custom_type_standar),"",false,1));
		childs_1.add(new SleepItem("1",getResources().getString(R.string.custom_type_children),"",false,1));
		childs_1.add(new SleepItem("2",getResources().getString(R.string.custom_type_youth),"",false,1));
		childs_1.add(new SleepItem("3",getResources().getString(R.string.custom_type_anged),"",false,1));
		
		childs_2.add(new SleepItem("0",""+getResources().getString(R.string.cust_mode_custom)+"1","",false,0));
		childs_2.add(new SleepItem("0",""+getResources().getString(R.string.cust_mode_custom)+"2","",false,0));
		childs_2.add(new SleepItem("0",""+getResources().getString(R.string.cust_mode_custom)+"3","",false,0));
		childs_2.add(new SleepItem("0",""+getResources().getString(R.string.cust_mode_custom)+"4","",false,0));
		childs_2.add(new SleepItem("0",""+getResources().getString(R.string.cust_mode_custom)+"5","",false,0));
		
	    SleepModeGroup groupInfo1 = new SleepModeGroup(groupName[0], childs_1);
		SleepModeGroup groupInfo2 = new SleepModeGroup(groupName[1], childs_2);
		grouplist.add(groupInfo1);
		grouplist.add(groupInfo2);
		
		myExAdapter.notifyDataSetChanged();
		ExpandableListView v = (ExpandableListView) findViewById(R.id.list);
		for (int i = 0; i < myExAdapter.getGroupCount(); i++) {
			v.expandGroup(i);
		}
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate 是在Activity创建的时候触发的方法
		super.onCreate(savedInstanceState);
		//继承基类的基本操作
		setContentView(R.layout.activity_sleepsetting);
		
		// The default string contains no "AC_WEA", so without a stored value the weather bar is
		// hidden.
		priCodes=(String) SPUtils.get(this, "priCodes", "AC_UP,AC_DI");
		if(!priCodes.contains("AC_WEA")){
			RelativeLayout rl_weather=(RelativeLayout)findViewById(R.id.rl_weather);
			rl_weather.setVisibility(View.GONE);
		}
		
		// Group labels are set before any fill call; onResume, which fills the list, runs after
		// onCreate.
		groupName= new String []{getResources().getString(R.string.cust_mode_inside),getResources().getString(R.string.cust_mode_custom)};
		tvStatus=(TextView)findViewById(R.id.tv_status);
		tvMachineName=(TextView)this.findViewById(R.id.tv_machine_name);
		imgv_title_weather = (ImageView) this.findViewById(R.id.imgv_title_weather);
		tv_weather_tmp_Now = (TextView) this.findViewById(R.id.tv_weather_tmp_Now);
		tv_weather_tmp_Range = (TextView) this.findViewById(R.id.tv_weather_tmp_Range);
		
		
		grouplist = new ArrayList<SleepModeGroup>();
		// May be null here; the click listener and onResume both handle the null case.
		m_Aircon = APP.getCurrentSelectedAircon();
		
		myExAdapter = new SleepViewAdapter(this, grouplist);
		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.list);
		expandableListView.setAdapter(myExAdapter);
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

		     /**
		      *
		      * 当二级标题被点击的时候回调改方法
		      */
			@Override
		     public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		    	 if(m_Aircon==null){
		    		 Toast.makeText (getApplicationContext(),getString(R.string.select_aircond)  , Toast.LENGTH_SHORT).show () ;
	    		 }else{
	    			 sitem =(SleepItem) myExAdapter.getChild(groupPosition, childPosition);
			    		// Type 0 items go through the start/stop checks and any other type opens
			    		// the detail screen. With a null running mode, a type 0 click does
			    		// nothing.
			    		if(sitem.getType()==0){
			    			// 若在开机状态，且没有进行自检、没有云定制，才能进行自定义操作
			    			RunningMode rMode = m_Aircon.getAirconMode();
							if (rMode != null) 
								{
					    			// Checks run in order: hard lock, timed lock (its toast
					    			// includes getTmLockDes()), then status 1 (on), 2 (offline),
					    			// or anything else (off). When the aircon is on, cloud-adapt
					    			// blocks the action, selfCheck 0 opens the start/stop dialog,
					    			// and any other value asks to cancel the diagnosis first.
					    			if(m_Aircon.getLock()==1){
										Toast.makeText(APP,getResources().getString(R.string.ac_y_lock_not_handle_ac) , Toast.LENGTH_SHORT).show();
									}
					    			else if(m_Aircon.getTmLock()==1){
										Toast.makeText(APP, getResources().getString(R.string.ac_lock)+m_Aircon.getTmLockDes()+getResources().getString(R.string._not_handle_ac), Toast.LENGTH_SHORT).show();
									}
									else if (m_Aircon.getStatus() == 1){
										if(m_Aircon.getTmLock()==1){
									    	 Toast.makeText (getApplicationContext(),getResources().getString(R.string.ac_yet_lock_not_sleep)  , Toast.LENGTH_LONG).show () ;
										}
										else if(m_Aircon.getCadaptStatus()==1){
									    	 Toast.makeText (getApplicationContext(), getResources().getString(R.string.cloud_adapt_start_not_sleep) , Toast.LENGTH_LONG).show () ;
										}else if(m_Aircon.getSelfCheck()==0)
						                    {
											// The argument says whether the aircon is heating or
											// cooling; createExitDialog returns null when it only
											// showed a toast, hence the null check.
											Dialog dg = createExitDialog(rMode == RunningMode.HEATING || rMode == RunningMode.REFRIGERATION);
											if(dg != null){
												dg.show();
											}
						                    }
										else{
											//是否取消正在进行的云诊断
							    			 createSelfCheckDialog().show();
						                }
										
						    					    			
									}
									else if(m_Aircon.getStatus()==2){
										Toast.makeText (APP, getResources().getString(R.string.ac_off_line_not_sleep), Toast.LENGTH_SHORT).show();
									}else{
								    	 Toast.makeText (getApplicationContext(),getResources().getString(R.string.ac_shoutdown_not_sleep)  , Toast.LENGTH_LONG).show () ;
									}
								}
			    		}else{
			    			// The detail screen receives a bundle under "result" holding
			    			// ISSELECTED, ID and Name of the clicked item.
			    			Intent intent=new Intent(SleepSettingActivity.this,CloudCustomDetailNewActivity.class);
			    			Bundle bundle = new Bundle();
			            	SleepItem si=(SleepItem) myExAdapter.getChild(groupPosition, childPosition);		
			    			bundle.putBoolean("ISSELECTED", si.IsSelected());
			    			bundle.putString("ID",si.getId());
			    			bundle.putString("Name",si.getName());  		
			    			intent.putExtra("result", bundle);  
			    			SleepSettingActivity.this.startActivity(intent);
			    		}
		    		 	 
	    		 }
		         // Returning false reports the click as not consumed to ExpandableListView.
		         return false;
		     }
		});
		
		Log.d(this.getClass().getName() , "Activity onCreate." );
	}//end public void onCreate(Bundle savedInstanceState)
	
	/**
	 * When the clicked item is selected and sleep mode is enabled, it builds a confirm-stop dialog
	 * whose Yes sends 4631 with aircondid and select. Otherwise it toasts and returns null if
	 * cloud-adapt is on or the mode is neither heating nor cooling. If neither check blocks, it
	 * builds a confirm-start dialog.
	 */
	public Dialog createExitDialog(boolean is_heat_cool){ 
        Dialog  dialog1 = null;
        if(sitem.IsSelected()&&m_Aircon.getSleepModeEnable()==1)
        {
			//关闭自定义
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setMessage(getResources().getString(R.string.is_cancel) + " " + sitem.getName() + "?"); 
        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int id) { 
        		Map<String, Object> mapParam = new HashMap<String, Object>();
        		mapParam.put("aircondid", m_Aircon.getID());
        		mapParam.put("select", sitem.getId());
        		getAsyncData(4631, mapParam); 
      
            } 
            }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) { 
                       dialog.cancel(); 
                       Log.d("是否取消", "否");
                } 
            }); 
        dialog1 = builder.create(); 
        }//关闭自定义
        else{
        	//启动自定义
        	int iCloudAdapt = m_Aircon.getCadaptStatus();
	        	if(iCloudAdapt==1)
	        	{
	        		Toast.makeText (getApplicationContext(), getResources().getString(R.string.cloud_adapt_start_not_start_cloud_customization) , Toast.LENGTH_SHORT).show () ;
	        	}
	        	else if(!is_heat_cool){
	        		Toast.makeText (getApplicationContext(), getResources().getString(R.string.sleep_mode_in_cool_hot) , Toast.LENGTH_LONG).show () ;
        		}else{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
            builder.setMessage(getResources().getString(R.string.is_start) + " " + sitem.getName() + "?"); 
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) { 
                	
                	// The mode is read again when Yes is pressed, since it may have changed while
                	// the dialog was open: cooling gives tempType 1, heating gives 2, and any
                	// other mode returns without sending.
                	RunningMode rMode = m_Aircon.getAirconMode();
                    int nType = 2;
            		if (rMode != null) 
            		{
            			if(rMode == RunningMode.REFRIGERATION){ //制冷
            				nType=1;
            			}else if(rMode == RunningMode.HEATING){ //制热
            				nType=2;
            			}else{
            				return;
            			}
            			AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
    					// Strong air handling blocks the start with a toast; otherwise 4630 goes
    					// out with aircondid, select and tempType.
    					if (hMode == AirHandlingMode.BRUTE_FORCE) {					
    						Toast.makeText (getApplicationContext(), getResources().getString(R.string.not_start_sleep_in_Strong) , Toast.LENGTH_SHORT).show () ;
    					}else{
                    		Map<String, Object> mapParam = new HashMap<String, Object>();
                    		mapParam.put("aircondid", m_Aircon.getID());
                    		mapParam.put("select", sitem.getId());
                    		mapParam.put("tempType", nType);
                    		getAsyncData(4630, mapParam); 
    					}
            		}
                } 
                }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int id) { 
                           dialog.cancel(); 
                           Log.d("是否启动", "否");
                    } 
                });  
            dialog1 = builder.create(); 
        }
        }//启动自定义
        return dialog1; 
    } 
    
    /**
     * Asks whether to stop the running cloud diagnosis. Yes sends 4611 with the aircon id and sets
     * the pending-start flag, so the next ReflashStatus tries to start the mode in sitem through
     * CanDisAndStartSleep.
     */
    public Dialog createSelfCheckDialog(){ 
         
        Dialog  dialog1 = null; 
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setMessage(getResources().getString(R.string.if_stop_cloud_diagnose)); 
        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int id) { 
            	//点击是请求取消云诊断
		Map<String, Object> mapParam = new HashMap<String, Object>();
		getAsyncData(4611, m_Aircon.getID());
		m_Can_diagnos_and_start_sleep = true;
            } 
            }).setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) { 
                       dialog.cancel(); 
                } 
            });  
        dialog1 = builder.create(); 
                           return dialog1; 
                                } 
	
	/**
	 * Wraps a label and value in font tags for Html.fromHtml. For example, ("Mode","Cool") becomes
	 * a blue "Mode:" followed by an orange "Cool" and four non-breaking spaces, which separate the
	 * segments that ReflashStatus joins.
	 */
	private String FormatStatus(String strUnit, String strValue) {
		String Unit = "<font color=\"#0788C4\">" + strUnit + ":</font>";
		String Value = "<font color=\"#EF6409\">" + strValue + "</font>&nbsp;&nbsp;&nbsp;&nbsp;";
		return Unit + Value;
	}
	
	/**
	 * Re-reads the selected aircon and shows its name cut by APP.getSubString with limit 15 when
	 * locale contains "en" and 6 otherwise. The status line is refreshed only when an aircon is
	 * selected.
	 */
	private void ReflashView() {
		m_Aircon = APP.getCurrentSelectedAircon();
		if (m_Aircon != null) {
			if (locale.contains("en")) {
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(), 15));
			} else {
				tvMachineName.setText(APP.getSubString(m_Aircon.getAirconName(),6));
			}
			ReflashStatus();
		}

	}

	  /**
	   * Builds four status segments. The work mode shows "closed" unless cloud-adapt is on with a
	   * cloud mode other than -1, or, with cloud-adapt off, a non-null running mode. The custom
	   * segment appears only with AC_CUS and the diagnosis segment only with AC_DI; indoor
	   * temperature is always shown.
	   */
	  private void ReflashStatus() {
		/*
		 * 运行模式、自定义、自诊断、室内温度
		 */
		String strwokrmode = getResources().getString(R.string.closed);
		int iCloudAdapt = m_Aircon.getCadaptStatus();
		if(iCloudAdapt ==1){
			if(m_Aircon.getCloudMode() != -1){
				strwokrmode = CommResConvert.ConvCloudModeToString(m_Aircon.getCloudMode());
			}
		}
		else
		{
			if (m_Aircon.getAirconMode() != null) {
				strwokrmode = getString(CommResConvert.ConvRunningModeToRESID(m_Aircon.getAirconMode()));
			}
		}
		
		String strsleeprmode;
		if (m_Aircon.getSleepModeEnable() == 1) {
			strsleeprmode = getString(R.string.enable);

		} else {
			strsleeprmode = getString(R.string.disenable);
		}
		String text1 = FormatStatus(getString(R.string.status_workmode_tag), strwokrmode);
		String text2 = "";
		if (priCodes.contains("AC_CUS")) {
			text2 = FormatStatus(getString(R.string.status_custom_tag), strsleeprmode);
		}

		String text3 = "";
		if (priCodes.contains("AC_DI")) {
			if (m_Aircon.getSelfCheck() == 1) {
				text3 = FormatStatus(getString(R.string.status_diagnosismode_tag),
						getString(R.string.enable));
			} else {
				text3 = FormatStatus(getString(R.string.status_diagnosismode_tag),
						getString(R.string.disenable));
			}
		}

		String text4 = FormatStatus(getString(R.string.status_indoorTmp_tag),
				m_Aircon.getIndoorTemperature() + "℃");

		CharSequence statusContent = Html.fromHtml(text1 + text2 + text3 + text4);
		// Comparing the rendered strings avoids resetting and invalidating the view when nothing
		// changed.
		if (!statusContent_last.toString().equals(statusContent.toString())) {
			tvStatus.setText(statusContent);
			tvStatus.invalidate();
			statusContent_last = statusContent;
		}
		
		// A pending start after a confirmed self-check cancel is retried here, on the next status
		// refresh.
		if(m_Can_diagnos_and_start_sleep)
		{
			CanDisAndStartSleep();
		}
	}
	  
	  /**
	   * Clears the pending flag before any checks, so a blocked attempt is not retried on later
	   * refreshes. It repeats the click-time checks with fixed messages and, when they pass, sends
	   * the same 4630 request as the start dialog and returns true. It returns false when the
	   * running mode is null, when a check blocks, or when the mode is neither cooling nor
	   * heating.
	   */
	  private boolean CanDisAndStartSleep()
	  {
		 boolean res = false;
		 m_Can_diagnos_and_start_sleep = false;
		 RunningMode rMode = m_Aircon.getAirconMode();
		 if(rMode != null)
		 {
			 int iCloudAdapt = m_Aircon.getCadaptStatus();
	    			if(iCloudAdapt ==1){
	    				Toast.makeText (getApplicationContext(), "云适应已启动，不能启动云定制" , Toast.LENGTH_SHORT).show () ;
	    			}
	    			else if(m_Aircon.getLock()==1){
						Toast.makeText(APP,getResources().getString(R.string.ac_y_lock_not_handle_ac) , Toast.LENGTH_SHORT).show();
					}
					else if (m_Aircon.getStatus() == 1){
						if(m_Aircon.getTmLock()==1){
					    	 Toast.makeText (getApplicationContext(), "空调已锁定状态，不能操作睡眠模式" , Toast.LENGTH_LONG).show () ;
						}
						else if(m_Aircon.getCadaptStatus()==1){
					    	 Toast.makeText (getApplicationContext(), "云适应已启动，不能启动睡眠模式" , Toast.LENGTH_LONG).show () ;
						}else{
							AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
							if(hMode==AirHandlingMode.BRUTE_FORCE)
							{
								Toast.makeText (getApplicationContext(), "在强力模式下不能启动睡眠" , Toast.LENGTH_SHORT).show () ;
							}
							else
							{
								if (rMode != null) 
				        		{
									int nType = 2;
				        			if(rMode == RunningMode.REFRIGERATION){ //制冷
				        				nType=1;
				        			}else if(rMode == RunningMode.HEATING){ //制热
				        				nType=2;
				        			}else{
				        				return false;
				        			}
				        			Map<String, Object> mapParam = new HashMap<String, Object>();
				            		mapParam.put("aircondid", m_Aircon.getID());
				            		mapParam.put("select", sitem.getId());
				            		mapParam.put("tempType", nType);
				            		getAsyncData(4630, mapParam);
				        		}
				        		res = true; 
							}
						}    			
					}
					else if(m_Aircon.getStatus()==2){
						Toast.makeText (APP, "空调已离线，不能操作睡眠模式", Toast.LENGTH_SHORT).show();
					}else{
				    	 Toast.makeText (getApplicationContext(), "空调已关机，不能操作睡眠模式" , Toast.LENGTH_LONG).show () ;
					}
		 }
		return res;
	  }
	  
	/*
	 * 天气信息显示
	 */
	private void InitWeather() {
		// Draws the first entry of the weather cached in APP: current temperature, low/high range,
		// and an image from assets under "weather/" plus the "imge" value. A non-zero code shows
		// errmsg, and an empty content array leaves the views unchanged.
		if (APP.getWeather() != null) {
			try {
				JSONObject jsonRet = APP.getWeather();
				JSONObject  jsonObj = jsonRet.getJSONObject("result");
				int code = jsonObj.getInt("code");
				if(code !=0){
					String  msg=jsonObj.getString("errmsg");
					Toast.makeText (getApplicationContext(), msg  , Toast.LENGTH_SHORT).show () ;
				}else{
					  JSONArray jsonWeathers = jsonRet.getJSONArray("content");
					  if(jsonWeathers.length()!=0){
						 JSONObject j_weather0 = (JSONObject) jsonWeathers.opt(0); // 获取单条
							 
						 tv_weather_tmp_Now.setText(j_weather0.getString("temp")+"℃");
						 tv_weather_tmp_Range.setText(j_weather0.getString("tempLow")+"/"+j_weather0.getString("tempHigh")+"℃");
						 // Image loading has its own catch, so a missing asset still leaves the
						 // temperatures shown.
						 try {
							imgv_title_weather.setImageBitmap(APP.getImageFromAssetsFile("weather/"+j_weather0.getString("imge")));
						 } catch (Exception e) {
								e.printStackTrace();
						 }
						}
					}
				} catch (JSONException e) {
					// 解析返回的数据失败
					System.out.println("Json parse error");
					e.printStackTrace();
				}
		}
	}
	@Override
	protected void onDestroy() {
		Log.d(this.getClass().getName() , "Activity destroyed." );
		super.onDestroy();
	} //end protected void onDestroy()
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(this.getClass().getName() , "Activity paused." );
	} //end protected void onPause()
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Each resume picks up whatever aircon is currently selected in APP and either requests
		// its mode list or shows placeholders.
		m_Aircon = APP.getCurrentSelectedAircon();
		   if(m_Aircon!=null){
    		   
    		   getAsyncData(4624,m_Aircon.getID());
    		   
    	   }else{
    		   fillDataSample();
    	   }
		// This screen registers for notifications before the first refresh, so onMsgNotify calls
		// reach it while it is in front.
		APP.setMsgNotify(this);
		InitWeather();
		ReflashView();
		Log.d(this.getClass().getName() , "Activity resumed." );
	} //end protected void onResume()

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(this.getClass().getName() , "onSaveInstanceState" );
	} //end onSaveInstanceState
	
	public void onAirCondSelectClick(View v){
		Intent intent = new Intent(this, AirconditionsSelActivity.class);
		// Opens the aircon picker with request code 65537; onResume re-reads the selection when
		// this screen returns.
		startActivityForResult(intent, 65537);
	}
	
	public void onTopBarWeatherClick(View v)
	{
		Intent intent=new Intent(this,WeatherPopDialog.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onMsgNotify(int error,Object o) {
		// Code 110028 with result code 0 shows a system notice dialog with the result's msg unless
		// mPublishShow is set. Any other code only refreshes the header and status line.
		if(error==110028){
			try {
				JSONObject jRetObj = (JSONObject) o;
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				String msg=jResultObj.getString("msg");
				int code=jResultObj.getInt("code");
				if(code==0){
					if(!mPublishShow){
						String notice=getString(R.string.name_services_sys_notice);
						pubDialog(notice,msg);
					}
				}
			} catch (JSONException e) {
				System.out.println("Json parse error1");
				e.printStackTrace();
			}catch (Exception e) {
				System.out.println("Json parse error2");
				e.printStackTrace();
			}
		}else {
			ReflashView();
		}
		
	}
	
	public void setmOnMenuCellBack(OnMenuCellBack mOnMenuCellBack) {
    	this.mOnMenuCellBack = mOnMenuCellBack;
	}
    /**
     * Without a selected aircon it shows a toast; otherwise it toggles the left menu through the
     * callback, which must have been set with setmOnMenuCellBack first.
     */
    public  void onMenuClick(View v){
    	if(m_Aircon==null){
    		Toast.makeText(getApplicationContext(),getString(R.string.select_ac), Toast.LENGTH_LONG).show();
    		
    	}else{
    		mOnMenuCellBack.toggleLeftMenu();
    	}
    }
}
