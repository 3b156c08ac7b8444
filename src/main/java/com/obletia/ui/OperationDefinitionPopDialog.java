/*
 * Builds a full-width bottom sheet with three rows, one for each OperationDefinitionCallBack
 * method, and a cancel button. The rows only call back and leave the popup open; only cancel, an
 * outside tap or the callback itself closes it.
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
 * 视频清晰度 底部弹出菜单
 * Offers the three live video definitions (超清, 高清, 标清). A choice is handed to the callback,
 * which closes the menu. Cancel only closes it.
 */
public class OperationDefinitionPopDialog extends PopupWindow {

	private View mMenuView;

	public OperationDefinitionPopDialog(Activity context, final OperationDefinitionCallBack callBack) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_dialog_operation_definition, null);

		// text1, text2 and text3 call onFHpControl, onHDControl and onSDControl, in that order.
		mMenuView.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.onFHpControl();
			}
		});
		mMenuView.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.onHDControl();
			}
		});
		mMenuView.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.onSDControl();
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
		// Focusable lets Back reach the popup so it can close.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// AnimBottom is the window animation used when the sheet is shown and hidden.
		this.setAnimationStyle(R.style.AnimBottom);
		// Black with alpha 0xb0, 176 of 255, behind the sheet's own content.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
