/*
 * Lets the user bind an air conditioner by typing or scanning a registration code and a
 * verification code. onScanClick probes the camera with isCameraUseable, then either starts
 * CaptureActivity with request code 0 or shows a one-button notice. onActivityResult splits the
 * scanned text into the two fields. onSaveClick sends both codes and the name with command 5122,
 * and processData reacts to the codes 5632, 5122 and 5128.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obletia.icongo.android.model.util.UserProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	Activity 空调绑定
 */
public class AirCondManageInfoBindActivity extends BaseActivity{
	
	private static final int DATE_DIALOG_ID = 11; // 日期弹出框
	private static final int SHOW_DATAPICK = 0;
	
	EditText et_regcode; 
	EditText et_vefcode;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircondmanage_info_bind);
        
        // Keeps the soft keyboard closed when the screen opens, even if one of the EditTexts takes
        // the initial focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        et_regcode = (EditText)findViewById(R.id.et_regcode);
        et_vefcode = (EditText)findViewById(R.id.et_vefcode);
        
        getIntent().getStringExtra("opttype");
    }
    
    /**
    *	扫描 2维码 事件
    */
    public void onScanClick(View v){
   	 // isCameraUseable releases the camera before returning, so the scanner can open the camera
   	 // again right after the probe.
   	 if( isCameraUseable()){
   		Intent intent = new Intent(AirCondManageInfoBindActivity.this, CaptureActivity.class);
        // Request code 0 is the value onActivityResult checks before it reads the barcode.
        startActivityForResult(intent, 0);
   	 }else{
   		 
   		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	 builder.setMessage(this.getResources().getString(R.string.open_camera_hint)); 
        	 // The dialog cannot be cancelled, so the user must press OK to close it.
        	 builder.setCancelable(false).setNegativeButton(this.getResources().getString(R.string.btn_ok),
           	new DialogInterface.OnClickListener() {
           	    public void onClick(DialogInterface dialog, int id) {
           		dialog.cancel();
           	    } // end onClick(DialogInterface dialog, int id
           	}); // end setNegativeButton					
           	AlertDialog aldg = builder.create();
           	aldg.show(); 
   	 }
   	 
    }
	    
    /**
     *	回调 2维码 返回值的处理
     */
    protected void onActivityResult(int requestCode, int resultCode,
   		 Intent data) {
   	 super.onActivityResult(requestCode, resultCode, data);
   	 
   	 // A null data, as when the scanner returns without setting a result, leaves both fields
   	 // unchanged.
   	 if (requestCode == 0 && data != null) {
   		 String strCode = data.getStringExtra("barcode");
   		 
   		// Texts shorter than 3 characters are ignored.
   		if( strCode.length()>=3){
   		 if( strCode.contains("-")){
   			 // Example: "AB12-9876" fills regcode "AB12" and vefcode "9876". "A-B-C" gives 3 parts
   			 // and shows the format error. "ABC-" gives 1 part, because split drops trailing empty
   			 // strings, so it also shows the error. "-ABC" gives ["", "ABC"] and fills an empty
   			 // registration code.
   			 String[] item  =strCode.split("-");
   			 
   			 if( item.length==2 ){
	     		 et_regcode.setText(item[0]);
	     		 et_vefcode.setText(item[1]);
   			 }
   			 else{
   				 Toast.makeText(this.getApplicationContext(), 
  			        		getResources().getString(R.string.two_dimension_code_format_error),
  			        		Toast.LENGTH_LONG).show();
   			 }
   		 }
   		 else{
   			 // Without a dash, the whole text is taken as the registration code and the
   			 // verification field keeps its old text.
   			 et_regcode.setText(strCode);
   		 }
   		}
   	 }
   	 
    }
    
    
     @Override
     protected void onResume() {
         super.onResume();
     }
    
    public void processData(int cmdReq, Object obj)
    {
	// Command 5632 carries a UserProfile. A null object shows the data-format toast.
	if (5632 == cmdReq) {
	    if (obj == null) {
		if (5632 == cmdReq) {
		    Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.get_user_info_failure_data_format_error),
			    Toast.LENGTH_LONG).show();
		}
		else {
		    Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.save_user_info_failure),
			    Toast.LENGTH_LONG).show();
		}
	    }
	    else {
		UserProfile m_profile = (UserProfile)obj;

		// A nonzero errcode shows the server's own errmsg text as the toast.
		if (m_profile.errcode != 0) {
		    Toast.makeText(this.getApplicationContext(), m_profile.errmsg,
			    Toast.LENGTH_LONG).show();
		}
		else {
		    /**
		     * 显示详细地址信息
		     * **/
		    EditText et_addr_detail = (EditText)findViewById(R.id.et_addr_detail);
		    et_addr_detail.setText(m_profile.Addr);

		    m_profile.Addr_id.split("/");
		    m_profile.Addr_name.split("/");

		}
	    }
	}
	else if( 5122 == cmdReq ){
	    // A null reply means the server did not answer, so the failure toast is shown and nothing
	    // else runs.
	    JSONObject jso = (JSONObject)obj;
		if (jso == null) {
		    Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.server_not_response_bind_failure),
		    Toast.LENGTH_LONG).show();
		    return;
		}
	    try {
		// Expects {"result":{"code":..,"errmsg":..}}. A missing key throws JSONException, which is
		// only printed, so the user sees no message.
		JSONObject result = (JSONObject)jso.get("result");
		int code = result.getInt("code");
		if( code  == 0  ){

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.ac_bind_success_is_set_ac_networking));
		    builder.setMessage(Html.fromHtml("<font color='#53545f'><b>"+getResources().getString(R.string.if_set_ac_network_click_deny)+"</b></font>"));
		    // The positive button carries the btn_no label and returns to MainNavActivity. The
		    // negative button carries btn_yes and opens NetworkActivity with nav=true. Both finish
		    // this screen, so Back does not lead to the bind form again.
		    builder.setCancelable(false)
		    .setPositiveButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			    Log.d("是否取消","否");
			    Intent intent = new Intent(AirCondManageInfoBindActivity.this,MainNavActivity.class);
			    AirCondManageInfoBindActivity.this.startActivity(intent);
			    finish();

			} // end onClick(DialogInterface dialog, int id)
		    }) // setPositiveButton
		    .setNegativeButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    dialog.cancel();
			    Intent intent = new Intent(AirCondManageInfoBindActivity.this,NetworkActivity.class);
			    intent.putExtra("nav", true);
			    AirCondManageInfoBindActivity.this.startActivity(intent);
			    finish();

			} // end onClick(DialogInterface dialog, int id)
		    }); // end setNegativeButton
		    AlertDialog aldg = builder.create();
		    aldg.show();


		}else{
		    // On failure the toast is the bind_failure text followed directly by the server's
		    // errmsg.
		    String strmsg = result.getString("errmsg");
		    Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.bind_failure)+strmsg,
		    Toast.LENGTH_LONG).show();
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
	else if( 5128 == cmdReq ){

	    JSONObject jso = (JSONObject)obj;
	    try {
		JSONObject result = (JSONObject)jso.get("result");
		int code = result.getInt("code");
		// For command 5128 only a nonzero code produces output: an info dialog showing errmsg.
		// Code 0 does nothing.
		if( code  != 0  ){
			    String strmsg = result.getString("errmsg");

			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(getResources().getString(R.string.info_cue));
			    builder.setPositiveButton(getResources().getString(R.string.determine), null);//添加"确定"按钮   
				builder.setIcon(android.R.drawable.ic_dialog_info);//设置图标

			    builder.setMessage(strmsg);//设置内容
			    builder.show();//在按键响应事件中显示此对话框  
			}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}

    }

    public void onSaveClick(View v)
    {
	EditText et_name = (EditText) findViewById(R.id.et_name);
	EditText et_addr = (EditText) findViewById(R.id.et_addr);
	EditText et_addr_detail = (EditText) findViewById(R.id.et_addr_detail);
	EditText et_market = (EditText) findViewById(R.id.et_market);
	EditText et_gprsno = (EditText) findViewById(R.id.et_gprsno);
	EditText st_date =  (EditText) findViewById(R.id.et_date);

	// Only regcode, vefcode and name take field values. The other keys are sent as empty strings,
	// and networktype is fixed at 1.
	Map<String, Object> mapParam = new HashMap<String, Object>();
	mapParam.put("regcode", et_regcode.getText().toString());
	mapParam.put("vefcode", et_vefcode.getText().toString());
	mapParam.put("name", et_name.getText().toString());
	mapParam.put("addr_name", "");
	mapParam.put("addr_id", "");
	mapParam.put("addr_endid", "");
	mapParam.put("addr", "");
	mapParam.put("market", "");
	mapParam.put("networktype", 1);
	mapParam.put("gprs_no", "");
	mapParam.put("date", "");
	// Uses the same command code 5122 that processData handles for the bind reply.
	getAsyncData(5122,
		mapParam);
    }

    /**
     * 摄像头是否可用
     * **/
    private boolean isCameraUseable(){
   	 // Probes by opening the default camera and writing its parameters back. Any exception from
   	 // open, getParameters or setParameters counts as unusable.
   	 boolean canUse = true;
   	 Camera mCamera = null;
   	 
   	 try{
   		 mCamera = Camera.open();
   		 
   		 Camera.Parameters mParameters = mCamera.getParameters();
   		 mCamera.setParameters(mParameters);
   		 
   		 
   	 }catch(Exception e){
   		 canUse = false;
   	 }
   	 
   	 // Releases the camera whenever open succeeded, even if a later step failed, so the camera is
   	 // not left held.
   	 if( mCamera != null){
   		 mCamera.release();
   	 }
   	 
   	 return canUse;
   	 
    }
    
}
