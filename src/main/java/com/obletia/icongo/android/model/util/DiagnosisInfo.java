package com.obletia.icongo.android.model.util;

/**诊断信息*/
public class DiagnosisInfo
{
    /**应答码*/
    public int m_ret_code = 0;

    /**应答结果内容*/
    public String m_ret_msg = "";
    
    /**MAC 址*/
    public String m_ac_id = "";
    
    /**是否为故障*/
    public boolean m_is_error = false;

    /**故障子系统*/
    public int m_diagnosis_sub_sys = -1;
    
    /**故障代码*/
    public int m_diagnosis_sub_pro = 0;
    
    /**异常代码*/
    public String m_diagnosis_code = "";
    
    /**异常描述*/
    public String m_diagnosis_msg = "";
}
