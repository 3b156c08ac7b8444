/*
 * Builds a full-width bottom sheet of group actions that calls an OperationGroupCallBack with the
 * list position given at construction. The rows only call back; the popup stays open until the
 * callback closes it, cancel is tapped or the user taps outside.
 */
package com.obletia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obletia.share.oem.activity.R;

/**
 * 组集控 操作 底部弹出菜单
 * Offers control, edit and delete for the group at position. A choice is handed to the callback
 * with that position; the callback closes the menu. Cancel only closes it.
 */
public class OperationGroupPopDialog extends PopupWindow {

	private View mMenuView;

	/**
	 * position is captured once; if the list changes while the menu is open, the callback still
	 * receives the old position.
	 */
	public OperationGroupPopDialog(Activity context, final OperationGroupCallBack callBack,
			final int position) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_dialog_operation_group_info, null);

		// lay_control, lay_edit and lay_del map to onGroupControl, onGroupEdit and onGroupDeleted.
		mMenuView.findViewById(R.id.lay_control).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.onGroupControl(position);
			}
		});
		mMenuView.findViewById(R.id.lay_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.onGroupEdit(position);
			}
		});
		mMenuView.findViewById(R.id.lay_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.onGroupDeleted(position);
			}
		});
		// 取消按钮
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A tap outside closes the sheet without any callback.
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Semi-transparent black, alpha 176 of 255, the same backdrop the other bottom sheets use.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
