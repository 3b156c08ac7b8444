/*
 * Lists the aircons held by the aircon manager with check boxes, so the user can pick several of
 * them and send them together with the phone or e-mail text typed into et_tel. onCreate binds an
 * adapter to an empty list and sends command 5120 for page 1 with a page size of 100. A 5120 or
 * 5121 reply makes processData read the list again from APP.getAirconManager() and refresh the
 * adapter. Selection is stored in each CloudAircon's m_selected flag, which both row clicks and
 * check box changes update. onOKClick sends the record IDs of the flagged items as command 5376,
 * onCheckClick sends the typed text as 5381, and the errmsg in each reply is shown as a toast.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AirCondManageAssignAddActivity extends BaseActivity {

    /**
     * Replaced by the manager's list on each 5120 or 5121 reply; the adapter reads this field
     * directly, so a refresh shows the list currently assigned here.
     */
    private List<CloudAircon> mlistData = new ArrayList<CloudAircon>();

    ListViewAdapter mAdapter;
    int m_selectIndex = -1;

    private ListView mListView;

    EditText et_tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircondmanage_assign_add);
        // Keeps the soft keyboard hidden when the screen opens, even though it contains a text
        // field, until the user taps that field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mListView = (ListView) findViewById(R.id.listview_A);
        // The adapter is bound before any data arrives, so the list shows zero rows until the
        // first reply.
        mAdapter = new ListViewAdapter(this);
        mListView.setAdapter(mAdapter);

        et_tel = (EditText) findViewById(R.id.et_tel);
        String app_sup_sms = getResources().getString(R.string.app_sup_sms);
        String app_sup_email = getResources().getString(R.string.app_sup_email);
        // The hint follows the same flag rule as the contact column: equal flags give the general
        // hint, an e-mail flag of "1" gives the e-mail hint, and anything else gives the phone
        // hint.
        if (app_sup_sms.equals(app_sup_email))
            et_tel.setHint(R.string.uc_hint);
        else {
            if (app_sup_email.equals("1"))
                et_tel.setHint(R.string.uc_email_hint);
            else
                et_tel.setHint(R.string.uc_phone_hint);
        }

        Map<String, Object> mapParam = new HashMap<String, Object>();
        // Only the first page of up to 100 entries is requested; no later page is asked for here.
        mapParam.put("pageSize", 100);
        mapParam.put("pageNO", 1);
        getAsyncData(5120, mapParam);
        // FOnItemClickListener is declared lower down, but as an instance field it is set when the
        // activity object is built, so it is not null at this point.
        mListView.setOnItemClickListener(FOnItemClickListener);
    }

    @Override
    public void processData(int cmdReq, Object retData) {
        // 5120 and 5121 are handled the same way; retData is not looked at, so any reply,
        // including null, causes the list to be read again from the manager.
        if (5120 == cmdReq || 5121 == cmdReq) {
            mlistData = APP.getAirconManager().getMainAirconInfoList();
            mAdapter.notifyDataSetChanged();
        } else if (5376 == cmdReq) {
            if (retData == null)
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_return_error), Toast.LENGTH_LONG)
                        .show();
            else {
                JSONObject object = (JSONObject) retData;
                String errMsg;
                try {
                    errMsg = object.getString("errmsg");
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG)
                            .show();
                } catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();
                }
            }
        } else if (5381 == cmdReq) {
            if (retData == null)
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_return_error), Toast.LENGTH_LONG)
                        .show();
            else {
                JSONObject jRetObj = (JSONObject) retData;
                String errMsg;
                try {
                    errMsg = jRetObj.getJSONObject("result").getString("errmsg");
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG)
                            .show();
                } catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects the record IDs of the flagged items in list order; for example, rows 0 and 2
     * flagged give two IDs. If none are flagged, a toast is shown and nothing is sent. Otherwise
     * the IDs go out with the typed text as "tel" and empty "suserid" and "nickname" values.
     */
    public void onOKClick(View view) {
        List<String> listID = new ArrayList<String>();
        for (int i = 0; i < mlistData.size(); i++) {
            if (mlistData.get(i).m_selected)
                listID.add(mlistData.get(i).getRecordID());
        }
        if (listID.size() == 0)
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_distribution_ac), Toast.LENGTH_LONG)
                    .show();
        else {
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("suserid", "");
            mapParam.put("tel", et_tel.getText().toString());
            mapParam.put("nickname", "");
            mapParam.put("listID", listID);
            getAsyncData(5376, mapParam);
        }
    }

    /**
     * Sends only the typed text under "tel"; it is not checked here, so an empty string is sent as
     * it is.
     */
    public void onCheckClick(View view) {
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("tel", et_tel.getText().toString());
        getAsyncData(5381, mapParam);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The extras are read only when resultCode is 10001; unlike the user list screen, nothing
        // is reloaded here.
        if (10001 == resultCode) {
            String name = data.getExtras().getString("name");
            String code = data.getExtras().getString("code");
        }
    }

    /**
     * Flips the clicked item's flag and redraws the list, so clicking the same row twice leaves it
     * unselected; the check box follows the flag when getView runs again.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            v.setPressed(true);
            m_selectIndex = position;
            mlistData.get(position).m_selected = !mlistData.get(position).m_selected;
            mAdapter.notifyDataSetChanged();
        }
    }

    private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

    /**
     * Row count and contents come straight from the activity's mlistData; getItemId returns the
     * position.
     */
    private class ListViewAdapter extends BaseAdapter {
        private int mIndex = 0;
        private Context mContext;
        private LayoutInflater mInflater;

        public ListViewAdapter(Context ctx) {
            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mlistData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ListViewHolder viewHolder;
            // The views are looked up once per inflated row and kept in its tag; recycled rows
            // take them from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.aircondmanage_assign_aircond_item, null);
                viewHolder = new ListViewHolder();
                viewHolder.ckb_select = (CheckBox) convertView.findViewById(R.id.ckb_select);
                viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvZhileng = (TextView) convertView.findViewById(R.id.tv_zhileng);
                viewHolder.tvZhire = (TextView) convertView.findViewById(R.id.tv_zhire);
                viewHolder.tvXinghao = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tvNengxiao = (TextView) convertView.findViewById(R.id.tv_nengxiao);

                viewHolder.tvUser = (TextView) convertView.findViewById(R.id.tv_user);
                viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
                viewHolder.tvRegCode = (TextView) convertView.findViewById(R.id.tv_code);
                viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.tv_add);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            // The tag carries the row position for the shared check listener
            viewHolder.ckb_select.setTag(position);
            // Because the tag is updated before setChecked below, a recycled box that changes
            // state fires this listener for its new position. The listener writes back the value
            // just read from that item, so the flag stays the same.
            viewHolder.ckb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Integer iobj = (Integer) buttonView.getTag();
                    int position = iobj.intValue();
                    mlistData.get(position).m_selected = isChecked;
                    mAdapter.notifyDataSetChanged();
                }
            });
            // The check box mirrors the item's m_selected flag, whichever row the recycled view
            // showed before.
            viewHolder.ckb_select.setChecked(mlistData.get(position).m_selected);

            viewHolder.tvName.setText(mlistData.get(position).getAirconName());
            viewHolder.tvZhire.setText(mlistData.get(position).getHeatCap());
            viewHolder.tvZhileng.setText(mlistData.get(position).getRefrigCap());
            viewHolder.tvXinghao.setText(mlistData.get(position).getModel());
            // A "%" is appended to the efficiency value; for example, "85" is shown as "85%".
            viewHolder.tvNengxiao.setText(mlistData.get(position).getEnergyEff() + "%");
            viewHolder.tvUser.setText(mlistData
                    .get(position).getSuser());

            viewHolder.tvRegCode.setText(mlistData
                    .get(position).getRegCode());
            viewHolder.tvAddr.setText(mlistData.get(position)
                    .getAirconLoacation());

            String app_sup_sms = getString(R.string.app_sup_sms);
            String app_sup_email = getString(R.string.app_sup_email);
            // The contact value uses the same flag rule as the user list screen: equal flags show
            // the phone unless it is empty, and otherwise an e-mail flag of "1" shows the e-mail.
            // Only the value is set here, with no label.
            if (app_sup_sms.equals(app_sup_email)) {
                if (mlistData
                        .get(position).getTel().isEmpty())
                    viewHolder.tvTel.setText(mlistData
                            .get(position).getEmail());
                else
                    viewHolder.tvTel.setText(mlistData
                            .get(position).getTel());
            } else {
                if (app_sup_email.equals("1"))
                    viewHolder.tvTel.setText(mlistData
                            .get(position).getEmail());
                else
                    viewHolder.tvTel.setText(mlistData
                            .get(position).getTel());
            }

            // Row numbers start at 1, so position 0 shows "1".
            viewHolder.tvIndex.setText("" + (position + 1));
            return convertView;
        }
    }

    /**
     * Holds the views of one aircon row; it is filled once when the row is inflated and kept in
     * the row's tag.
     */
    private final class ListViewHolder {
        public TextView tvName;
        public TextView tvIndex;
        public TextView tvZhileng;
        public TextView tvZhire;
        public TextView tvXinghao;
        public TextView tvNengxiao;
        public LinearLayout lay_lock;

        public TextView tvUser;
        public TextView tvTel;
        public TextView tvRegCode;
        public TextView tvAddr;
        public CheckBox ckb_select;
    }
}
