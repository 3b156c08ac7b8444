/*
 * Wraps one RecoLive session. It owns the RecoLive, a P2pCommandSender built on it and a list of
 * P2PEvent listeners, and turns each RecoLive callback into calls on a copy of that list. A
 * built-in listener, registered first, keeps the cached air-conditioner state and the download
 * flag current. liveInit creates the 320x240 video window, and cleanLiveResource undoes it.
 * liveStart does nothing until setDeviceId has given an id.
 */
package com.weltarix.p2p;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.weltarix.p2p.entity.AirConditionState;
import com.weltarix.p2p.entity.HeatSource;

import java.util.ArrayList;
import java.util.List;

public class P2pAssembly {
	
	public static String TAG = P2pAssembly.class.getSimpleName();
	
	private Context context;
	private RecoLive recoLive = new RecoLive();
	
	@Deprecated
	private List<HeatSource> heatSources = new ArrayList<HeatSource>();
	/**
	 * Listeners are notified in registration order, so the built-in one always sees an event
	 * before listeners added later.
	 */
	private List<P2PEvent> p2PEventList = new ArrayList<P2PEvent>();
	private P2pCommandSender p2pCommandSender;
	private String deviceId = null;
	
	private View videoWnd = null;
	/**
	 * Set on a successful request or on any progress. Cleared on abort, finish, cancel, or on a
	 * state change while disconnected.
	 */
	private boolean isFileDownloading = false;
	private AirConditionState airConditionState = new AirConditionState();
	
	public P2pAssembly(Context context) {
		this.context = context;

		recoLive.setLiveEventListener(recoLiveEvent);
		p2pCommandSender = new P2pCommandSender(recoLive);
		
		// Registered in the constructor, so it is the first entry and updates the cached state
		// before other listeners read it.
		registerP2pEvent(new P2PEvent() {
			@Override
			public void onP2PSateChanged(String state) {
				// Checks the live connection rather than the state string, so any state event that
				// arrives while disconnected ends a download.
				if (!recoLive.isConnected()) {
					isFileDownloading = false;
				}
			}

			@Override
			public void onAirConditionStateChanged(AirConditionState state) {
				// Copied into the same object, which this class never replaces, so a reference
				// taken from getAirConditionState sees later changes.
				airConditionState.copyFrom(state);
			}

			@Override
			public void onAlarm() { }

			@Override
			public void onFileAbort() {
				isFileDownloading = false;
			}

			@Override
			public void onFileFinish() {
				isFileDownloading = false;
			}

			@Override
			public void onFileProgress(String path, int progress, int type) {
				isFileDownloading = true;
			}

			@Override
			public void onAlarmFinish() { }

			@Override
			@Deprecated
			public void onHeatSource(List<HeatSource> heatSources) { }
		});
	}
	
	public P2pCommandSender getP2pCommandSender() {
		return p2pCommandSender;
	}
	
	/**
	 * contains uses equals, so registering a listener twice still delivers each event to it only
	 * once.
	 */
	public void registerP2pEvent(P2PEvent event) {
		if (!p2PEventList.contains(event)) {
			p2PEventList.add(event);
		}
	}
	
	public void unRegisterP2pEvent(P2PEvent event) {
		p2PEventList.remove(event);
	}
	
	/**
	 * Stops the session when the id is first set or changes, but does not start a new one.
	 * Example: setting "A" from null stops, setting "A" again does nothing, and "B" stops again.
	 */
	public void setDeviceId(String deviceId) {
		if ((this.deviceId == null) || !this.deviceId.equals(deviceId)) {
			this.deviceId = deviceId;
			liveStop();
		}
	}
	
	public AirConditionState getAirConditionState() { return airConditionState; }
	
	@Deprecated
	public List<HeatSource> getHeatSources() { return heatSources; }
	
	private void setHeatSources(List<HeatSource> heatSources) {
		this.heatSources = heatSources;
	}
	
	public boolean isInitSuccess(){
		return recoLive.isInitSuccess();
	}
	
	public boolean isLogined() {
		return recoLive.isLogined();
	}
	
	public boolean isConnected() {
		return recoLive.isConnected();
	}
	
