/*
 * Shows an update prompt built from a JSON string passed in the launching intent, downloads the
 * package to a fixed file on external storage, and then offers to install it. onUpdateClick is
 * driven by m_status: 0 starts a background download, 1 ignores taps while downloading, and 2
 * opens the package installer on the saved file. The download thread never touches views. It posts
 * numbered messages to handler, which updates the progress bar and sets m_status to 2 on success
 * or back to 0 on failure. When the JSON sets force to 1, the cancel button is hidden and the back
 * key is swallowed.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdatePopDialog extends ExActivity {

	TextView tv_version = null;
	TextView tv_msg = null;
	TextView tv_update = null;
	TextView tv_cancel = null;
	TextView tv_findnew = null;
	ProgressBar pro_update = null;
	JSONObject jso = null;

	String downloadURL = "";
	int m_status = 0;
	private LinearLayout layout = null;
	/**
	 * Used as the progress bar maximum. It is not taken from the connection, so progress is
	 * measured against this fixed byte count.
	 */
	int fileSize = 5400000;
	int downLoadFileSize;
	String fileEx, fileNa, filename;

	private CairconApplication m_application;
	private static final String TAG = "ICONGO_UPDAE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pop_dialog);

		m_application = (CairconApplication) getApplication();

		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_findnew = (TextView) findViewById(R.id.tv_findnew);
		pro_update = (ProgressBar) findViewById(R.id.pro_update);

		// Keys read are versionName, updatemsg, downloadurl and force. A missing key throws
		// JSONException, which is only printed, so every field after the failing key keeps its
		// default.
		String strJson = getIntent().getExtras().getString("json");

		try {
			jso = new JSONObject(strJson);
			tv_version.setText(jso.getString("versionName"));
			tv_findnew.setText(getResources().getString(
					R.string.found_new_version)
					+ jso.getString("versionName"));
			CharSequence strMsg = Html.fromHtml((jso.getString("updatemsg")));
			tv_msg.setText(strMsg);
			downloadURL = jso.getString("downloadurl");
			// A URL without "http" is treated as relative and prefixed with s_Domain, e.g.
			// "/apk/a.apk" becomes s_Domain + "/apk/a.apk".
			if (!downloadURL.contains("http")) { // 不是绝对路径加上域名
				downloadURL = m_application.s_Domain + downloadURL;
			}
			force = jso.getInt("force");
			if (force == 1) {
				tv_cancel.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Kept hidden until the first tap starts a download.
		pro_update.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Marks every touch that no view handled as consumed, instead of passing it to the default
		// Activity handling.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onUpdateClick(View v) {
		// The installer is pointed at the same file name that down_file writes.
		if (m_status == 2) {
			tv_update.setClickable(false);

			// 这里开始执行一个应用程序的安装 ·
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "update-obletia-android.apk")),
					"application/vnd.android.package-archive");

			startActivity(intent);
		} else if (m_status == 0) {
			pro_update.setVisibility(View.VISIBLE);
			pro_update.setProgress(0);
			pro_update.setSecondaryProgress(0);
			tv_update.setBackgroundResource(R.drawable.app_update_btn_dis);
			// 开启新的线程下载文件
			StartDownLoad();
			// Set right after the thread is started, so further taps fall into the empty branch
			// until handler changes the state.
			m_status = 1;// 正在下载
		} else if (m_status == 1) {
		}
	}

	public void onCancelClick(View v) {
		this.finish();
	}

	/**
	 * Any failure posts a what = -1 message carrying the failure text. The handler then resets the
	 * state to 0 so the user can tap again.
	 */
	private void StartDownLoad() {
		new Thread() {
			public void run() {
				try {
					down_file(downloadURL);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Log.d("download ClientProtocolException", e.getMessage());
					Message msg = new Message();
					msg.what = -1;
					msg.obj = getResources().getString(
							R.string.network_not_to_force_update_failed_download);
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("download IOException", e.getMessage());
					Message msg = new Message();
					msg.what = -1;
					msg.obj = getResources().getString(
							R.string.network_not_to_force_update_failed_download);
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and may touch
	 * views. The codes are 0 = start (sets max), 1 = per chunk, 2 = done and -1 = failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pro_update.setMax(fileSize);
					pro_update.setProgress(downLoadFileSize);
					break;
				case 1:
					pro_update.setProgress(downLoadFileSize);
					break;
				case 2:
					pro_update.setProgress(fileSize);
					tv_update.setText(getResources().getString(
							R.string.app_update));
					tv_update.setBackgroundResource(R.drawable.app_update_btn);
					m_status = 2;
					break;
				case -1:
					m_status = 0;
					tv_update.setBackgroundResource(R.drawable.app_update_btn);
					Toast.makeText(AppUpdatePopDialog.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads 1024-byte chunks into the fixed file and adds each count to downLoadFileSize, posting
	 * code 1 per chunk. For example, a 3000-byte body gives reads of 1024, 1024 and 952, which is
	 * three progress messages.
	 */
	public void down_file(String url) throws IOException {
		// 下载函数
		String filename = "update-obletia-android.apk";
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();

		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		File file = new File(Environment.getExternalStorageDirectory(),
				filename);

		FileOutputStream fos = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(0);
		while (true) {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}

			fos.write(buf, 0, numread);
			downLoadFileSize += numread;

			sendMsg(1); // 发送消息
		}

		// Close errors are only logged, and the completion message is still sent.
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			Log.e("AppUpdatePopDialog", "error: " + ex.getMessage(), ex);
		}

		sendMsg(2);
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	int force = 0;

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true drops both the down and up events of the back key, so a forced update
		// cannot be dismissed with it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && force == 1) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
