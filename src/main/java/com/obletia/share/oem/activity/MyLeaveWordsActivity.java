/*
 * Lists the user's leave-word messages and shows a message with its reply when a row is tapped.
 * Each onResume asks for the list with request 21000, and processData turns the returned LeaveWord
 * objects into row maps in mData, which MyAdapter draws. A tap on a replied row stores that row's
 * title and content in the session and then requests 21002; the reply handler reads them back to
 * build the dialog, so the two steps must run in that order. The new-message buttons open
 * NewMyLeavewordActivity, whose "ACT" session flag decides whether the list reloads on return, and
 * the title search button opens the query screen.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletia.icongo.android.model.util.LeaveWord;
import com.obletia.icongo.android.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveWordsActivity extends BaseActivity {
    /**
     * One map per message, keyed by the same names as the row layout's view ids: "strid",
     * "vmlw_img", "leaveword_title", "create_time", "reply_status" and "leavewordcontent". Only
     * processData fills it; the adapter and click handlers read it by list position.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private OnItemClickListener FOnItemClickListener = new OnItemClickListener();
    private OnBtnClickListener FOnBtnClickListener = new OnBtnClickListener();

    private ListView listview;
    private MyAdapter adapter;

    /**
     * Index in mData of the last tapped row, or -1 when none is remembered; a row tap sets it and
     * a shown 21002 reply resets it.
     */
    private int i_position = -1;

    /**
     * 弹出只显示消息的对话框
     */
    private void showDialog(String msg) {
        // The dialog has no buttons, so the user closes it with back.
        new AlertDialog.Builder(MyLeaveWordsActivity.this).setMessage(msg)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_leave_words);

        adapter = new MyAdapter(this);

        listview = (ListView) findViewById(R.id.lv_myleavewords);

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(FOnItemClickListener);

        TextView title = (TextView) findViewById(R.id.tv_title_name);
        title.setText(R.string.name_services_my_leave_word);
        findViewById(R.id.imgbtn_title_search).setOnClickListener(searchListener);

        // The new-message button is three views (left image, middle text, right image); each gets
        // the same touch and click listener, so pressing any part highlights all three and opens
        // the form.
        ImageButton ib_lwnew_l = (ImageButton) findViewById(R.id.btn_lwnew_l);
        ib_lwnew_l.setOnTouchListener(touchListener);
        ib_lwnew_l.setOnClickListener(FOnBtnClickListener);
        ImageButton ib_lwnew_r = (ImageButton) findViewById(R.id.btn_lwnew_r);
        ib_lwnew_r.setOnTouchListener(touchListener);
        ib_lwnew_r.setOnClickListener(FOnBtnClickListener);
        TextView tv_lwnew_m = (TextView) findViewById(R.id.tv_lwnew_m);
        tv_lwnew_m.setOnTouchListener(touchListener);
        tv_lwnew_m.setOnClickListener(FOnBtnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The search key wins over "ACT": a title string left in the session reloads with that
        // filter and is removed so the next resume shows the full list, while any "ACT" stays in
        // the session until a later resume.
        if (Session.getSession().get("mlw_title_search") != null) {
            String titlestr = Session.getSession().get("mlw_title_search")
                    .toString();
            // 刷新带标题查询的数据
            getAsyncData(21000, titlestr);
            Session.getSession().remove("mlw_title_search");
        } else if (Session.getSession().get("ACT") != null) {
            // "ACT" is "submit" after NewMyLeavewordActivity saved a message, which reloads the
            // list; "cancel" keeps the current rows. Either way the flag is removed so it acts
            // only once.
            if (Session.getSession().get("ACT").equals("submit")) {
                // 刷新留言列表
                getAsyncData(21000, null);
            }
            Session.getSession().remove("ACT");
        } else {
            // With neither key set, as on first start, the full list is requested.
            getAsyncData(21000, null);
        }

        Log.v("icongo", "onResume");
    }

    /**
     * Builds a dialog with title and content fields; its positive button only echoes the typed
     * title and content in a second message dialog and its negative button reports the cancel, so
     * nothing is sent from here.
     */
    private void newLeaveword() {
        final View dlgview = LayoutInflater.from(this).inflate(
                R.layout.dialog_new_leaveword, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.new_message));
        dialog.setView(dlgview);

        dialog.setPositiveButton(
                getResources().getString(R.string.reget_password_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The fields exist only in the inflated dialog view, so they are looked up
                        // in dlgview and not in the activity.
                        EditText editText = (EditText) dlgview
                                .findViewById(R.id.dialog_title_leavword_value);
                        EditText editText1 = (EditText) dlgview
                                .findViewById(R.id.dialog_content_leavword_value);

                        showDialog(getResources().getString(R.string.title)
                                + "："
                                + editText.getText().toString()
                                + getResources().getString(R.string.content)
                                + "："
                                + editText1.getText().toString());
                    }
                });

        dialog.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 取消
                        showDialog(getResources().getString(
                                R.string.you_select_cancel));
                    }
                });

        dialog.create().show();
    }

    /**
     * Shows one message and its reply in a dialog with only a close button; replycontent is empty
     * for unreplied messages and when a 21002 reply had no "reply_content". The close button's
     * listener is null, so pressing it just dismisses the dialog.
     */
    private void showLeaveword(String title, String content, String replycontent) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_reply_leaveword,
                (ViewGroup) findViewById(R.id.dialog_reply_leaveword));

        TextView tvcaption = (TextView) layout.findViewById(R.id.tv_content1); // 标题
        tvcaption.setText(title);
        TextView tv_content2 = (TextView) layout.findViewById(R.id.tv_content2); // 内容
        tv_content2.setText(content);
        TextView tv_content3 = (TextView) layout.findViewById(R.id.tv_content3);// 回复
        tv_content3.setText(replycontent);

        // 回复信息
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.message_reply_examine))
                .setView(layout)

                .setNegativeButton(
                        getResources().getString(R.string.close),
                        null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_leave_words, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the new leave-word dialog
        newLeaveword();
        return true;
    }

    /**
     * Handles replies to getAsyncData; a null obj is ignored. Request 21000 must deliver an
     * ArrayList of LeaveWord and 21002 a JSONObject.
     */
    @Override
    public void processData(int cmdReq, Object obj) {
        if (obj != null) {
            if (21000 == cmdReq) {
                ArrayList<LeaveWord> list = (ArrayList<LeaveWord>) obj;
                // Clearing first makes each reply replace the rows instead of appending; an empty
                // list leaves the ListView empty.
                mData.clear();

                Map<String, Object> map;
                for (int i = 0; i < list.size(); i++) {
                    map = new HashMap<String, Object>();
                    map.put("strid", list.get(i).getIndex());
                    map.put("vmlw_img", R.drawable.myleaveword);
                    map.put("leaveword_title", list.get(i).getTitle());
                    map.put("create_time", list.get(i).getTime());
                    map.put("reply_status", list.get(i).getStatus());
                    map.put("leavewordcontent", list.get(i).getDetails());
                    mData.add(map);
                }
                // Makes the ListView query getCount and getView again for the new rows.
                adapter.notifyDataSetChanged();
            } else if (21002 == cmdReq) {
                if (obj != null) {
                    JSONObject retobj = (JSONObject) obj;

                    String replycontent = "";
                    try {
                        // A reply without "reply_content" is logged, and the dialog opens with an
                        // empty reply section.
                        replycontent = retobj.getString("reply_content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Title and content come from the session keys the click handler stored just
                    // before sending 21002, not from the reply.
                    String title = Session.getSession().get("mlw_title")
                            .toString();
                    String content = Session.getSession().get("mlw_content")
                            .toString();

                    showLeaveword(title, content, replycontent);

                    i_position = -1;
                }
            }
        }
    }

    /**
     * getItem and getItemId return null and 0, so the click handlers index mData by position
     * directly.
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
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ListView passes back a recycled row view when it has one; the holder stored as its
            // tag spares repeating findViewById on every scroll.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.vlist_myleavewords,
                        null);
                holder.iv_img = (ImageView) convertView
                        .findViewById(R.id.vmlw_img);

                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.leaveword_title);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.create_time);
                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.reply_status);
                holder.tv_content = (TextView) convertView
                        .findViewById(R.id.leavewordcontent);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Integer iOb = (Integer) mData.get(position).get("vmlw_img");
            holder.iv_img.setBackgroundResource(iOb);

            holder.tv_title.setText((String) mData.get(position).get(
                    "leaveword_title"));

            holder.tv_time.setText((String) mData.get(position).get(
                    "create_time"));

            // reply_status must be an Integer; 1 shows R.string.yet_reply and any other value,
            // e.g. 0, shows R.string.not_reply.
            Integer iobj = (Integer) mData.get(position).get("reply_status");
            holder.tv_status.setText(iobj == 1 ? getResources().getString(
                    R.string.yet_reply) : getResources().getString(
                    R.string.not_reply));

            holder.tv_content.setText((String) mData.get(position).get(
                    "leavewordcontent"));

            return convertView;
        }
    }

    /**
     * Caches a row's five child views and is attached to the row with setTag.
     */
    public final class ViewHolder {
        public ImageView iv_img;
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_status;
        public TextView tv_content;
    }

    /**
     * A replied message (status 1) needs its reply from the server, so its title and content go
     * into the session and request 21002 is sent with the row's "strid"; any other status opens
     * the dialog at once with an empty reply.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Integer iobj = (Integer) mData.get(position).get("reply_status");

            view.setPressed(true);
            //记住被按下的ITEM
            i_position = position;

            int pressid = i_position;
            if (pressid != -1) {
                if (iobj == 1) {
                    String strid = mData.get(pressid).get("strid").toString();

                    Session.getSession().put(
                            "mlw_title",
                            mData.get(pressid).get("leaveword_title").toString());
                    Session.getSession().put(
                            "mlw_content",
                            mData.get(pressid).get("leavewordcontent")
                                    .toString());
                    getAsyncData(21002, strid);

                } else {
                    showLeaveword(mData.get(pressid).get("leaveword_title")
                            .toString(), mData.get(pressid).get("leavewordcontent")
                            .toString(), "");
                }
            }
        }
    }

    /**
     * Reply-view ids act on the row remembered from the last tap, with the same replied/unreplied
     * split as a row tap; new-message ids open the form.
     */
    class OnBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_lwreplyview_l
                    || v.getId() == R.id.tv_lwreplyview_m
                    || v.getId() == R.id.btn_lwreplyview_r) {

                long l = listview.getCount();

                int pressid = i_position;
                // With no remembered row (-1), a reply-view press does nothing.
                if (pressid != -1) {
                    Integer iobj = (Integer) mData.get(pressid).get("reply_status");
                    if (iobj == 1) {
                        String strid = mData.get(pressid).get("strid")
                                .toString();

                        Session.getSession().put(
                                "mlw_title",
                                mData.get(pressid).get("leaveword_title")
                                        .toString());
                        Session.getSession().put(
                                "mlw_content",
                                mData.get(pressid).get("leavewordcontent")
                                        .toString());
                        getAsyncData(21002, strid);

                    } else {
                        showLeaveword(mData.get(pressid).get("leaveword_title")
                                .toString(), mData.get(pressid)
                                .get("leavewordcontent").toString(), "");
                    }
                }
            } else if (v.getId() == R.id.btn_lwnew_l
                    || v.getId() == R.id.tv_lwnew_m
                    || v.getId() == R.id.btn_lwnew_r) {
                //添加留言
                Intent intent = new Intent(MyLeaveWordsActivity.this, NewMyLeavewordActivity.class);
                // Returning from the form goes through onResume, where the "ACT" flag set by the
                // form decides on a reload.
                startActivity(intent);
            }
        }
    }

    /**
     * Highlights the whole three-part new-message button while any part is pressed: ACTION_DOWN
     * swaps in the "on" drawables, and ACTION_UP or ACTION_POINTER_UP restores the normal ones.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer index bits, so ACTION_POINTER_UP from a second finger
            // still matches its case.
            switch (event.getAction() & event.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (v.getId() == R.id.btn_lwnew_l
                            || v.getId() == R.id.tv_lwnew_m
                            || v.getId() == R.id.btn_lwnew_r) {

                        ((ImageButton) findViewById(R.id.btn_lwnew_l))
                                .setImageResource(R.drawable.c_menu_newlw_l_on);
                        ((TextView) findViewById(R.id.tv_lwnew_m))
                                .setBackgroundResource(R.drawable.c_menu_on_m);
                        ((ImageButton) findViewById(R.id.btn_lwnew_r))
                                .setImageResource(R.drawable.c_menu_on_r);

                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    if (v.getId() == R.id.btn_lwnew_l
                            || v.getId() == R.id.tv_lwnew_m
                            || v.getId() == R.id.btn_lwnew_r) {

                        ((ImageButton) findViewById(R.id.btn_lwnew_l))
                                .setImageResource(R.drawable.c_menu_newlw_l);
                        ((TextView) findViewById(R.id.tv_lwnew_m))
                                .setBackgroundResource(R.drawable.c_menu_m);
                        ((ImageButton) findViewById(R.id.btn_lwnew_r))
                                .setImageResource(R.drawable.c_menu_r);

                    }
                }
                break;
            }
            // Returning false leaves the event unconsumed, so the view still handles it and fires
            // its click listener.
            return false;
        }
    };

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyLeaveWordsActivity.this, QueryMyleavewordActivity.class);
            startActivity(intent);
        }
    };

}
