/*
 * Shows a message in the progress layout, sized to two thirds of the screen width. The themed
 * constructors inflate the layout and size the window; the cancelable constructor does not, so
 * setMsg has no view to update for dialogs built that way.
 */
package com.obletia.icongo.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletia.share.oem.activity.R;

public class ProgressDialog extends Dialog {
	private Context context = null;
	private TextView msgText;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setDialogContentView();
	}

	public ProgressDialog(Context context) {
		this(context, R.style.CustomDialog);
		this.context = context;
	}

	public ProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	private void setDialogContentView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress, null);
		msgText = (TextView) view.findViewById(R.id.tv_msg_text);
		setContentView(view);

		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Takes 4/6 of the width in int arithmetic, e.g. 1080 pixels gives 720.
		lp.width = getScreenWidth(context) * 4 / 6;
		mWindow.setAttributes(lp);
	}

	public void setMsg(String msg) {
		if (msgText != null) {
			msgText.setText(msg);
		}
	}

	public static int getScreenWidth(Context context) {
		// The context must be an Activity, or the cast below throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		( (Activity) context ).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

}
