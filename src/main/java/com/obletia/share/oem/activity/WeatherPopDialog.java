/*
 * Shows a weather popup with the city, the date, today's conditions and up to three days of
 * low/high temperatures, each day with an icon from the "weather/" assets folder. onResume draws
 * the weather JSON cached in APP when its result code is 0. Otherwise it requests the weather with
 * command 5888, but only when the locale country is "CN". processData then re-reads the cache and
 * redraws. A touch that reaches the activity closes it, while clicks on the main layout are
 * swallowed.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherPopDialog extends BaseActivity {
	TextView tv_city = null;
	TextView tv_date = null;
	TextView tv_weather = null;
	TextView tv_day1_temp = null;
	TextView tv_day2_temp = null;
	TextView tv_day3_temp = null;
	ImageView img_day1 = null;
	ImageView img_day2 = null;
	ImageView img_day3 = null;
	private LinearLayout layout = null;
	private JSONObject jsoWeather = null;
	RelativeLayout lay_content;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_pop_dialog_new);
		lay_content = (RelativeLayout)findViewById(R.id.lay_content);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The content fills the window and starts below the top bar's height.
        lp.setMargins(0, APP.getTopBarHeight(), 0, 0);
        lay_content.setLayoutParams(lp);
		
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_bg));		
        // swallow clicks so they do not close the dialog
        layout.setOnClickListener(new android.view.View.OnClickListener()
        {
			public void onClick(View v) {}			
		});
		
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_weather = (TextView)findViewById(R.id.tv_weather);
		tv_day1_temp = (TextView)findViewById(R.id.tv_day1_temp);
		tv_day2_temp = (TextView)findViewById(R.id.tv_day2_temp);
		tv_day3_temp = (TextView)findViewById(R.id.tv_day3_temp);
		img_day1 = (ImageView)findViewById(R.id.img_day1);
		img_day2 = (ImageView)findViewById(R.id.img_day2);
		img_day3 = (ImageView)findViewById(R.id.img_day3);

		// The date is set once at creation and is not refreshed on resume.
		tv_date.setText(APP.StringDate());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		jsoWeather = APP.getWeather();
		if ( jsoWeather != null ) {
			// If the result code is not 0, or reading it throws, control falls through to the
			// request below. Outside the "CN" locale nothing is requested, and the fields keep
			// their current text.
			int code = 0;
			try {
				code = jsoWeather.getJSONObject("result").getInt("code");
				if ( code == 0 )//update ui
				{
					showWeather();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//re get
		if (getResources().getConfiguration().locale.getCountry().equals("CN"))
			getAsyncData(5888, null);
	}
	
	public void showWeather()
	{
		String msg;
		
		try {
			
			JSONObject jsonRet = jsoWeather;
			
			// A null cache, for example after a failed 5888 request, shows the failure toast.
			if (jsonRet == null)
			{
				msg = getResources().getString(R.string.get_weather_failure);
        		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();		           
			}
			else
			{
				JSONObject jsonObj = jsonRet.getJSONObject("result");
				int code = jsonObj.getInt("code");
				
				if (code != 0)
				{
					// A non-zero code shows the server's errmsg text; nothing else is updated.
					msg = jsonObj.getString("errmsg");
	        		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					tv_city.setText(jsonRet.getString("city"));
					JSONArray jsonWeathers = jsonRet.getJSONArray("content");
					// Each day slot is filled only when the array has that many entries. A length
					// of 2 fills days 1 and 2 and leaves day 3 as it was.
					if (jsonWeathers.length() == 0)
						return;
					
					if (jsonWeathers.length() > 0)
					{
						JSONObject j_weather0 = (JSONObject)jsonWeathers.opt(0);
						String strWeather = j_weather0.getString("weaZK") + " " + j_weather0.getString("windDes");
						tv_weather.setText(strWeather);
						// For example, tempLow "18" and tempHigh "26" give "18/26℃".
						tv_day1_temp.setText(j_weather0.getString("tempLow") + "/" + j_weather0.getString("tempHigh") + "℃");
						// This inner try only skips the icon when it or its key fails; the text
						// set above stays.
						try
						{
							img_day1.setImageBitmap(APP.getImageFromAssetsFile("weather/" + j_weather0.getString("imge")));	
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					if (jsonWeathers.length() > 1)
					{
						JSONObject j_weather1 = (JSONObject)jsonWeathers.opt(1);
						tv_day2_temp.setText(j_weather1.getString("tempLow") + "/" + j_weather1.getString("tempHigh") + "℃");
						
						try
						{
							img_day2.setImageBitmap(APP.getImageFromAssetsFile("weather/" + j_weather1.getString("imge")));	
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					if (jsonWeathers.length() > 2)
					{
						JSONObject j_weather2 = (JSONObject)jsonWeathers.opt(2);
						tv_day3_temp.setText(j_weather2.getString("tempLow") + "/" + j_weather2.getString("tempHigh") + "℃");
	
						try
						{
							img_day3.setImageBitmap(APP.getImageFromAssetsFile("weather/" + j_weather2.getString("imge")));	
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void processData(int cmdReq, Object obj) {
		if ( 5888 == cmdReq )
		{
			jsoWeather = APP.getWeather();
			showWeather();
		}
	}
	
    /**
     * Any touch not consumed by a child view closes the popup.
     */
    public boolean onTouchEvent(MotionEvent ev){
		finish();
		return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onWindSeedSetClick(View v)
	{
		// Shows only a placeholder toast.
		Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.ui_not_design), Toast.LENGTH_LONG).show();
	}

}
