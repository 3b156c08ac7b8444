/*
 * Builds a two-tile navigation grid from the m_items table and opens the matching management
 * screen when a tile is tapped. The table is read twice, once to fill the adapter and once in the
 * click listener, so both rely on the same index order.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 空调管理
 * First page of ServicesManagerActivity: a grid with the unit list (AirCondManageInfoActivity:
 * bind, edit, unbind, lock) and the shared users (AirCondManageAssignActivity).
 */
public class CloudManageActivity extends ExActivity {

	private GridView _gridView1;
	/** drawable and string of each tile, in grid order */
	private int[][] m_items = {
			{ R.drawable.airconinfo, R.string.aircond_manage_nav_info },
			{ R.drawable.allocateuser, R.string.aircond_manage_nav_assign } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_manage);

		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(R.string.title_activity_cloud_manage);

		// Each map is one tile; its keys are the from-names that the SimpleAdapter below binds to
		// the image and text views.
		List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < m_items.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", m_items[i][0]);
			// The image entry stays a drawable id, which SimpleAdapter sets on the ImageView; the
			// text is resolved to a string here.
			map.put("itemText", getResources().getString(m_items[i][1]));
			lst.add(map);
		}
		// From-keys and to-ids pair by position: itemImage goes to imageView_ItemImage, itemText
		// to textView_ItemText.
		SimpleAdapter adpter = new SimpleAdapter(this, lst, R.layout.gridview_item,
				new String[] { "itemImage", "itemText" },
				new int[] { R.id.imageView_ItemImage, R.id.textView_ItemText });
		_gridView1 = (GridView) findViewById(R.id.gridView1);
		_gridView1.setAdapter(adpter);
		_gridView1.setOnItemClickListener(onclickcistener);
	}

	private AdapterView.OnItemClickListener onclickcistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// the click position indexes m_items, from which the grid was built in the same order
			Intent intent;
			// The switch is on the tile's string id rather than on position, so each target stays
			// tied to its tile if the table is reordered; a tile with any other string does
			// nothing.
			switch (m_items[position][1]) {
			case R.string.aircond_manage_nav_info:
				// 空调信息
				intent = new Intent(CloudManageActivity.this, AirCondManageInfoActivity.class);
				startActivity(intent);
				break;
			case R.string.aircond_manage_nav_assign:
				// 用户分配
				intent = new Intent(CloudManageActivity.this, AirCondManageAssignActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closes the screen without setting a result.
	 */
	public void onTopBarReturnClick(View v) {
		finish();
	}
}
