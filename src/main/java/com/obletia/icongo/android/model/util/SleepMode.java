/*
 * Describes a sleep profile: identity, type, unit, category, time mode, name and an ordered list
 * of SleepCustomParam steps. clone gives a copy whose list and steps are separate from the
 * original's, so editing the copy leaves the source unchanged.
 */
package com.obletia.icongo.android.model.util;

import java.util.ArrayList;
import java.util.Iterator;

/********************************************
 *睡眠模式定义
 ********************************************/
public class SleepMode implements Cloneable {
    public String m_ID;
    /**模式类型*/
    public int m_type;
    /**温度单位*/
    public int m_temp_type = 100;
    /**分类*/
    public Enu_SleepMode m_eMode;
    /**时间设置模式（1：相对时间模式  0：绝对时间模式） */
    public int m_time_type = 1;
    /**模式名*/
    public String m_strName;
    
    public ArrayList<SleepCustomParam> m_listParam = new ArrayList<SleepCustomParam>();

    public boolean m_bSelected = false;

    public String m_profilesUserId;

    @Override
    public Object clone()throws CloneNotSupportedException
    {
        SleepMode sm = (SleepMode)super.clone();
        
        sm.m_temp_type = this.m_temp_type;
        
        //逐项复制参数列表
        sm.m_listParam = new ArrayList<SleepCustomParam>();
        // super.clone left the copy pointing at this same list object. The copy now gets a fresh
        // list that holds a clone of each step, in the same order.
        Iterator itr = m_listParam.iterator();
        while (itr.hasNext())
        {
            SleepCustomParam tp = (SleepCustomParam)itr.next();
            sm.m_listParam.add((SleepCustomParam)tp.clone());
        }
        
        return sm;
    }
    
}
