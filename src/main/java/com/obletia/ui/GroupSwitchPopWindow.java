/*
 * Inflates a two-item menu into a wrap-content popup. Both items go through one listener, which
 * dismisses the popup and then forwards the tapped view. The caller positions and shows the popup.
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
 * 组集控 开关机 弹出菜单
 * Offers switching the group on (tv_ac_on) or off (tv_ac_off). A tap closes the menu and is
 * passed to the caller's listener, which tells the choice by the view id.
 */
public class GroupSwitchPopWindow extends PopupWindow {

	private View mMenuView;

	public GroupSwitchPopWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.group_switch_pop_window, null);

		View.OnClickListener choice = new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first means the caller's listener runs with the menu already gone.
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		mMenuView.findViewById(R.id.tv_ac_on).setOnClickListener(choice);
		mMenuView.findViewById(R.id.tv_ac_off).setOnClickListener(choice);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events such as Back.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// Fully transparent, so only the menu layout is visible; a PopupWindow needs some
		// background for outside taps and Back to close it.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
