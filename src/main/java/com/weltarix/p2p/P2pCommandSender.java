/*
 * Builds the text commands for the device and sends them through RecoLive.sendMessage, returning
 * its result. The snapshot and file download calls go to RecoLive directly. Commands with
 * arguments use the form name?key=value&key=value. changeAirconditionState joins five sub-commands
 * with "|" into one message.
 */
package com.weltarix.p2p;

import com.weltarix.p2p.entity.AirConditionState;

public class P2pCommandSender {
	
	/**
	 * Values for the videoType argument of fileQuery.
	 */
	public static String TYPE_VIDEO_NORMAL_QUERY = "video_normal";
	public static String TYPE_VIDEO_ALARM_QUERY = "video_alarm";
	public static String TYPE_VIDEO_ALL_QUERY = "video_all";
	public static String TYPE_IMAGE = "image";
	
	private RecoLive mRecoLive;
	
	public P2pCommandSender(RecoLive RecoLive) {
		mRecoLive = RecoLive;
	}
	
	public boolean snapShot(String jpgPath) {
		return mRecoLive.snapShot(jpgPath);
	}
	
	public boolean enableSendDebug() {
		return mRecoLive.sendMessage("enable_send_debug");
	}
	
	public boolean disableSendDebug() {
		return mRecoLive.sendMessage("disable_send_debug");
	}
	
	/**
	 * Example: 640 by 480 sends "change_resolution?width=640&height=480".
	 */
	public boolean changeResolution(int width, int height) {
		StringBuilder change_resolution_sb = new StringBuilder();
		change_resolution_sb.append("change_resolution?").append("width=").append(width).append("&height=").append(height); 
		String msg = change_resolution_sb.toString();
		return mRecoLive.sendMessage(msg); 
	}

	public boolean startVideoLive() {
		return mRecoLive.sendMessage("start_video_live");
	}
	
	public boolean stopVideoLive() {
		return mRecoLive.sendMessage("stop_video_live");
	}
	
	public boolean startRecordVideo() {
		return mRecoLive.sendMessage("start_record");
	}
	
	public boolean stopRecordVideo() {
		return mRecoLive.sendMessage("stop_record");
	}
	
	public boolean startOutSideMode() {
		return mRecoLive.sendMessage("start_outside_mode");
	}
	
	public boolean stopOutSideMode() {
		return mRecoLive.sendMessage("stop_outside_mode");
	}
	
	public boolean windBlowPerson() {
		return mRecoLive.sendMessage("wind_blow_person");
	}
	
	public boolean windAvoidPerson() {
		return mRecoLive.sendMessage("wind_avoid_person");
	}
	
	public boolean autoInfraredLight() {
		return mRecoLive.sendMessage("infrared_light_auto");
	}
	
	public boolean infraredLightOpen() {
		return mRecoLive.sendMessage("infrared_light_open");
	}
	
	public boolean infraredLightClose() {
		return mRecoLive.sendMessage("infrared_light_close");
	}

	/**
	 * The file name is appended as given, with no escaping.
	 */
	public boolean fileDelete(String fileName) {
		return mRecoLive.sendMessage("delete_file?filename=" + fileName);
	}
	
	/**
	 * Returns RecoLive's code unchanged. Unlike P2pAssembly.requestGetFile, it leaves the download
	 * flag untouched.
	 */
	public int fileRequestDownload(String devFname, String cfName) {
		return mRecoLive.requestGetFile(devFname, cfName);
	}
	
	public void fileCancelDownload() {
		mRecoLive.cancelFile();
	}
	
	/**
	 * Example: top 20, skip 40 and TYPE_VIDEO_ALL_QUERY send
	 * "file_query?top=20&skip=40&type=video_all".
	 */
	public boolean fileQuery(int top, int skip, String videoType) {
		return mRecoLive.sendMessage("file_query?top=" + top + "&skip=" + skip + "&type=" + videoType);
	}

	public boolean fileQuery(int top, int skip, String videoType, String videoID) {
		return mRecoLive.sendMessage( "file_query?top=" + top + "&skip=" + skip + "&type=" + videoType +"&id=" + videoID);
	}

	public boolean videoReplay(String videoName) {
		return mRecoLive.sendMessage("video_replay?video=" + videoName);
	}

	public boolean stopVideoReplay(String videoName) {
		return mRecoLive.sendMessage("stop_video_replay?video=" + videoName);
	} 
	
	/**
	 * Example: intelligent on, gesture wind, avoid person, outside mode off and heat source off
	 * send "intelligent_enable?opt=true|gesture_control ?
	 * opt=2|wind_avoid_person|stop_outside_mode|heat_source_enable ? opt=false".
	 */
	public boolean changeAirconditionState(AirConditionState state) {
		StringBuilder stateCmd = new StringBuilder();	
		
		//智能模式
		if(state.isIntelligentEnable()) {
			stateCmd.append("intelligent_enable?opt=true"); 
		} else {
			stateCmd.append("intelligent_enable?opt=false");
		}
		stateCmd.append("|");
		//手势控制
		if(state.isGestureOpenClose()) {
			stateCmd.append("gesture_control ? opt=1");
		}else if(state.isGestureWind()) {
			stateCmd.append("gesture_control ? opt=2");
		}else {
			stateCmd.append("gesture_control ? opt=0");
		}
		stateCmd.append("|");
		//风向
		if (state.isWindBlowPerson()) {
			stateCmd.append("wind_blow_person");
		} else if (state.isWindAvoidPerson()) {
			stateCmd.append("wind_avoid_person");
		} else {
			stateCmd.append("wind_blow_disable");
		}
		stateCmd.append("|");
		if (state.isInOutSideMode()) {
			stateCmd.append("start_outside_mode");
		} else {
			stateCmd.append("stop_outside_mode");
		}
		stateCmd.append("|");
		if (state.isHeatSourceEnable()) {
			stateCmd.append("heat_source_enable ? opt=true");
		} else {
			stateCmd.append("heat_source_enable ? opt=false");
		}
		return mRecoLive.sendMessage(stateCmd.toString());
	}

	public boolean queryState() {
		return mRecoLive.sendMessage("state_query");
	}
}
