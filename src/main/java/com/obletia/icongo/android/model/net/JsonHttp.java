/*
 * Sends form posts that carry a JSON string to one server entrance and turns HTTP and network
 * failures into a JSON error string instead of throwing. setURL must run before any request,
 * because every post goes to the static BASIC_URL rather than to the url argument. Login captures
 * the JSESSIONID cookie into the application's token, and _postRequest replays that token as a
 * Cookie header. postRequest wraps _postRequest and, on the expired-session marker, logs in again
 * through the user manager and retries once. getRequest is a separate GET against BASIC_URL plus a
 * path that returns an empty string on any failure.
 */
package com.obletia.icongo.android.model.net;

import android.util.Log;

import com.obletia.icongo.android.util.SPUtils;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttp {
	/**
	 * Static, so one setURL call redirects every instance; it is read by Login, _postRequest and
	 * getRequest.
	 */
	public static String BASIC_URL;
    /**
     * Written only by Login. If several JSESSIONID cookies arrive, the last one wins.
     */
    public static Cookie cookie;
    private CairconApplication m_App = null;
    /**
     * Built once in the constructor with the network-failure message, and reused by _postRequest
     * when the server answers with the literal text "null".
     */
    private JSONObject m_objNull;
    private String DOMAIN;
    /**
     * These are 30,000 ms to connect and 60,000 ms to read, applied by Login and _postRequest;
     * getRequest uses its own 10,000 ms connect timeout.
     */
    private int timeoutConnection = 1000*30;
    private int timeoutSocket = 1000*60;
    /**
     * A field overwritten on every post, so concurrent calls on one instance replace each other's
     * parameters.
     */
    private HttpParams httpParameters;
    public JsonHttp(){
        // The application singleton must already exist, because the constructor reads strings
        // through it.
        m_App = CairconApplication.getInstance();
        m_objNull = InitNullReturn(m_App.getString(R.string.network_link_failure));
    }
    public void setURL(String url){
    	BASIC_URL = url;
    	if(!url.contains("ocr"))
        	BASIC_URL += "/icongo.server/client-Client-oemEntrance.action";
    }
    public String getToken(){
    	return m_App.getToken();
    }

    /**
     * Logs in and stores the JSESSIONID cookie as the token.
     * On failure returns a JSON error of the form
     * {"result": {"cmd": 0, "code": 1, "errmsg": "..."}}
     */
    public String Login(String url, String jsonString) {
    	// A fresh client per call means no cookie jar survives between requests; the session
    	// carries over only through the stored token.
    	httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient httpClient   = new DefaultHttpClient(httpParameters);
        HttpResponse resp       = null;
        HttpPost httpReqest     = new HttpPost(BASIC_URL);
        String strRet           = "";
        int code_result         = 0;
        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add( new BasicNameValuePair("jsonString", jsonString));
            // The same five form fields are sent by _postRequest, so changes to the request format
            // need to be made in both places.
            nameValuePair.add( new BasicNameValuePair("GUID", m_App.m_uuid));
            nameValuePair.add( new BasicNameValuePair("OEMTYPE", m_App.getResources().getString(R.string.oem_type)) );
            nameValuePair.add( new BasicNameValuePair("CLIENT", m_App.getResources().getString(R.string.client_type)) );

            // When no language is saved, the four-character text "null" is sent as the value.
            String language=(String) SPUtils.get(m_App,"language","null");
            nameValuePair.add( new BasicNameValuePair("OEM_LANGUAGE", language));
            httpReqest.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            resp		= httpClient.execute(httpReqest);
            code_result = resp.getStatusLine().getStatusCode();
            if (code_result == HttpStatus.SC_OK) {
            	strRet = EntityUtils.toString(resp.getEntity(), "utf-8");
                CookieStore mCookieStore = ((AbstractHttpClient)httpClient).getCookieStore();
                List<Cookie> cookies = mCookieStore.getCookies();
                Log.d("cookies--------:", "count " + cookies.size());
                // addToken runs for every JSESSIONID cookie in the store, not just the first.
                for (int i = 0; i < cookies.size(); i++) {
                	if ("JSESSIONID".equals(cookies.get(i).getName())){
                		String session1 ;
                        session1 = cookies.get(i).getValue();
                		cookie = cookies.get(i);
                		m_App.addToken(session1);
                        Log.d("Login131","session"+i+" received");
                        Log.d("JSESSIONID", "login add session");
                	}
                }
                // An empty body or the text "null" is replaced by a server-no-data error.
                if("null".equals(strRet) || strRet.isEmpty())//websrv might return null
                	strRet = InitNullReturn(m_App.getString(R.string.server_no_data_is_returned)).toString();
            } else {
            	// For example, a 500 reply yields the failure-code message followed by ":500".
            	strRet = InitNullReturn(m_App.getString(R.string.link_server_failure_code_error) + ":" + code_result).toString();
            }
        } catch (Exception e) {
        	Log.i("uuu",e.toString());
        	strRet = InitNullReturn(m_App.getString(R.string.network_link_failure)).toString();
        }
        return strRet;
    }
	/**
	 * Signs in again with the account id and password held by the application. Exceptions are only
	 * printed, so postRequest still retries after a failed login.
	 */
	public void Relogin() {
		try {
			String account=m_App.getUserId_2();
			String pwd=m_App.m_pwd;
			m_App.getUserManager().login(account,pwd);
			m_App.getUserManager().login(account,pwd);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Posts the request; if the server reports an expired session
     * ("sys:-10000"), logs in again and retries once.
     */
    public String postRequest(String url, String jsonString) {
    	String strRet;
    	
    	strRet = _postRequest(url, jsonString);
    	// The marker is searched anywhere in the raw reply text. The second result is returned
    	// even if it carries the marker again, so there are at most two attempts.
    	if(strRet.contains("sys:-10000")) {
    		Relogin();
        	strRet = _postRequest(url, jsonString);
    	}
    	return strRet;
    }
    
    public String _postRequest(String url, String jsonString) {
    	httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	
        HttpClient httpClient   = new DefaultHttpClient(httpParameters);
        HttpResponse resp       = null;
        HttpPost httpReqest     = new HttpPost(BASIC_URL);
        String strRet           = "";
        int code_result         = 0;

        try {
            String l_session=getToken();
            // A null token makes isEmpty throw, which the catch below turns into the
            // network-failure JSON; an empty token sends no Cookie header.
            if (l_session.isEmpty()==false) {
            	String strCookie = "JSESSIONID=" + l_session+";";
            	httpReqest.setHeader("Cookie", strCookie);
            }

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add( new BasicNameValuePair("jsonString", jsonString));
            nameValuePair.add( new BasicNameValuePair("GUID", m_App.m_uuid));          
            nameValuePair.add( new BasicNameValuePair("OEMTYPE", m_App.getResources().getString(R.string.oem_type)) );
            nameValuePair.add( new BasicNameValuePair("CLIENT", m_App.getResources().getString(R.string.client_type)) );
            String language=(String) SPUtils.get(m_App,"language","null");
            nameValuePair.add( new BasicNameValuePair("OEM_LANGUAGE", language));
            httpReqest.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

            resp		= httpClient.execute(httpReqest);
            code_result = resp.getStatusLine().getStatusCode();
            if (code_result == HttpStatus.SC_OK) {
            	strRet = EntityUtils.toString(resp.getEntity(), "utf-8");
            	// Only the "update" and "ad" calls (case-insensitive) pick up a session cookie,
            	// and only while no token is held, so an existing session is never replaced here.
            	if(url.equalsIgnoreCase("update") || url.equalsIgnoreCase("ad")) {
            		Log.d("Update or AD", strRet);
            		CookieStore mCookieStore = ((AbstractHttpClient)httpClient).getCookieStore();
                    List<Cookie> cookies = mCookieStore.getCookies();
                    for (int i = 0; i < cookies.size(); i++) {
                    	if ("JSESSIONID".equals(cookies.get(i).getName())){
                        	String session2 = getToken();
                    		String session ;
                            session = cookies.get(i).getValue();
                    		if(session2.isEmpty())
                    			m_App.addToken(session);
                    	}
                    }
            	}
                // Unlike Login, an empty body is returned unchanged here.
                if("null".equals(strRet))//websrv might return null
                	strRet = m_objNull.toString();
            } else {
            	strRet = InitNullReturn(m_App.getString(R.string.link_server_failure_code_error) + ":" + code_result).toString();
            }
        } catch (Exception e) {
        	Log.i("uuu",e.toString());
        	strRet = InitNullReturn( m_App.getString(R.string.network_link_failure)).toString();
        }
        return strRet;
    }

    /**
     * Appends url directly to BASIC_URL and ignores jsonString. A non-200 status or any exception
     * gives "", not the JSON error.
     */
    public String getRequest(String url, String jsonString) {
        DefaultHttpClient httpClient   = new DefaultHttpClient();
        String strRet           = "";
        String url_full = BASIC_URL + url;
        HttpGet httpReqest = new HttpGet(BASIC_URL + url);
        HttpResponse resp = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Replaces the client's parameters, so only the connect timeout is set and no read
            // timeout applies.
            httpClient.setParams(httpParameters);
            resp	= httpClient.execute(httpReqest);
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                strRet = EntityUtils.toString(resp.getEntity(), "utf-8");
            }
        } catch (Exception e) {
        }
        return strRet;
    }
    /**
     * Builds the error envelope shared by every failure path in this class; callers tell failures
     * apart only by errmsg.
     */
    private JSONObject InitNullReturn(String msg){
        JSONObject obj = new JSONObject();
        try{
            JSONObject obj_result = new JSONObject();
            obj_result.put("cmd", 0);
            obj_result.put("code", 1);
            obj_result.put("errmsg", msg);
            obj.put("result", obj_result);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return obj;
    }
}
