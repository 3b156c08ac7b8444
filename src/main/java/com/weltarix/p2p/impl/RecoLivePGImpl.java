/*
 * Adapts one pgLibLive instance to RecoLiveInterface for live video, messaging and file transfer
 * with a remote device. init checks the native plugin, registers mDefaultEvent, cleans and
 * initializes against a server. start connects to a device ID, and stop and clean unwind those
 * steps. The state flags are written both by these calls and by library events, which
 * mDefaultEvent also forwards to the RecoLiveEvent; file commands target the peer from the latest
 * FilePutRequest.
 */
package com.weltarix.p2p.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.peergine.android.live.pgLibLive;
import com.peergine.android.live.pgLibLive.OnEventListener;
import com.peergine.plugin.lib.pgLibJNINode;
import com.weltarix.p2p.RecoLive.RecoLiveEvent;
import com.weltarix.p2p.RecoLiveInterface;
import com.weltarix.p2p.utils.LogManager;

import java.io.File;
import java.io.IOException;

public class RecoLivePGImpl implements RecoLiveInterface{
	public final static String TAG = "RecoLivePGImpl"; 
	public final static int SERVER_NET_AUTO = 0;
	public final static int SERVER_NET_REPLY_MODE = 2;
	public final static String DEFAULT_SERVER = "p2p0.service.example:7781";
	private final static String INIT_TO_LOGIN_KEY = "Init to Login";
	private final static String START_TO_CONNECT_KEY = "Start to Connect";
	
	private pgLibLive live = new pgLibLive();
	private Context context;
	private boolean hasCheckPlugin = false;
	private boolean isInitSuccess = false;
	private boolean isLogined = false;
	private boolean isConnected = false;
	private String devId = "";
	private boolean isStartLive = false;
	private SurfaceView window;
	private RecoLiveEvent onEvent;
	private LogManager logManager = new LogManager();
	/**
	 * Empty until a FilePutRequest event arrives; acceptFile, requestGetFile, rejectFile and
	 * cancelFile all pass this value to the library.
	 */
	private String peer = "";
	/**
	 * Last local path given to acceptFile or requestGetFile; FileAbort deletes a file only when
	 * its path matches this one.
	 */
	private String localFilePath = "";
	
	public RecoLiveEvent getOnEvent() {
		return onEvent;
	};

	@Override
	public void setLiveEventListener(RecoLiveEvent onReconeverLiveEvent) {
	    this.onEvent = onReconeverLiveEvent;
	}
	
	@Override
	public void serverNetMode(int mode){
	    if (live != null) {
	        live.ServerNetMode(mode);
	    }
	}
	
	/*
	 * 获取是否初始化成功标志
	 */
	@Override
	public boolean isInitSuccess() {
		return isInitSuccess;
	}

	/*
	 * 是否已经登录
	 */
	@Override
	public boolean isLogined() {
		return isLogined;
	}

	/*
	 * 是否已经连接服务器
	 */
	@Override
	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	public void setIsInitSuccess(boolean isInitSuccess) {
		this.isInitSuccess = isInitSuccess;
	}

	public void setIsLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	/*
	 * 使用默认服务器初始化
	 */
	@Override
	public boolean init(Context context) {
		return init(context, DEFAULT_SERVER);
	}
	
	/*
	 * 初始化服务器地址
	 */
	@Override
	public boolean init(Context context , String serviceIp){
		
		// Stored first because checkPlugin passes this context to the native plugin
		// initialization.
		this.context = context;
		checkPlugin();
	    
	    // Registered before Initialize so Login and later events reach mDefaultEvent.
	    live.SetEventListener(mDefaultEvent);
	    
	    // Releases any earlier session and resets the flags, so a repeated init starts from a
	    // cleared library.
	    clean();
	    if(!live.Initialize(0, "DEVUSER", "XXXX", serviceIp, "", 3,
				"(MaxStream){0}",
				this.context)){
	    	// On failure clean runs again to release whatever Initialize set up, and false is
	    	// returned with all flags cleared.
	    	isInitSuccess = false;
	    	clean();
	    	Log.e("", "init failed...init failed...init failed...init failed...init failed...:"+serviceIp);
		}else{
			Log.e("", "init success...init success...init success...init success...init success...");
			VideoShowMode(2);
			serverNetMode(SERVER_NET_AUTO);
			isInitSuccess = true;
			return true;
		}
	    
		return false;
	}

