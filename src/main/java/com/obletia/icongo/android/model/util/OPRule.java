package com.obletia.icongo.android.model.util;

/**增加设备操作时的规则*/
public class OPRule
{
    /**是否可以操作(true:可以操作false:不可以操作）*/
    public boolean bOperable  = true;
    /**操作类型(操作动作的定义，由界面自行定义。)
     * 例：睡眠模式用:当前有效睡眠模式的Index值
     * */
    public int  OpType    = 0;
    /**操作值*/
    public int OpValue = 0;
    /**错误提示（当bOperable为false时,该项目有意义）*/
    public String errmsg    = "";
}