	public boolean isFileDownloading() {
		return isFileDownloading;
	}
	
	public boolean startVideo() {
		return recoLive.startVideo();
	}

	public void stopVideo() {
		recoLive.stopVideo();
	}

	/**
	 * Only a return of 0 marks a download as running; any other code is handed back unchanged.
	 */
	public int requestGetFile(String recFName, String locFName) {
		int rc = recoLive.requestGetFile(recFName, locFName);
		if (rc == 0) {
			isFileDownloading = true;
		}
		return rc;
	}

	public void cancelFile() {
		isFileDownloading = false;
		recoLive.cancelFile();
	}

	/**
	 * An existing window means an earlier init, so its resources are released first. If init
	 * fails, no window is created and false is returned.
	 */
	public boolean liveInit() {
		
		if (videoWnd != null) {
			cleanLiveResource();
		}
		
		if (!recoLive.init(context.getApplicationContext())) {
			return false;
		}
		addVideoWindow();
		return true;
	}

	private void addVideoWindow() {
		if (videoWnd == null) {
			videoWnd = recoLive.createWnd(320, 240);
		}
	}

	public View getVideoWindow() {
		return videoWnd;
	}

	public void liveStart() {
		if (deviceId != null) {
			liveStart(deviceId);
		}
	}

	/**
	 * Stores the id again, because the public overload passes it in.
	 */
	private void liveStart(String deviceId) {
		Log.d(TAG, "liveStart:" + deviceId);
		this.deviceId = deviceId;

		recoLive.start(deviceId);

	}

	public void liveStop() {
		recoLive.stop();
	}

	/**
	 * Does nothing without a window, so calling it twice or before liveInit is harmless.
	 */
	public void cleanLiveResource() {
		if (videoWnd != null) {
			recoLive.destroyWnd();
			videoWnd = null;
			recoLive.clean();
		}
	}
	
	private void notifyP2pStateChanged(String state) {
		// A copy: listeners register (fragments built on connect) or leave while this runs.
		for (P2PEvent event : new ArrayList<P2PEvent>(p2PEventList)) {
			event.onP2PSateChanged(state);
		}
	}
	
	private RecoLive.RecoLiveEvent recoLiveEvent = new RecoLive.RecoLiveEvent() {
		@Override
		public void onLogin() { notifyP2pStateChanged("onLogin"); }

		@Override
		public void onLogout() { notifyP2pStateChanged("onLogout"); }

		@Override
		public void onConnect() { notifyP2pStateChanged("onConnect"); }

		@Override
		public void onDisconnected() { notifyP2pStateChanged("onDisconnected"); }
		
		@Override
		public void onOffLine() {
			notifyP2pStateChanged("onOffLine");
		}

		// Each listener gets its own parse of the same message.
		@Override
		public void onNotify(String msg) {
			for (P2PEvent event : new ArrayList<P2PEvent>(p2PEventList)) {
				P2pCommandParser.parse(event, msg);
			}
		}
		
		@Override
		public void onFilePutRequest(String msg) { }

		@Override
		public void onFileAccept() {
			for (P2PEvent event : new ArrayList<P2PEvent>(p2PEventList)) {
				event.onFileAccept();
			}
		}

		@Override
		public void onFileAbort() {
			for (P2PEvent event : new ArrayList<P2PEvent>(p2PEventList)) {
				event.onFileAbort();
			}
		}

		@Override
		public void onFileFinish() {
			for (P2PEvent event : new ArrayList<P2PEvent>(p2PEventList)) {
				event.onFileFinish();
			}
		}

		@Override
		public void onFileReject() { }

		@Override
		public void onFileProgress(String path, int percent, int netSpeed) {
			for (P2PEvent event : new ArrayList<P2PEvent>(p2PEventList)) {
				event.onFileProgress(path, percent, netSpeed);
			}
		}

		@Override
		public void onSnapShot(String jpgPath) { }

		@Override
		public void onAuth(boolean success, String errorMsg) { }

		@Override
		public void onDeviceIsOnline(String arg0, boolean arg1) {
			Log.e(TAG, arg0 + "onDeviceIsOnline:" + arg1);
		}
	};
}
