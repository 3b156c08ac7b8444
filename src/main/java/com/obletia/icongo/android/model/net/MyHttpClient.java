/*
 * Performs plain HTTP calls and keeps each call's outcome on the instance for the caller to read
 * afterwards. getRequest builds a query string, stores the status code (-1 on error) for
 * httpErrorCode and returns the body; postRequest writes a raw string body and parses the reply
 * with XmlParser into the Tag that Result returns. Because results live in fields, read them right
 * after the call and don't share an instance across threads. resend posts fixed statistics fields
 * with the Apache client and rethrows any failure after logging it.
 */
package com.obletia.icongo.android.model.net;

import android.net.Uri;
import android.util.Log;

import com.obletia.icongo.android.model.util.Tag;
import com.obletia.icongo.android.model.util.XmlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class MyHttpClient {
	/**
	 * Set only by getRequest; postRequest leaves it untouched.
	 */
	private int retCode;
	/**
	 * Set only when postRequest succeeds, so a failed post leaves the previous Tag in place.
	 */
	private Tag retTag;
	public int httpErrorCode(){
		return retCode;
	}
	public Tag Result(){
		return retTag;
	}
	// 使用GET方式可调用下面的方法
	public String getRequest(String strurl,ArrayList<NameValuePair> paramters)
	{

		String resultContent = "";
		// Values are URL-encoded before they are appended. [a=1, b=2] gives strurl?a=1&b=2, and an empty
		// list leaves a trailing "?".
		String fullpath = strurl + "?";
		
		// Only values are encoded; parameter names are appended as they are.
		for (int i = 0; i < paramters.size(); i++) {

			if (i == 0) {
				fullpath += paramters.get(i).getName() + "="
						+ Uri.encode(paramters.get(i).getValue());
			} else {
				fullpath += "&" + paramters.get(i).getName() + "="
						+ Uri.encode(paramters.get(i).getValue());

			}

		}

		try {
			URL url = new URL(fullpath);
			HttpURLConnection urlConn;
			urlConn = (HttpURLConnection) url.openConnection();
			// A 5-second connect timeout with no read timeout, so a stalled body read can block.
			urlConn.setConnectTimeout(5000);
			urlConn.connect();

			// If the request throws, retCode is set to -1 in the catch below.
			retCode = urlConn.getResponseCode();
			if (retCode == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConn.getInputStream()));
				String line = "";
				// readLine drops line breaks, so a multi-line body comes back joined without
				// separators.
				while ((line = reader.readLine()) != null) {
					resultContent += line;
				}
			}
		
			urlConn.disconnect();

		} catch (Exception e) {
			// On error the error is logged, retCode is set to -1 and "" is returned.
			Log.e("MyHttpClient", "getRequest failed", e);
			retCode = -1;
			resultContent = "";
		}

		return resultContent;
	}

	/**
	 * Returns true only when the body was written and the reply parsed. Content.getBytes() uses
	 * the platform default charset.
	 */
	public boolean postRequest(String strurl, String Content){
		boolean bRet = false;
		try {
			URL url = new URL(strurl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setReadTimeout(1000*20);// 20s    
            connection.setConnectTimeout(1000*20);// 20s    
            OutputStream out = connection.getOutputStream();
            out.write(Content.getBytes());
            out.flush();
            out.close();
			XmlParser parser = new XmlParser();
			// For an error status, getInputStream throws, so the catch returns false and retTag is
			// left unchanged.
			retTag = parser.parse(connection.getInputStream());
			bRet = true;
			connection.disconnect();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bRet;
	}
	/** 
     * 重发不成功的数据到指定发送地 
     *  
     * @param datas 
     *            -- 待发送数据 
     * @param url 
     *            -- 发送地址 
     * @param appid 
     *            -- 应用ID 
     * @throws Exception 
     */  
	private void resend(String[] datas, String url, String appid)  
            throws Exception {  
        String tag = "HTTPSend:resend";  
        // 用于处理HTTP请求的客户端对象  
        DefaultHttpClient dhc = new DefaultHttpClient();  
        // 请求对象  
        HttpPost hp = new HttpPost(url);  
        // 参数列表  
        List<NameValuePair> list = new ArrayList<NameValuePair>();  
        // 定义参数  
        list.add(new BasicNameValuePair("TIME_API_SEND", ""  
                + System.currentTimeMillis()));  
        list.add(new BasicNameValuePair("APPLICATION_ID", appid));  
        list.add(new BasicNameValuePair("OS", "android"));  
        list.add(new BasicNameValuePair("PLATFORM", "1.5"));  
        list.add(new BasicNameValuePair("MSISDN", "000000000"));  
        list.add(new BasicNameValuePair("PROTOCOL_VERSION", "1"));  
        list.add(new BasicNameValuePair("IMEI", "CollectIMEI.getIMEI()"));  
        // datas needs at least three entries: index 0 is sent as is, and indexes 1 and 2 are
        // trimmed. A shorter array throws before any request is made.
        list.add(new BasicNameValuePair("TIME_API_CALLED", datas[0]));  
        list.add(new BasicNameValuePair("STATS_ID", datas[1].trim()));  
        list.add(new BasicNameValuePair("STATS_VALUE", datas[2].trim()));  
  
        try {  
            // 设置将发送的参数  
            hp.setEntity(new UrlEncodedFormEntity(list));  
            // 添加超时请求  
            hp.setHeader(new BasicHeader("TIME_OUT", "20000"));  
            // 发送请求  
            HttpResponse httpResponse = dhc.execute(hp);  
            // The status is only logged, so a non-200 reply does not raise an exception.
            Log.i(tag, "send data result : " + httpResponse.getStatusLine().getStatusCode());  
        } catch (Exception e) {  
            Log.e(tag, "[ Exception:+" + e.getMessage() + " ]");  
            // The exception is rethrown after logging, while the finally block still aborts the
            // request to release the connection.
            throw e;  
        } finally {  
            // 关闭请求回话  
            hp.abort();             
            Log.e(tag, "[ finally in send data... ]");  
        }  
    }  
}
