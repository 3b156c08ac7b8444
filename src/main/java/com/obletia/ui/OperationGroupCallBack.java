package com.obletia.ui;

/**
 * Choices of OperationGroupPopDialog, each with the list position of the group it was opened
 * for.
 */
public interface OperationGroupCallBack {

	/** 组集控 */
	void onGroupControl(int position);

	/** 编辑 */
	void onGroupEdit(int position);

	/** 删除 */
	void onGroupDeleted(int position);
}
