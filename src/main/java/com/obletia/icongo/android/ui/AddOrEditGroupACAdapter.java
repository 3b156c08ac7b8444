/*
 * Lists air conditioners as rows of a name and a checkbox, and keeps the caller's selection list
 * in step with the boxes. Each bind reads the selection list to set its box, and each click adds
 * that row's unit to the same list or removes it. The list passed in is therefore changed in place
 * and holds the user's choices when the screen reads it back.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.share.oem.activity.R;

import java.util.List;

public class AddOrEditGroupACAdapter extends BaseAdapter {

	public Context context;

	private List<CloudAircon> mlistData;
	
	/**
	 * Shared with the caller, not copied; membership is tested with contains, so it depends on how
	 * CloudAircon defines equality.
	 */
	private List<CloudAircon> selectedAC;

	public String dateTitle = "";

	public LayoutInflater inflater;

	public AddOrEditGroupACAdapter(Context context, List<CloudAircon> infoData,List<CloudAircon> sel_ac) {
		super();

		this.context = context;

		this.mlistData = infoData;
		
		this.selectedAC = sel_ac;

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return mlistData.size();
	}

	@Override
	public Object getItem(int index) {

		return mlistData.get(index);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {

		final CloudAircon bean = mlistData.get(index);

		ViewHolder vh = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_or_edit_group_item, null);

			vh = new ViewHolder();
			
			vh.tv_ac_name = (TextView) convertView.findViewById(R.id.tv_ac_name);
			
			vh.cb_switch = (CheckBox) convertView.findViewById(R.id.cb_switch);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.tv_ac_name.setText(bean.getAirconName());
		
		if (selectedAC.contains(bean)){
			
			vh.cb_switch.setChecked(true);
			
		} else {
			
			vh.cb_switch.setChecked(false);
		}
		
		// The listener is set again on every bind, so a recycled checkbox acts on the unit now
		// shown and not on the one it was first inflated for.
		vh.cb_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CheckBox cb = (CheckBox) v;
				
				boolean is = cb.isChecked();
				
				if (is) {
					
					selectedAC.add(bean);
					
				} else {
					
					selectedAC.remove(bean);
				}
				
			}
		});
		return convertView;
	}

	static class ViewHolder {
		
		TextView tv_ac_name;
		
		CheckBox cb_switch;
		
	}


}
