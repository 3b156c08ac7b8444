/*
 * Search form for repair requests, built like the relocation form. A two-entry completion-status
 * spinner sits beside registration-number and location fields. onQueryClick writes the regnum,
 * location, status position and "query" flag into Session and finishes, sharing its keys with the
 * relocation and maintenance search screens.
 */
package com.obletia.share.oem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * “报修申请记录查询”界面
 */
public class QueryRepairsApplyforActivity extends BaseActivity {
    /**
     * 状态列表
     */
    private ArrayAdapter<CharSequence> adapteStatus = null;

    /**
     * 数据状态
     */
    private List<CharSequence> dataStatus = new ArrayList<>();

    /**
     * 选择项更改时的事件处理
     */
    private AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            arg0.getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * 增加下拉列表
     *
     * @param id     资源ID
     * @param promptId 提示ID
     * @param datas  数据源
     * @return 列表
     */
    private ArrayAdapter<CharSequence> addSpinner(int id, int promptId, List<CharSequence> datas) {
        // 获取Spinner控件
        Spinner spi = (Spinner) super.findViewById(id);
        // The prompt id gives the dropdown dialog its title.
        spi.setPromptId(promptId);
        // 定义一个ArrayAdapter适配器装载数据
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item,
                datas);
        // 设置弹出列表的显示格式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spi.setAdapter(adapter);
        //选择项更改时的事件
        spi.setOnItemSelectedListener(SpinnerListener);
        // The returned adapter wraps dataStatus, so later changes to that list show up once
        // notifyDataSetChanged is called on it.
        return adapter;
    }

    /**
     * 首次创建调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_repairs_applyfor);

        //设置标题
        TextView tv_title = (TextView) super.findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.title_search_repairs);

        //填充状态数据源
        dataStatus.add(getResources().getString(R.string.not_finish));
        dataStatus.add(getResources().getString(R.string.yet_finish));

        // Position 0 is not_finish and position 1 is yet_finish, in the order of the adds above.
        adapteStatus = addSpinner(R.id.sele_complete_state, R.string.name_complete_state, dataStatus);
        //选中第一项
        Spinner sele_complete_state = (Spinner) super.findViewById(R.id.sele_complete_state);
        // This must follow addSpinner, because a selection needs an adapter with items; it makes
        // not_finish, position 0, the starting choice.
        sele_complete_state.setSelection(0, true);

    }

    /**
     * 查询按钮点击时的响应
     *
     * @param view View
     */
    public void onQueryClick(View view) {
        EditText et_regnum = (EditText) findViewById(R.id.et_regnum);
        String regnum = et_regnum.getText().toString();

        Spinner sele_complete_state = (Spinner) super.findViewById(R.id.sele_complete_state);
        // The stored status is this index, 0 or 1, not the label text.
        int status = sele_complete_state.getSelectedItemPosition();

        EditText et_location = (EditText) findViewById(R.id.et_location);
        String location = et_location.getText().toString();

        // The same keys are written by the relocation and maintenance search screens, so the last
        // screen submitted decides their values.
        Session.getSession().put("qma_regnum", regnum);
        Session.getSession().put("qma_location", location);
        Session.getSession().put("status", status);
        Session.getSession().put("qma_opt", "query");
        finish();
    }

    /**
     * 处理联网返回的数据
     */
    public void processData(int cmdReq, Object datas) {

    }
}
