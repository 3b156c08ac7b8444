/*
 * Lists groups plus one extra final row that stands for creating a new group. getCount adds one to
 * the list size, and getItem and getView both detect the index equal to the list size. For that
 * index they build a GroupInfo carrying the localized new-group label, and the row gets a plus
 * icon while real groups get an arrow.
 */
package com.obletia.icongo.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.GroupInfo;
import com.obletia.share.oem.activity.R;

import java.util.List;

public class GroupControlAdapter extends BaseAdapter {

	public Context context;

	private List<GroupInfo> beans;

	public String dateTitle = "";

	public LayoutInflater inflater;

	public GroupControlAdapter(Context context, List<GroupInfo> infoData) {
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

		// Three groups give a count of 4, and index 3 is the new-group row.
		return beans.size()+1;
	}

	@Override
	public Object getItem(int index) {
		
		Object obj;
		if(beans.size()==index){
			
			// A fresh object is built on each call, so callers get no stable instance for the
			// extra row and it is never added to the list.
			obj = new GroupInfo();
			
			String new_gourp = context.getResources()
					.getString(R.string.new_gourp);
			
			((GroupInfo) obj).setGroupName(new_gourp);
			
		} else {
			
			obj = beans.get(index);
			
		}

		return obj;
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {
		
		GroupInfo bean = null;

		if(beans.size()==index){
			bean = new GroupInfo();
			
			String new_gourp = context.getResources()
					.getString(R.string.new_gourp);
			
			bean.setGroupName(new_gourp);
			
		} else {
			
			bean = beans.get(index);
			
		}
		
		
		ViewHolder vh = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_info_item, null);

			vh = new ViewHolder();

			vh.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);

			vh.tv_next = (TextView) convertView.findViewById(R.id.tv_next);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_group_name.setText(bean.getGroupName());
		
		// The icon is set in both branches because a recycled row may come from the other kind.
		if(beans.size()==index){
			
			vh.tv_next.setBackgroundResource(R.drawable.icon_plus);
		}else{
			vh.tv_next.setBackgroundResource(R.drawable.arrow_black);
		}

		return convertView;
	}

	static class ViewHolder {

		TextView tv_group_name;

		TextView tv_next;

	}


}