	/*
	 * 设置视频流缩放模式
	 */
	private void VideoShowMode(int nMode)
	{
	    // Creates a temporary video object, sends one request carrying item 10 and the mode, then
	    // deletes the object; for nMode 2 the data is (Item){10}(Value){2}. Nothing happens if
	    // there is no node or the object cannot be added.
	    pgLibJNINode Node = live.GetNode();
	    if (Node != null)
	    {
	        if (Node.ObjectAdd("_vTemp", "PG_CLASS_Video", "", 0))
	        {
	            String sData = "(Item){10}(Value){" + nMode +"}";
	            Node.ObjectRequest("_vTemp", 2, sData, "");
	            Node.ObjectDelete("_vTemp");
	        }
	    }
	}
	
	/*
	 * 创建窗口
	 */
	@Override
	public View createWnd(){
		return createWnd(-1 , -1);
	}

	/*
	 * 创建窗口
	 */
	@Override
	public View createWnd(int w, int h) {
		// The window is created once; later calls return the same view even when w and h differ,
		// until destroyWnd clears it.
		if(window == null){
			window = live.WndCreate(0, 0, w, h);
		}
		
		return window;
	}

	/*
	 * 销毁窗口
	 */
	@Override
	public void destroyWnd() {
		if(window != null){
			live.WndDestroy();
			window = null;
		}
	}

	/*
	 * 开启视频流
	 */
	@Override
	public boolean startVideo() {
		return live.VideoStart();
	}

	/*
	 * 停止视频流
	 */
	@Override
	public void stopVideo() {
		live.VideoStop();
	}
	
	/*
	 * 视频截图
	 */
	@Override
	public boolean snapShot(String PathAndFileName) {
		return live.VideoCamera(PathAndFileName);
	}
	
	@Override
	@Deprecated
	/*
	 * 连接设备
	 */
	public boolean start(String devID){
		// A different device ID stops the current session first and then falls through to
		// live.Start. The same ID with a session already started returns true without
		// reconnecting. For example, start("A") twice calls live.Start once, and then start("B")
		// stops and starts again.
		handleDevIdChanged(devID);
		if(isStartLive){
			return true;
		}
		
		boolean isStartSuccess = live.Start(devID);
		if(!isStartSuccess){
			isStartLive = false;
			isConnected = false;
		}else{
			isStartLive = true;
		}
		
		Log.d("RecoLive", "LiveStart: start:" + isStartSuccess);
		
		return isStartSuccess;
	}
	
	/*
	 * 连接设备（授权信息暂未使用）
	 */
	@Override
	public boolean start(String devID , String authToken){
		// Same sequence as start(String); authToken is not read.
		handleDevIdChanged(devID);
		if(isStartLive){
			return true;
		}
		
		boolean isStartSuccess = live.Start(devID);
		if(!isStartSuccess){
			isStartLive = false;
			isConnected = false;
		}else{
			isStartLive = true;
		}
		
		Log.d("RecoLive", "LiveStart: start:" + isStartSuccess);
		
		return isStartSuccess;
	}
		
	/*
	 * 已切换设备，需要先进行停止操作
	 */
	private boolean handleDevIdChanged(String devID){
		// devId starts empty, so the first non-empty ID counts as a change; the stop it triggers
		// calls live.Stop only if a session was started. A null devID is stored as null, which
		// makes every later call a change.
		if(this.devId == null || !this.devId.equals(devID)){
			this.devId = devID;
			stop();
			return false;
		}else{
			return true;
		}
		
	}

	@Override
	public void stop() {
		Log.e(TAG, "stop");
		// Only the connection is cleared; isLogined and isInitSuccess remain, so start can run
		// again without a new init, and live.Stop is called only after a successful start.
		if(isConnected){
			//清数据
			isConnected = false;
		}
		
		if(isStartLive){
			live.Stop();
		}
		
		isStartLive = false;
	}
	
	/*
	 * 资源回收
	 */
	@Override
	public void clean() {
		Log.e(TAG, "clean");
		// The video and device session are stopped before live.Clean releases the library, and the
		// flags are cleared after it, so init must run again before any start.
		stopVideo();
		stop();
		live.Clean();
		isConnected = false;
		isLogined = false;
		isInitSuccess = false;
	}

	/*
	 * 发送消息
	 */
	@Override
	public boolean sendMessage(String msg) {
		return live.MessageSend(msg, "LIVE");
	}
	
