/*
 * Sets up a VideoView with a MediaController and starts playback at once. The position field
 * carries the playback point from onPause to onResume.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 本地视频播放
 * Plays the downloaded video file whose path is in the extra "videoPath", with the standard
 * playback controls. Without a path the screen closes.
 */
public class LocalVideoActivity extends Activity {

	private VideoView videoView;
	/**
	 * Milliseconds into the video, saved in onPause; 0 means there is nothing to restore.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video);

		String videoPath = getIntent().getStringExtra("videoPath");
		if (videoPath == null || videoPath.equals("")) {
			finish();
			return;
		}
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoPath(videoPath);
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onPause() {
		// playback goes on from the same place on return
		if (videoView != null) {
			position = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate, position is still 0, so the playback started there
		// is left alone. videoView is null when onCreate closed early for a missing path.
		if (videoView != null && position > 0) {
			videoView.seekTo(position);
			videoView.start();
		}
	}
}
