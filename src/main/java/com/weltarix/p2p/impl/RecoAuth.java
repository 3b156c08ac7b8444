/*
 * Tracks token authorization for a device session. setTokenInfo stores the token and getAuthMsg
 * builds the request text from it. parseAuthResult reads the server's JSON reply into the flag and
 * message that checkAuth and getErrMsg report.
 */
package com.weltarix.p2p.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoAuth {
	private boolean isSuccess;
	private boolean usedAuth = true;
	private String devId = "";
	private String token = "";
	private String errMsg = "";
	
	public void clearState(){
		isSuccess = false;
		errMsg = "";
		setTokenInfo("", "");
	}
	
	public boolean checkAuth(){
		// When usedAuth is false, every check passes regardless of isSuccess.
		return usedAuth ? isSuccess: true;
	}

	public boolean isUsedAuth() {
		return usedAuth;
	}

	public void setUsedAuth(boolean usedAuth) {
		this.usedAuth = usedAuth;
	}

	public boolean isAuthSuccess() {
		return isSuccess;
	}
	
	/*
	 * 设置授权信息
	 */
	public void setTokenInfo(String devId , String token){
		this.devId = devId;
		this.token = token;
	}
	
	/*
	 * 获取授权发送消息
	 */
	public String getAuthMsg(){
		return "reco_auth?token=" + this.token;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/*
	 * 解析服务器返回的json数据
	 */
	public boolean parseAuthResult(String strJson){
		// Returns true only for a parseable reply whose act is reco_auth; other acts or JSON
		// errors return false. If result parses but msg is missing, isSuccess is already updated
		// when the exception is caught.
		try {
			JSONObject reader = new JSONObject(strJson);
			if(reader.getString("act").equals("reco_auth")){
				isSuccess = reader.getBoolean("result");
				errMsg = reader.getString("msg");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