	/*
	 * 文件传输命令
	 */
	@Override
	public int acceptFile(String localPath) {
	    // The path is recorded before accepting so that a later FileAbort for it can delete the
	    // partial file.
	    localFilePath = localPath;
	    return live.FileAccept(peer, localPath);
	}
	
	@Override
	public int requestGetFile(String remotePath, String localPath) {
	    localFilePath = localPath;
	    int ret = live.FileGetRequest(peer, localPath, remotePath);
	    // Negative codes become 0, so the caller sees 0 both on success and on a negative result;
	    // only positive codes are logged and returned, so -3 becomes 0 and 5 stays 5.
	    if (ret < 0) {
	    	ret = 0;
	    }
	    if (ret != 0) {
	        Log.e("RecoLive", "File request failed code:" + ret);
	    }
	    return ret;
	}
	
	/*
	 * 文件传输命令
	 */
	@Override
	public void rejectFile(){
	    live.FileReject(peer);
	}
	
	/*
	 * 文件传输命令
	 */
	@Override
	public void cancelFile(){
	    live.FileCancel(peer);
	}
	
	/*
	 * 检查插件
	 */
	private boolean checkPlugin(){
		// The result is cached after the first success; on failure the flag stays false and the
		// next init tries again. The plugin is cleaned right after Initialize succeeds, so here it
		// is only checked.
		if (hasCheckPlugin){
	        return hasCheckPlugin;
	    }

	    if (pgLibJNINode.Initialize(context))
	    {
	        //Clean the plugin.
	        pgLibJNINode.Clean();

	        hasCheckPlugin = true;
	        return true;
	    }
	    else
	    {
	        hasCheckPlugin = false;
	        return false;
	    }
	}
	
	/*
	 * 默认的服务器连接状态回调处理方法
	 */
	private OnEventListener mDefaultEvent = new OnEventListener(){
	    //Implement the event processing of libLive.
	    @Override
	    public void event(String sAct, String sData, String sPeer)
	    {
	    	Log.e(TAG, "Go GO GO OnEvent: Act=" + sAct + ", Data=" + sData + ", sPeer=" + sPeer);
	    	// Action names are trimmed before comparison; Notify and Message both go to onNotify,
	    	// while VideoStatus, RenderJoin, RenderLeave and LanScanResult are ignored.
	    	String sActName = sAct.trim();
	        if (sActName.equals("VideoStatus")){
	        }
	        else if (sActName.equals("Notify")){
	            if(onEvent != null){
	            	onEvent.onNotify(sData);
	            }
	        }
	        else if (sActName.equals("RenderJoin")){
	        }
	        else if (sActName.equals("RenderLeave")){
	        }else if(sActName.equals("Message")){
	        	if(onEvent != null){
	            	onEvent.onNotify(sData);
	            }
	        }else if(sActName.equals("Login")){
	        	if(TextUtils.isEmpty(sData)){
		        	isLogined = true;
	        	}else{
		        	Log.e(TAG, "empty data:" + isLogined);
		        }

	        	// isLogined ends true whether or not sData is empty, and a login resets
	        	// isConnected to false until a Connect event sets it.
	        	isLogined = true;
           		isConnected = false;
           		if(onEvent != null){
           			Log.e(TAG, "onEvent.onLogin();;1");
           			onEvent.onLogin();
           			Log.e(TAG, "onEvent.onLogin();;2");
	           	}

	        	Log.e(TAG, "event isLogined:" + isLogined);
	        }else if(sActName.equals("Logout")){
				// In this and the following branches, flags are updated before the callback, so a
				// listener calling isLogined or isConnected sees the new state.
				isLogined = false;
           		isConnected = false;
           		if(onEvent != null){
           			onEvent.onLogout();
	           	}
			} else if(sActName.equals("Connect")){
				isConnected = true;
				Log.e(TAG, "event isConnected:" + isConnected);
	           	if(onEvent != null){
	           		onEvent.onConnect();
	           	}
			}else if(sActName.equals("Disconnect")){
				isConnected = false;
	            //You device disconnect from other device.
	           	if(onEvent != null){
				    onEvent.onDisconnected();
	           	}
			}else if(sActName.equals("Offline")){
				isConnected = false;
				if(onEvent != null){
					onEvent.onOffLine();
	           	}
			}else if(sActName.equals("LanScanResult")){
				
			}else if(sActName.equals("ForwardAllocReply")){
	            //Reply success from forward allocate.
	            Log.d("pgLiveRender", "ForwardAllocReply: " + sData);
			} else if(sActName.equals("ForwardFreeReply")){
	            //Reply success from forward free.
	            Log.d("pgLiveRender", "ForwardFreeReply: " + sData);
			} else if(sActName.equals("FilePutRequest")){
	            // The sender is saved before the callback, so acceptFile or rejectFile answers the
	            // peer that made this request.
	            peer = sPeer;
	            FilePutRequest(sData);
			} else if(sActName.equals("FileAccept")){
	            //Client accept you file request.
	            FileAccept();
			} else if(sActName.equals("FileReject")){
	            //Client reject your file request.
	            FileReject();
			} else if(sActName.equals("FileAbort")){
	            //The file transmission is aborted. Release all resource.
	            FileAbort(sData);
			} else if(sActName.equals("FileFinish")){
	            //File transfer finish.
	            FileFinish();
			} else if(sActName.equals("FileProgress")){
	            //Get the file upload / download progress percentage.
	            FileProgress(sData);
			} else if(sActName.equals("VideoCamera")){
	            //You Snap Shot finished.
				VideoCamera(sData);	
			}
	    }

	};

