/*
 * Search form for the user's own leave words. It stores the typed title in Session under
 * "mlw_title_search" and finishes, and does no network work of its own.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletia.icongo.android.util.Session;

/**
 * "查询"界面
 */
public class QueryMyleavewordActivity extends BaseActivity {
    /**
     * 首次创建调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_myleaveword);

        //设置标题
        TextView tv_title = (TextView) super.findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.title_search_myleaveword);
    }

    /**
     * 查询按钮点击时的响应
     *
     * @param view View
     */
    public void onQueryClick(View view) {
        EditText etlwTitle = (EditText) findViewById(R.id.et_title_leaveword);
        String titlestr = etlwTitle.getText().toString();
        // The value is stored even when empty, so the key is set after every submit.
        Session.getSession().put("mlw_title_search", titlestr);
        finish();
    }

    /**
     * 处理联网返回的数据
     */
    public void processData(int cmdReq, Object datas) {
    }
}
