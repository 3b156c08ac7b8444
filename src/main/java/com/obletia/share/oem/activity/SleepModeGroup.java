/*
 * Names a group of SleepItem entries and passes list operations straight to the held list.
 */
package com.obletia.share.oem.activity;

import java.util.List;

public class SleepModeGroup {

	
	private String groupName;
	private List<SleepItem> groupChild;
	
	/**
	 * Leaves groupChild null, so setGroupChild must be called before add, remove or the child
	 * getters.
	 */
	public SleepModeGroup(){}

	public SleepModeGroup(String groupName, List<SleepItem> groupChild) {
		super();
		this.groupName = groupName;
		// Keeps the caller's list itself, so changes made through either reference are shared.
		this.groupChild = groupChild;
	}
		
	public void add(SleepItem u){
		groupChild.add(u);
	}
	public void remove(SleepItem u){
		groupChild.remove(u);
	}
	public void remove(int index){
		groupChild.remove(index);
	}
	public int getChildSize(){
		return groupChild.size();
	}
	public SleepItem getChild(int index){
		return groupChild.get(index);
	}

	public synchronized String getName() {
		return groupName;
	}

	public void setName(String groupName) {
		this.groupName = groupName;
	}

	public List<SleepItem> getGroupChild() {
		return groupChild;
	}

	public void setGroupChild(List<SleepItem> groupChild) {
		this.groupChild = groupChild;
	}
	
}
