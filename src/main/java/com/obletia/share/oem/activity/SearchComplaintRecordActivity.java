/*
 * Search form for complaint records that stores the entered model number, registration number and
 * location in the shared Session, then closes and returns to the previous screen.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletia.icongo.android.util.Session;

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
        // ComplainActivity reads these keys on resume; a complaint has no status to search by.
        Session.getSession().put("qma_aircontype", ((EditText) findViewById(R.id.et_aircon_modelnum)).getText().toString());
        Session.getSession().put("qma_regnum", ((EditText) findViewById(R.id.et_regnum)).getText().toString());
        Session.getSession().put("qma_location", ((EditText) findViewById(R.id.et_location)).getText().toString());
        // Set to an empty string, so any status filter left from an earlier search is cleared.
        Session.getSession().put("status", "");
        // Stored last, together with the filters, just before finish().
        Session.getSession().put("qma_opt", "query");
        finish();
    }

    /**
     * Empty because this screen sends no requests.
     */
    @Override
    public void processData(int cmdReq, Object obj) {
    }
}
