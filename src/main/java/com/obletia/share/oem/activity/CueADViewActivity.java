/*
 * Shows a splash advertisement for three seconds, then opens LoginPageActivity. onCreate reads the
 * image URL saved under "adPicUrl" and downloads it on a worker thread. The decoded Bitmap goes to
 * the main-thread handler, which sets it as the ImageView background and keeps it in m_bitmap. A
 * delayed runnable on the same handler starts the login screen, finishes, and recycles the bitmap.
 * onDestroy clears pending handler work so the timer cannot fire after the activity is gone.
 */
package com.obletia.share.oem.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obletia.icongo.android.util.SPUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CueADViewActivity extends BaseActivity {
	private ImageView iv_cue_ad;

	@Override
	public void processData(int cmdReq, Object obj) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cue_ad);
		iv_cue_ad = (ImageView) findViewById(R.id.iv_cue_ad);
		// When no URL was saved, the default "null" is not a valid URL, so new URL throws;
		// getHttpBitmap catches it and the screen stays blank until the timer fires.
		final String url = (String) SPUtils.get(this, "adPicUrl", "null");
		new Thread(){
			public void run() {
				getHttpBitmap(url);
			}
		}.start();
		
		// The redirect fires after 3000 ms whether or not the download has finished.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(CueADViewActivity.this,LoginPageActivity.class);
				startActivity(intent);
				finish();
				iv_cue_ad.setBackgroundDrawable(null);
				RecycleBitMap();
			}
		}, 3000);
	}
	
	public void onDestroy() {
		// Removing both the delayed redirect and any queued UI_EXECUTE message keeps either from
		// running on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		RecycleBitMap();
	}

	/**
	 * A second call, from onDestroy after the timer path, finds m_bitmap null and only requests a
	 * garbage collection.
	 */
	private void RecycleBitMap() {
		if (m_bitmap != null && !m_bitmap.isRecycled()) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
		System.gc();
	}

	public void getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为3000ms
			conn.setConnectTimeout(3000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 设置不适用缓存
			conn.setUseCaches(false);
			// 连接
			conn.connect();
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();

			// The bitmap is passed through handler because views may be touched only on the main
			// thread; any exception before this point sends nothing.
			Message message = new Message();
			message.what = UI_EXECUTE;
			message.obj = bitmap;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EXECUTE:
				m_bitmap = (Bitmap) msg.obj;
				Drawable drawable = new BitmapDrawable(m_bitmap);
				iv_cue_ad.setBackgroundDrawable(drawable);
				break;
			default:
				break;
			}
		}
	};

	private final int UI_EXECUTE = 0X9;
	Bitmap m_bitmap;
}
