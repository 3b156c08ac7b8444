/*
 * Plain bean pairing a group id with its display name, set and read through accessors with no
 * checks.
 */
package com.obletia.icongo.android.model.bll;

/**
 * A group of units for group control (50013 list entry).
 */
public class GroupInfo {
	private String groupId;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
