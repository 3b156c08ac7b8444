/*
 * Holds one selectable entry with an id, display name, user id, selected flag and type, all set by
 * the constructor; profilesUserId has no getter.
 */
package com.obletia.share.oem.activity;

//二级单位
public class SleepItem {

	private String ItemId;
	/**
	 * Package-private, so other classes in this package can change it directly.
	 */
	boolean is_selected;
	private int mtype;
	private String ItemName;//显示的名字
	
	private String profilesUserId;
	
	public SleepItem(String eqpGuid, String eqpName, String profilesUserId, boolean is_selected, int type) {
		this.ItemId = eqpGuid;
		this.ItemName = eqpName;
		this.profilesUserId = profilesUserId;
		this.is_selected = is_selected;
		this.mtype = type;
	}

	public String getId() {
		return ItemId;
	}

	public int getType() {
		return mtype;
	}

	public String getName() {
		return ItemName;
	}

	public boolean IsSelected() {
		return is_selected;
	}

}
