/*
 * Shows a grid of service tiles picked by the stored permission codes, and opens the matching
 * screen or document when a tile is tapped. InitItems fills m_items, onCreate copies each item
 * into a row map for a SimpleAdapter, and the click listener looks up m_items by the tapped
 * position to choose the action. Grid positions match m_items indices only because the rows are
 * built from m_items in the same order, so changing m_items after onCreate would make taps open
 * the wrong screen.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obletia.icongo.android.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudServicesActivity extends ExActivity {

	/**
	 * Pairs an icon resource id with a label resource id; the label id also acts as the key that
	 * picks the tile's action in the click listener.
	 */
	public class GridItem {
		public GridItem(Integer dr_id, Integer str_id) {
			drawable_id = dr_id;
			string_id = str_id;
		}
		public Integer drawable_id;
		public Integer string_id;
	}
	
	private GridView _gridView1;
	/**
	 * Filled once in onCreate; index i here is the grid position i, which the click listener
	 * relies on.
	 */
	List<GridItem> m_items = new ArrayList<CloudServicesActivity.GridItem>();
	
	/**
	 * Fills m_items from the comma-separated "priCodes" preference. Tiles follow the order of the
	 * codes, unknown codes are skipped, and a repeated code gives a repeated tile. With no stored
	 * value, the default "null" matches no code. The copyright tile needs no code and comes last.
	 */
	private void InitItems() {
		String priCodes = (String) SPUtils.get(this, "priCodes", "null");
		boolean isFound = priCodes.contains("");
		
		// Codes are compared whole after splitting, with no trimming, so "AC_SE_BX,AC_SE_HP" gives
		// a repair tile then a manual tile, while " AC_SE_HP" with a leading space matches nothing
		// and is skipped.
		String [] priArr = priCodes.split(",");
		
		for (int i = 0; i < priArr.length; i++) {
			String priCode = priArr[i];
			if (priCode.equals("AC_SE_ML")) {		// 我的留言
				m_items.add(new GridItem(R.drawable.mywords, R.string.name_services_my_leave_word));
			}
			else if (priCode.equals("AC_SE_PL")) {	// 公共留言
				m_items.add(new GridItem(R.drawable.publicwords, R.string.name_services_pub_leave_word));
			}
			else if (priCode.equals("AC_SE_BY")) {	// 申请保养
				m_items.add(new GridItem(R.drawable.maintainceapply, R.string.name_services_apply_maintainance));
			}
			else if (priCode.equals("AC_SE_BX")) {	// 申请报修
				m_items.add(new GridItem(R.drawable.repairsapply, R.string.name_services_apply_repairs));
			}
			else if (priCode.equals("AC_SE_YJ")) {	// 申请移机
				m_items.add(new GridItem(R.drawable.moveapply, R.string.name_services_move_aircon));
			}
			else if (priCode.equals("AC_SE_CP")) {	// 我要反馈
				m_items.add(new GridItem(R.drawable.complain, R.string.name_services_complain));
			}
			else if (priCode.equals("AC_SE_GG")) {	// 系统公告
				m_items.add(new GridItem(R.drawable.notice_board, R.string.name_services_sys_notice));
			}
			else if (priCode.equals("AC_SE_HP")) {	// 操作手册
				m_items.add(new GridItem(R.drawable.manual, R.string.name_services_manual));
			}
		}
		m_items.add(new GridItem(R.drawable.copyright, R.string.name_services_copyright));
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_services);
		
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(R.string.title_activity_cloud_services);

		// Must run before the row loop below, which copies m_items into the adapter; a second call
		// would append a second set of tiles.
		InitItems();
		
		_gridView1 = (GridView) findViewById(R.id.gridView1);
		//生成动态数组，并且转入数据
		List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < m_items.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", m_items.get(i).drawable_id);
			// The label is resolved to plain text here, and the keys "itemImage" and "itemText"
			// must match the from array given to the adapter.
			map.put("itemText", getResources().getString(m_items.get(i).string_id));
			lst.add(map);
		}
		//生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter adpter = new SimpleAdapter(this,
												lst,//数据来源   
												R.layout.gridview_item,
												// 动态数组与ImageItem对应的子项        
                                                new String[] {"itemImage", "itemText"}, 
                                                // ImageItem的XML文件里面的一个ImageView,一个TextView ID
                                                new int[] {R.id.imageView_ItemImage,R.id.textView_ItemText}
                                               );
		//添加并且显示
		_gridView1.setAdapter(adpter);
		//添加消息处理
		_gridView1.setOnItemClickListener(onclickcistener);

	}
	
	 /**
	  * Reads the tapped tile from m_items by position and switches on its label id; a label id
	  * with no case does nothing.
	  */
	 private AdapterView.OnItemClickListener onclickcistener = new AdapterView.OnItemClickListener(){   
	            public void onItemClick(AdapterView<?> parent, View v, int position,    
	                    long id)    
	            {   
	                HashMap<String, Object>item=(HashMap<String, Object>)_gridView1.getAdapter().getItem(position);    
	                String strItemText = (String)item.get("itemText");

	                int strID = m_items.get(position).string_id;
	                switch (strID) {
					// Builds the manual's PDF address from the stored "language" preference,
					// falling back to the app_locate string, plus the oem_type string, and hands
					// it to ACTION_VIEW so an app that handles the address opens it.
					case R.string.name_services_manual:
						// 操作手册
						String str_OemType = getResources().getString(R.string.oem_type);
						String language = (String) SPUtils.get(CairconApplication.getInstance(), "language", getResources().getString(R.string.app_locate));
						String strBaseUrl = "http://www.aircloud.example/cms/export/vendor/mobile/" + language + "/instructions_" + str_OemType + ".pdf";

						Uri uri = Uri.parse(strBaseUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						break;
					case R.string.name_services_my_leave_word:
						// 我的留言
						intent = new Intent(CloudServicesActivity.this, MyLeaveWordsActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_pub_leave_word:
						// 公共留言
						intent = new Intent(CloudServicesActivity.this, PubLeaveWordsActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_apply_maintainance:
						// 申请保养
						intent = new Intent(CloudServicesActivity.this, ApplyforMaintainanceActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_apply_repairs:
						// 申请报修
						intent = new Intent(CloudServicesActivity.this, ApplyforRepairsActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_move_aircon:
						// 申请移机
						intent = new Intent(CloudServicesActivity.this, ApplyforRelocationAirconActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_copyright:
						// 版权信息
						intent = new Intent(CloudServicesActivity.this, CopyrightActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_complain:
						// 我要反馈
						intent = new Intent(CloudServicesActivity.this, ComplainActivity.class);
						startActivity(intent);
						break;
					case R.string.name_services_sys_notice:
						// 系统公告
						intent = new Intent(CloudServicesActivity.this, SysNoticesActivityNew.class);
						startActivity(intent);
						break;
					default:
						break;
					}
	            }   
	        };
	        
	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void onTopBarReturnClick(View v) {
		finish();
	}

}
