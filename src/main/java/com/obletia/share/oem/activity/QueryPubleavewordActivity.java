/*
 * Search form for public leave words, reusing the my-leave-word search layout with a different
 * title. On submit it places the typed title in Session, where PubLeaveWordsActivity.onResume
 * reads it, queries again and removes it.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletia.icongo.android.util.Session;

/**
 * "户外公共留言查询"界面
 */
public class QueryPubleavewordActivity extends BaseActivity {

    /**
     * 首次创建调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout as QueryMyleavewordActivity, so the title field id
        // et_title_leaveword must stay shared between the two screens.
        setContentView(R.layout.activity_search_myleaveword);

        //设置标题
        TextView tv_title = (TextView) super.findViewById(R.id.tv_title_name);
        tv_title.setText(getResources().getString(R.string.public_message_query));
    }

    /**
     * 查询按钮点击时的响应
     *
     * @param view View
     */
    public void onQueryClick(View view) {
        EditText etlwTitle = (EditText) findViewById(R.id.et_title_leaveword);
        String titlestr = etlwTitle.getText().toString();
        // An empty title is still stored as a non-null value, so returning to the list re-queries
        // with an empty title.
        Session.getSession().put("publw_title_search", titlestr);
        finish();
    }

    /**
     * 处理联网返回的数据
     */
    public void processData(int cmdReq, Object datas) {
    }
}
