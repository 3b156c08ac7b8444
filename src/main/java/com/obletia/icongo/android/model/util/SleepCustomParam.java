/*
 * Holds one custom sleep step: time and temperature strings plus integer wind settings, and can be
 * copied with clone.
 */
package com.obletia.icongo.android.model.util;

public class SleepCustomParam implements Cloneable
{
    /**绝对时间*/
    public String m_abs_time = "";
    /**相对时间*/
    public String m_rel_time = "";
    /**制冷温度*/
    public String m_cool_temp = "";
    /**制热温度*/
    public String m_heat_temp = "";
    /**风速*/
    public int m_windspeed = 0;


    /**
     * 室外风*/
    public int m_out_door_wind = 0;

    @Override
    public Object clone()throws CloneNotSupportedException
    {
        // A field-by-field copy is enough, because every field is an immutable String or a
        // primitive int.
        SleepCustomParam scp = (SleepCustomParam)super.clone();

        return scp;
    }
}
