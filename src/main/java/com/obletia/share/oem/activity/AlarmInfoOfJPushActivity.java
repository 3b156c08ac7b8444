/*
 * Shows the alert text that arrives in the "extra_alert" intent extra and closes when the return
 * button is tapped; onCreate finds the text view before initData writes to it.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Jpush告警信息页面
 *
 */
public class AlarmInfoOfJPushActivity extends Activity {
    private TextView tv_alarm_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_info_of_jpush);
        initView();
        initEvent();
        initData();
    }


    private void initView() {
        tv_alarm_info = (TextView) findViewById(R.id.tv_alarm_info);
    }

    private void initEvent() {
        findViewById(R.id.ib_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlarmInfoOfJPushActivity.this.finish();
            }
        });
    }

    private void initData() {
        // If the extra is missing this is null, and the text view shows nothing.
        String str = getIntent().getStringExtra("extra_alert");
        tv_alarm_info.setText(str);
    }

}
