/*
 * Base activity that exposes the Application as APP and builds a spinner progress dialog for the
 * id WAIT_LOADING_DIALOG. Subclasses must implement processData to handle results keyed by a
 * command code.
 */
package com.obletia.share.oem.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

public abstract class StatusActivity extends ExActivity {

	protected CairconApplication APP;

	private Object obj_param;

	private int req_cmd;

	public final int WAIT_LOADING_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in place before the window is
		// set up.
		super.setTheme(android.R.style.Theme_Light_NoTitleBar);
		APP = (CairconApplication) this.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case WAIT_LOADING_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// If the message resource is missing, the remaining setters are skipped but the dialog
			// is still returned.
			try {
				progressDialog.setMessage(getResources().getString(
						R.string.please_wait_loading_data));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
			} catch (Resources.NotFoundException e) {
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void showDialogById(int id) {
		if (!this.isFinishing()) {
			showDialog(id);
		}
	}

	public void dismissDialogById(int id) {
		try {
			// Any IllegalArgumentException from removeDialog is ignored and the call returns
			// normally.
			removeDialog(id);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Receives a request's command code and its result object; each subclass decides the object's
	 * type for each code.
	 */
	public abstract void processData(int cmdReq, Object obj);
}
