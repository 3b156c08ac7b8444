/*
 * Inflates the video table layout and keeps a reference to its host activity; the two setup hooks
 * called from onViewCreated have empty bodies, so the screen shows the layout as inflated, with no
 * data or listeners attached.
 */
package com.obletia.share.oem.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletia.share.oem.activity.R;

public class AlarmVideoFragment extends Fragment {
	
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_video_table, container, false);
        mActivity = getActivity();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initEvents();
		
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View view) {
	}
	
	private void initEvents() {
	}
}
