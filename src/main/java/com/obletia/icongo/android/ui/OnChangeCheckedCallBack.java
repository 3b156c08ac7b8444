/*
 * Receives a menu item and its switch's new checked state.
 */
package com.obletia.icongo.android.ui;

import com.obletia.icongo.android.model.bll.LeftMenuItem;

public interface OnChangeCheckedCallBack {

	public void onChangedChecked(LeftMenuItem bean,boolean is_checked);
}
