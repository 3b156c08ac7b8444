/*
 * Lists public leave-word messages and fetches them from the network with command 22000 through
 * getAsyncData. The reply arrives in processData, which rebuilds mData and refreshes the adapter.
 * onCreate sends the query with an empty title. The search button opens QueryPubleavewordActivity,
 * which stores "publw_title_search" in Session. onResume then repeats the query with that title
 * and removes the key, so each submitted search runs once. Tapping a row opens a dialog built from
 * the same mData map at that position.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.util.LeaveWord;
import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "户外公共留言"界面
 */
public class PubLeaveWordsActivity extends BaseActivity {
    private ListView listview;
    private MyAdapter adapter;
    /**
     * One map per row, with keys vmlw_img, leaveword_title, create_time, leavewordcontent and
     * replay; the adapter and the click listener both index it by list position.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();
    private PubLeaveWordsActivity.OnItemClickListener FOnItemClickListener = new PubLeaveWordsActivity.OnItemClickListener();

    /**
     * 显示Dialog
     *
     * @param msg 消息
     */
    private void showDialog(String msg) {
        new AlertDialog.Builder(
                this).setMessage(msg).show();
    }

    /**
     * 首次创建调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_leave_words);
        // The adapter reads mData directly, so the list stays empty until processData fills it and
        // calls notifyDataSetChanged.
        adapter = new MyAdapter(PubLeaveWordsActivity.this);
        listview = (ListView) findViewById(R.id.lv_publeavewords);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(FOnItemClickListener);
        TextView tv_title = (TextView) super.findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.name_services_pub_leave_word);
        findViewById(R.id.imgbtn_title_search).setOnClickListener(searchListener);

        //查询留言信息
        JSONObject json = new JSONObject();
        try {
            // The same code is passed to getAsyncData and tested in processData; any change must
            // be made in all three places.
            json.put("cmd", 22000);
            // The first load sends an empty title; a search sends the text typed on the query
            // screen instead.
            json.put("title", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getAsyncData(22000, json);
    }

    /**
     * 恢复界面并的到数据
     */
    @Override
    protected void onResume() {
        super.onResume();

        //重新查询数据
        if (Session.getSession().get("publw_title_search") != null) {
            String titlestr = Session.getSession().get("publw_title_search").toString();
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", 22000);
                json.put("title", titlestr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getAsyncData(22000, json);
            // The key is removed after the query so that later resumes do not repeat the same
            // search.
            Session.getSession().remove("publw_title_search");
        }
    }

    /**
     * 显示留言详细信息界面
     */
    private void ShowLeaveWordDetails(String strTitle, String strContent, String strreplay) {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_reply_leaveword,
                (ViewGroup) findViewById(R.id.dialog_reply_leaveword));
        TextView tvcaption = (TextView) layout.findViewById(R.id.tv_content1);
        tvcaption.setText(strTitle);
        TextView tv_content2 = (TextView) layout.findViewById(R.id.tv_content2);
        tv_content2.setText(strContent);
        TextView tv_title3 = (TextView) layout.findViewById(R.id.tv_title3);
        tv_title3.setText(getResources().getString(R.string.name_content_reply));
        TextView tv_content3 = (TextView) layout.findViewById(R.id.tv_content3);
        tv_content3.setText(strreplay);

        // The close button has a null listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.message_examine))
                .setView(layout);
        builder.setNegativeButton(getResources().getString(R.string.close), null);
        builder.show();
    }

    /**
     * 处理联网返回的数据
     */
    public void processData(int cmdReq, Object datas) {
        // Replies for other command codes are ignored here.
        if (22000 == cmdReq) {
            if (datas != null) {
                // The cast is unchecked, so the reply for 22000 must be an ArrayList of LeaveWord
                // or a ClassCastException follows; a null reply does nothing.
                ArrayList<LeaveWord> leaveWords = (ArrayList<LeaveWord>) datas;
                // An empty result only shows a toast and leaves mData as it was, so a search with
                // no matches keeps the previous rows on screen.
                if (leaveWords.size() == 0) {
                    Toast.makeText(PubLeaveWordsActivity.this, getResources().getString(R.string.not_query_to_data), Toast.LENGTH_LONG).show();
                } else {
                    // Clearing first keeps repeated queries from appending duplicate rows.
                    mData.clear();
                    for (int i = 0; i < leaveWords.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // The icon alternates by index: rows 0, 2 and 4 get the girl image, and
                        // rows 1, 3 and 5 get the man image.
                        if (i % 2 == 0)
                            map.put("vmlw_img", R.drawable.publword_girl);
                        else
                            map.put("vmlw_img", R.drawable.publword_man);
                        map.put("leaveword_title", leaveWords.get(i).getTitle());
                        map.put("create_time", leaveWords.get(i).getTime());
                        map.put("leavewordcontent", leaveWords.get(i).getDetails());
                        map.put("replay", leaveWords.get(i).getReply());
                        mData.add(map);
                    }
                    //通知更新
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * ListView适配器
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PubLeaveWordsActivity.ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new PubLeaveWordsActivity.ViewHolder();
                convertView = mInflater.inflate(R.layout.vlist_myleavewords, null);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.vmlw_img);
                holder.tv_title = (TextView) convertView.findViewById(R.id.leaveword_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.create_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.leavewordcontent);
                convertView.setTag(holder);
            } else {
                holder = (PubLeaveWordsActivity.ViewHolder) convertView.getTag();
            }

            // Unboxing relies on processData having stored vmlw_img for every row.
            Integer iOb = (Integer) mData.get(position).get("vmlw_img");
            holder.iv_img.setBackgroundResource(iOb);
            holder.tv_title.setText((String) mData.get(position).get("leaveword_title"));
            holder.tv_time.setText((String) mData.get(position).get("create_time"));
            holder.tv_content.setText((String) mData.get(position).get("leavewordcontent"));

            return convertView;
        }
    }

    /**
     * Caches one row's views; getView stores it with setTag and reads it back with getTag.
     */
    public final class ViewHolder {
        public ImageView iv_img;
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_status;
        public TextView tv_content;
    }

    /**
     * 选择项时的事件处理
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setPressed(true);
            // The position maps straight to an mData index because the list has no header rows;
            // toString is called on every value, including replay from getReply.
            ShowLeaveWordDetails(mData.get(position).get("leaveword_title").toString(), mData.get(position).get("leavewordcontent").toString(), mData.get(position).get("replay").toString());
        }
    }

    /**
     * 响应查询按钮事件（打开公共留言查询界面）
     */
    private View.OnClickListener searchListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The search result does not come back through an activity result; it comes back
            // through Session and is picked up in onResume.
            Intent intent = new Intent(PubLeaveWordsActivity.this, QueryPubleavewordActivity.class);
            startActivity(intent);
        }
    };
}
