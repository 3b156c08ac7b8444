/*
 * Presents a single entry point for a peer-to-peer live session and passes each call to a
 * RecoLivePGImpl engine, which init, or the deprecated start, creates on demand. The caller's
 * RecoLiveEvent is wrapped in a LoginedListner before it reaches the engine, so connection and
 * notify events can be held back until token authentication through RecoAuth succeeds. init checks
 * connectivity first, then starts the engine with the P2P server address, using a resolved IP from
 * a static DNS cache that NSResolveTask fills on a TaskExecutor. init must come before createWnd,
 * checkDeviceIsOnline and token start, because these rely on the stored context or engine.
 */
package com.weltarix.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltarix.p2p.impl.BeforeCreate;
import com.weltarix.p2p.impl.RecoAuth;
import com.weltarix.p2p.impl.RecoLivePGImpl;
import com.weltarix.p2p.utils.TaskExecutor;
import com.weltarix.p2p.utils.TimeAsyncTask;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RecoLive implements RecoLiveInterface {

    private static final String TAG = "RecoLive";

    /** P2P server "host:port", from the system property p2p.server; this machine by default. */
    private static final String P2P_SERVER = System.getProperty("p2p.server", "localhost:7781");

    /**
     * Application context stored by init and reused by createWnd, checkDeviceIsOnline and the
     * listener's network check.
     */
    private Context initContext;

    private String initServerAddress;

    private String initDevID;

    /**
     * The caller's unwrapped listener, kept so each newly created engine can be given a fresh
     * LoginedListner around it.
     */
    private RecoLiveEvent initListener;

    /**
     * Container view handed to the caller; the engine's own view becomes its only child once init
     * has succeeded.
     */
    private FrameLayout initWnd;

    /**
     * Null until init or the deprecated start creates it, and reset to null by clean and
     * shutdownEngine, which is why most methods null-check it.
     */
    private RecoLiveInterface implementation;

    /**
     * Runs the DNS lookups; init reads its task count to tell whether a lookup is already pending.
     */
    private TaskExecutor nsExecutor = new TaskExecutor();

    /**
     * Static host-to-IP-list cache shared by every instance; NSResolveTask adds entries and
     * nsLookup reads them, and the shown code never removes any.
     */
    private static Map<String, List<String>> dnsEntry = new HashMap<String, List<String>>();

    /**
     * Fallback for isLogined while no engine exists; LoginedListner.onLogin forwards a login only
     * while this is false.
     */
    private boolean initLogined = false;

    private boolean initSuccess = false;

    /**
     * Authentication stays off until start(devID, token) switches it on.
     */
    private RecoAuth recoAuth = new RecoAuth();
    {
        recoAuth.setUsedAuth(false);
    }

    private RecoLiveInterface getImplementation() {
        return implementation;
    }

    /**
     * Stores the listener and, if an engine already exists, gives it a wrapped copy; otherwise
     * init installs the wrapper once it creates the engine.
     */
    @BeforeCreate
    public synchronized void setLiveEventListener(RecoLiveEvent onEvent) {
        initListener = onEvent;
        if (implementation != null) {

            getImplementation().setLiveEventListener(new LoginedListner(initListener));
        }
    }

    @Override
    public void serverNetMode(int mode) {
        if (implementation != null) {
            getImplementation().serverNetMode(mode);
        }
    }

    /**
     * Asks the engine when one exists, otherwise reports the flag that init last set.
     */
    @BeforeCreate
    public boolean isInitSuccess() {
        return implementation != null ? getImplementation().isInitSuccess() : (initSuccess == true);
    }

    @BeforeCreate
    @Override
    public boolean isLogined() {
        return this.implementation != null ? getImplementation().isLogined() : initLogined;
    }

    /**
     * True only when the engine reports a connection and the RecoAuth check passes; always false
     * before init.
     */
    @BeforeCreate
    @Override
    public boolean isConnected() {
        boolean ret = false;
        if (implementation != null) {
            Log.e("RecoLive", "getImplementation().isConnected():" + getImplementation().isConnected());
            Log.e("RecoLive", "grecoAuth.checkAuth():" + recoAuth.checkAuth());
            ret = this.getImplementation().isConnected() && recoAuth.checkAuth();
        }
        return ret;
    }

    @BeforeCreate
    @Override
    public synchronized boolean init(Context context) {
        return init(context, null);
    }

    /**
     * Returns whether the engine started; false means offline, DNS still pending or engine
     * failure, and the caller is expected to call init again later.
     */
    @BeforeCreate
    @Override
    public synchronized boolean init(Context context, String serverAddr) {

        // Removes any window and engine left from an earlier init so the steps below begin with a
        // new engine.
        shutdownEngine();

        // Holding the application context keeps the stored reference from tying the engine to the
        // lifetime of the caller's Activity.
        initContext = context.getApplicationContext();

        initServerAddress = serverAddr;

        initSuccess = false;

        // shutdownEngine has just cleared the engine, so this branch runs on every call and a new
        // RecoLivePGImpl is built each time.
        if (getImplementation() == null) {

            implementation = new RecoLivePGImpl();

            if (initListener != null) {
                setLiveEventListener(initListener);
            }
        }


        //判断网络是否连接，未连接直接返回错误
        boolean isNetworkConnected = isNetworkConnected(context);
        // With no active network nothing is attempted, and both fallback flags are cleared so the
        // status getters report false.
        if (isNetworkConnected == false) {

            initSuccess = false;
            initLogined = false;

        } else {

            if (implementation.isInitSuccess() == false) {

                // A cached entry lets init go ahead at once with a resolved IP instead of the host
                // name.
                if (hasResolvedAddress(P2P_SERVER)) {

                    // With a cache entry for "localhost" holding two IPs, "localhost:7781" becomes
                    // one of those IPs followed by ":7781".
                    String resoledServerAddress = nsLookup(P2P_SERVER);

                    initSuccess = implementation.init(initContext, resoledServerAddress);

                } else {

                    // No resolve task running yet: start one, wait briefly and retry
                    if (nsExecutor.getTasksCount() == 0) {

                        // The first lookup is queued and the calling thread blocks for 200 ms to
                        // give it a chance to finish.
                        preResolveDNS();

                        sleep(200);

                        // The retry checks the cache once more on the same implementation.
                        // If the lookup is still pending or has failed by then, false is
                        // returned, so the caller must call init again later.
                        if (hasResolvedAddress(P2P_SERVER)) {
                            initSuccess = implementation.init(initContext, nsLookup(P2P_SERVER));
                        }

                    } else {

                        // A lookup is already queued, so another one is added and init returns
                        // false without waiting.
                        preResolveDNS();
                    }
                }
            }
        }

        return initSuccess;
    }

    private void sleep(long millis) {

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    /**
     * Reports false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    private boolean hasResolvedAddress(String addr) {
        String[] array = addr.split(":");
        String host = array[0];
        return dnsEntry.containsKey(host);
    }

    private String nsLookup(String addr) {
        String replace = addr;
        try {
            String host;
            String port = "";

            String scheme = "";
            String path = "";

            if (addr.startsWith("http://")
                    || addr.startsWith("ws://")
                    || addr.startsWith("https://")) {


                URI uri = new URI(addr);
                scheme = uri.getScheme();
                host = uri.getHost();
                // URI reports -1 when no port is given, and in that case no ":port" is appended.
                if (uri.getPort() != -1) {
                    port = String.valueOf(uri.getPort());
                }
                path = uri.getPath();

            } else {

                String[] array = addr.split(":");
                host = array[0];

                if (array.length > 1) {
                    port = array[1];
                }
            }

            List<String> host0List;
            if (dnsEntry.containsKey(host)) {
                host0List = dnsEntry.get(host);

                // Pick one of the resolved addresses at random
                if (host0List.size() > 0) {
                    // Choosing at random spreads repeated inits across every address the host
                    // resolved to.
                    host = host0List.get(new Random().nextInt(host0List.size()));
                }
            }

            StringBuilder builder = new StringBuilder();
            if (!"".equals(scheme)) {
                builder.append(scheme).append("://");
            }
            builder.append(host);
            if (!"".equals(port)) {
                builder.append(":").append(port);
            }
            builder.append(path);

            replace = builder.toString();

        } catch (URISyntaxException e) {

        }

        return replace;
    }

    /**
     * The answer arrives later through the listener's onDeviceIsOnline; calling this before init
     * only logs a warning.
     */
    @Override
    public void checkDeviceIsOnline(String devID) {

        if (implementation == null || initContext == null) {
            Log.w(RecoLive.class.getSimpleName(), "Can not check before init");
        } else {

            implementation.checkDeviceIsOnline(devID);
        }
    }

    /**
     * Queues a lookup and returns at once; hasResolvedAddress shows when it has finished.
     */
    private void preResolveDNS() {
        NSResolveTask mTask = new NSResolveTask(nsExecutor);
        mTask.executeOnExecutor();
    }


    @BeforeCreate
    @Override
    public synchronized View createWnd(int width, int height) {

        initWnd = new FrameLayout(initContext);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(width, height);
        initWnd.setLayoutParams(layout);

        if (implementation != null && implementation.isInitSuccess()) {

            View unitWnd = getImplementation().createWnd(width, height);
            initWnd.addView(unitWnd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return initWnd;
    }

    public View createWnd() {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the container fills its
        // parent.
        return createWnd(-1, -1);
    }

    @BeforeCreate
    @Override
    public synchronized void destroyWnd() {

        if (initWnd != null) {

            if (initWnd.getChildCount() != 0) {
                initWnd.removeAllViews();
            }

            initWnd = null;

            if (implementation != null) {

                getImplementation().destroyWnd();
            }
        }
    }

    @Deprecated
    @Override
    public synchronized boolean start(final String devID) {

        recoAuth.setUsedAuth(false);
        recoAuth.clearState();

        initDevID = devID;

        if (this.getImplementation() == null) {
            implementation = new RecoLivePGImpl();
            implementation.init(initContext, P2P_SERVER);

        }


        getImplementation().start(initDevID);

        return true;
    }

    @Override
    public synchronized boolean start(final String devID, final String token) {

        recoAuth.setUsedAuth(true);
        recoAuth.clearState();

        recoAuth.setTokenInfo(devID, token);
        initDevID = devID;

        return getImplementation().start(initDevID, token);
    }

    @Override
    public void stop() {

        if (implementation != null) {
            getImplementation().stop();
        }
    }

    /**
     * Once an engine has been cleaned, the flags are reset and the engine is dropped, so init must
     * be called before the session can be used again.
     */
    @Override
    public void clean() {

        recoAuth.clearState();

        if (implementation != null) {
            getImplementation().clean();

            initLogined = false;
            initSuccess = false;
            implementation = null;
        }
    }

    @Override
    public boolean startVideo() {
        // The checks short-circuit left to right, so with no engine the result is false and the
        // auth state is not consulted.
        return implementation != null && recoAuth.checkAuth() && getImplementation().startVideo();
    }

    @Override
    public void stopVideo() {
        if (implementation != null)
            getImplementation().stopVideo();
    }

    @Override
    public boolean sendMessage(String msg) {
        return recoAuth.checkAuth() && implementation != null && getImplementation().sendMessage(msg);
    }

    @Override
    public int acceptFile(String localFile) {
        // Returns 1 when the auth check fails, -1 when there is no engine, and otherwise the
        // engine's own code.
        return !recoAuth.checkAuth() ? 1 : implementation != null ? getImplementation().acceptFile(localFile) : -1;
    }

    @Override
    public int requestGetFile(String devFile, String localFile) {
        return !recoAuth.checkAuth() ? 1 : implementation != null ? getImplementation().requestGetFile(devFile, localFile) : -1;
    }

    @Override
    public void rejectFile() {
        if (recoAuth.checkAuth() && implementation != null)
            getImplementation().rejectFile();
    }

    @Override
    public void cancelFile() {
        if (recoAuth.checkAuth() && implementation != null)
            getImplementation().cancelFile();
    }

    @Override
    public boolean snapShot(String filePath) {

        if (this.initWnd != null && this.initWnd.getChildCount() != 0) {

            final View unitWnd = this.initWnd.getChildAt(0);
        }

        // False before init; otherwise the engine's result.
        return implementation != null && getImplementation().snapShot(filePath);
    }

    /**
     * Releases the window before stopping, stops only an engine that reports a connection, then
     * cleans and drops it; the initWnd reference itself is kept.
     */
    private void shutdownEngine() {
        if (initWnd != null) {
            initWnd.removeAllViews();
            if (implementation != null)
                getImplementation().destroyWnd();
        }

        if (implementation != null) {
            if (getImplementation().isConnected()) {
                getImplementation().stop();
            }

            getImplementation().clean();
            implementation = null;
        }
    }

    /**
     * Callbacks the app receives, always passed through LoginedListner before delivery.
     */
    public interface RecoLiveEvent {

        void onLogin();

        void onLogout();

        void onAuth(boolean isSuccess, String message);

        void onConnect();

        void onDisconnected();

        void onOffLine();

        void onNotify(String message);

        void onFilePutRequest(String fileName);

        void onFileAccept();

        void onFileAbort();

        void onFileFinish();

        void onFileReject();

        void onFileProgress(String filename, int totalLen, int curLen);

        void onSnapShot(String filePath);

        void onDeviceIsOnline(String deviceID, boolean isOnline);
    }

    /**
     * Sits between the engine and the app listener, applies the token handshake to connect and
     * notify events, and resets auth state whenever the link drops.
     */
    private class LoginedListner implements RecoLiveEvent {

        private final RecoLiveEvent delegate;

        public LoginedListner(RecoLiveEvent delegate) {
            this.delegate = delegate;
        }

        /**
         * Returns true at once when auth already passes. Otherwise it treats the message as the
         * auth reply: a parsed success reports onConnect and returns true, so the message is
         * forwarded too; a parsed failure reports onAuth(false, error); and an unparsable message
         * or a null delegate returns false, which drops it.
         */
        private boolean verifyAuthInfo(String message) {

            boolean ret = true;

            //doAuthAcknowledgeMsg
            if (!recoAuth.checkAuth()) {

                if (delegate == null) {

                    ret = false;

                } else {

                    if (recoAuth.parseAuthResult(message)) {

                        if (recoAuth.isAuthSuccess()) {

                            ret = true;

                            if (delegate != null) {
                                delegate.onConnect();
                            }

                        } else {

                            ret = false;

                            if (delegate != null) {
                                delegate.onAuth(false, recoAuth.getErrMsg());
                            }
                        }
                    } else {

                        ret = false;
                    }
                }
            }

            return ret;
        }

        @Override
        public void onLogin() {
            // A login is forwarded only while the fallback flag is false.
            if (!initLogined) {
                delegate.onLogin();
            }
        }

        @Override
        public void onLogout() {
            delegate.onLogout();
            // When the device has no network, the engine is marked as neither initialised nor
            // connected, so isInitSuccess and isConnected report false.
            if(!isNetworkConnected(initContext)){
                if(getImplementation()!=null){
                    Log.e("RecoLive","for set unconnected!!");
                    if(getImplementation() instanceof RecoLivePGImpl){
                        ((RecoLivePGImpl)getImplementation()).setIsInitSuccess(false);
                        ((RecoLivePGImpl)getImplementation()).setConnected(false);
                    }
                }
            }
        }

        @Override
        public void onAuth(boolean isSuccess, String message) {
            delegate.onAuth(isSuccess, message);
        }

        @Override
        public void onConnect() {

            // With authentication on, the app's onConnect is held back: the auth message is sent,
            // and verifyAuthInfo reports the connection once a successful reply arrives.
            if (recoAuth.isUsedAuth()) {

                getImplementation().sendMessage(recoAuth.getAuthMsg());

            } else {

                if (delegate != null) {
                    Log.e("RecoLive", "LoginedListner onConnect");
                    delegate.onConnect();
                }
            }
        }

        @Override
        public void onDisconnected() {

            // Clearing the state means the next connection must authenticate again before notify
            // messages are forwarded.
            recoAuth.clearState();

            if (delegate != null) {
                Log.e("RecoLive", "LoginedListner onDisconnected");
                delegate.onDisconnected();
            }
        }

        @Override
        public void onOffLine() {

            recoAuth.clearState();

            if (delegate != null) {

                Log.e("RecoLive", "LoginedListner onOffLine");
                delegate.onOffLine();
            }
        }

        @Override
        public void onNotify(String message) {

            // Before auth succeeds, messages go to verifyAuthInfo as auth replies and are
            // forwarded only when that returns true.
            if (verifyAuthInfo(message)) {

                if (delegate != null) {
                    Log.e("RecoLive", "onNotify");
                    delegate.onNotify(message);
                }
            }
        }

        @Override
        public void onFilePutRequest(String fileName) {
            // File events are forwarded unchanged, without any auth check.
            delegate.onFilePutRequest(fileName);
        }

        @Override
        public void onFileAccept() {
            delegate.onFileAccept();
        }

        @Override
        public void onFileAbort() {
            delegate.onFileAbort();
        }

        @Override
        public void onFileFinish() {
            delegate.onFileFinish();
        }

        @Override
        public void onFileReject() {
            delegate.onFileReject();
        }

        @Override
        public void onFileProgress(String filename, int totalLen, int curLen) {
            delegate.onFileProgress(filename, totalLen, curLen);
        }

        @Override
        public void onSnapShot(String filePath) {

            delegate.onSnapShot(filePath);
        }

        @Override
        public void onDeviceIsOnline(String deviceID, boolean isOnline) {

            if(this.delegate != null){
                this.delegate.onDeviceIsOnline(deviceID, isOnline);
            }
        }
    }

    /**
     * Resolves the P2P server host in the background and fills the shared DNS cache.
     */
    private class NSResolveTask extends TimeAsyncTask<String, String, String> {

        public NSResolveTask(TaskExecutor executor) {
            super(executor);
        }

        @Override
        protected String doInBackground_() {

            try {

                List<String> deferLookupList = new ArrayList<String>();
                String[] entries = P2P_SERVER.split(":");
                String host = entries[0];
                if (!dnsEntry.containsKey(host)) {
                    deferLookupList.add(host);
                }

                String host0;
                InetAddress[] addrs;
                for (int i = 0; i < deferLookupList.size(); i++) {

                    host0 = deferLookupList.get(i);

                    addrs = InetAddress.getAllByName(host0);
                    if (addrs != null && addrs.length != 0) {

                        List<String> host0List = new ArrayList<String>();

                        for (InetAddress address : addrs) {

                            String host0_ = address.getHostAddress();
                            host0List.add(host0_);
                        }

                        dnsEntry.put(host0, host0List);
                    }
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute_(String s) {
        }
    }
}
