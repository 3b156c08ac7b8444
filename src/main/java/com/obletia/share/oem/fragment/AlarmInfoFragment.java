/*
 * Shows the alarm list for the device whose devId the hosting VideoActivity holds, and
 * acknowledges an alarm when its message dialog closes. A worker thread loads the list and hands
 * it to responseHandler as message 50021, which puts it into the adapter and stops the
 * pull-to-refresh spinner. Tapping a row opens a dialog. When the dialog closes, its dismiss
 * listener sends a command built from the alarm's tid through the application object on another
 * thread, and message 50020 then starts a fresh load. onCreateView must run first, since it sets
 * mActivity and APP, which every later call uses.
 */
package com.obletia.share.oem.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import lorvero.weltarix.com.lorvero.VideoActivity;

import com.obletia.icongo.android.model.bll.AlarmInfo;
import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.ui.AlarmInfoAdapter;
import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInfoFragment extends Fragment {

	private PullToRefreshListView lv_video_play;
	
	private AlarmInfoAdapter mAdapter;
	/**
	 * Backing list for the adapter and for click lookups; a non-empty load replaces it whole, so a
	 * click index reads from the list last passed to the adapter.
	 */
	private List<AlarmInfo> beans;
	
	private VideoActivity mActivity;
	protected CairconApplication APP = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_video_table, container, false);
        // The cast requires the host to be a VideoActivity; its devId field picks the device for
        // both loading and acknowledging alarms.
        mActivity = (VideoActivity) getActivity();
        APP = (CairconApplication) mActivity.getApplication();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initEvents();
		
		// The first load starts here without a pull gesture; later loads come from pulling down or
		// from closing an alarm dialog.
		loadDate();
		
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View view) {
		lv_video_play = (PullToRefreshListView) view.findViewById(R.id.lv_video_play);
		
		beans = new ArrayList<AlarmInfo>();
		mAdapter = new AlarmInfoAdapter(mActivity, beans);
		lv_video_play.setAdapter(mAdapter);
		
		// Only pulling from the top triggers a refresh, and each refresh starts a new background
		// load.
		lv_video_play.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_video_play.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDate();
			}
		});
		
		lv_video_play.setBackgroundResource(0);
	}
	
	private void initEvents() {
		lv_video_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				final AlarmInfo bean = beans.get(position - 1);
				
				dialogHint(bean.getMsg(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						
						// The object is filled on the UI thread and captured as final, so the
						// worker thread only sends a command that is already built.
						final JSONObject jso = new JSONObject();
						try {

							jso.put("cmd", 50020);
							jso.put("aircondid",
									mActivity.devId);
							jso.put("tid", bean.getTid());
							jso.put("alarmType", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Message 50020 is posted only after executeCommand returns, so the reload
						// starts after the command call has completed.
						new Thread(new Runnable() {

							@Override
							public void run() {
								APP.executeCommand(jso);
								Message message = new Message();
								message.what = 50020;
								responseHandler.sendMessage(message);
							}
						}).start();
					}
				});
			}
		});
	}

	/**
	 * 获取告警数据
	 */
	private void loadDate() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread; this local list shadows the field and reaches it only
				// through the handler.
				List<AlarmInfo> beans =APP.getAirconManager().getAlarmInfoList(mActivity.devId);
				
				Message message = new Message();
				message.what = 50021;
				message.obj = beans;
				responseHandler.sendMessage(message);
			}
		}).start();
	}
	
	@SuppressLint("NewApi")
	protected void dialogHint(String str_message,
			DialogInterface.OnClickListener cancel_listener,
			DialogInterface.OnDismissListener dismiss_listener) {
		String str_hint = getResources().getString(R.string.hint);
		String str_ok = getResources().getString(R.string.btn_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(str_message);
		builder.setTitle(str_hint);
		builder.setNegativeButton(str_ok, cancel_listener);

		AlertDialog create = builder.create();
		// Outside taps cannot close the dialog, but the OK button or back still dismiss it, and
		// every dismissal fires dismiss_listener and so sends the acknowledgement.
		create.setCanceledOnTouchOutside(false);
		create.setOnDismissListener(dismiss_listener);
		create.show();
	}

	/**
	 * Built with the no-argument constructor, the handler uses the looper of the thread that
	 * creates the fragment, so the list and views are changed there rather than on worker threads.
	 */
	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50021:
				List<AlarmInfo> results = (List<AlarmInfo>) msg.obj;
				
				// An empty result leaves the previous alarms on screen; the spinner is stopped
				// either way.
				if (results.size() > 0) {
					beans = results;
					mAdapter.refreshData(beans);
				}
				
				lv_video_play.onRefreshComplete();
				
				break;
				
			case 50020:
				loadDate();
				break;
				
			default:
				Log.d("main thread", "error");
				break;
			}
		}

	};


}
