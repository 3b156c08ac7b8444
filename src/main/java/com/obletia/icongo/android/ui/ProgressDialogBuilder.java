package com.obletia.icongo.android.ui;

import android.content.Context;

import com.obletia.share.oem.activity.R;

/**
 * Static helpers that hold one dialog at a time.
 */
public class ProgressDialogBuilder {
	private static ProgressDialog progressDialog;

	public static ProgressDialog getInstance(Context context) {
		return new ProgressDialog(context, R.style.CustomDialog);
	}

	public static void showPorgressDialog(String content, Context context) {
		// Each call closes any dialog still showing, then creates a new one and stores it,
		// so only one dialog is on screen at a time.
		dismissPorgressDialog();
		progressDialog = getInstance(context);
		progressDialog.setMsg(content);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCanceledOnTouchOutside(true);
	}

	public static void showPorgressDialogNotCancel(String content,
			Context context) {
		dismissPorgressDialog();
		progressDialog = getInstance(context);
		progressDialog.setMsg(content);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Needs an earlier show call. It reshows the dialog if it was closed.
	 */
	public static void updateMsg(String content) {
		
		progressDialog.setMsg(content);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public static void dismissPorgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}


	
}
