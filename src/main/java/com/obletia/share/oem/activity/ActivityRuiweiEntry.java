/*
 * Entry screen that connects to an air conditioner over a P2P link and opens the video screen once
 * connected. On creation it registers p2pEvent with the shared assembly and asks for the current
 * state; it unregisters on destroy. Clicking connect stores the typed serial as the device ID,
 * registers the listener again and starts P2pService. The "onConnect" callback then unregisters
 * and launches VideoActivity. MyHandler merges repeated delayed state queries into one.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import lorvero.weltarix.com.lorvero.P2pService;
import lorvero.weltarix.com.lorvero.VideoActivity;

import com.weltarix.p2p.P2PEvent;
import com.weltarix.p2p.P2pCommandSender;
import com.weltarix.p2p.entity.AirConditionState;

public class ActivityRuiweiEntry extends ExActivity {
    private static final String TAG = "ActivityRuiweiEntry";

    private SharedPreferences sp;
    private EditText et_sn;
    /**
     * Taken from the shared assembly when the activity is constructed; STATE_CHANGED sends this
     * same object.
     */
    private AirConditionState state = CairconApplication.getP2pAssembly().getAirConditionState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruiwei_entry);
        APP = (CairconApplication) getApplication();
        sp = getSharedPreferences("profileset", 0);
        et_sn = (EditText) findViewById(R.id.et_sn);
        p2pCommandSender = CairconApplication.getP2pAssembly().getP2pCommandSender();
        CairconApplication.getP2pAssembly().registerP2pEvent(p2pEvent);
        p2pCommandSender.queryState();
    }

    @Override
    protected void onDestroy() {
        CairconApplication.getP2pAssembly().unRegisterP2pEvent(p2pEvent);
        super.onDestroy();
    }

    public void onConnectClick(View v) {
        String devId = et_sn.getText().toString();
        // The field text is used as typed, so an empty field sets an empty device ID.
        if (devId != null) {
            CairconApplication.getP2pAssembly().setDeviceId(devId);
        }
        // Registration is repeated here because the onConnect callback unregisters the listener.
        CairconApplication.getP2pAssembly().registerP2pEvent(p2pEvent);
        Intent intent = new Intent(ActivityRuiweiEntry.this,
                P2pService.class);
        startService(intent);
    }

    /**
     * Time of the last send in System.nanoTime units; -1 means none is recorded, which takes the
     * logging branch.
     */
    public long lastSendChangedNano = -1;
    public P2PEvent p2pEvent = new P2PEvent() {
        @Override
        public void onP2PSateChanged(String cmd) {
            Log.d(TAG, "onP2PSateChanged:" + CairconApplication.getP2pAssembly().isConnected() + "4000");
            if (cmd.equals("onConnect")) {
                // One screen per connect asked for here; the next click listens again.
                CairconApplication.getP2pAssembly().unRegisterP2pEvent(this);
                String devId = et_sn.getText().toString();
                Intent intent = new Intent(ActivityRuiweiEntry.this,
                        VideoActivity.class);
                intent.putExtra("devId", devId);
                startActivity(intent);
            }
        }

        @Override
        public void onAirConditionStateChanged(AirConditionState state) {
            // Whole seconds by integer division: 2.5e9 ns elapsed gives 2, which is under 4 and
            // schedules a query in 4000 ms.
            long intervalSec = (System.nanoTime() - lastSendChangedNano) / 1000000000;
            if (lastSendChangedNano != -1 && intervalSec < 4) {
                Log.d(TAG, "sendQueryDelay:4000");
                handler.sendQueryDelay(4000L);
            } else {
                Log.d(TAG, "intervalSec:" + intervalSec);
            }
        }
    };
    private MyHandler handler = new MyHandler();

    class MyHandler extends Handler {
        final int STATE_CHANGED = 0;
        final int QUERY_STATE = 1;

        public void sendStateChanged() {
            Log.d(TAG, "sendStateChanged!!!");
        }

        public void sendQueryDelay(long delay) {
            // Any pending query is removed first, so repeated calls leave a single query, due
            // delay ms after the latest call.
            removeMessages(QUERY_STATE);
            sendEmptyMessageDelayed(QUERY_STATE, delay);
            Log.d(TAG, "sendQueryDelay");
        }

        /**
         * Runs on the looper of the thread that constructed the handler, which here is the thread
         * that created the activity.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_CHANGED:
                    p2pCommandSender.changeAirconditionState(state);
                    Log.d(TAG, "Send changed state!!!");
                    break;
                case QUERY_STATE:
                    p2pCommandSender.queryState();
                    Log.d(TAG, "Send  QueryState!!!");
                    break;
            }
        }
    }

    public P2pCommandSender p2pCommandSender;
}
