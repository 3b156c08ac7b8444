/*
 * Maps device mode values to localized display text for the UI. The running-mode and sleep-mode
 * enums become string resource IDs, while the integer cloud mode is turned into a string through
 * the application instance. The methods are static and share no state, so they can be called in
 * any order.
 */
package com.obletia.icongo.android.model.util;

import com.obletia.share.oem.activity.CairconApplication;
import com.obletia.share.oem.activity.R;

public final class CommResConvert {
    /**
     * 从Enum全定义[RunningMode]转到对应的运行模式文本的资源ID
     * @param rMode
     * @return
     */
    public final static int ConvRunningModeToRESID(RunningMode rMode)
    {
        // Every branch overwrites this initial value. Each RunningMode constant has its own case,
        // so the close-text default is reached only by a constant not listed here.
        int iRead = R.string.workmode_option_zidong;
        switch (rMode) {
        case AUTOMATIC:
            iRead = R.string.workmode_option_zidong;
            break;
        case REFRIGERATION:
            iRead = R.string.workmode_option_zhileng;
            break;
        case HEATING:
            iRead = R.string.workmode_option_zhire;
            break;
        case BLOWING_IN:
            iRead = R.string.workmode_option_tongfeng;
            break;
        case DEHUMIDIFICATION:
            iRead = R.string.workmode_option_chushi;
            break;
        default:
            iRead = R.string.workmode_option_close;
            break;
        }

        return iRead;
    }

    /**
     * 从云模式值转到对应的运行模式文本
     * @param cloudmode
     * @return
     */
    public final static String ConvCloudModeToString(int cloudmode)
    {
        CairconApplication m_App = CairconApplication.getInstance();

        // Cloud mode values other than 1, 2 and 0 fall through to the empty default, so an input
        // of 3 returns "".
        String strRSID = "";
        switch (cloudmode) {
        case 1:
            strRSID = m_App.getString(R.string.workmode_clound_zhileng);
            break;
        case 2:
            strRSID = m_App.getString(R.string.workmode_clound_zhire);
            break;
        case 0:
            strRSID = m_App.getString(R.string.workmode_clound_chushi);
            break;
        default:

        }
        return strRSID;
    }

    /**
     * 从Enum全定义[SleepMode]转到对应的睡眠模式文本的资源ID
     * @param sMode
     * @return
     */
    public final static int ConvSleepModeToResID(Enu_SleepMode sMode)
    {
        int iRead = R.string.custom_type_standar;
        switch(sMode)
        {
        case CHILDREN:
            iRead = R.string.custom_type_children;
            break;
        case YOUTH:
            iRead = R.string.custom_type_youth;
            break;
        case OLD_AGE:
            iRead = R.string.custom_type_anged;
            break;
        case CUSTOM:
            iRead = R.string.custom_type_custom;
            break;
        // STANDARD has no case of its own and lands here, sharing the standard text with any
        // unlisted constant.
        default:
            iRead = R.string.custom_type_standar;
            break;

        }

        return iRead;
    }

}
