/*
 * Shows the user's air conditioners and returns the chosen one to the host activity. onResume
 * first takes the application's cached list. A worker thread then asks the aircon manager to fetch
 * and refresh device info and posts message 5120, after which the handler reads the manager's info
 * list on the UI thread and redraws. The inner adapter reads the fragment's mlistData field
 * directly, so replacing that field and notifying the adapter is the whole refresh. Tapping a
 * device that is not blocked stores its index in the application, sets result 65537 and finishes
 * the activity.
 */
package com.obletia.share.oem.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyAirconditionsFragment extends Fragment {
	private Activity mActivity;
	protected CairconApplication APP = null;
	
	private ListView mListView = null;
	/**
	 * The adapter reads this field on every call, and the field is reassigned rather than edited,
	 * so the adapter follows the latest assignment.
	 */
	private List<CloudAircon> mlistData = new ArrayList<CloudAircon>();
	ListViewAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_airconditions, container, false);
		mActivity = getActivity();
		APP = (CairconApplication) mActivity.getApplication();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);

	}
	
	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.listview_A);
	}

	private void initEvents() {
		mAdapter = new ListViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The application's cached list becomes the data source at once, before the background
		// refresh finishes.
		mlistData = APP.getAircons();
		getACInfoList();
	}


	/**
	 * 获取设备列表
	 */
	private void getACInfoList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both calls run in order on this worker thread, and the message is posted only
				// after both return.
				APP.getAirconManager().getAirconList(100,1);
				APP.getAirconManager().reflashAircondInfoList(100,1);
				
				Message message = new Message();
				message.what = 5120;
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 5120:
				// The list is read from the manager here rather than passed in the message, so
				// whatever the manager holds when the message is handled is what gets shown.
				List<CloudAircon> list = APP.getAirconManager().getAirconInfoList();
				
				mlistData = list;
				mAdapter.notifyDataSetChanged();
				
				break;
				
			default:
				Log.d("main thread", "error");
				break;
			}
		}

	};
	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private final class ListViewHolder {
		public ImageView imageViewIcon = null;
		public TextView tvName = null;
		public TextView tvLocation = null;
		public TextView tvModel = null;
		public TextView tvRegcode = null;
		public ImageView imgSplit = null;
		public ImageView imgStatus = null;
	}

	class OnItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			view.setPressed(true);
			
			// The position indexes mlistData directly because this list has no header row; the
			// same index is stored as the current selection.
			CloudAircon cloudAircon = mlistData.get(position);
			if (cloudAircon.getStatus() == 3) {//被屏蔽
				
				Toast.makeText(APP, "该空调被屏蔽！", Toast.LENGTH_SHORT).show();
			} else {
				// The stored index refers to the list as last shown, which after a refresh is the
				// manager's info list.
				APP.setCurrentSelectedAircon(position);
				Intent data = new Intent();
				mActivity.setResult(65537, data);
				mActivity.finish();
			}
		}
	}

	private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public ListViewAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// A null list reference counts as zero rows instead of failing.
			return mlistData == null ? 0 : mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder viewHolder;

			// A new row is inflated and its views are looked up once; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.aircon_select_item_listview, null);
				viewHolder = new ListViewHolder();
				viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imgv_icon);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_addr);
				viewHolder.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
				viewHolder.tvRegcode = (TextView) convertView.findViewById(R.id.tv_regcode);
				viewHolder.imgStatus = (ImageView) convertView.findViewById(R.id.imgv_status);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			CloudAircon aircon = mlistData.get(position);
			int status = aircon.getStatus();
			// The status picks the icon: 0 off, 1 on, 2 disconnected, 3 its own image. For 0 a
			// lock value of 1 replaces the icon with the locked image, and for 1 either lock or
			// tmLock does (status 1 with tmLock 1 shows locked). Other status values set no status
			// icon.
			switch (status) {
			case 0:
				viewHolder.imgStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.machine_off_normal));
				
				if (aircon.getLock() == 1) {
					
					viewHolder.imgStatus.setImageDrawable(getResources()
							.getDrawable(R.drawable.locked));
				}
				break;

			case 1:
				viewHolder.imgStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.machine_on_normal));
				// 判断是否被锁定
				if (aircon.getLock() == 1 || aircon.getTmLock() == 1) {// 空调被锁定
					viewHolder.imgStatus.setImageDrawable(getResources()
							.getDrawable(R.drawable.locked));
				}
				
				break;

			case 2:
				viewHolder.imgStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.disconnected));
				break;

				// 屏蔽码
			case 3:
				viewHolder.imgStatus.setImageDrawable(getResources()
						.getDrawable(R.drawable.bb_02y5));
				break;
			default:
				break;
			}

			viewHolder.imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.aircond));
			viewHolder.tvName.setText(aircon.getAirconName());
			viewHolder.tvLocation.setText(aircon.getAirconLoacation());
			viewHolder.tvRegcode.setText(aircon.getRegCode());
			
			return convertView;
		}
	}


}
