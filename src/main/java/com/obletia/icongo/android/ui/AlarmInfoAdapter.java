/*
 * Shows alarm messages as rows of date, time and text, with a dot image marking entries whose
 * status is 0. refreshData swaps in a new list and triggers a redraw; otherwise the adapter reads
 * the list it holds by reference.
 */
package com.obletia.icongo.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.AlarmInfo;
import com.obletia.share.oem.activity.R;

import java.util.List;

public class AlarmInfoAdapter extends BaseAdapter {

	public Context context;

	private List<AlarmInfo> beans;

	public String dateTitle = "";

	public LayoutInflater inflater;

	public AlarmInfoAdapter(Context context, List<AlarmInfo> infoData) {
		super();

		this.context = context;

		this.beans = infoData;

		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference rather than copying items, so later changes to the passed list
	 * show on the next redraw.
	 */
	public void refreshData(List<AlarmInfo> licenses){
		
		this.beans = licenses;
		
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {

		return beans.size();
	}

	@Override
	public Object getItem(int index) {

		return beans.get(index);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {

		final AlarmInfo bean = beans.get(index);

		ViewHolder vh = null;

		// Rows are inflated once and their child views are cached in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarm_info_item, null);

			vh = new ViewHolder();

			vh.iv_dian = (ImageView) convertView.findViewById(R.id.iv_dian);
			
			vh.tv_data = (TextView) convertView.findViewById(R.id.tv_data);

			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_data.setText(bean.getTipDate());
		
		vh.tv_time.setText(bean.getTipTime());

		vh.tv_content.setText(bean.getMsg());
		
		// Status 0 shows the dot; any other value hides it with INVISIBLE, which keeps its space
		// so the text columns stay aligned.
		if (bean.getStatus()==0) {
			vh.iv_dian.setVisibility(View.VISIBLE);
		} else {
			vh.iv_dian.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		
		ImageView iv_dian;

		TextView tv_data;

		TextView tv_time;

		TextView tv_content;
	}


}