	@Override
	public void checkDeviceIsOnline(String devId) {
		
	}

	private void FilePutRequest(String sData){
	    String peerpath = "";
	    peerpath = getcontent(sData, "peerpath");
	    
	    if(onEvent != null){
	    	onEvent.onFilePutRequest(peerpath);
	    }
	}

	private void FileAccept(){
	    //Client accept you file request.
		if(onEvent != null){
			onEvent.onFileAccept();
	    }
	}

	private void FileReject(){
	    //Client reject your file request.
		if(onEvent != null){
			onEvent.onFileReject();
	    }
	}

	private void FileAbort(String sData){
	    //The file transmission is aborted. Release all resource.
	    String path = "";
	    
	    // Only the file this client was receiving into is deleted; any other path in the event is
	    // left alone, and the listener is notified whether or not a file was deleted.
	    path = getcontent(sData, "path");
	    //File transfer disconnected. 
	    //We delete the local file.
	    if (isLocalFilePath(path))
	    {
	        File file = new File(path);
	        if (file.exists())
	        {
	            file.delete();
	        }
	    }
	    if(onEvent != null){
	    	onEvent.onFileAbort();
	    }
	}

	private boolean isLocalFilePath(String path) {
	    // Empty values never match. Paths are compared in canonical form, so d/../d/f.mp4 and
	    // d/f.mp4 in the same directory match, and an IOException counts as no match.
	    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(localFilePath)) {
	        return false;
	    }
	    try {
	        return new File(path).getCanonicalPath()
	                .equals(new File(localFilePath).getCanonicalPath());
	    } catch (IOException e) {
	        return false;
	    }
	}

	private void FileFinish(){
	    //File transfer finished.
		if(onEvent != null){
			onEvent.onFileFinish();
	    }
	}

	private void FileProgress(String sData) {
	    //Get the file upload / download progress percentage.
	    String sPath = "";
	    String sReqSize = "";
	    String sCurSize = "";
	    
	    sPath = getcontent(sData, "path");
	    sReqSize = getcontent(sData, "total");
	    sCurSize = getcontent(sData, "position");
	    
	    int nReqSize = 0, nCurSize = 0;
	    // total and position must be present and numeric, otherwise parseInt throws
	    // NumberFormatException out of the event handler.
	    nReqSize = Integer.parseInt(sReqSize);
	    nCurSize = Integer.parseInt(sCurSize);
	    
	    if(onEvent != null){
	    	onEvent.onFileProgress(sPath, nReqSize, nCurSize);
	    }
	}

	private void VideoCamera(String sData){
		if(onEvent != null){
			onEvent.onSnapShot(sData);
	    }
	}

	/*
	 * 获取key的值
	 */
	public String getcontent(String sData, String sKey) {
	    String sReturn = "";        
	    String[] aData;
	    int i;
	    
	    String split = "&";
	    // Splits on & into pairs and each pair on =, then returns the value of the first pair
	    // whose key equals sKey, or "" if none; path=/x/f&total=100&position=40 with key total
	    // gives 100.
	    aData = sData.split(split);
	    
	    for (i = 0; i < aData.length; i++)
	    {
	    	String[] aSplit;
	        split = "=";
	        aSplit = aData[i].split(split);
	        if (aSplit[0].equals(sKey))
	        {
	            sReturn = aSplit[1];
	            break;
	        }
	    }
	    
	    return sReturn;
	}

}
