/*
 * Contract shared by RecoLive and the RecoLivePGImpl engine it delegates to, so the facade and
 * engine expose the same lifecycle: init, window creation, start with a device ID, media and file
 * transfer, then stop and clean.
 */
package com.weltarix.p2p;

import android.content.Context;
import android.view.View;

public interface RecoLiveInterface {

    /**
     * Modes passed to serverNetMode, which RecoLive forwards to the engine unchanged.
     */
    public final static int SERVER_NET_AUTO = 0;
    public final static int SERVER_NET_REPLY_MODE = 2;

    public boolean isInitSuccess();

    public boolean isLogined();

    public boolean isConnected();

    public boolean init(Context context);

    public boolean init(Context context, String serverAddress);

    public void serverNetMode(int netMode);

    public void checkDeviceIsOnline( String devID);

    public View createWnd();

    public View createWnd(int width, int height);

    public void destroyWnd();

    public void setLiveEventListener(RecoLive.RecoLiveEvent onEvent);

    @Deprecated
    public boolean start(String devID);

    public boolean start(String devID, String token);

    public void stop();

    public void clean();

    public boolean startVideo();

    public void stopVideo();

    public boolean sendMessage(String msg);

    /**
     * RecoLive returns 1 when the auth check fails and -1 when there is no engine; any other value
     * comes from the engine.
     */
    public int acceptFile(final String filePath);

    public int requestGetFile(String devFile, String localFilePath);

    public void rejectFile();

    public void cancelFile();

    public boolean snapShot(String filePath);
}
