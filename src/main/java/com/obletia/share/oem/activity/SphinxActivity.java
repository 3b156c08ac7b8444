/*
 * Runs push-to-talk voice control for the currently selected air conditioner using a native
 * pocketsphinx recognizer. Holding the speak button, or pressing volume-up, calls startAudio.
 * startAudio builds a fresh RecognizerTask on its own thread and registers this activity as its
 * listener. Releasing the button calls stopAudio, while the volume-up path stops its own task
 * after a 1.5 second timer. A final hypothesis that starts with the localized on or off string
 * turns the selected unit on or off. The fields rec, listening and start_date are shared by the
 * touch, key, timer and callback paths.
 */
package com.obletia.share.oem.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.sphinx.RecognitionListener;
import com.obletia.icongo.android.sphinx.RecognizerTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SphinxActivity extends BaseActivity implements
		View.OnTouchListener, RecognitionListener {
	
	/**
	 * Start of the current listening session, set by startAudio. stopAudio, the volume-up timer
	 * and onResults read it to measure elapsed time.
	 */
	Date start_date;
	/**
	 * Length of the last session in seconds, derived from milliseconds; for example, 1500 ms
	 * elapsed gives 1.5.
	 */
	float  speech_dur;
	private CloudAircon m_Aircon=null;
	
	TextView tv_speak;
	TextView tv_name;
	TextView tv_resault;
	ProgressDialog rec_dialog;
  /**
   * Set by startAudio and cleared by stopAudio or the volume-up timer; while it is true, onKeyDown
   * consumes volume-up without starting a second recognizer.
   */
  boolean listening;
  TextView performance_text;
	
	private List<CloudAircon> mlistData = new ArrayList<CloudAircon>();
	static {
		System.loadLibrary("pocketsphinx_jni");
	}
	
	/**
	 * Replaced on every startAudio and nulled by stopAudio, so code holding an older task can
	 * compare against this field to see whether a newer session has begun.
	 */
	RecognizerTask rec;
	Thread rec_thread;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the window full width but only as tall as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.aircon_voice_new);
		listening = false;
		
		Button button = (Button) this.findViewById(R.id.btn_speak);
		button.setOnTouchListener(this);
		
		tv_speak=(TextView) findViewById(R.id.tv_speak);
		tv_name=(TextView) findViewById(R.id.tv_name);
		performance_text = (TextView) this.findViewById(R.id.tv_performance);
		tv_resault=(TextView) this.findViewById(R.id.tv_resault);
		
	  // The unit that voice commands act on; when none is selected, both labels are blanked and
	  // onResults issues no command.
	  m_Aircon=APP.getCurrentSelectedAircon();
	  if(m_Aircon==null)
 		 {
 			tv_speak.setText("");
 			tv_name.setText("");
 		 }else{
 		 	tv_name.setText(m_Aircon.getAirconName());
 		 }

	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void processData(int cmdReq, Object obj) {
		// Command 3 carries a list of units; the selected unit is then re-read from the
		// application and the name label refreshed to match.
		if (3 == cmdReq) {

			this.mlistData = (List<CloudAircon>) obj;
      m_Aircon=APP.getCurrentSelectedAircon();
		   if(m_Aircon==null)
			 {
				tv_speak.setText("");
				tv_name.setText("");
			 }else{
			 	tv_name.setText(m_Aircon.getAirconName());
			 }
			
		}

	}
	
	public void onClose(View view)
	{
		this.finish();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
  @Override
   public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean stateFlag;
	   // Volume-up starts a timed session instead of changing the volume, and returning true
	   // consumes the key.
	   if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    stateFlag = true;
		    if (listening) {
		    	return stateFlag;
		    }
	      Log.d("SphinxActivity", " \u6309 \u97f3\u91cf+");
	      start_date=new Date();
				listening=true;
		    startAudio();
		    
		    // stop recognition automatically after 1.5 seconds
		    Timer t=new Timer();
		    // Captures this press's task, so the timer stops exactly that recognizer even if rec
		    // has since been replaced.
		    final RecognizerTask task = rec;
		    t.schedule(new TimerTask(){
			    public void run(){
						Log.d("SphinxActivity", " \u6309 \u97f3\u91cf+ \u8d85\u65f6");
				 	  Date end_date=new Date();
		        long nmsec = end_date.getTime() - start_date.getTime();
			      speech_dur = (float)nmsec / 1000;
			      // Clears listening only if no newer session started meanwhile; otherwise the
			      // flag belongs to the newer task and stays set.
			      if (listening && rec == task) {
					    Log.d("SphinxActivity",  "Showing Dialog");
							listening = false;
				    }
		        task.stop();
			    }
				}	  ,1500);
	   }else{
	  	stateFlag = super.onKeyDown( keyCode, msg);
	   }
		return stateFlag;

   }
   
   @Override
   public boolean onKeyLongPress(int keyCode, KeyEvent event) {

	   if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	    	 Log.d("SphinxActivity", "\u957f\u6309 \u97f3\u91cf+");
	      
	      }
	   // Returning false leaves a long volume-up press unhandled beyond the log entry.
	   return false;
   }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// Press starts a new session and release stops it; returning false lets the button still
		// handle the touch itself.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startAudio();
				Log.d("SphinxActivity", "Start");
				break;
			case MotionEvent.ACTION_UP:
				stopAudio();
				break;
		}
		return false;
	}
 @Override
 public void onPartialResults(Bundle b)  {
 		// The partial text is posted to tv_resault so that the view update runs on the UI thread.
 		final String hyp = b.getString("hyp");
      
 		tv_resault.post(new Runnable() {
         public void run() {
             tv_resault.setText(hyp);
         }
        });
 }
  	 	
  @Override
	public void onResults(Bundle b) { 
      final String hyp = b.getString("hyp");
      if(hyp!=null)
      {
    	  if(m_Aircon!=null)
    	 	{
    	  		// Matching is by prefix of the localized strings, so words after the command do
    	  		// not stop it.
    	  		if(hyp.startsWith(getResources().getString(R.string.timing_onoff_on)))
    	  		{
    	  			m_Aircon.turnOn();
    	  			Log.d("SphinxActivity", "\u58f0\u63a7\u5f00\u7a7a\u8c03");
    	  		}
    	  		if(hyp.startsWith(getResources().getString(R.string.timing_onoff_off)))
    	  		{
    	  			m_Aircon.turnOff();
    	  			Log.d("SphinxActivity", "\u58f0\u63a7\u5173\u7a7a\u8c03");
    	  		}
    	 	}
      }
      // Dismisses the progress dialog that stopAudio showed, then displays the final hypothesis,
      // which may be null.
      tv_resault.post(new Runnable() {
         public void run() {
        	     	 if (rec_dialog != null)
                    rec_dialog.dismiss();
                tv_resault.setText(hyp);
                Date end_date=new Date();
                long nmsec = end_date.getTime() - start_date.getTime();
      	         float duration = nmsec / 1000.0F;
						
								Log.d("SphinxActivity", "Hiding Dialog");
                
         	}
        });
	}



	@Override
	public void onError(int err) {
			// On error only the progress dialog is dismissed; the result text keeps whatever was
			// last shown.
			tv_resault.post(new Runnable() {
         public void run() {
            if (rec_dialog != null)
               rec_dialog.dismiss();
         }
      });
	}
	
	
	/**
	 * Each call creates a new task and thread rather than reusing one; the listener is set before
	 * the thread starts and before rec.start(), so the task has it from the outset.
	 */
	private void startAudio() {
		String PACKAGE_NAME = this.getPackageName();
		
		rec = new RecognizerTask(PACKAGE_NAME);	
		rec_thread = new Thread(rec);


		rec.setRecognitionListener(this);
		
		rec_thread.start();
		start_date = new Date();
		listening = true;
		rec.start();
		tv_resault.setText(R.string.recognize);

	}
	
	/**
	 * Records the session length, for example press at 0 ms and release at 2300 ms gives 2.3. It
	 * shows a cancelable progress dialog only if a session was active, then stops the task.
	 * onResults or onError later dismisses that dialog.
	 */
	private void stopAudio() {
		
    Date end_date=new Date();
    long nmsec = end_date.getTime() - start_date.getTime();
    speech_dur = (float)nmsec / 1000;
		if(listening) {
			Log.d("SphinxActivity",  "Showing Dialog");
			rec_dialog = ProgressDialog.show(SphinxActivity.this,
			"",
			getResources().getString(R.string.loading), true);
			rec_dialog.setCancelable(true);
			listening=false;
		}
		rec.stop();
		// a new task is created on the next touch
		rec = null;
		rec_thread = null;
		
	}
	
}
