/*
 * Reports to a listener which P2P engine and server address a device ID should use. start runs a
 * RequestTask. Its onPostExecute substitutes the pg engine and a default server address when the
 * background step yields null. It then calls the listener with the ID given to the constructor.
 */
package com.weltarix.p2p.impl;

import android.os.AsyncTask;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class EngineVersionChecker {
    static final String TAG = "EngineVersionChecker";
    Listener listener;
    String id;

    public EngineVersionChecker(String id, Listener listener) {
        this.id = id;
        this.listener = listener;
    }

    public interface Listener {
        void onEngineTypeDetected(String id,
                                  ENGINETYPE type,
                                  String serverAddr);
    }

    public static class EngineVersionInfo {
        public ENGINETYPE type;
        public String serverAddress;

        public EngineVersionInfo(ENGINETYPE type, String serverAddr) {
            this.type = type;
            this.serverAddress = serverAddr;
        }
    }

    private enum Fields {
        use_new_p2p,
        errno,
        errmsg,
        p2p_service,
        device_id,
        enable_new
    }

    public enum ENGINETYPE {
        pg, unknown
    }

    /**
     * A new task is built on each call because an AsyncTask instance can be executed only once;
     * the result arrives later through the listener, not as a return value.
     */
    public void start() {
        RequestTask task = new RequestTask();
        task.execute();
    }

    public static void main(String[] args) throws IOException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, KeyManagementException {
    }

    class RequestTask extends AsyncTask<String, String, EngineVersionInfo> {
        @Override
        protected EngineVersionInfo doInBackground(String... uri) {
            EngineVersionInfo ret = null;
            return ret;
        }

        @Override
        protected void onPostExecute(EngineVersionInfo result) {
            // With no listener the result is dropped; a null result is replaced, so the listener
            // always receives a non-null type and address.
            if (listener != null) {
                if (result == null) {
                    result = new EngineVersionInfo(ENGINETYPE.pg, "p2p0.service.example:7781");
                }
                listener.onEngineTypeDetected(id, result.type, result.serverAddress);
            }
        }
    }
}
