/*
 * Lets the user choose which cloud air conditioners are bound to one user, whose id and display
 * name come from the starting intent. On creation it requests the air conditioner list (5120), and
 * when that reply or a 5121 reply arrives, processData takes the rows from the aircon manager and
 * chains a query for the user's current bindings (5379), whose ids pre-check the matching rows.
 * Row checkboxes and row taps both flip the same m_selected flag on each CloudAircon, and the
 * adapter reads that flag whenever it draws a row. onAssignClick sends the ids of every checked
 * row as the user's binding list (5380), and the reply's errmsg is shown as a toast. The adapter
 * reads mlistData through the field, so a replaced list shows up at the next notifyDataSetChanged.
 */
package com.obletia.share.oem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCondManageAssignAssignActivity extends BaseActivity{
    /**
     * Rows shown by the adapter, replaced as a whole when a list reply arrives; each element's
     * m_selected flag is both the checkbox state and what onAssignClick sends.
     */
    private List<CloudAircon> mlistData = new ArrayList<CloudAircon>();

    private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

    ListViewAdapter mAdapter;

    private ListView mListView;

    /**
     * Aircon ids already bound to m_userid, refilled from each 5379 reply and used only to set the
     * rows' initial checks.
     */
    List<String> m_listAssigned = new ArrayList<String>();

    /**
     * Id of the user being edited, from the intent extra "userid"; it is the parameter of the 5379
     * query and the "userid" field of the 5380 request.
     */
    String m_userid = "";

    String m_username = "";

    int m_RequestIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircondmanage_assign_assign);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        m_userid = intent.getStringExtra("userid");
        m_username = intent.getStringExtra("name");
        TextView view = (TextView)findViewById(R.id.tv_username);
        view.setText(m_username);
        mListView = (ListView) findViewById(R.id.listview_A);

        mAdapter = new ListViewAdapter(this);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(FOnItemClickListener);

        // Paging parameters for the list query: page 1 with a page size of 100.
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("pageSize", 100);
        mapParam.put("pageNO", 1);

        getAsyncData(5120, mapParam);
    }
    /**
     * Linear scan of m_listAssigned using equals, so each row costs one pass over the assigned
     * ids; a null RecordID never matches.
     */
    private boolean hasRecordId(String RecordID) {
        boolean found = false;
        for (int y = 0; y < m_listAssigned.size(); y++) {
            if (m_listAssigned.get(y).equals(RecordID)) {
                found = true;
                break;
            }
        }
        return found;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void processData(int cmdReq, Object obj) {

        // The rows are taken from the aircon manager rather than from obj, and the binding query
        // is chained so the checks land on the fresh rows. The adapter is notified only after the
        // 5379 reply has been handled.
        if (5120 == cmdReq || 5121 == cmdReq) {
            mlistData.clear();
            mlistData = APP.getAirconManager().getMainAirconInfoList();
            getAsyncData(5379, m_userid);
        }
        else if (5379 == cmdReq) {
            if (obj == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_data_error),
                        Toast.LENGTH_LONG).show();
                return;
            }
            else {
                // A reply that can't be read (a refusal without content) is reported as the null
                // reply is, and the rows' flags are left as they are.
                m_listAssigned.clear();
                try {
                    JSONObject jsonRet = (JSONObject)obj;
                    JSONObject jsonObj = jsonRet.getJSONObject("result");
                    // The values are not kept, but getInt throws when either field is missing or
                    // not a number, which sends such a reply to the catch branch.
                    jsonObj.getInt("cmd");
                    jsonObj.getInt("code");

                    // Each content entry contributes its "aircondid" string; one entry without it
                    // aborts the parse. Example: content [{aircondid:"A"},{aircondid:"C"}] leaves
                    // m_listAssigned as [A, C].
                    JSONArray jsonAirconds = jsonRet.getJSONArray( "content");

                    for (int j = 0; j < jsonAirconds.length(); j++) {
                        JSONObject jsonAircond = (JSONObject) jsonAirconds.opt(j);
                        String aircondID = jsonAircond.getString( "aircondid");
                        m_listAssigned.add(aircondID);
                    }
                }
                catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_data_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (obj != null) {
                    // Every row is set, not only the matches, so a row checked earlier but absent
                    // from this reply loses its check. Example: assigned [A, C] with rows A, B, C
                    // gives checked, unchecked, checked.
                    for (int i = 0; i < mlistData.size(); i++) {
                        if (hasRecordId(mlistData.get(i).getRecordID())) {
                            mlistData.get(i).m_selected = true;

                        } else {
                            mlistData.get(i).m_selected = false;

                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        // Reply to the binding request. The server's errmsg text is shown as it is, and a reply
        // without errmsg only prints the parse error, with no toast.
        if (5380 == cmdReq){
            if (obj == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.distribution_cloud_ac_failure),
                        Toast.LENGTH_LONG).show();
            }
            else {
                String errmsg;

                try {
                        JSONObject jsonObj = (JSONObject) obj;

                        errmsg = jsonObj.getString("errmsg");

                        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the full selected set rather than the changes: with rows A and C checked the request
     * carries bind [A, C], and with nothing checked it carries an empty list.
     */
    public void onAssignClick(View v) {
        List<String> listbind = new ArrayList<String>();
        String aircondid = "";

        for (int i = 0; i < mlistData.size(); i++) {
            if (mlistData.get(i).m_selected) {
                aircondid = mlistData.get(i).getRecordID();
                listbind.add(aircondid);
            }
        }
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("userid", m_userid);
        mapParam.put("bind", listbind);
        getAsyncData(5380, mapParam);

    }

    /**
     * Holds a row view's child views as that view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private final class ListViewHolder {
        public CheckBox ckb_select;

        public TextView tvIndex;
        public TextView tvName;
        public TextView tvZhire;
        public TextView tvZhileng;
        public TextView tvXinghao;
        public TextView tvNengxiao;
        public TextView tvUser;
        public TextView tvTel;
        public TextView tvRegCode;
        public TextView tvAddr;

        public LinearLayout lay_lock;
    }

    private class ListViewAdapter extends BaseAdapter {
        private int mIndex = 0;

        private Context mContext;

        private LayoutInflater mInflater;

        public ListViewAdapter(Context ctx) {
            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
        }

        /*
         * * 获得列表项的数目
         *
         * @see android.widget.Adapter#getCount()
         *
         * @return 列表项的数目
         */
        @Override
        public int getCount() {
            return mlistData.size();
        }

        /*
         * * 列表项对象不提供，始终返回null
         *
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        /*
         * * 获取指定索引的列表项的id
         *
         * @see android.widget.Adapter#getItemId(int)
         *
         * @param position 指定的索引
         *
         * @return 指定索引对应的id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * * 生成指定索引的列表项视图
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         *
         * @param position 欲生成视图项的索引
         *
         * @param convertView 可被重用的视图
         *
         * @param parent 该视图将附属到的父视图
         *
         * @return 索引对应的视图
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row is inflated and its holder is built; otherwise
            // the holder kept in the view's tag is reused.
            ListViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.aircondmanage_assign_aircond_item, null);
                holder = new ListViewHolder();
                /* 得到各个控件的对象 */
                holder.ckb_select = (CheckBox) convertView
                        .findViewById(R.id.ckb_select);
                holder.tvIndex = (TextView) convertView
                        .findViewById(R.id.tv_index);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tvZhileng = (TextView) convertView
                        .findViewById(R.id.tv_zhileng);
                holder.tvZhire = (TextView) convertView
                        .findViewById(R.id.tv_zhire);
                holder.tvXinghao = (TextView) convertView
                        .findViewById(R.id.tv_type);
                holder.tvNengxiao = (TextView) convertView
                        .findViewById(R.id.tv_nengxiao);
                holder.tvUser = (TextView) convertView
                        .findViewById(R.id.tv_user);
                holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
                holder.tvRegCode = (TextView) convertView
                        .findViewById(R.id.tv_code);
                holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_add);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            /* 设置资源 */
            holder.ckb_select.setTag(position);
            // The tag already holds this position when the listener is attached and setChecked
            // runs. setChecked fires the listener when the state differs, and the listener reads
            // the tag, so the write lands on this row and stores the value it already has. If
            // setChecked ran before the tag update, a recycled view would copy this row's flag
            // into the row it showed before.
            holder.ckb_select
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The position is read from the tag, not from the enclosing parameter,
                            // so it matches the row last bound to this checkbox.
                            int position = (Integer) buttonView.getTag();
                            mlistData.get(position).m_selected = isChecked;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
            holder.ckb_select.setChecked(mlistData.get(position).m_selected);
            holder.tvName.setText(mlistData.get(position).getAirconName());
            holder.tvZhire.setText(mlistData.get(position).getHeatCap());
            holder.tvZhileng.setText(mlistData.get(position).getRefrigCap());
            holder.tvXinghao.setText(mlistData.get(position).getModel());
            // The energy efficiency value is shown with a percent sign appended.
            holder.tvNengxiao.setText(mlistData.get(position).getEnergyEff()
                    + "%");
            holder.tvUser.setText(mlistData.get(position).getSuser());
            holder.tvRegCode.setText(mlistData.get(position).getRegCode());
            holder.tvAddr
                    .setText(mlistData.get(position).getAirconLoacation());

			/* 这里根据SMS 或者EMAIL进行显示 */
			/* 下面根据sdk配置进行显示用户电话或者邮件地址信息 */
            String app_sup_sms = getString(R.string.app_sup_sms);

            String app_sup_email = getString(R.string.app_sup_email);

            // When the two settings are equal, the phone number is shown, falling back to email if
            // it is empty. Otherwise email is shown only when app_sup_email is "1". Example: sms
            // "1" with email "0" shows the phone number.
            if (app_sup_sms.equals(app_sup_email)) {
                if (mlistData.get(position).getTel().isEmpty()) {
                    holder.tvTel.setText(mlistData.get(position).getEmail());
                } else {
                    holder.tvTel.setText(mlistData.get(position).getTel());
                }
            } else {
                if (app_sup_email.equals("1")) {
                    holder.tvTel.setText(mlistData.get(position).getEmail());
                } else {
                    holder.tvTel.setText(mlistData.get(position).getTel());
                }
            }

            // One-based row number: position 0 shows "1".
            holder.tvIndex.setText((position + 1) + "");



            return convertView;
        }
    }

    /**
     * Tapping a row flips the same flag the checkbox edits, and the refresh redraws the checkbox
     * to match.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            view.setPressed(true);

            mlistData.get(position).m_selected = !mlistData.get(position).m_selected;
            mAdapter.notifyDataSetChanged();

        }
    }
}
