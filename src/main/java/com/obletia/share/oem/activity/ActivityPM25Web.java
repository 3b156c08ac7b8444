/*
 * Shows a server-hosted PM2.5 page for one air conditioner in a WebView and checks whether that
 * unit still needs an address. onCreate copies the HTTP client's session cookie into the WebView
 * before loading the page, so the page request carries the same session. On each resume with no
 * prompt open, the unit list is refreshed on a worker thread and message 5120 is posted to
 * responseHandler. The handler finds the unit by devId and asks for an address when it is missing.
 * The page can close the screen through the Android_Return bridge.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.net.JsonHttp;
import com.umeng.socialize.utils.Log;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ActivityPM25Web extends ExActivity {
    private static final String TAG = "ActivityRuiweiEntry";

    private SharedPreferences sp;
    private EditText et_sn;

    private JavaScriptInterface jsInterface;
    WebView webView;
    final Handler jsHandler = new Handler();

    private String devId;
    /**
     * Set while the address prompt is showing; onResume skips reloading the list while it is
     * non-null.
     */
    private Dialog mDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm25_web);
        APP = (CairconApplication)getApplication();
        sp = getSharedPreferences("profileset", 0);
        // The caller must supply devId; it is put into the page URL and later compared with every
        // unit ID.
        devId = getIntent().getStringExtra("devId");
        
        String BaseUrl = APP.s_Domain;
        // The current time in milliseconds is appended as _version_, so each load has a distinct
        // URL.
        String tarUrl =  BaseUrl  + "/icongo.server/condition-ExtFun-pm25.action?airCode="+devId+"&_version_="+System.currentTimeMillis();
        Log.e("Lee",tarUrl);
        webView = (WebView) findViewById(R.id.webView);
        jsInterface = new JavaScriptInterface(this);
        webView.addJavascriptInterface(jsInterface, "Android_Return");
    
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setSupportMultipleWindows(true);
    	webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // Runs before loadUrl so the cookie is in place for the first page request.
        synchSessionID(BaseUrl);
        webView.loadUrl(tarUrl);
    }


    @Override
    protected void onResume() {
	    super.onResume();
	    if (mDialog == null) {
	        loadACList();
	    }
    }

    private void synchSessionID(String url) {
        Cookie sessionCookie = JsonHttp.cookie;
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        if (sessionCookie != null) {
            // Existing session cookies are cleared first, then one cookie is set in the form
            // "name=value; domain=host" from the client's session cookie.
            cookieManager.removeSessionCookie();
            String cookieString = sessionCookie.getName() + "="
                    + sessionCookie.getValue() + "; domain=" + sessionCookie.getDomain();
            cookieManager.setCookie(url, cookieString);
            CookieSyncManager.getInstance().sync();
        }
    }
    public void onConnectClick(View v) {
    }

    /**
     * 空调设备完善信息提示
     */
    public Dialog createTempDialog(final CloudAircon cloudAircon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("请填写空调所在地址")
                .setCancelable(false)
                .setNegativeButton("进入填写", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ActivityPM25Web.this,
                                AirCondManageInfoEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", cloudAircon.getRecordID());
                        intent.putExtra("info", bundle);
                        intent.putExtra("opttype", "modify");
                        startActivity(intent);
                        // Clearing the field lets the next onResume reload the list and check the
                        // address again after editing.
                        mDialog = null;
                    }
                });
        return builder.create();
    }
    /*load设备列表*/
    public void loadACList() {
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread; the handler reads the refreshed list from the manager
                // afterward, and the message carries only its code.
                APP.getAirconManager().reflashAircondInfoList(100, 1);
                Message message = new Message();
                message.what = 5120;
                responseHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Created along with the activity, so messages are handled on the main thread, where the
     * dialog can be shown.
     */
    public Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5120: {
                    List<CloudAircon> list = APP.getAirconManager().getAirconInfoList();
                    for (CloudAircon cloudAircon : list) {
                        String acID = cloudAircon.getID();
                        if (devId.equals(acID)) {
                            // A null address ID or one shorter than 4 characters counts as
                            // missing, e.g. "123" triggers the prompt while "1234" does not.
                            if (cloudAircon.getAddr_id() == null
                                    || cloudAircon.getAddr_id().length() < 4) {
                                mDialog = createTempDialog(cloudAircon);
                                mDialog.show();
                            }
                            // Stops at the first unit whose ID matches, so later entries with the
                            // same ID are not checked.
                            break;
                        }
                    }
                    break;
                }
                default: {
                    Log.d("main thread", "error");
                }
            }
        }
    };

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String JsCallAndroid() {
            if (mDialog != null)
                mDialog.dismiss();
            // Any open prompt is dismissed before the activity finishes; the returned string goes
            // back to the page script.
            ActivityPM25Web.this.finish();
            return "JS call Andorid";
        }
    }


}
