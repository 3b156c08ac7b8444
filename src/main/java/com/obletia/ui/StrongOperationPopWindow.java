/*
 * Inflates a two-item menu into a wrap-content popup. Both items go through one listener, which
 * dismisses the popup before forwarding the tapped view. The caller positions and shows the popup.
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
 * 强力 开关 弹出菜单
 * Offers strong mode on (tv_strong_on) or off (tv_strong_off). A tap closes the menu and is
 * passed to the caller's listener, which tells the choice by the view id.
 */
public class StrongOperationPopWindow extends PopupWindow {

	private View mMenuView;

	public StrongOperationPopWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.strong_operation_pop_window, null);

		View.OnClickListener choice = new View.OnClickListener() {
			public void onClick(View v) {
				// The menu is gone before the caller's handler runs, so that handler may show
				// another window.
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		mMenuView.findViewById(R.id.tv_strong_on).setOnClickListener(choice);
		mMenuView.findViewById(R.id.tv_strong_off).setOnClickListener(choice);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// Fully transparent; a PopupWindow needs some background for outside taps and Back to
		// close it.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
