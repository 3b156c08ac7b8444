/*
 * Builds a full-width bottom sheet of third-party sign-in icons, each with a caller-supplied
 * caption. One shared listener closes the sheet and forwards the tapped icon view to the caller.
 * Cancel only closes it.
 */
package com.obletia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletia.share.oem.activity.R;

/**
 * 第三方登录 底部弹出菜单
 * Offers WeChat, QQ and Weibo sign-in. A tap on one closes the menu and is passed to the
 * caller's listener with the tapped view, whose id (iv_wechat, iv_qq or iv_sina) tells the
 * platform. The three texts are shown under the icons, e.g. with an "(已授权)" mark.
 */
public class OtherLoginPopDialog extends PopupWindow {

	private View mMenuView;

	/**
	 * The three caption strings are shown exactly as passed.
	 */
	public OtherLoginPopDialog(Activity context, final View.OnClickListener itemsOnClick,
			String wechat, String qq, String weibo) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_dialog_other_login, null);

		((TextView) mMenuView.findViewById(R.id.tv_wechat)).setText(wechat);
		((TextView) mMenuView.findViewById(R.id.tv_qq)).setText(qq);
		((TextView) mMenuView.findViewById(R.id.tv_weibo)).setText(weibo);

		// Shared by the three icons; dismissing before forwarding lets the caller start a sign-in
		// flow with the menu already closed.
		View.OnClickListener choice = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		mMenuView.findViewById(R.id.iv_wechat).setOnClickListener(choice);
		mMenuView.findViewById(R.id.iv_qq).setOnClickListener(choice);
		mMenuView.findViewById(R.id.iv_sina).setOnClickListener(choice);
		// 取消按钮
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel never reaches the caller's listener.
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// a tap outside the menu closes it
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Semi-transparent black, alpha 176 of 255, behind the icons.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
