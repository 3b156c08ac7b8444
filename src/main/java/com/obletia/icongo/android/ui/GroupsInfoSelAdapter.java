/*
 * Lists group names, one text view per row, reusing the group row layout. refreshData swaps the
 * held list for a new one and redraws; items and ids come straight from the list position.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.GroupInfo;
import com.obletia.share.oem.activity.R;

import java.util.List;

public class GroupsInfoSelAdapter extends BaseAdapter {

	public Context context;

	private List<GroupInfo> beans;

	public String dateTitle = "";

	public LayoutInflater inflater;

	public GroupsInfoSelAdapter(Context context, List<GroupInfo> infoData) {
		super();

		this.context = context;

		this.beans = infoData;

		this.inflater = LayoutInflater.from(context);
	}
	
	public void refreshData(List<GroupInfo> licenses){
		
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

		// Ids are positions, so they change when the list is replaced.
		return arg0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {
		
		GroupInfo bean = beans.get(index);
		
		ViewHolder vh = null;

		if (convertView == null) {
			// Shares group_info_item with GroupControlAdapter but binds only the name view; the
			// other view in that layout is left as the layout defines it.
			convertView = inflater.inflate(R.layout.group_info_item, null);

			vh = new ViewHolder();

			vh.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_group_name.setText(bean.getGroupName());
		
		return convertView;
	}

	static class ViewHolder {

		TextView tv_group_name;

	}


}
