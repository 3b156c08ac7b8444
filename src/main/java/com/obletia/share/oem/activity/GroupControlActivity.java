/*
 * Controls the group chosen by groupId: a power image, five function buttons, a strong-operation
 * button, a two-digit temperature and a weather row. The status strings kgbt, wdbt, msbt, qlbt,
 * zybfbt, sxbfbt, fsbt and wd are the shared state. httpRequest sends all of them with each
 * operation through getAsyncData(50007), and processData copies the returned content back and
 * calls ReflashView to redraw. The wind pop activities receive the same strings and return updated
 * ones through onActivityResult. GroupsInfoSelActivity returns a new groupId, and weather is
 * requested once at start with 5888.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.util.SPUtils;
import com.obletia.ui.GroupSwitchPopWindow;
import com.obletia.ui.StrongOperationPopWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupControlActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	@Override
	public void processData(int cmdReq, Object obj) {
				
		// 50007 answers an operation sent by httpRequest. Status fields (and the content that holds
		// them) are read only on code 0, but the view is redrawn and errmsg shown for any code. A null
		// or empty response is ignored.
		if (50007 == cmdReq)
		{
			String strResponse = (String) obj;
			if (strResponse != null)
			{
				try {
					if (!strResponse.equals(""))
					{
						JSONObject jRetObj = new JSONObject(strResponse);
						JSONObject jResultObj = jRetObj.getJSONObject("result");
						int code = jResultObj.getInt("code");
						if (code == 0)
						{
							JSONObject JsonContent = jRetObj.getJSONObject("content");
							kgbt = JsonContent.getString("kgbt");
							wdbt = JsonContent.getString("wdbt");
							msbt = JsonContent.getString("msbt");
							qlbt = JsonContent.getString("qlbt");
							zybfbt = JsonContent.getString("zybfbt");
							sxbfbt = JsonContent.getString("sxbfbt");
							fsbt = JsonContent.getString("fsbt");
							wd = JsonContent.getString("wd");
						}		
						ReflashView();
						String errmsg = jResultObj.getString("errmsg");
						Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		}	
		else if(5888 == cmdReq){
			// The weather JSON is read from APP, not from obj; obj only tells success from
			// failure.
			if(obj != null)
				InitWeather();
			else
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_weather_failure),
						Toast.LENGTH_SHORT).show();
		}
			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_control);
		initView();
		initEvents();
		initData();
	}
	
	private void initView() {
		// The weather row shows only when the saved priCodes string contains "AC_WEA"; with
		// nothing saved, the default lacks it, so the row is hidden.
		if (!((String) SPUtils.get(this, "priCodes", "AC_UP,AC_DI")).contains("AC_WEA")) {
			RelativeLayout rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
			rl_weather.setVisibility(View.GONE);
		}
		tv_machine_name = (TextView) findViewById(R.id.tv_machine_name);		
		imgbtn_machin_on_off = (ImageButton) findViewById(R.id.imgbtn_machin_on_off);
		lay_temperature_1 = (LinearLayout) findViewById(R.id.lay_temperature_1);
		lay_temperature_2 = (LinearLayout) findViewById(R.id.lay_temperature_2);		
		skb_temp = (SeekBar)findViewById(R.id.skb_temp);
		// A max of 100 makes progress a percentage of the 16 to 32 range used by SetTemp and
		// onProgressChanged.
		skb_temp.setMax(100);
		ll_windtype_ctrl = (LinearLayout) findViewById(R.id.ll_windtype_ctrl);
		ll_windspeed_ctrl = (LinearLayout) findViewById(R.id.ll_windspeed_ctrl);
		
		tv_func_zidong = findViewById(R.id.tv_func_zidong);
		tv_func_zhileng = findViewById(R.id.tv_func_zhileng);
		tv_func_zhire = findViewById(R.id.tv_func_zhire);
		tv_func_tongfeng = findViewById(R.id.tv_func_tongfeng);
		tv_func_chushi = findViewById(R.id.tv_func_chushi);
		tv_func_qiangli = findViewById(R.id.tv_func_qiangli);
		imgv_title_weather = (ImageView) findViewById(R.id.imgv_title_weather);
		tv_weather_tmp_Now = (TextView) findViewById(R.id.tv_weather_tmp_Now);
		tv_weather_tmp_Range = (TextView) findViewById(R.id.tv_weather_tmp_Range);
		
		// Both pop windows get this activity for both arguments; the tv_ac_on/off and
		// tv_strong_on/off cases in onClick are not registered in initEvents.
		mStrongOperationPopWindow = new StrongOperationPopWindow(this, this);
		mGroupSwitchPopWindow = new GroupSwitchPopWindow(this, this);
	}

	private void initEvents() {
		imgbtn_machin_on_off.setOnClickListener(this);
		ll_windtype_ctrl.setOnClickListener(this);
		ll_windspeed_ctrl.setOnClickListener(this);		
		lay_temperature_1.setOnClickListener(this);
		lay_temperature_2.setOnClickListener(this);
		
		tv_func_zidong.setOnClickListener(this);
		tv_func_zhileng.setOnClickListener(this);
		tv_func_zhire.setOnClickListener(this);
		tv_func_tongfeng.setOnClickListener(this);
		tv_func_chushi.setOnClickListener(this);
		tv_func_qiangli.setOnClickListener(this);
		
		skb_temp.setOnSeekBarChangeListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent; groupId is sent as-is in every
		// httpRequest until a selection replaces it.
		groupId = intent.getStringExtra("groupId");
		String groupName = intent.getStringExtra("groupName");
		tv_machine_name.setText(groupName);
		
		// Request 5888 carries no parameters; its answer arrives in processData, which calls
		// InitWeather.
		getAsyncData(5888,null);
	}
	
	private void InitWeather() {
		if (APP.getWeather() != null) {
			try {
				JSONObject jsonRet = APP.getWeather();
				JSONObject jsonObj = jsonRet.getJSONObject("result");
				int code = jsonObj.getInt("code");
				// A non-zero code is only logged, and the weather views keep their previous text.
				if (code != 0) {
					String msg = "weather:"
							+ jsonObj.getString("errmsg");
					Log.i("CloudAcontrolActivity", msg);
				} else {
					JSONArray jsonWeathers = jsonRet.getJSONArray("content");
					// Only the first entry of content is shown; an empty array leaves the views
					// unchanged.
					if (jsonWeathers.length() != 0) {
						JSONObject j_weather0 = (JSONObject) jsonWeathers
								.opt(0);
						tv_weather_tmp_Now.setText(j_weather0.getString("temp") + "℃");
						tv_weather_tmp_Range.setText(j_weather0.getString("tempLow") + "/"+ j_weather0.getString("tempHigh") + "℃");
						// A separate try, so a failure loading the image file leaves only the icon
						// unchanged after the temperature texts are already set.
						try {
							imgv_title_weather.setImageBitmap(APP.getImageFromAssetsFile("weather/" + j_weather0.getString("imge")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Title bar weather information click event
	 */
	public void onTopBarWeatherClick(View v) {
		Intent intent = new Intent(this, WeatherPopDialog.class);
		startActivity(intent);
	}
	
	// 获取View在屏幕上左Y坐标
	int getLocationY(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int i = location[0];
		int y = location[1];
		return y;
	}
	
	private GroupSwitchPopWindow mGroupSwitchPopWindow;
	private StrongOperationPopWindow mStrongOperationPopWindow;	
	
	private void showWindSpeed()
	{
		TextView tv_swing = (TextView)findViewById(R.id.tv_swing);			
		// The pop's vertical position is the screen Y of tv_swing minus 10 px, stored in APP
		// before the pop starts.
		int height = getLocationY(tv_swing)-10;		
		APP.setMenuHeight(height);	
		Intent intent = new Intent(this, WindSpeedGroupPop.class);
		intent.putExtra("groupId", groupId); 
		intent.putExtra("kgbt", kgbt);
		intent.putExtra("wdbt", wdbt);
		intent.putExtra("msbt", msbt);
		intent.putExtra("qlbt", qlbt);
		intent.putExtra("zybfbt", zybfbt);
		intent.putExtra("sxbfbt", sxbfbt);
		intent.putExtra("fsbt", fsbt);
		intent.putExtra("wd", wd);
		// The view id doubles as the request code. onActivityResult compares result codes against
		// the same ids, so status is copied back only when the pop replies with this id as its
		// result code.
		startActivityForResult(intent, R.id.ll_windspeed_ctrl);
	}
	private void showWindType()
	{
		TextView tv_swing = (TextView)findViewById(R.id.tv_swing);			
		int height = getLocationY(tv_swing)-10;		
		APP.setMenuHeight(height);	
		Intent intent = new Intent(this, WindDirectGroupPop.class);
		intent.putExtra("groupId", groupId); 
		intent.putExtra("kgbt", kgbt);
		intent.putExtra("wdbt", wdbt);
		intent.putExtra("msbt", msbt);
		intent.putExtra("qlbt", qlbt);
		intent.putExtra("zybfbt", zybfbt);
		intent.putExtra("sxbfbt", sxbfbt);
		intent.putExtra("fsbt", fsbt);
		intent.putExtra("wd", wd);
		// As in showWindSpeed, with ll_windtype_ctrl as the id matched in onActivityResult.
		startActivityForResult(intent, R.id.ll_windtype_ctrl);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_machin_on_off:
			// kgbt "0" (no unit can take it) opens nothing; otherwise the menu offers on and off.
			if (!kgbt.equals("0"))
			{
				mGroupSwitchPopWindow.showAsDropDown(v);
			}
			break;
		case R.id.tv_ac_on:
			httpRequest(0, 1);
			break;
		case R.id.tv_ac_off:
			httpRequest(0, 0);
			break;
		case R.id.lay_temperature_1:
		case R.id.lay_temperature_2:
			// When wdbt is "0" the bar stays hidden; otherwise it appears set to wd, and releasing
			// it in onStopTrackingTouch sends the new value.
			if(wdbt.equals("0"))
			{
				skb_temp.setVisibility(View.GONE);
			}else
			{
				skb_temp.setVisibility(View.VISIBLE);
				// wd must parse as an int, or parseInt throws NumberFormatException.
				int temp = Integer.parseInt(wd);
				SetTemp(temp);
			}
			break;
		case R.id.ll_windtype_ctrl:
			showWindType();			
			break;
			
		case R.id.ll_windspeed_ctrl:
			showWindSpeed();
			break;		
		
		// The operType 4 values do not follow msbt order. ReflashView reads these views from
		// msbt[0..4] as zidong, zhileng, zhire, tongfeng, chushi, while their values are 0, 1, 4,
		// 3, 2.
		case R.id.tv_func_zidong:
		    httpRequest(4, 0);
			break;
		case R.id.tv_func_zhileng:
		    httpRequest(4, 1);
			break;
		case R.id.tv_func_zhire:
		    httpRequest(4, 4);
			break;
		case R.id.tv_func_tongfeng:
		    httpRequest(4, 3);			
			break;
		case R.id.tv_func_chushi:
		    httpRequest(4, 2);
			break;
		case R.id.tv_func_qiangli:
			// Opens its on/off menu the same way as the power button; the choice uses operType 5.
			if (!qlbt.equals("0"))
			{
				mStrongOperationPopWindow.showAsDropDown(v);
			}
			break;
		case R.id.tv_strong_on:
			httpRequest(5, 1);
			break;
		case R.id.tv_strong_off:
			httpRequest(5, 0);
			break;
		default:
			break;
		}

	}
	
	public void httpRequest(int operType,int operValue)
	{		
		// Every operation carries all current status strings, with the change given in
		// operType/operValue. operType 0 comes from tv_ac_on/off, 4 from the function views, 5
		// from tv_strong_on/off, and 6 from the seek bar with the temperature.
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("groupId", groupId);
		mapParam.put("operType", operType);
		mapParam.put("operValue", operValue);	
		mapParam.put("kgbt", kgbt);
		mapParam.put("wdbt", wdbt);			
		mapParam.put("msbt", msbt);	
		mapParam.put("qlbt", qlbt);		
		mapParam.put("zybfbt", zybfbt);		
		mapParam.put("sxbfbt", sxbfbt);		
		mapParam.put("fsbt", fsbt);		
		mapParam.put("wd", wd);	
		// The reply comes back to processData with cmdReq 50007.
		getAsyncData(50007, mapParam);
	}
	
	private ImageButton imgbtn_machin_on_off;
	private LinearLayout lay_temperature_1;
	private LinearLayout lay_temperature_2;	
	private LinearLayout ll_windtype_ctrl;
	private LinearLayout ll_windspeed_ctrl;	
	private TextView tv_machine_name;
	private SeekBar skb_temp;
	private View tv_func_zidong;
	private View tv_func_zhileng;
	private View tv_func_zhire;
	private View tv_func_tongfeng;
	private View tv_func_chushi;
	private View tv_func_qiangli;
	private String groupId;	
	/**
	 * These defaults hold until a reply or pop result replaces them. kgbt "2" draws the on image;
	 * ReflashView needs msbt to have at least five chars and qlbt at least one.
	 */
	private String kgbt="2",wdbt="1",msbt="11111",qlbt="1",zybfbt="11",sxbfbt="111",fsbt="1111";
	/**
	 * Must parse as an int, since SetTemp and onClick call parseInt on it.
	 */
	private String wd = "25";
	ImageView imgv_title_weather = null;
	TextView tv_weather_tmp_Now = null;
	TextView tv_weather_tmp_Range = null;
	
	public void ReflashView()
	{
		// kgbt "0" shows the disconnected image, "1" the off image, and any other value the on
		// image.
		if (kgbt.equals("0"))
		{
			imgbtn_machin_on_off.setImageResource(R.drawable.disconnected);
		}
		else if (kgbt.equals("1"))
		{
			imgbtn_machin_on_off.setImageResource(R.drawable.machine_off_normal);
		}
		else
		{
			imgbtn_machin_on_off.setImageResource(R.drawable.machine_on_normal);
		}
		
		// Each char of msbt holds one function view's state; fewer than five chars throws
		// ArrayIndexOutOfBoundsException.
		char [] ca_msbt = msbt.toCharArray();
		viewStatusChange(tv_func_zidong, ca_msbt[0]);
		viewStatusChange(tv_func_zhileng, ca_msbt[1]);
		viewStatusChange(tv_func_zhire, ca_msbt[2]);
		viewStatusChange(tv_func_tongfeng, ca_msbt[3]);
		viewStatusChange(tv_func_chushi, ca_msbt[4]);
		
		char [] ac_qlbt = qlbt.toCharArray();
		viewStatusChange(tv_func_qiangli, ac_qlbt[0]);
		
		// The bar is hidden on every redraw and reappears only through a click on the temperature
		// digits.
		skb_temp.setVisibility(View.GONE);
		int temp = Integer.parseInt(wd);
		SetTemp(temp);
	}
	
	public void viewStatusChange(View controlView,char status)
	{
		// '0' means disabled, '1' not selected and '2' selected; any other char leaves the
		// background unchanged.
		if (status == '0')
		{
			controlView.setBackgroundResource(R.drawable.func_btn_disable);
		}
		if (status == '1')
		{
			controlView.setBackgroundResource(R.drawable.func_btn_not_selected);
		}
		if (status == '2')
		{
			controlView.setBackgroundResource(R.drawable.func_btn_selected);
		}
	}
	
	/**
	 * The last temperature computed from the seek bar; onStopTrackingTouch sends it.
	 */
	int m_temp = 25;
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        // Maps progress 0..100 to 16..32 with integer division: 50 gives 50*16/100 = 8, so 24.
        // This also runs when SetTemp calls setProgress, so m_temp follows programmatic changes as
        // well.
        m_temp = progress*16/100+16;
        setTempView(m_temp);
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Both tracking callbacks act only while the bar is visible; this one does nothing in
		// either case.
		if (skb_temp.getVisibility() == View.GONE) {
			;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		if (skb_temp.getVisibility() == View.GONE) {
			;
		} else {
			// One request per drag, sent on release; the bar then hides until the next digit
			// click.
			httpRequest(6, m_temp);
			skb_temp.setVisibility(View.GONE);
		}
	}
	
	
	private void setTempView(int temp)
	{	
		// Splits the value into two digit images: 24 gives 2 and 4. A value of 100 or more gives a
		// tens digit of 10 or more, which getNumRes draws as 0.
		int n_hight = temp / 10;
		int n_low = temp % 10;

		lay_temperature_1.setBackgroundDrawable(getNumRes(n_hight));
		lay_temperature_2.setBackgroundDrawable(getNumRes(n_low));	
	}
	
	private void SetTemp(int temp)
	{
        // Inverse of onProgressChanged: 25 gives (25-16)*100/16 = 56. setProgress triggers
        // onProgressChanged, which sets m_temp to 56*16/100+16 = 24 and draws 24; the setTempView
        // below then redraws 25. Values of 16 or less put the bar at 0, and above 32 setProgress
        // clamps to the max of 100.
        if (temp > 16)
        {
        	int t = temp - 16;
        	int percent = t*100/16;
            skb_temp.setProgress(percent);
        }
        else
        {
        	skb_temp.setProgress(0);
        }               
        setTempView(temp);
	}
	 
	private Drawable getNumRes(int n) {
		Drawable drawable;
		// Digits 0 to 9 map to num000..num900; any other value falls to num000.
		switch (n) {
		case 0:
			drawable = getResources().getDrawable(R.drawable.num000);
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.num100);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.num200);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.num300);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.num400);
			break;
		case 5:
			drawable = getResources().getDrawable(R.drawable.num500);
			break;
		case 6:
			drawable = getResources().getDrawable(R.drawable.num600);
			break;
		case 7:
			drawable = getResources().getDrawable(R.drawable.num700);
			break;
		case 8:
			drawable = getResources().getDrawable(R.drawable.num800);
			break;
		case 9:
			drawable = getResources().getDrawable(R.drawable.num900);
			break;
		default:
			drawable = getResources().getDrawable(R.drawable.num000);
		}
		return drawable;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50013 comes from GroupsInfoSelActivity. Only the id and name change; the status strings
		// stay as they were until the next reply.
		if(50013 == resultCode)
		{
			groupId = data.getStringExtra("groupId");
			String groupName = data.getStringExtra("groupName");
			tv_machine_name.setText(groupName);
		}
		 
		// Result codes, not request codes, are matched here. data is used without a null check, so
		// a null Intent would throw NullPointerException.
		if ((R.id.ll_windspeed_ctrl == resultCode) || (R.id.ll_windtype_ctrl == resultCode)) {
			kgbt = data.getStringExtra("kgbt");
			wdbt = data.getStringExtra("wdbt");
			msbt = data.getStringExtra("msbt");
			qlbt = data.getStringExtra("qlbt");
			zybfbt = data.getStringExtra("zybfbt");
			sxbfbt = data.getStringExtra("sxbfbt");
			fsbt = data.getStringExtra("fsbt");
			wd = data.getStringExtra("wd");
			ReflashView();
		} 
	}

	public void onAirCondSelectClick(View v) {
		Intent intent = new Intent(this,GroupsInfoSelActivity.class);
		// GroupsInfoSelActivity replies with result code 50013, which onActivityResult handles.
		startActivityForResult(intent,50013);
	}

	public void onTopBarReturnClick(View v) {
		finish();		
	}
}
