package com.obletia.icongo.android.model.util;

/*睡眠模式分类*/
public enum Enu_SleepMode
{
    /**儿童*/
    CHILDREN,
    /**青年*/
    YOUTH,
    /**老年*/
    OLD_AGE,
    /**标准（出厂设定）*/
    STANDARD,
    /**自定义*/
    CUSTOM
};
