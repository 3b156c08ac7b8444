package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SearchComplaintRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_complaint_record);
        TextView tv_title = (TextView)findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.title_search_complaint);
    }

    //搜索按钮
    public void onSearchClick(View v){
        // The search button only closes the screen.
        finish();
    }

    @Override
    public void processData(int cmdReq, Object obj) {
    }
}
