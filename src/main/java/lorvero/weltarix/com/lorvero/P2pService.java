/*
 * Android Service that keeps the app-wide P2pAssembly live connection running. onCreate takes the
 * assembly from CairconApplication and starts a Timer that checks the network every second. When
 * the assembly is not initialised, not logged in or not connected, the Timer posts an empty
 * message to ServiceHandler, which initialises or starts the live session. onDestroy stops the
 * Timer and then releases the live resources. Binding returns a P2pBinder that hands back this
 * service.
 */
package lorvero.weltarix.com.lorvero;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obletia.share.oem.activity.CairconApplication;
import com.weltarix.p2p.P2pAssembly;

import java.util.Timer;
import java.util.TimerTask;

public class P2pService extends Service
{
    private P2pBinder binder = null;
    private P2pAssembly p2pAssembly;

    /**
     * Created in a field initializer, so the Handler is tied to the Looper of the thread that
     * constructs the service. Messages posted from the Timer thread are handled there.
     */
    private ServiceHandler serviceHandler = new ServiceHandler(this);

    /**
     * The Timer runs the task on its own background thread, not the main thread.
     */
    private final Timer timer = new Timer();
    private TimerTask task = new TimerTask()
    {
        @Override
        public void run()
        {
            // Without an active connected network nothing is sent, so no reconnection is tried
            // while offline.
            if (isNetworkAvailable(P2pService.this))
            {
                boolean bInited = p2pAssembly.isInitSuccess();
                boolean bLogined = p2pAssembly.isLogined();
                // A message is sent when the assembly is initialised and logged in but
                // disconnected, or when it is not initialised or not logged in at all.
                if (bInited && bLogined)
                {
                    boolean bConnected = p2pAssembly.isConnected();
                    if (!bConnected)
                        serviceHandler.sendEmptyMessage(0);
                } else
                {
                    serviceHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        p2pAssembly = CairconApplication.getP2pAssembly();
        // First run after 500 ms, then every 1000 ms until the Timer is cancelled.
        timer.schedule(task, 500, 1000);

        binder = new P2pBinder();

    }

    public class P2pBinder extends Binder
    {
        public P2pService getService()
        {
            return P2pService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onDestroy()
    {
        // Cancelling first stops new checks from posting messages while the live resources are
        // released.
        timer.cancel();
        p2pAssembly.cleanLiveResource();
    }

    /**
     * Static nested Handler that takes its own reference to the assembly from the application. The
     * service passed in is not stored.
     */
    static class ServiceHandler extends Handler
    {
        private String Tag = "P2pService";
        private P2pAssembly p2pAssembly;

        public ServiceHandler(P2pService service)
        {
            p2pAssembly = CairconApplication.getP2pAssembly();
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Initialisation comes first, and a connection is started only once initialisation has
            // succeeded.
            if (!p2pAssembly.isInitSuccess())
            {
                p2pAssembly.liveInit();

            } else if (!p2pAssembly.isConnected())
            {
                p2pAssembly.liveStart();
            } else
            {
                // Reached when the assembly is initialised and connected, a state the Timer
                // reports only when isLogined is false. So this branch logs instead of acting.
                Log.e(Tag, "no login");
            }
        }
    }

    /**
     * Returns true only when the connectivity service exists, an active network is present, that
     * network reports connected, and its state is CONNECTED.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return false;
        } else
        {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                if (info.getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
