/*
 * Adapts a caller-owned list of SleepModeGroup objects to an ExpandableListView. Counts and items
 * are read from the list on every call, so they always match its current contents. Group and child
 * rows are inflated once and then reused. Group rows show the group name; child rows show the item
 * name and a background chosen from the item's selected flag.
 */
package com.obletia.share.oem.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Two-level list of sleep modes: the groups are SleepModeGroup (built-in, custom), the children
 * their SleepItem entries. The list is the caller's; after changing it the caller calls
 * notifyDataSetChanged. A selected item (the running mode) gets the selected background.
 */
public class SleepViewAdapter extends BaseExpandableListAdapter {

	private List<SleepModeGroup> groups;
	private LayoutInflater inflater;

	public SleepViewAdapter(Context context, List<SleepModeGroup> groups) {
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group reports its own child count, so groups may differ in size, and an empty group
		// shows no children.
		return groups.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions. Group ids are unique, but child ids repeat across groups, and
		// hasStableIds false tells the list not to rely on them across changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout parameters are not applied. A
			// reused row skips inflation and only gets new text.
			convertView = inflater.inflate(R.layout.activity_sleepgroup, null);
		}
		TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);
		textGroup.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_sleepitem, null);
		}
		// Positions come from the list and must lie within the group's current child count.
		SleepItem item = groups.get(groupPosition).getChild(childPosition);
		TextView textChild = (TextView) convertView.findViewById(R.id.textChild);
		textChild.setText(item.getName());
		// both branches run because rows are reused
		if (item.IsSelected()) {
			textChild.setBackgroundResource(R.drawable.cloud_cust_mode_list_selected);
		} else {
			textChild.setBackgroundResource(R.drawable.cloud_cust_mode_list_not_selected);
		}
		return convertView;
	}

	/**
	 * Children must be selectable, or the list's OnChildClickListener is never called.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
