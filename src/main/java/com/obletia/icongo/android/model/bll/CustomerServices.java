/*
 * Posts JSON commands for leave words, maintenance requests and system notices through one
 * JsonHttp client. Each method turns its request into a string, sends it with postRequest on an
 * empty path, and converts the reply into a parsed JSONObject, a list of LeaveWord or the raw
 * string. Most methods expect the caller to build the request JSONObject. getMyLeaveWords and
 * getReplyAboutLeaveWord build their own requests, with cmd 21000 and 21002. JSON errors are
 * printed, not thrown, so callers see null or a partly filled result.
 */
package com.obletia.icongo.android.model.bll;

import com.obletia.icongo.android.model.net.JsonHttp;
import com.obletia.icongo.android.model.util.LeaveWord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServices {
    /**
     * Set once by the constructor and used by every request method, so all calls go to the URL
     * this client was given.
     */
    private JsonHttp http = null;


    public CustomerServices(JsonHttp http)
    {
        this.http = http;
    }

    /**
     * The argument must be a JSONObject, or the cast throws. Only the reply's "result" object is
     * returned, not the whole reply.
     */
    public JSONObject newMyLeaveWord(Object leaveword){
        JSONObject jsonObject = ((JSONObject)leaveword);

        String str_respons = http.postRequest("",jsonObject.toString());
        // Only null is checked here. An empty reply fails to parse, the error is printed and null
        // is returned.
        if (str_respons == null) { return null; }

        JSONObject object = null;
        try {
            object = (JSONObject) new JSONObject(str_respons).get("result");
            int code = object.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds its own cmd 21000 request and sends a null title as an empty string. It returns null
     * for a null or empty reply and an empty list when the result code is not 0. If parsing fails
     * partway through, it keeps the entries already added.
     */
    public ArrayList<LeaveWord> getMyLeaveWords(Object title){
        ArrayList<LeaveWord> myLeavewords = new ArrayList<LeaveWord>();
        LeaveWord leaveword ;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",21000);
            if (title == null){
                jsonObject.put("title","");
            }
            else{
                jsonObject.put("title",title.toString());
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) { return null;};
        try
        {
            JSONObject object  = new JSONObject(str_respons);
            JSONObject result = (JSONObject) object.get("result");
            int code = result.getInt("code");
            // The "content" array is read only when the code is 0, so a failed reply needs no
            // content field.
            if(code  == 0) {
                JSONArray lwobjs  = (JSONArray) object.get("content");
                int array_size = lwobjs.length();
                JSONObject lwo ;
                for(int i = 0;i<array_size;i++) {
                    lwo = (JSONObject)lwobjs.get(i);
                    // dateTime and status may be JSON null and become "" and 0. A missing id,
                    // title or details throws and stops the loop. This endpoint always passes an
                    // empty fifth argument.
                    leaveword = new LeaveWord(lwo.getString("id")
                            ,lwo.isNull("dateTime")?"":lwo.getString("dateTime")
                            ,lwo.getString("title")
                            ,lwo.getString("details")
                            ,""
                            ,lwo.isNull("status")?0:lwo.getInt("status"));
                    myLeavewords.add(leaveword);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return myLeavewords;
    }

    /**
     * The parameter's toString() is sent as the id, so a null parameter throws before any request.
     * The "content" object is returned without checking the result code.
     */
    public JSONObject getReplyAboutLeaveWord(Object objparam){
        String strid = objparam.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 21002);
            jsonObject.put("id", strid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str_respons = http.postRequest("",jsonObject.toString());//获取留言回复信息
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) {
            return  null;
        }
        JSONObject object = null;
        try {
             object = (JSONObject) new JSONObject(str_respons).get("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Unlike getMyLeaveWords, this reads "content" before checking the code, so a reply without
     * content ends in an empty list rather than null.
     */
    public ArrayList<LeaveWord> getPublicLeaveWords(Object objParam){

        ArrayList<LeaveWord> leavewords = null ;
        JSONObject jsonObject = (JSONObject)objParam;
        String str_respons = http.postRequest("",jsonObject.toString());//获取公开的留言信息
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) { return null;};
        try {
            leavewords = new ArrayList<LeaveWord>();
            LeaveWord leaveWord;
            JSONObject object = new JSONObject(str_respons);
            JSONObject jsonresult = (JSONObject) object.get("result");
            JSONArray msg_objs = (JSONArray)object.get("content");
            int result = jsonresult.getInt("code");

            if (result  == 0) {
                int array_size = msg_objs.length();
                JSONObject jsonobj = null;
                for (int i = 0; i < array_size; i++) {
                    jsonobj = (JSONObject) msg_objs.get(i);
                    // get(...).equals(null) is true for JSONObject.NULL, which turns JSON nulls
                    // into defaults. A key that is absent still throws, except reContent, which is
                    // guarded by has().
                    leaveWord = new LeaveWord(jsonobj.getString("id")
                            , jsonobj.get("dateTime").equals(null) ? "" : jsonobj.getString("dateTime")//create time
                            , jsonobj.get("title").equals(null) ? "" : jsonobj.getString("title")
                            , jsonobj.get("details").equals(null) ? "" : jsonobj.getString("details")
                            , jsonobj.has("reContent") ? jsonobj.getString("reContent") : ""
                            , jsonobj.get("status").equals(null) ? 0 : jsonobj.getInt("status"));
                    leavewords.add(leaveWord);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return leavewords;
    }

    /**
     * The whole parsed reply is returned, so the caller reads the result code. As in
     * newMyLeaveWord, an empty reply reaches the parser and gives null.
     */
    public JSONObject newMaintainanceApplyfor(Object objparam){
        JSONObject jsonObject = ((JSONObject)objparam);

        String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null) { return null; }
        JSONObject object = null;
        try {
            object = new JSONObject(str_respons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Follows the same path as newMaintainanceApplyfor. The command inside the caller's JSONObject
     * is what tells the two requests apart.
     */
    public JSONObject changeMaintainanceApplyfor(Object objparam){

        JSONObject jsonObject = ((JSONObject)objparam);

        String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null) { return null; }
        JSONObject object = null;
        try {
            object = new JSONObject(str_respons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Rejects an empty reply before parsing and returns the whole parsed reply, or null on a parse
     * error.
     */
    public JSONObject getApplyforMaintainanceItems(Object objParam)
    {
        JSONObject jsonObject = (JSONObject)objParam;

         String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) { return null;};
        try {
            return new JSONObject(str_respons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
         return null ;
    }

    /**
     * Same handling as getApplyforMaintainanceItems: null for a null, empty or unparsable reply.
     */
    public JSONObject getMantainanceInforByID(Object objParam)
    {
        JSONObject jsonObject = (JSONObject)objParam;

        String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) { return null;};
        try {
            return  new JSONObject(str_respons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Same pattern again; the returned object carries the server's result for the delete.
     */
    public JSONObject delMantaniancRecord(Object objParam){

        JSONObject jsonObject = (JSONObject)objParam;
        String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) {
            return  null;
        }
        try {
            return  new JSONObject(str_respons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The reply is returned unparsed, so the caller handles the JSON; only null or empty becomes
     * null.
     */
    public String getSystemNotices(Object objParam)
    {
        JSONObject jsonObject = (JSONObject)objParam;


        String str_respons = http.postRequest("",jsonObject.toString());
        if (str_respons == null ||str_respons.equalsIgnoreCase("")) { return null;};

        return str_respons ;
    }
}
