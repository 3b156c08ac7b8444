/*
 * Ties the camera's lifecycle to the screen's and feeds its preview frames to a ZXing QR reader.
 * onResume opens the camera and onPause releases it. The preview starts once both the camera and
 * the drawing surface exist, whichever comes second. Each frame arrives through a one-shot
 * callback and goes through decode; it then either ends the scan through returnResult or re-arms
 * the callback for one more frame. The finished flag and the null camera field are the shared
 * state that stops late frames from acting after the result is set or the camera is gone.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码扫描
 * Shows the camera preview and decodes its frames as QR codes. The first code read is returned to
 * the caller as the extra "barcode" (result OK) and the screen closes. Back closes it without a
 * result intent. Frames are taken one at a time: after a frame without a code the next one is
 * requested.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * Null whenever no camera is held; openCamera and closeCamera keep it that way, and every
	 * frame handler checks it.
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Records whether the surface exists, so the preview can start from either surfaceCreated or
	 * openCamera, whichever runs last.
	 */
	private boolean hasSurface = false;
	/**
	 * Set before the result is sent, so a frame delivered afterwards is ignored and the result is
	 * set once.
	 */
	private boolean finished = false;
	/**
	 * One reader serves every frame; decode resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_main);
		// TRY_HARDER spends more time per frame looking for a code; CHARACTER_SET sets the charset
		// used for the code's text.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume and released on every pause, so it is held only
		// while the screen is in front.
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// Keeps a second resume without a pause from opening the camera twice.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open takes the first back-facing camera and can return null when there is
			// none, as well as throw when it is busy.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera failed", e);
			camera = null;
		}
		// Covers both the null return and the caught exception: the user is told and the screen
		// closes without setting a result.
		if (camera == null) {
			Toast.makeText(this, getResources().getString(R.string.open_camera_hint), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// getSupportedFocusModes may return null, and continuous focus is set only where the
		// camera lists it.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// the preview is landscape; a portrait screen turns it by 90 degrees
		camera.setDisplayOrientation(90);
		// With no surface yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
		// Armed even before the preview runs; the first frame comes once it does, and each
		// callback delivers a single frame.
		camera.setOneShotPreviewCallback(this);
	}

	private void startPreview() {
		try {
			// The display has to be attached before startPreview. On IOException nothing is shown
			// and no frames arrive.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview display failed", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The steps run in this order: callbacks cleared, preview stopped, camera released,
			// field nulled so the next openCamera opens again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The camera is null here when the surface comes before onResume or after a failed open.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next openCamera then waits for surfaceCreated before starting a preview.
		hasSurface = false;
	}

	/**
	 * One preview frame (NV21, the camera's preview size). A QR code in it ends the scan with its
	 * text; otherwise the next frame is requested.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (finished || data == null) {
			return;
		}
		// Prefers the camera passed with the frame and falls back to the field.
		Camera source = cam != null ? cam : camera;
		if (source == null) {
			return;
		}
		// The frame's dimensions are the preview size, not the view's size.
		Camera.Size size = source.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			returnResult(text);
		} else if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * The luminance plane of an NV21 frame is its first width*height bytes. Returns the QR code's
	 * text, or null when the frame holds none.
	 */
	private String decode(byte[] data, int width, int height) {
		// A 640x480 frame needs at least 307200 luminance bytes; a full NV21 frame of that size is
		// 460800 bytes.
		if (data.length < width * height) {
			return null;
		}
		// The crop covers the whole frame, and false leaves it unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// No code, a bad checksum or a bad format all arrive as ReaderException subclasses and
			// become null.
			Result result = reader.decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on success and failure alike, so no state from one frame carries into the next.
			reader.reset();
		}
	}

	private void returnResult(String text) {
		// Set first, so a frame already on its way is dropped by onPreviewFrame.
		finished = true;
		Intent intent = new Intent();
		intent.putExtra("barcode", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
