/*
 * Shows and edits the parameter rows of one sleep mode of the currently selected air conditioner,
 * and sends save, start and cancel requests for it. onCreate takes the mode ID from the launching
 * intent, clears the shared APP.m_mdf_sleepmode list and sends request 4626. processData handles
 * every reply by request code; for 4626 it takes the mode from the aircon model into
 * APP.m_mdf_sleepmode and calls ReflashUI, which sets the two spinners and rebuilds the list
 * adapter from a clone of that mode. Rows are added and edited in CondCustomParamMdfActivity, and
 * onActivityResult refreshes afterwards. Save-and-start sets m_save_and_start before saving, so a
 * successful 4629 reply goes on to SleepStart.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.CloudAircon;
import com.obletia.icongo.android.model.bll.IMsgNotify;
import com.obletia.icongo.android.model.util.AirHandlingMode;
import com.obletia.icongo.android.model.util.RunningMode;
import com.obletia.icongo.android.model.util.SleepCustomParam;
import com.obletia.icongo.android.model.util.SleepMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义模式的参数列表
 *
 */
public class CloudCustomDetailNewActivity extends BaseActivity implements
		IMsgNotify {
	
	/**
	 * Both drawables are loaded in onCreate from the on and off icon resources.
	 */
	Drawable dDisable, dEnable;
	RelativeLayout lay_name;
	/**
	 * Item IDs that onContextItemSelected matches: MENU1 opens the touched row for editing and
	 * MENU2 deletes it.
	 */
	final int MENU1 = 1;
	final int MENU2 = 2;

    /**
     * Stays false until the first 4626 reply has been handled. onMsgNotify refreshes the view only
     * when this is true, so notifications that arrive before the data are ignored.
     */
    boolean m_show = false;
    /**
     * True from creation until processData handles any reply. onResume calls ReflashView only when
     * this is false, so the first resume after onCreate does not refresh before data has arrived.
     */
    boolean m_create = true;
    
    private LinearLayout layout;

    private ListView mListView;
    ListViewAdapter mAdapter;
    /**
     * Position of the row picked by a tap or a context menu, or -1 for none. MdfItem and DelItem
     * refuse to act at -1, and getView highlights the row equal to it. A reload or a delete resets
     * it to -1 so a stale index is not reused.
     */
    int m_select_index = -1;

    /**
     * Re-read from APP.getCurrentSelectedAircon() in onCreate, onResume, ReflashUI and
     * onMsgNotify, so it follows the application's current selection.
     */
    private CloudAircon m_Aircon = null;
    /**
     * 场景模式列表
     */
    TableLayout tbl_table = null;
    /**
     * The title is shown read-only in tv_title or editable in et_title; onCreate and onNameClick
     * switch between them. SleepSave always sends et_title's text as the name, which is why
     * onCreate also copies the name into et_title.
     */
    TextView tv_title = null;
    EditText et_title = null;
    /**
     * 启动状态
     */
    TextView tvStatus = null;
    /**
     * Index of the parameter row the aircon reports as running for this mode, or -1 when another
     * mode is selected. onMsgNotify sets it, and getView prefixes that row's time with "->".
     */
    int m_param_index = -1;

    /**
     * 时间类型和温度类型的选择框
     */
    Spinner m_sp_time;
    Spinner m_sp_temp;
    /**
     * Count the callbacks each spinner listener has received. A listener skips LoadData while its
     * count is 0, so the first callback a spinner delivers does not rebuild the list; the 4626
     * reply also raises both counts, so that later selections do reload.
     */
    int m_sp_time_tick = 0;
    int m_sp_temp_tick = 0;
    
    /**
     * m_adp_windspeed:风量
     * m_adp_direction:风向
     * m_adp_time:各种显示时间的选项
     * m_adp_temp:各种显示温度的选项
     */
    private ArrayAdapter<CharSequence> m_adp_windspeed;
    private ArrayAdapter<CharSequence> m_adp_direction;
    /**
     * These two adapters are built from resource arrays and set on the spinners. The time spinner
     * position is used as the time type directly, and the temperature spinner position plus one is
     * the temperature type.
     */
    private ArrayAdapter<CharSequence> m_adp_time;
    private ArrayAdapter<CharSequence> m_adp_temp;
    /**
     * 程序
     */
    private CairconApplication m_application;

    /**
     * Mode ID from the "result" bundle of the launching intent. It keys every request map and
     * every getSleepModeByID lookup.
     */
    String m_sleepModeID = "";
    /**
     * Starts from the bundle's "ISSELECTED" value, and onMsgNotify recomputes it by comparing the
     * aircon's selected mode with m_sleepModeID. Together with getSleepModeEnable() == 1 it blocks
     * add, edit, delete and save while this mode is running.
     */
    boolean m_is_selected = false;
    /**
     * Copies of APP.m_mdf_sleepmode's types that getView reads. A time type of 0 shows relative
     * minutes and any other value shows absolute times; a temperature type of 1 shows the cool
     * temperature and any other value shows the heat temperature.
     */
    int m_time_type =0;
    int m_temp_type =0;

    /**
     * Set to true by the start paths just before SleepSave and read by the 4629 reply to decide
     * whether SleepStart follows. onSaveClick clears it so that a plain save never starts the
     * mode.
     */
    boolean m_save_and_start = false;

    /**
     * One listener instance, attached to the list in onCreate.
     */
    private OnItemClickListener FOnItemClickListener = new OnItemClickListener();

    /**
     * getView marks the row whose position equals this value as pressed. It starts at -1, which
     * matches no row.
     */
    private int m_selected_pisition = -1;

    /**
     * 创建对话框。
     *
     * @param context
     * @param viewresouceid
     * @param title
     * @param msg
     * @return
     */
    public Dialog CreateDialog(Context context, int viewresouceid,
                               String title, String msg) {
        // Builds the yes/no dialog shown for a 4611 reply with code 2. The buttons read m_usertype
        // when they are clicked, not when the dialog is built, so they act on the code of the
        // latest 4611 reply. Yes sends 4610 for type 2 and 4612 with cancel=true for type 3. No
        // sends 4612 with cancel=false for type 3. Type 1 sends nothing with either button.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(msg);
        b.setPositiveButton(
                getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (m_usertype == 1) {

                        } else if (m_usertype == 2) {
                            getAsyncData(4610, m_Aircon.getID());
                        } else if (m_usertype == 3) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("cancel", true);
                                // The aircon ID is sent as a string, built by concatenating it
                                // with "".
                                obj.put("airconid", m_Aircon.getID() + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If the JSON object cannot be built, the click ends without
                                // sending anything.
                                return;
                            }
                            getAsyncData(4612, obj);
                        }

                    }
                });
        b.setNegativeButton(
                getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Log.d(getClass().getName(), "Cancel.");
                        Toast.makeText(getApplicationContext(), "Cancel",
                                Toast.LENGTH_LONG).show();
                        if (m_usertype == 1) {
                        } else if (m_usertype == 2) {
                        } else if (m_usertype == 3) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("cancel", false);
                                // The same message as the Yes path, but with cancel set to false.
                                obj.put("airconid", m_Aircon.getID() + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            getAsyncData(4612, obj);
                        }
                    }
                });
        return b.create();
    }

    /**
     * 点击列后菜单响应
     *
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * 点击列相应菜单后响应
     *
     * @param item
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info carries the position of the row the context menu was opened on; the list
        // is registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // The row is recorded as the selection, so getView highlights it and later edits use it.
        m_select_index = menuInfo.position;

        switch (item.getItemId()) {
            case MENU1:

                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.uc_btn_change) + m_select_index, Toast.LENGTH_LONG)
                        .show();
                // Opens the editor in operation 2 (edit) with the row's current values. Request
                // code 301 lands in onActivityResult, which refreshes the screen.
                Intent intent = new Intent(this, CondCustomParamMdfActivity.class);
                intent.putExtra("operation", 2);
                intent.putExtra("aircondid", m_Aircon.getID());
                intent.putExtra("sleepmodeid", m_sleepModeID);
                intent.putExtra("modetype", m_curMode.m_type);
                intent.putExtra("timeType", m_time_type);
                // The row's values are read from the shared APP.m_mdf_sleepmode list, not from the
                // adapter's clone, so the position must be within that list.
                SleepCustomParam param = APP.m_mdf_sleepmode.m_listParam.get(m_select_index);
                intent.putExtra("data_index", m_select_index);
                intent.putExtra("data_temp", param.m_cool_temp);
                // The mode's own time type picks the time field: 0 sends the relative time, and
                // any other value sends the absolute time.
                if (m_curMode.m_time_type == 0) {
                    intent.putExtra("data_time", param.m_rel_time);
                } else {
                    intent.putExtra("data_time", param.m_abs_time);
                }
                intent.putExtra("data_windspeed", param.m_windspeed);
                intent.putExtra("data_outswing", param.m_out_door_wind);
                this.startActivityForResult(intent, 301);
                break;
            case MENU2:
                // The row is removed both through the aircon model and from the shared list.
                // ReflashUI then rebuilds the adapter from a new clone of the shared list.
                m_Aircon.delSleepModeParam(m_curMode.m_ID, m_select_index);
                APP.m_mdf_sleepmode.m_listParam.remove(m_select_index);
                m_select_index = -1;
                ReflashUI();
                break;
        }

        // Returning false lets the normal context-menu handling continue.
        return false;

    }

    /**
     * 取数
     */
    private void ReflashData() {
        // Empties the shared list and clears the selection, then asks for the mode again. The list
        // stays empty until the 4626 reply fills APP.m_mdf_sleepmode; it is called after a
        // successful save.
        if (APP.m_mdf_sleepmode != null) {
            APP.m_mdf_sleepmode.m_listParam.clear();
        }
        m_select_index = -1;
        CmdGetACCustom();
    }

    /**
     * 请求云空调设定参数
     */
    private void CmdGetACCustom() {
        // The map carries the aircon ID and the mode ID; the reply comes back through processData
        // under 4626.
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("aircondid", m_Aircon.getID());
        mapParam.put("sleepmodeid", m_sleepModeID);
        getAsyncData(4626, mapParam);
    }

    /**
     * 取数
     */
    private void LoadData() {

        // Builds a new adapter and fills it with a clone of APP.m_mdf_sleepmode, so the list shows
        // a snapshot that is redrawn with the current m_time_type and m_temp_type. If cloning
        // throws, the adapter keeps a null mode and getCount returns 0. The spinner listeners call
        // this after a real selection change.
        if (m_Aircon != null) {
            mAdapter = new ListViewAdapter(this, 0);
            mListView.setAdapter(mAdapter);
            try {
                mAdapter.m_mdf_sleepmode = (SleepMode) APP.m_mdf_sleepmode.clone();
            } catch (Exception ex) {
                System.out.println("sleepmode clone:" + ex.toString());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从添加和修改打开
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored, so returns from add (300), from edit (301) and
        // cancelled edits all refresh from the aircon model.
        ReflashUI();
    }

    /**
     * 格式化状态显示
     *
     * @param strUnit  显示状态
     * @param strValue 表示内容
     */
    private String FormatStatus(String strUnit, String strValue) {
        // Builds an HTML fragment: the label in one colour followed by a colon, then the value in
        // another colour and four non-breaking spaces. For example, ("Temp", "26") gives the
        // coloured "Temp:" followed by the coloured "26".
        String Unit = "<font color=\"#0788C4\">" + strUnit + ":</font>";
        String Value = "<font color=\"#EF6409\">" + strValue
                + "</font>&nbsp;&nbsp;&nbsp;&nbsp;";
        return Unit + Value;
    }

    /**
     * 刷新界面
     */
    private void ReflashView() {
        // Refreshes only when an aircon is known. If the user agreed in the self-check dialog to
        // stop diagnosis, this is where the pending start is attempted.
        if (m_Aircon != null) {
            ReflashUI();
            if (m_Can_diagnos_and_start_sleep) {
                CanDisAndStartSleep();
            }
        }
    }

    /**
     * Set when the user accepts the self-check dialog and 4611 is sent. CanDisAndStartSleep clears
     * it first, so each acceptance leads to at most one start attempt.
     */
    private boolean m_Can_diagnos_and_start_sleep = false;

    /**
     * 判断是否要诊断成功并且启动睡眠模式
     *
     * @return
     */
    private boolean CanDisAndStartSleep() {
        // The checks run in this order: running mode known, cloud adaptation not running (1),
        // aircon on (status 1), no time lock, no strong (brute-force) handling mode, and running
        // mode cooling or heating. Only when every check passes is 4630 sent and true returned.
        // Status 2 shows the offline message and any other status shows the shutdown message. A
        // null running mode, or one that is neither cooling nor heating, returns false without a
        // message.
        m_Can_diagnos_and_start_sleep = false;
        RunningMode rMode = m_Aircon.getAirconMode();
        if (rMode != null) {
            int iCloudAdapt = m_Aircon.getCadaptStatus();

            // 云适应功能 1 表示的是云适应运行中
            if (iCloudAdapt == 1) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.cloud_adapt_start_not_start_cloud_customization),
                        Toast.LENGTH_SHORT).show();
            } else {
                //否则 启动  睡眠模式
                if (m_Aircon.getStatus() == 1) {

                    if (m_Aircon.getTmLock() == 1) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ac_yet_lock_not_sleep),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (m_Aircon.getCadaptStatus() == 1) {// 云适应运行中
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.cloud_adapt_start_not_sleep),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // 如果是强劲模式，则不能启动睡眠
                            AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
                            if (hMode == AirHandlingMode.BRUTE_FORCE) {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.not_start_sleep_in_Strong),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (rMode == RunningMode.REFRIGERATION
                                        || rMode == RunningMode.HEATING) {
                                    Map<String, Object> mapParam = new HashMap<String, Object>();
                                    mapParam.put("aircondid", m_Aircon.getID());
                                    mapParam.put("select", m_sleepModeID);
                                    // The temperature type is the spinner position plus one; for
                                    // example, position 0 is sent as 1.
                                    mapParam.put("tempType", m_sp_temp.getSelectedItemPosition() + 1);
                                    getAsyncData(4630, mapParam);
                                    return true;
                                }
                            }
                        }
                    }
                } else if (m_Aircon.getStatus() == 2) {
                    Toast.makeText(APP,
                            getResources().getString(R.string.ac_off_line_not_sleep),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.ac_shoutdown_not_sleep),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        return false;

    }

    /**
     * Looked up from the aircon model by m_sleepModeID in ReflashUI and DelItem; it can be null
     * when the model has no mode with that ID.
     */
    private SleepMode m_curMode = null;

    /**
     * 增加按钮
     *
     * @param v
     */
    public void onAddClick(View v) {

        // Blocked while this mode is the selected one and sleep mode is enabled.
        if (m_is_selected && m_Aircon.getSleepModeEnable() == 1) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cust_mode_start_cancel_before_operate),
                    Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(this, CondCustomParamMdfActivity.class);
            // Operation 1 is the add mode of the editor, and the result comes back with request
            // code 300.
            intent.putExtra("operation", 1);

            intent.putExtra("aircondid", m_Aircon.getID());
            intent.putExtra("sleepmodeid", m_sleepModeID);
            intent.putExtra("timeType", m_time_type);
            if (m_curMode != null) {
                // Passes the absolute times of every existing row as "m_abs_time", whatever the
                // current time type is.
                ArrayList<CharSequence> strs = new ArrayList<CharSequence>();
                for (SleepCustomParam scp : m_curMode.m_listParam) {
                    strs.add(scp.m_abs_time);
                }
                intent.putCharSequenceArrayListExtra("m_abs_time", strs);
            }
            this.startActivityForResult(intent, 300);
        }
    }

    /**
     * 修改
     */
    void MdfItem() {
        // Uses the same running-mode block as add, then requires a selected row.
        if (m_is_selected && m_Aircon.getSleepModeEnable() == 1) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cust_mode_start_cancel_before_operate),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (m_select_index < 0) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.select_line), Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent intent = new Intent(this, CondCustomParamMdfActivity.class);
                intent.putExtra("operation", 2);
                intent.putExtra("aircondid", m_Aircon.getID());
                intent.putExtra("sleepmodeid", m_sleepModeID);
                intent.putExtra("modetype", m_curMode.m_type);
                intent.putExtra("timeType", m_time_type);
                if (m_curMode != null) {
                    // In absolute-time mode the editor is given the other rows' times, without the
                    // row being edited. For example, with [22:00, 23:00, 01:00] and row 1
                    // selected, it sends [22:00, 01:00]. remove takes an int here, so it removes
                    // by position and not by value.
                    if (m_time_type == 1) // 绝对时间
                    {
                        ArrayList<CharSequence> strs = new ArrayList<CharSequence>();
                        for (SleepCustomParam scp : m_curMode.m_listParam) {
                            strs.add(scp.m_abs_time);
                        }
                        strs.remove(m_select_index);
                        intent.putCharSequenceArrayListExtra("m_abs_time",
                                strs);
                    }
                }
                SleepCustomParam param = APP.m_mdf_sleepmode.m_listParam.get(m_select_index);
                intent.putExtra("data_index", m_select_index);
                intent.putExtra("data_temp", param.m_cool_temp);
                // As in the context-menu path, the mode's own time type decides whether the
                // relative or the absolute time is passed.
                if (m_curMode.m_time_type == 0) {
                    intent.putExtra("data_time", param.m_rel_time);
                } else {
                    intent.putExtra("data_time", param.m_abs_time);
                }
                intent.putExtra("data_windspeed", param.m_windspeed);
                intent.putExtra("data_outswing", param.m_out_door_wind);
                this.startActivityForResult(intent, 301);
            }
        }
    }

    /**
     * 删除
     */
    void DelItem() {
        if (m_is_selected && m_Aircon.getSleepModeEnable() == 1) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cust_mode_start_cancel_before_operate),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (m_select_index < 0) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.select_line), Toast.LENGTH_LONG)
                        .show();
            } else {
                // The mode is looked up again before deleting, because the deletion goes through
                // the aircon model by mode ID and row index. The selection is then cleared so that
                // the removed index is not reused.
                m_curMode = m_Aircon.getSleepModeByID(m_sleepModeID);
                m_Aircon.delSleepModeParam(m_curMode.m_ID, m_select_index);
                m_select_index = -1;
                ReflashUI();
            }
        }
    }

    /**
     * 请求服务器，保存
     */
    void SleepSave() {
        // A duplicate or invalid time stops the save; CheckRepeat can also show its own message in
        // absolute mode.
        if (!CheckRepeat()) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.repeat_time_not_save),
                    Toast.LENGTH_SHORT).show();
        } else {
            mAdapter.getSelected();
            // Request 4629 carries the aircon object, the mode ID, the name typed in et_title, the
            // shared parameter list and the 1-based temperature type. Its reply is handled in
            // processData, which can chain a start.
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("aircond", m_Aircon);
            mapParam.put("sleepmodeid", m_sleepModeID);
            mapParam.put("name", et_title.getText().toString());
            mapParam.put("paramlist", APP.m_mdf_sleepmode.m_listParam);
            mapParam.put("tempmode", m_sp_temp.getSelectedItemPosition() + 1);

            getAsyncData(4629, mapParam);
        }
    }

    /**
     * 检查重复的时间
     *
     * @return
     */
    boolean CheckRepeat() {
        // Returns false when no mode is loaded, and true for an empty list in either time mode.
        if (APP.m_mdf_sleepmode != null) {
            int size = APP.m_mdf_sleepmode.m_listParam.size();
            int timetype = APP.m_mdf_sleepmode.m_time_type;
            // In relative mode only the first row may have the time "0". For example,
            // ["0","30","0"] fails at the third row and ["30","0"] fails at the second; the
            // comparison is by exact string.
            if (timetype == 0) // 相对时间
            {
                for (int x = 0; x < size; x++) {
                    SleepCustomParam p_a = APP.m_mdf_sleepmode.m_listParam
                            .get(x);
                    if ((x > 0) && p_a.m_rel_time.equals("0"))// 只有第一个参数的时间可以为0
                    {
                        return false;
                    }
                }
                return true;
            } else // 绝对时间
            {
                // In absolute mode every pair of rows is compared as strings. For example,
                // ["22:00","23:00","22:00"] fails on the first and third rows. "7:00" and "07:00"
                // count as different.
                for (int x = 0; x < size; x++) {
                    SleepCustomParam p_a = APP.m_mdf_sleepmode.m_listParam
                            .get(x);
                    for (int y = x + 1; y < size; y++) {
                        SleepCustomParam p_b = APP.m_mdf_sleepmode.m_listParam
                                .get(y);
                        if (p_a.m_abs_time.equals(p_b.m_abs_time)) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.repeat_time_not_save),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 请求访问启动
     */
    void SleepStart() {

        // 强劲模式的就不可以启动睡眠
        if (m_Aircon != null) {
            // Runs after a successful save, and checks only cloud adaptation and the strong
            // handling mode. The callers check the running mode before they start the save.
            if (m_Aircon.getCadaptStatus() == 1) {// 云适应运行中
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.cloud_adapt_start_not_start_cloud_customization),
                        Toast.LENGTH_SHORT).show();
            } else {

                // 如果是强劲模式，则不能启动睡眠
                AirHandlingMode hMode = m_Aircon.getAirHandlingMode();
                if (hMode == AirHandlingMode.BRUTE_FORCE) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.not_start_sleep_in_Strong),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Sends 4630 with the aircon ID, the mode ID as "select" and the 1-based
                    // temperature type read from the spinner.
                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("aircondid", m_Aircon.getID());
                    mapParam.put("select", m_sleepModeID);
                    mapParam.put("tempType",
                            m_sp_temp.getSelectedItemPosition() + 1);
                    getAsyncData(4630, mapParam);
                }
            }
        }
    }

    /**
     * 保存并启动
     *
     * @param v
     */
    public void onStartClick(View v) {
        if (m_Aircon != null) {
            // Starting needs at least one row, a known running mode of heating or cooling, and
            // sleep mode not already enabled.
            if (APP.m_mdf_sleepmode == null || APP.m_mdf_sleepmode.m_listParam.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources()
                        .getString(R.string.add_rule_parameter), Toast.LENGTH_LONG)
                        .show();
            } else {
                RunningMode rMode = m_Aircon.getAirconMode();
                if (rMode == null) {
                    Toast.makeText(getApplicationContext(),
                            "interior  error getAirconMode err",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (rMode == RunningMode.HEATING
                            || rMode == RunningMode.REFRIGERATION) {
                        if (m_Aircon.getSleepModeEnable() == 1) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.cloud_customization_starting_not_save),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Saving comes first. The 4629 reply calls ReflashData and then
                            // SleepStart; the start request reads the temperature spinner and not
                            // the list, so clearing the list in between does not affect it.
                            m_save_and_start = true;
                            SleepSave(); // 先保存，再开始
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.sleep_mode_in_cool_hot),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * 修改按钮
     *
     * @param v
     */
    public void onMdfClick(View v) {
        MdfItem();
    }

    /**
     * 删除按钮
     *
     * @param v
     */
    public void onDelClick(View v) {
        DelItem();
    }

    /**
     * 保存按钮
     *
     * @param v
     */
    public void onSaveClick(View v) {
        if (APP.m_mdf_sleepmode != null) {
            // Clears any pending save-and-start, so the 4629 reply for this save only reports the
            // result and reloads.
            m_save_and_start = false;
            if (APP.m_mdf_sleepmode != null) {
                if (m_is_selected && m_Aircon.getSleepModeEnable() == 1) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.cust_mode_start_cancel_before_operate),
                            Toast.LENGTH_SHORT).show();
                } else {
                    SleepSave(); // 保存
                }
            }
        }
    }

    /**
     * 启动对话框，停止对话框，设置为完成的
     *
     * @return
     */
    public Dialog createExitDialog(String Name) {
        // Not cancelable, so the user has to press a button. If this mode is running (selected and
        // enabled), the dialog offers Stop, which sends 4631, and Cancel. Otherwise it offers
        // Start, which checks the running mode and then saves and starts, and Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (m_is_selected && m_Aircon.getSleepModeEnable() == 1) {
            builder.setMessage(Name)
                    .setCancelable(false)
                    .setNeutralButton(
                            getResources().getString(R.string.stop),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    Map<String, Object> mapParam = new HashMap<String, Object>();
                                    mapParam.put("aircondid",
                                            m_Aircon.getID());
                                    mapParam.put("select", m_sleepModeID);
                                    getAsyncData(4631, mapParam);
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // 用户选择不启动并放弃
                                }
                            });
        } else {
            builder.setMessage(Name)
                    .setCancelable(false)
                    .setPositiveButton(
                            getResources().getString(R.string.start),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // 用户选择启动并且保存
                                    RunningMode rMode = m_Aircon
                                            .getAirconMode();
                                    // Unlike onStartClick, this path does not check for an empty
                                    // list or for sleep mode already being enabled before saving.
                                    if (rMode == RunningMode.HEATING
                                            || rMode == RunningMode.REFRIGERATION) {
                                        m_save_and_start = true;
                                        SleepSave(); // 先保存，再开始
                                    } else {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                getResources().getString(
                                                        R.string.sleep_mode_in_cool_hot),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // 用户选择不启动并放弃
                                }
                            });
        }
        return builder.create();
    }

    /**
     * 控制按钮
     *
     * @param v
     */
    public void onCtrlClick(View v) {
        {
            // The checks run in this order: offline (status 2), lock, time lock (the message
            // includes the lock description), off (status 0). Only after all of them does a dialog
            // open.
            if (m_Aircon.getStatus() == 2) {
                Toast.makeText(APP,
                        getResources().getString(R.string.ac_off_line_not_sleep),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (m_Aircon.getLock() == 1) {
                    String msg = getResources().getString(R.string.ac_y_lock_not_handle_ac);
                    Toast.makeText(APP, msg, Toast.LENGTH_SHORT).show();
                } else if (m_Aircon.getTmLock() == 1) {
                    String msg = getResources().getString(R.string.ac_lock)
                            + m_Aircon.getTmLockDes() +
                            getResources().getString(R.string._not_handle_ac);
                    Toast.makeText(APP, msg, Toast.LENGTH_SHORT).show();
                } else if (m_Aircon.getStatus() == 0) {
                    Toast.makeText(APP,
                            getResources().getString(R.string.ac_shoutdown_not_sleep),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String Name = "";
                    try {
                        // Reading the name throws when no mode is loaded into APP.m_mdf_sleepmode,
                        // and then the activity is finished.
                        Name = APP.m_mdf_sleepmode.m_strName;
                    } catch (Exception e) {
                        this.finish();
                        e.printStackTrace();
                    }

                    // A self-check value of 0 goes straight to the start/stop dialog; any other
                    // value first asks whether to stop the running diagnosis.
                    if (m_Aircon.getSelfCheck() == 0) {
                        this.createExitDialog(Name).show();
                    } else {
                        this.createSelfCheckDialog().show();
                    }
                }
            }
        }
    }

    /**
     * 提示诊断启动睡眠，是否停止当前正在运行的云诊断
     *
     * @return
     */
    public Dialog createSelfCheckDialog() {
        // Yes sends 4611 and sets m_Can_diagnos_and_start_sleep, so the next ReflashView attempts
        // the start through CanDisAndStartSleep. The 4611 reply is also routed by its own code in
        // processData.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.if_stop_cloud_diagnose));
        builder.setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.btn_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Map<String, Object> mapParam = new HashMap<String, Object>();
                                getAsyncData(4611, m_Aircon.getID());
                                m_Can_diagnos_and_start_sleep = true;

                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.btn_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        return builder.create();
    }

    /**
     * 取消按钮
     *
     * @param v
     */
    public void onCancelClick(View v) {
        // 判断当前模式是否正在启动中
        if (m_Aircon.getSleepModeEnable() == 1 && m_curMode != null
                && m_curMode.m_bSelected) {
            // Cancel sends 4631 only when this mode is loaded, selected and enabled on the aircon;
            // otherwise the click does nothing.
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("aircondid", m_Aircon.getID());
            mapParam.put("select", m_sleepModeID);
            getAsyncData(4631, mapParam);
        }
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void onTopBarReturnClick(View v) {
        this.finish();
    }

    /**
     * 当前模式的名字
     *
     * @param v
     */
    public void onNameClick(View v) {
        // 针对自定义模式，单击名称后出现EditText，可编辑。
        if (m_curMode != null) {
            // Only modes whose type is not 1 get the editable name field; a type 1 mode keeps its
            // fixed title.
            if (m_curMode.m_type != 1) {
                tv_title.setVisibility(View.GONE);
                et_title.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the code of the last 4611 reply. The buttons of the CreateDialog dialog read it when
     * clicked.
     */
    private int m_usertype;
    /**
     * Text of the last 4611 message shown in a dialog. A reply whose errmsg equals it shows no new
     * dialog, so two consecutive replies with the same message produce one dialog.
     */
    private String m_lastMsg = "";

    /**
     * 服务器返回数据，处理
     */
    @Override
    public void processData(int cmdReq, Object obj) {
        // Any reply marks the screen as past creation, so from then on onResume refreshes it.
        m_create = false;
        if (4626 == cmdReq) {
            // A null reply still refreshes the view from whatever the aircon model already holds.
            if (obj == null) {
                ReflashView();
                return;
            }
            try {
                // The reply must have result.cmd, result.code and tempType. A missing key goes to
                // the catch, which only refreshes, and a nonzero code returns without touching the
                // shared mode.
                JSONObject jRetObj = (JSONObject) obj;
                JSONObject jResultObj = jRetObj.getJSONObject("result");
                @SuppressWarnings("unused")
                int cmd = jResultObj.getInt("cmd");
                int code = jResultObj.getInt("code");
                if (code != 0) {
                    return;
                }
                int tmptype = jRetObj.getInt("tempType");
            } catch (JSONException e) {
                System.out.println("Json parse error");
                ReflashView();
                e.printStackTrace();
                return;
            }
            // The mode object is taken from the aircon model by ID, and its temperature type from
            // the model's per-mode value; the JSON only decides whether to go on.
            APP.m_mdf_sleepmode = m_Aircon.getSleepModeByID(m_sleepModeID);
            APP.m_mdf_sleepmode.m_temp_type = m_Aircon
                    .getSleepModeTempTypeByID(m_sleepModeID);

            m_bInit = false;
            Log.d("sleepmode_mdf", "tmptype" + APP.m_mdf_sleepmode.m_temp_type);
            // ReflashUI selects spinner position m_temp_type - 1, so type 0 would give position
            // -1; the refresh runs only for a positive type.
            if (APP.m_mdf_sleepmode.m_temp_type > 0) {
                ReflashUI();
                ReflashView();
            }
            // From now on onMsgNotify may refresh the view.
            m_show = true;
            m_bInit = true;

            // Raising the counts from 0 lets later spinner selections reload the list. For
            // example, the time count goes from 0 to 1 here, and the next user selection calls
            // LoadData.
            m_sp_time_tick++;
            m_sp_temp_tick++;
        } else if (4629 == cmdReq) // 保存
        {
            if (obj == null) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.data_return_error),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jRetObj = (JSONObject) obj;
                    JSONObject jResultObj = jRetObj.getJSONObject("result");
                    @SuppressWarnings("unused")
                    int cmd = jResultObj.getInt("cmd");
                    int code = jResultObj.getInt("code");
                    String msg = jResultObj.getString("errmsg");
                    if (code == 0) {
                        // With save-and-start, the start reply's message replaces the save
                        // message, so only a plain save shows a save toast.
                        if (!m_save_and_start) // 不是保存并启动
                        {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getResources().getString(
                                            R.string.save_success),
                                    Toast.LENGTH_LONG).show();
                        }
                        // Clears the shared list and requests 4626, so the rows are rebuilt from
                        // the reloaded mode.
                        ReflashData();
                    } else {
                        // The failure text is followed by ":" and the server's errmsg.
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.save_failure)
                                        + ":" + msg,
                                Toast.LENGTH_LONG).show();
                        m_save_and_start = false;
                    }
                } catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();
                    m_save_and_start = false;
                }

                // This check sits outside the try block. A nonzero code or an unreadable reply
                // clears the flag above, so the start request follows only a successful save.
                if (m_save_and_start) // 保存并启动
                {
                    SleepStart(); // 保存后，还需要启动
                }
            }

        } else if (4630 == cmdReq) {
            if (obj == null) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.data_return_error),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jObj = (JSONObject) obj;
                    JSONObject jResultObj = jObj.getJSONObject("result");
                    @SuppressWarnings("unused")
                    int cmd = jResultObj.getInt("cmd");
                    int code = jResultObj.getInt("code");
                    String msg = jResultObj.getString("errmsg");
                    // Only code 0 counts as started; any other code shows the failure text with
                    // the server's errmsg, and a parse error shows the failure text alone.
                    if (code == 0) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.start_success),
                                Toast.LENGTH_LONG).show();
                        // 重新请求一次主数据
                        if (m_Aircon != null) {
                            getAsyncData(4352, m_Aircon.getID());
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.start_failure)
                                        + ":" + msg, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();

                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.start_failure),
                            Toast.LENGTH_LONG).show();
                }

            }

        }
        // 取消睡眠模式
        else if (4631 == cmdReq) {
            if (obj == null) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.data_return_error),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jObj = (JSONObject) obj;
                    JSONObject jResultObj = jObj.getJSONObject("result");
                    @SuppressWarnings("unused")
                    int cmd = jResultObj.getInt("cmd");
                    int code = jResultObj.getInt("code");
                    String msg = jResultObj.getString("errmsg");
                    // As with starting, only code 0 counts as cancelled.
                    if (code == 0) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.cancel_success),
                                Toast.LENGTH_LONG).show();
                        // 重新请求一次主数据
                        if (m_Aircon != null) {
                            getAsyncData(4352, m_Aircon.getID());
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.cancel_failure)
                                        + ":" + msg, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    System.out.println("Json parse error");
                    e.printStackTrace();
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.cancel_failure),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (4611 == cmdReq) {
            // Runs before the null check, so it happens for every 4611 reply, including an empty
            // one.
            getAirconInfoStatus();
            if (obj == null) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.data_return_error),
                        Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject response = (JSONObject) obj;
                JSONObject o = (JSONObject) response.get("result");
                Log.i("CloudDiagnosisiActivity", "请求取消云诊断返回：" + o.toString());

                // The code is kept in m_usertype so that the CreateDialog buttons act on it. Code
                // 0 sends 4610 straight away, 1 and 3 show an information dialog, 2 shows the
                // yes/no dialog, and any other code is only logged.
                m_usertype = o.getInt("code");
                switch (m_usertype) {
                    case 0:
                        // 用户诊断走这里
                        getAsyncData(4610, m_Aircon.getID());
                        break;

                    case 1:

                        // Each dialog case shows its message only when it differs from m_lastMsg,
                        // and records it there first.
                        String msg = o.getString("errmsg");
                        if (!m_lastMsg.equals(msg)) {
                            m_lastMsg = msg;

                            AlertDialog.Builder b = new AlertDialog.Builder(
                                    this);
                            b.setTitle(getResources().getString(
                                    R.string.info_cue));
                            b.setMessage(o.getString("errmsg"));
                            b.setPositiveButton(
                                    getResources().getString(
                                            R.string.determine),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Log.d(getClass().getName(),
                                                    "OK.");
                                        }
                                    });
                            b.show();
                        }

                        break;

                    case 2:// 弹框

                        // The message variable declared in case 1 is reused here, since all cases
                        // share one switch scope.
                        msg = o.getString("errmsg");

                        if (!m_lastMsg.equals(msg)) {
                            m_lastMsg = msg;
                            Dialog dg = CreateDialog(
                                    this,
                                    R.layout.customdialog,
                                    getResources().getString(
                                            R.string.hint_OK), msg);

                            dg.show();

                        }
                        break;
                    case 3:// 提示框

                        msg = o.getString("errmsg");

                        if (!m_lastMsg.equals(msg)) {
                            m_lastMsg = msg;

                            AlertDialog.Builder b = new AlertDialog.Builder(
                                    this);
                            b.setTitle(getResources().getString(
                                    R.string.info_cue));
                            b.setMessage(o.getString("errmsg"));
                            b.setPositiveButton(
                                    getResources().getString(
                                            R.string.determine),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Log.d(getClass().getName(),
                                                    "OK.");
                                        }
                                    });
                            b.show();
                        }

                        break;

                    default:
                        Log.d("CloudDiagnosActivity", o.toString());
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Set to false while processData rebuilds the UI from a new 4626 reply, and back to true
     * afterwards.
     */
    boolean m_bInit = false;

    /**
     * 刷新
     */
    private void ReflashUI() {
        // The aircon and this mode are looked up again first, so the checks and the adapter use
        // current model objects.
        m_Aircon = APP.getCurrentSelectedAircon();
        if (m_Aircon != null) {
            m_curMode = m_Aircon.getSleepModeByID(m_sleepModeID);
            if (m_curMode != null) {
                if (m_curMode.m_bSelected) {
                    if (m_Aircon.getSleepModeEnable() == 1) {

                    } else {

                    }
                } else {

                }
            }

            if (APP.m_mdf_sleepmode != null) {
                // The time spinner's listener is detached while its position is set from the
                // loaded mode; both listeners are attached again at the end of this block.
                m_sp_time.setOnItemSelectedListener(null);
                m_time_type = APP.m_mdf_sleepmode.m_time_type;
                m_temp_type = APP.m_mdf_sleepmode.m_temp_type;
                // The time type is used as the spinner position; for example, type 1 selects the
                // second entry.
                m_sp_time.setSelection(m_time_type, false);
                // 将当前的sleepmode 设置在界面上
                m_sp_temp.setSelection(m_temp_type - 1);

                Log.d("sleepmode_mdf", "m_temp_type ui = " + m_temp_type);

                // Each refresh uses a new adapter holding a fresh clone, so rows added or removed
                // by the editor show up.
                mAdapter = new ListViewAdapter(this, 0);
                mListView.setAdapter(mAdapter);

                // The list scrolls to the remembered row only when it is still within the list
                // size.
                if (m_select_index != -1
                        & m_select_index < APP.m_mdf_sleepmode.m_listParam
                        .size()) {
                    mListView.setSelection(m_select_index);
                }

                try {
                    mAdapter.m_mdf_sleepmode = (SleepMode) APP.m_mdf_sleepmode.clone();
                } catch (Exception ex) {
                    System.out.println("sleepmode clone:" + ex.toString());
                }
                mAdapter.notifyDataSetChanged();

                Log.d("sleepmode_mdf", "ReflashUI");
                m_sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // The chosen position is written back into the shared mode as its time
                        // type, which CheckRepeat and the editor launches then read.
                        m_time_type = arg2;
                        APP.m_mdf_sleepmode.m_time_type = m_time_type;
                        // The first callback is only counted; later ones rebuild the list with the
                        // new time display.
                        if (m_sp_time_tick != 0) {
                            LoadData();
                        }
                        m_sp_time_tick++;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                m_sp_temp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        m_temp_type = arg2 + 1;
                        // The 1-based type, position + 1, as ReflashUI keeps it and as it is sent
                        // as "tempmode" and "tempType".
                        APP.m_mdf_sleepmode.m_temp_type = m_temp_type;
                        // The same first-callback skip as on the time spinner; later changes
                        // redraw the temperatures as cool or heat.
                        if (m_sp_temp_tick != 0) {
                            LoadData();
                        }
                        m_sp_temp_tick++;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

            }
        }

    }

    /**
     * 重写刷新
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for notifications on every resume, so onMsgNotify keeps the
        // selection state current while it is visible.
        APP.setMsgNotify(this);

        Log.v("sleepmode_mdf", "onResume");
        m_Aircon = APP.getCurrentSelectedAircon();
        // Right after creation this is skipped, and the 4626 reply drives the first refresh.
        if (!m_create) {
            ReflashView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("sleepmode_mdf", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("sleepmode_mdf", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("sleepmode_mdf", "onDestroy");
    }

    /**
     * 启动刷新
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The intent must carry a "result" bundle with "ID", "ISSELECTED" and "Name".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudcustm_detail);
        m_Aircon = APP.getCurrentSelectedAircon();

        m_sp_time_tick = 0;
        m_sp_temp_tick = 0;
        // 获得Bundle
        Bundle bundle = getIntent().getBundleExtra("result");
        m_sleepModeID = bundle.getString("ID");
        m_is_selected = bundle.getBoolean("ISSELECTED");
        dEnable = getResources().getDrawable(R.drawable.worldclock_icon_on);
        dDisable = getResources().getDrawable(R.drawable.worldclock_icon_off);
        // 设置的场景名称
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_title = (EditText) findViewById(R.id.et_title);
        lay_name = (RelativeLayout) findViewById(R.id.lay_name);
        // 场景功能
        mListView = (ListView) findViewById(R.id.listv_param);

        //点击进入编辑详细页面
        mAdapter = new ListViewAdapter(this, 0);
        mListView.setAdapter(mAdapter);
        // Registering the list for context menus makes a long press call onCreateContextMenu and,
        // for a chosen item, onContextItemSelected.
        this.registerForContextMenu(mListView);
        mListView.setOnItemClickListener(FOnItemClickListener);
        // 适配风量
        m_adp_windspeed = ArrayAdapter.createFromResource(this,
                R.array.windspeed_items, android.R.layout.simple_spinner_item);
        // 适配方向
        m_adp_direction = ArrayAdapter.createFromResource(this,
                R.array.out_winddirect_items,
                android.R.layout.simple_spinner_item);

        // 类型显示温度   适配类型
        m_sp_temp = (Spinner) findViewById(R.id.sp_i_temp);
        m_sp_temp.setPrompt(getResources().getString(R.string.select_temp_type));
        m_adp_temp = ArrayAdapter.createFromResource(this,
                R.array.temptype_items, android.R.layout.simple_spinner_item);
        m_adp_temp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_sp_temp.setAdapter(m_adp_temp);

        // 时间类型显示
        m_sp_time = (Spinner) findViewById(R.id.sp_i_time);
        m_sp_time.setPrompt(getResources().getString(R.string.select_time_type));
        m_adp_time = ArrayAdapter.createFromResource(this,
                R.array.timetype_items, android.R.layout.simple_spinner_item);
        m_adp_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_sp_time.setAdapter(m_adp_time);

        m_Aircon = APP.getCurrentSelectedAircon();

        // Nothing is requested without a selected aircon.
        if (m_Aircon != null) {
            if (APP.m_mdf_sleepmode != null) {
                // Clearing the shared list keeps rows of a previously opened mode from showing
                // before the 4626 reply.
                APP.m_mdf_sleepmode.m_listParam.clear();
            }
            CmdGetACCustom();

            APP.setMsgNotify(this);
            String strName = bundle.getString("Name");
            // A missing or blank name opens the editable field straight away, so a name can be
            // typed before saving.
            if (strName == null || strName.equalsIgnoreCase("")) {
                tv_title.setVisibility(View.GONE);
                et_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText(strName);
            }
            et_title.setText(strName);

            // Keeps onResume from refreshing until the first reply arrives.
            m_create = true;
            Log.v("sleepmode_mdf", "onCreate");
        }

    }

    /**
     * adapter 适配
     *
     */
    private class ListViewAdapter extends BaseAdapter {

        /**
         * Reads its rows from its own m_mdf_sleepmode snapshot but formats them with the
         * activity's fields: time type, temperature type, selection, running index and the current
         * aircon. getItem returns null and the item ID is the position.
         */
        private LayoutInflater mInflater;
        private Context mContext;

        private Map<String, Integer> allValues;
        private int selected;
        private int mIndex = 0;
        /**
         * Snapshot set by whoever creates the adapter, normally a clone of APP.m_mdf_sleepmode;
         * while it is null the list shows no rows.
         */
        public SleepMode m_mdf_sleepmode = null;

        public int getSelected() {
            return selected;
        }

        public ListViewAdapter(Context ctx, int index) {

            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
            allValues = new HashMap<String, Integer>();
            mIndex = index;
        }

        @Override
        public int getCount() {

            // Zero when no snapshot or no parameter list is set.
            return (m_mdf_sleepmode != null && m_mdf_sleepmode.m_listParam != null) ? m_mdf_sleepmode.m_listParam
                    .size() : 0;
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
            ListViewHolder viewHolder = null;

            // Inflates a row only when no recycled view is given; the holder stored in the tag
            // saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater
                        .inflate(
                                R.layout.cloundcustom_detail_item_new,
                                null);

                viewHolder = new ListViewHolder();

                viewHolder.lyou_item = (LinearLayout) convertView
                        .findViewById(R.id.lyou_item);
                viewHolder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                viewHolder.tv_temp = (TextView) convertView
                        .findViewById(R.id.tv_temp);
                viewHolder.tv_windspeed = (TextView) convertView
                        .findViewById(R.id.tv_windspeed);
                viewHolder.tv_direction = (TextView) convertView
                        .findViewById(R.id.tv_direction);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            SleepCustomParam itemP = m_mdf_sleepmode.m_listParam.get(position);

            // 设置每个item的背景
            if (m_select_index == position) {
                viewHolder.lyou_item
                        .setBackgroundResource(R.drawable.list_item_bg_selected);
            } else {
                viewHolder.lyou_item
                        .setBackgroundResource(R.drawable.list_item_bg_normal);
            }

            String str_minute = getString(R.string.minute);
            // The "->" marker needs sleep mode enabled, this screen's mode ID equal to the
            // snapshot's ID, and the row equal to m_param_index. For example, relative time "30"
            // on the running row shows "->30" followed by the minute text.
            if (m_time_type == 0) // 相对时间显示相对时间
            {
                if (m_Aircon.getSleepModeEnable() == 1
                        && m_sleepModeID.equals(m_mdf_sleepmode.m_ID)
                        && m_param_index == position) {
                    viewHolder.tv_time.setText("->" + itemP.m_rel_time
                            + str_minute);
                } else {
                    viewHolder.tv_time.setText(itemP.m_rel_time
                            + str_minute);
                }
            } else {
                if (m_Aircon.getSleepModeEnable() == 1
                        && m_sleepModeID.equals(m_mdf_sleepmode.m_ID)
                        && m_param_index == position) {
                    viewHolder.tv_time.setText("->" + itemP.m_abs_time);
                } else {
                    viewHolder.tv_time.setText(itemP.m_abs_time);
                }
            }

            String str_TempType = "";
            // Type 0 gives ℃ and type 1 gives ℉; any other value leaves the unit empty.
            if (m_Aircon.getTempType() == 0) {
                str_TempType = "℃";
            }
            if (m_Aircon.getTempType() == 1) {
                str_TempType = "℉";
            }

            // Temperature type 1 shows the cool temperature, and every other type shows the heat
            // temperature.
            if (m_temp_type == 1) {
                viewHolder.tv_temp.setText(itemP.m_cool_temp + str_TempType);
            }
            else {
                viewHolder.tv_temp.setText(itemP.m_heat_temp + str_TempType);
            }

            // Only wind speeds 0 to 3 set the text.
            switch (itemP.m_windspeed) {
                case 0:
                    viewHolder.tv_windspeed.setText(getString(R.string.windspeed_ziran));
                    break;
                case 1:
                    viewHolder.tv_windspeed.setText(getString(R.string.windspeed_disu));
                    break;
                case 2:
                    viewHolder.tv_windspeed.setText(getString(R.string.windspeed_zhongsu));
                    break;
                case 3:
                    viewHolder.tv_windspeed.setText(getString(R.string.windspeed_gaosu));
                    break;
            }

            // Only outdoor wind values 0 to 2 set the text.
            switch (itemP.m_out_door_wind) {
                case 0:
                    viewHolder.tv_direction
                            .setText(getString(R.string.swing_out_ziran));
                    break;
                case 1:
                    viewHolder.tv_direction
                            .setText(getString(R.string.swing_out_guding));
                    break;
                case 2:
                    viewHolder.tv_direction
                            .setText(getString(R.string.swing_out_baifeng));
                    break;
            }

            // Pressed state is set on every row so that recycled views are reset too.
            if (m_selected_pisition == position) {
                convertView.setPressed(true);
            } else {
                convertView.setPressed(false);
            }

            return convertView;
        }

    }

    /**
     * Caches the row's views in the row's tag.
     */
    private final class ListViewHolder {

        public LinearLayout lyou_item;
        public TextView tv_direction;
        public TextView tv_temp;
        public TextView tv_time;
        public TextView tv_windspeed;
    }

    @Override
    public void onMsgNotify(int error, Object o) {

        m_Aircon = APP.getCurrentSelectedAircon();
        // Recomputed on every notification by comparing the aircon's selected mode with this
        // screen's mode ID.
        if (m_Aircon.getSleepModelSelected().equals(m_sleepModeID)) {
            m_is_selected = true;
        } else {
            m_is_selected = false;
        }
        // m_param_index changes only when another mode is selected or the running index moved. It
        // takes the aircon's index when this mode is selected and -1 otherwise. For example, if
        // this mode is selected and the index moves from 0 to 1, it becomes 1.
        if (!m_Aircon.getSleepModelSelected().equals(m_sleepModeID)
                || m_Aircon.getSleepModeParamIndex() != m_param_index) {
            if (m_Aircon.getSleepModelSelected().equals(m_sleepModeID)) {
                m_param_index = m_Aircon.getSleepModeParamIndex();
            } else {
                m_param_index = -1;
            }
        }

        Log.d("sleepmode_mdf", "onMsgNotify");
        // Before the first 4626 reply, notifications only update the fields above.
        if (m_show) {
            ReflashView();
        }
    }

    /**
     * A tap records the row as the selection and re-clones the shared mode into the current
     * adapter, so the highlight and any changed values are redrawn.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            view.setPressed(true);
            m_select_index = position;
            try {
                mAdapter.m_mdf_sleepmode = (SleepMode) APP.m_mdf_sleepmode
                        .clone();
            } catch (Exception ex) {
                System.out.println("sleepmode clone:" + ex.toString());
            }
            mAdapter.notifyDataSetChanged();
        }
    }



}
