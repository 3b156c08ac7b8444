/*
 * Holds a JsonHttp client and a server domain for user operations. login builds a cmd 100000
 * request with the account and password and sends it through a new JsonHttp pointed at the domain.
 * It returns the parsed reply, or null when the reply is empty or cannot be parsed.
 */
package com.obletia.icongo.android.model.bll;

import android.util.Log;

import com.obletia.icongo.android.model.net.JsonHttp;
import com.obletia.icongo.android.model.util.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户管理及使用相关功能
 */
public class UserManager
{

    /**
     * Stored by the constructor, but login does not send through it.
     */
    private JsonHttp http = null;
    private ArrayList<HashMap<AirconUser, List<CloudAircon>>> useraircons;
    private String locale = "en_US";//语言
    /**
     * The base URL login passes to its own JsonHttp.
     */
    private String m_domain;


    public UserManager(JsonHttp http, String domain)
    {
        this.http = http;
        this.m_domain = domain;
    }




    /*
     * 获取所有底下用户列表
     */
    public void getUserAirconList()
    {

    }

    /*
     * 添加子用户
     */
    public void addSubUser()
    {

    }

    /*
     * 删除子用户
     */
    public void delSubUser()
    {

    }

    /*
     * 将空挋机分配给底下用户
     */
    public void assignedAircon(AirconUser aircon_user, List<CloudAircon> aircon_list)
    {

    }


    /*
     * 注册
     */
    public boolean register(String VerificationCode, String CheckCode, UserProfile Profile)
    {
        return true;
    }

    /*
     * 登录
     */
    public JSONObject login(String UserAccount, String Password)
    {

        // A new client is made for each login and given m_domain, so login does not depend on the
        // http passed to the constructor.
        JsonHttp jsoHttp = new JsonHttp();
        jsoHttp.setURL(m_domain);//设置url 地址
        String strRet = "";
        JSONObject object = null;
        JSONObject jsonObject = new JSONObject();
        String req;
        try {
              // The request carries the command number, the account and password as given, and an
              // empty authkey.
              jsonObject.put("cmd",100000);
              jsonObject.put("account",UserAccount);
              jsonObject.put("password",Password);
              jsonObject.put("authkey", "");

            req = jsonObject.toString();

            // Sent with Login rather than postRequest, on an empty path.
            strRet = jsoHttp.Login("", req);//获取数据

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the request throws, strRet is still the empty string it started as, so this
        // log line and the check below still run.
        Log.d("Login", strRet.toString());

        try {
            // An empty reply skips parsing and returns null.
            if (!strRet.equals("") && strRet != null)
            {

                // The whole reply is returned. Reading result.code checks only that the field
                // exists. If it is missing, the error is printed and the parsed object is still
                // returned. A reply that is not JSON leaves object null.
                object = new JSONObject(strRet);
                ((JSONObject) object.get("result")).getInt("code");
            }else {
                object = null;
            }
        } catch (JSONException e) {
            System.out.println("Json parse error");
            e.printStackTrace();
        }
        return object;
    }

    /*
     * 重置密码
     */
    public boolean resetPasword()
    {
        return true;
    }

    /*
     * 修改密码
     */
    public boolean changePasword()
    {
        return true;
    }

    /*
     * 修改个人信息
     */
    public boolean changeProfile()
    {
        return true;
    }

    /*
     * 申请维护
     */
    public boolean applyMaintenance()
    {
        return true;
    }

    /*
     * 申请维修
     */
    public boolean applyRepairs()
    {
        return true;
    }

    /*
     * 申请搬机
     */
    public boolean applyMoveMachine()
    {
        return true;
    }

    /*
     * 投诉
     */
    public boolean complain()
    {
        return true;
    }

    /*
     * 修改绑定手机
     */
    public boolean changeBindMobil()
    {
        return true;
    }


}
