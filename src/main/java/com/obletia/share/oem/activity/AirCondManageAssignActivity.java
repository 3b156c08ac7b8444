/*
 * Shows the users held by the aircon manager in a list, lets one row be selected, and offers
 * delete, assign, add and search actions on that row. Each time the screen resumes it sends
 * command 5377 through getAsyncData. A non-null reply makes processData read the list from
 * APP.getAirconManager() and bind a new adapter to it. The selected row is kept in m_selectIndex,
 * which the item click listener sets and which holds -1 for no selection; delete and assign check
 * it before doing anything. A delete sends command 5378, shows a toast for the result and then
 * sends 5377 again to reload the list.
 */
package com.obletia.share.oem.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.AirconUser;
import com.obletia.icongo.android.model.util.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AirCondManageAssignActivity extends BaseActivity {

    /**
     * Replaced as a whole on each non-null 5377 reply rather than changed in place; the adapter
     * reads this field directly, so it always shows the list currently assigned here.
     */
    private List<AirconUser> mlistData = new ArrayList<AirconUser>();

    ListViewAdapter mAdapter;
    /**
     * Position in mlistData of the selected row, or -1 for none; every action that reads it checks
     * for a negative value first.
     */
    int m_selectIndex = -1;
    private ListView mListView;
    /**
     * A single instance that is attached again each time processData binds a new adapter.
     */
    private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircondmanage_assign);
        mListView = (ListView) findViewById(R.id.listview_A);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is cleared before reloading because row positions in the new list need not
        // match the old ones.
        m_selectIndex = -1;
        try {
            // Runs on every resume, including when a child screen closes, so the list reflects
            // changes made there.
            getAsyncData(5377, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void processData(int cmdReq, Object retData) {
        // A null 5377 reply leaves the current list and adapter as they are; otherwise the list is
        // read from the manager, not from retData, and a new adapter and click listener are bound.
        if (5377 == cmdReq) {
            if (null != retData) {
                mlistData = APP.getAirconManager().GetCurrentAllSlaveUser();

                mAdapter = new ListViewAdapter(this);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(FOnItemClickListener);
                mAdapter.notifyDataSetChanged();
            }
        }

        // The 5378 reply is cast to String; only "0" gives the success toast, while any other
        // string or a null reply gives the failure toast.
        if (5378 == cmdReq) {
            if (null != retData) {
                String ret = (String) retData;
                if (ret.equals("0"))
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_user_success), Toast.LENGTH_LONG)
                            .show();
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_user_failure), Toast.LENGTH_LONG)
                            .show();
            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_user_failure), Toast.LENGTH_LONG)
                        .show();
            // Reloads whatever the outcome, so the list matches the manager after any delete
            // attempt.
            getAsyncData(5377, null);
        }
    }

    public void onTopBarReturnClick(View view) {
        finish();
    }

    public void onAddClick(View view) {
        Intent intent = new Intent(this, AirCondManageAssignAddActivity.class);
        startActivityForResult(intent, 10001);
    }

    /**
     * Builds the delete confirmation dialog; setCancelable(false) means the back key does not
     * close it, so the user has to press one of the two buttons.
     */
    public Dialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.is_delete_user2))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The selection is checked again when the button is pressed, not
                                // only when the dialog is opened.
                                if (m_selectIndex < 0) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_user), Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                                // The request takes a list of profiles under "listData"; for
                                // example, selecting row 2 sends a one-element list holding
                                // mlistData.get(2)'s profile.
                                List<UserProfile> listProfile = new ArrayList<UserProfile>();
                                listProfile.add(mlistData.get(m_selectIndex)
                                        .getUserProfile());
                                Map<String, Object> mapParam = new HashMap<String, Object>();
                                mapParam.put("listData", listProfile);
                                getAsyncData(5378,
                                        mapParam);
                                // Clearing the index right after sending stops a second delete
                                // from reusing the position of a row that may be gone once the
                                // list reloads.
                                m_selectIndex = -1;
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Opens the confirmation only when a row is selected; otherwise shows the select-user toast.
     */
    public void onDelClick(View view) {

        if (m_selectIndex < 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_user), Toast.LENGTH_LONG)
                    .show();
        } else {
            Dialog exitDialog = createExitDialog();
            exitDialog.show();
        }
    }

    /**
     * Passes the selected user's profile ID as "userid" and the user name as "name"; the intent is
     * built first but is only started when a row is selected.
     */
    public void onAssignClick(View view) {
        Intent intent = new Intent(this, AirCondManageAssignAssignActivity.class);
        if (m_selectIndex < 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_user), Toast.LENGTH_LONG).show();
        } else {
            intent.putExtra("userid", mlistData.get(m_selectIndex).getUserProfile().ID);
            intent.putExtra("name", mlistData.get(m_selectIndex).getUserName());
            startActivityForResult(intent, 10001);
        }
    }

    public void onSearchClick(View view) {
        Intent intent = new Intent(this, AircondSearchDialog.class);
        startActivityForResult(intent, 10001);
    }

    public void onSettingsClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The extras are read only when resultCode is 10001; the reload below runs for every
        // result.
        if (10001 == resultCode) {
            String name = data.getExtras().getString("name");
            String code = data.getExtras().getString("code");
        }
        getAsyncData(5377, null);
    }

    /**
     * Records the clicked position and marks the row pressed; the adapter is not refreshed, so no
     * other row is redrawn.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {

            v.setPressed(true);
            m_selectIndex = position;
        }
    }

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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ListViewHolder viewHolder;
            // A view holder: the four text views are looked up once per inflated row and kept in
            // its tag, and recycled rows take them from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.aircon_manage_user_item, null);
                viewHolder = new ListViewHolder();
                viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvTelTag = (TextView) convertView.findViewById(R.id.tv_tel_tag);
                viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            // Row numbers start at 1, so position 0 shows "1".
            viewHolder.tvIndex.setText("" + (position + 1));
            viewHolder.tvName.setText(mlistData.get(position)
                    .getUserProfile().UserName);

            String str_mob = mlistData.get(position)
                    .getUserProfile().MobilePhone;
            String str_email = mlistData.get(position)
                    .getUserProfile().Email;
            // Show phone or e-mail depending on which contact channels the app supports
            String app_sup_sms = getResources().getString(R.string.app_sup_sms);
            String app_sup_email = getResources().getString(R.string.app_sup_email);
            // When the two flag strings are equal, the phone number is shown unless it is empty,
            // in which case the e-mail is shown. When they differ, an e-mail flag of "1" selects
            // e-mail and any other value selects phone. For example, sms "1" and email "0" show
            // the phone.
            if (app_sup_sms.equals(app_sup_email)) {
                if (str_mob.isEmpty()) {
                    viewHolder.tvTelTag.setText(getResources().getString(R.string.aircond_manage_assign_email_tag));
                    viewHolder.tvTel.setText(str_email);
                } else {
                    viewHolder.tvTelTag.setText(getResources().getString(R.string.aircond_manage_assign_tel_tag));
                    viewHolder.tvTel.setText(str_mob);
                }
            } else {
                if (app_sup_email.equals("1")) {
                    viewHolder.tvTelTag.setText(getResources().getString(R.string.aircond_manage_assign_email_tag));
                    viewHolder.tvTel.setText(str_email);
                } else {
                    viewHolder.tvTelTag.setText(getResources().getString(R.string.aircond_manage_assign_tel_tag));
                    viewHolder.tvTel.setText(str_mob);
                }
            }

            return convertView;
        }

    }

    /**
     * Holds the four text views of one row and is stored as that row view's tag.
     */
    private final class ListViewHolder {
        public TextView tvIndex;
        public TextView tvName;
        public TextView tvTelTag;
        public TextView tvTel;
    }
}
