/*
 * Search form for repair records. On submit it hands the registration number and location back
 * through Session rather than an Intent, sets qma_opt to "query" and closes. processData is left
 * empty.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletia.icongo.android.util.Session;

/**
 * "维修记录查询"界面
 */
public class QueryMaintainanceApplyforActivity extends BaseActivity {
    /**
     * 首次创建调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_maintainance_record);

        //设置标题
        TextView tv_title = (TextView) super.findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.title_search_maintainance);
    }

    /**
     * 查询按钮点击时的响应
     *
     * @param view View
     */
    public void onQueryClick(View view) {
        EditText et_regnum = (EditText) findViewById(R.id.et_regnum);
        // The text is stored as typed, with no validation, so an empty field is passed on as an
        // empty string.
        String regnum = et_regnum.getText().toString();

        EditText et_location = (EditText) findViewById(R.id.et_location);
        String location = et_location.getText().toString();

        Session.getSession().put("qma_regnum", regnum);
        Session.getSession().put("qma_location", location);
        // Marks in Session that a query was submitted, next to the two criteria above.
        Session.getSession().put("qma_opt", "query");
        finish();
    }

    /**
     * 处理联网返回的数据
     */
    public void processData(int cmdReq, Object datas) {

    }
}
