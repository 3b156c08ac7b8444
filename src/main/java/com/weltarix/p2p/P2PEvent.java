/*
 * Listener base for P2P device events. Only onP2PSateChanged must be implemented; each other
 * callback has an empty default, so subclasses override just what they need. P2pAssembly calls
 * these from RecoLive callbacks, either directly or through P2pCommandParser.
 */
package com.weltarix.p2p;

import com.weltarix.p2p.entity.AirConditionState;
import com.weltarix.p2p.entity.FileInfo;
import com.weltarix.p2p.entity.HeatSource;

import java.util.List;

public abstract class P2PEvent {
	
	public abstract void onP2PSateChanged(String state);

	public void onFileAccept(){};
	public void onFileAbort(){};
	public void onFileFinish(){};
	/**
	 * P2pAssembly passes the transfer's net speed as type.
	 */
	public void onFileProgress(String path, int progress, int type) {};
	
	public void onAirConditionStateChanged(AirConditionState state){};
	
	public void onFileInfo(List<FileInfo> fileInfos){};
	
	public void onDeleteFileResult(boolean result, String file, String errorMsg){};

	public void onDebugMsg(String msg) {};
	
	public void onError(String type, String desc){};
	
	public void onAlarm() {};
	public void onAlarmFinish() {};
	@Deprecated
	public void onHeatSource(List<HeatSource> heatSources) {};
}
