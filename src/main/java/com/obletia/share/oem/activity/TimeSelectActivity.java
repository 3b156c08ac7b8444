/*
 * Lets the user pick an hour and minute on two cyclic wheels that start at the device's current
 * local time, then returns the choice to the caller. Change and scroll listeners keep m_hour and
 * m_minu in step with the wheels. onOKClick puts both values into the result Intent as strings,
 * sets result code 202 and closes the screen.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obletia.icongo.android.ui.NumbericWheelAdapter;
import com.obletia.icongo.android.ui.OnWheelChangedListener;
import com.obletia.icongo.android.ui.OnWheelScrollListener;
import com.obletia.icongo.android.ui.WheelView;

import java.util.Calendar;

public class TimeSelectActivity extends ExActivity {
	private boolean timeChanged = false;  
	/**
	 * True while a wheel is being dragged, so step-by-step changes during the drag are ignored and
	 * the values are read once, when scrolling finishes.
	 */
	private boolean timeScrolled = false;  
	/**
	 * Selected hour (0-23) and minute (0-59); onCreate overwrites both with the current time
	 * before any listener can fire.
	 */
	int m_hour = 0;
	int m_minu = 0;
	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeselect);

		final WheelView hours = (WheelView) findViewById(R.id.hour);  
		// Items run from 0 to 23, so an item index equals the hour it shows and getCurrentItem can
		// be stored directly; the minute wheel works the same way for 0-59.
		hours.setAdapter(new NumbericWheelAdapter(0, 23));  
		hours.setLabel("H");
		hours.setCyclic(true);  

		final WheelView minutes = (WheelView) findViewById(R.id.minute);  
		minutes.setAdapter(new NumbericWheelAdapter(0, 59));  
		minutes.setLabel("M");
		minutes.setCyclic(true);
		
		
		Calendar c = Calendar.getInstance();  
		int curHours = c.get(Calendar.HOUR_OF_DAY);  
		int curMinutes = c.get(Calendar.MINUTE); 
		m_hour = curHours;
		m_minu = curMinutes;
		
		// For example, a current hour of 14 selects index 14, which shows 14.
		hours.setCurrentItem(curHours);  
		minutes.setCurrentItem(curMinutes);  
		
		OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {  
			public void onChanged(WheelView wheel, int oldValue, int newValue) {  
				// Only changes made outside a drag, such as setCurrentItem calls, are taken here;
				// drags are captured in onScrollingFinished.
				if (!timeScrolled) {  
					timeChanged = true;  
					timeChanged = false;   
					m_hour = hours.getCurrentItem();
					m_minu = minutes.getCurrentItem();
				}  
			}  
		};  
		hours.addChangingListener(wheelChangedListener);  
		minutes.addChangingListener(wheelChangedListener);  

		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {  
			public void onScrollingStarted(WheelView wheel) {  
				timeScrolled = true;  
			}  
			public void onScrollingFinished(WheelView wheel) {  
				timeScrolled = false;  
				timeChanged = true;  
				timeChanged = false;
				m_hour = hours.getCurrentItem();
				m_minu = minutes.getCurrentItem();
			}  
		};  

		hours.addScrollingListener(scrolledListener);  
		minutes.addScrollingListener(scrolledListener);  
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
	public void onOKClick(View v)
	{
		
		Intent data = new Intent();    
		// Sent as plain decimal strings without padding, so 9 becomes "9"; the caller has to parse
		// them.
		data.putExtra("hour", m_hour + "");    
		data.putExtra("minu", m_minu + "");    
		setResult(202, data);
		this.finish();
	
	}

}
