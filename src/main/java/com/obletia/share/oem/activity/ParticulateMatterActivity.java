/*
 * Shows one device's air readings and the current weather, and switches the device on or off.
 * onCreate binds the views, hooks up the power button and then, using the "aircondid" and
 * "aircondName" intent extras, requests the readings (50017) and the weather (5888). Replies come
 * back through processData, which checks the nested result code before handing the content to
 * refreshPM25Info or refreshWeather. The readings reply and the power reply (50018) both update
 * the shared status field, which decides the value the next button press sends.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.ui.CustomView;
import com.obletia.ui.CustomMarqueeTextView;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticulateMatterActivity extends BaseActivity {

    private TextView tv_ac_name;
    private CustomMarqueeTextView cmtv_message;
    private Button btn_status;
    private CustomView cv_nd;
    private LinearLayout ll_pm_background;
    private TextView tv_weather_temp;
    private TextView tv_city;
    private TextView tv_weaZK;
    private TextView tv_windDes;
    private ImageView iv_weather;

    /**
     * Starts at 1, so a press before the first readings arrive asks to switch off.
     */
    private int status = 1;// 状态(1:开启 0:关闭)
    private String aircondid; // 空调标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_particulate_matter);

        initView();
        initEvent();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cmtv_message.stopScroll();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ll_pm_background = (LinearLayout) findViewById(R.id.ll_pm_background);
        tv_ac_name = (TextView) findViewById(R.id.tv_ac_name);
        cmtv_message = (CustomMarqueeTextView) findViewById(R.id.cmtv_message);
        btn_status = (Button) findViewById(R.id.btn_status);
        cv_nd = (CustomView) findViewById(R.id.cv_nd);

        tv_weather_temp = (TextView) findViewById(R.id.tv_weather_temp);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_weaZK = (TextView) findViewById(R.id.tv_weaZK);
        tv_windDes = (TextView) findViewById(R.id.tv_windDes);
        iv_weather = (ImageView) findViewById(R.id.iv_weather);
    }

    /**
     * 初始化Event
     */
    private void initEvent() {
        btn_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prompt_str = getResources().getString(
                        R.string.processing_please_wait);
                // The wait box goes when any reply arrives (CairconApplication.onRequestDone).
                showDialogById(WAIT_LOADING_DIALOG);
                Map<String, Object> mapParam = new HashMap<String, Object>();
                mapParam.put("aircondid", aircondid);
                // Sends the opposite of the last known status: status 0 gives operValue 1, and any
                // other value gives 0.
                if (status == 0) {
                    mapParam.put("operValue", 1);
                } else {
                    mapParam.put("operValue", 0);
                }
                getAsyncData(50018, mapParam);
            }
        });
    }

    /**
     * 初始化Data
     */
    private void initData() {
        Intent intent = getIntent();
        aircondid = intent.getStringExtra("aircondid");
        String aircondName = intent.getStringExtra("aircondName");
        tv_ac_name.setText(aircondName);
        getAsyncData(50017, aircondid);
        getAsyncData(5888, null);
    }

    @Override
    public void processData(int cmdReq, Object obj) {
        JSONObject jsonResult = (JSONObject) obj;
        // A request that got no reply gives null.
        if (jsonResult == null) {
            return;
        }
        Log.e("Tomas", jsonResult.toString());
        try {
            // Every reply must carry a "result" object whose "code" is 0 on success; any other
            // code shows its "errmsg" as a toast and skips the refresh.
            JSONObject jsonObj = jsonResult.getJSONObject("result");
            int code = jsonObj.getInt("code");// 返回码
            if (code != 0) {
                String msg = jsonObj.getString("errmsg");
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (50017 == cmdReq) {// 获得PM2.5信息
                    JSONObject content = jsonResult.getJSONObject("content");
                    refreshPM25Info(content);
                } else if (50018 == cmdReq) {// 开关机
                    dismissDialogById(WAIT_LOADING_DIALOG);

                    JSONObject content = jsonResult.getJSONObject("content");
                    // The power reply carries fresh readings, so the button state and screen come
                    // from it and not from the press itself.
                    refreshPM25Info(content);

                } else if (5888 == cmdReq) {// 天气
                    // "city" sits at the top level beside the "content" array; only the first
                    // array entry is shown, and an empty array leaves the weather views unchanged.
                    String city = jsonResult.getString("city");
                    JSONArray jsonWeathers = jsonResult
                            .getJSONArray("content");

                    if (jsonWeathers.length() != 0) {
                        JSONObject j_weather0 = (JSONObject) jsonWeathers.opt(0);
                        refreshWeather(city, j_weather0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新PM2.5信息
     *
     * @param content
     */
    public void refreshPM25Info(JSONObject content) {
        // All keys are read, and "nd" parsed, before any view changes, so a missing key or a
        // non-numeric "nd" leaves the views as they were; a colour string that Color.parseColor
        // rejects stops the refresh after the button and marquee text are already updated.
        try {
            String nd = content.getString("nd");
            String zl = content.getString("zl");
            status = content.getInt("status");
            String itemp = content.getString("itemp");
            String sd = content.getString("sd");
            String wrw = content.getString("wrw");
            String ys = content.getString("ys");

            int int_nd = Integer.parseInt(nd);
            // "nd" must be a whole number; e.g. "35" sets the gauge progress to 35.
            cv_nd.setProgress(int_nd);

            if (status == 0) {// 关闭
                btn_status.setText("关闭");
                btn_status.setBackgroundResource(R.drawable.pm_off);
            } else {// 开启
                btn_status.setText("开启");
                btn_status.setBackgroundResource(R.drawable.pm_on);
            }
            String marqueeText = "  室外空气质量：" + zl + "  室内温度：" + itemp
                    + "  湿度：" + sd + "  污染物：" + wrw;

            cmtv_message.setText(marqueeText);
            // "ys" is a colour string such as "#RRGGBB" and fills the whole background.
            ll_pm_background.setBackgroundColor(Color.parseColor(ys));

            // 延迟2秒开启滚动
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs 2000 ms after the text is set; each refresh posts another start.
                    cmtv_message.startFor0();
                }
            }, 2000);// 两秒
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新天气信息
     *
     * @param city
     * @param j_weather0
     */
    public void refreshWeather(String city, JSONObject j_weather0) {
        try {
            String temp = j_weather0.getString("temp");
            String imge = j_weather0.getString("imge");
            String weaZK = j_weather0.getString("weaZK");
            String windDes = j_weather0.getString("windDes");

            // A "temp" of "26" shows as "26°".
            tv_weather_temp.setText(temp + "°");
            tv_city.setText(city);
            tv_weaZK.setText(weaZK);
            tv_windDes.setText(windDes);

            // The icon is loaded from the assets path "weather/" followed by the "imge" value.
            iv_weather.setImageBitmap(APP
                    .getImageFromAssetsFile("weather/" + imge));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
