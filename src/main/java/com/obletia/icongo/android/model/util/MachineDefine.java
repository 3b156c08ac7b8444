/*
 * Pairs a machine name with an on/off flag; only the flag can change after construction.
 */
package com.obletia.icongo.android.model.util;

public class MachineDefine
{
    private String  m_strMachineName     = "";
    private boolean m_bOnOff             = false;

    public MachineDefine(String strName,boolean bOnOff)
    {
        m_strMachineName     = strName;
        m_bOnOff             = bOnOff;
    }
    
    public String GetName()
    {
        return m_strMachineName;
    }
    
    public boolean GetOnOff()
    {
        return m_bOnOff;
    }

    /**
     * Returns the stored flag, which always equals the argument just passed.
     */
    public boolean SetOnOff(boolean bStatus)
    {
        m_bOnOff = bStatus;
        
        return m_bOnOff;
    }
}
