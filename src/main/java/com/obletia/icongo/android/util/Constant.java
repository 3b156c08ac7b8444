/*
 * Holds the int codes the app works with: CMD_ command identifiers, the HOST_USER (0) and SUB_USER
 * (1) permission levels, the ERR_RELOGIN error code, RESULT_CODE_ADDR and the
 * ACTIVITY_SELECT_AIRCON result code. Every member is a public static final int set from a
 * literal, so each is a compile-time constant that Java copies into every class that reads it. A
 * class compiled against an old value keeps that value until it is recompiled too. The command
 * codes cluster by feature in hex blocks, such as 0x1100–0x1113 for unit control, 0x1200–0x1217
 * for diagnosis and custom functions, 0x1400–0x1408 for binding and locking, 0x1500–0x1505 for sub
 * users and assist settings, and 0x1600–0x1604 for the profile. Other blocks start at round
 * decimal values, for example 0x5208 is 21000, 0x7531 is 30001 and 0xC351 is 50001.
 */
package com.obletia.icongo.android.util;

/**
 * 常量
 *
 */
public final class Constant {

    /** 当前空调控制的用户权限为：SUB 副用户，仅仅有控制权 */
    public static final int SUB_USER = 1;
    /** 当前空调控制的用户权限为：Host 主用户，具有添加/删除控制用户和控制权的权限 */
    public static final int HOST_USER = 0;

    // 注册接口
    public static final int CMD_REG = 0x00000064;
    /** 会话过期，重新登录 */
    public static final int ERR_RELOGIN = -107;// 0xffffff95
    /** 结果码 */
    public static final int RESULT_CODE_ADDR = 100001;

    /** 广告接口 */
    public static final int CMD_AD = 0x00000067;

    /**
     * 0x1215 is 4629. Together with its neighbours it fills the run 0x1210–0x1217 (4624–4631) of
     * custom-function codes, declared here out of numeric order.
     */
    public static final int CMD_MDF_AIRCOND_CUSTOM_ITEMPARAM_BY_ID = 0x1215;
    /** 删除空调自定义功能-DEL_AIRCOND_CUSTOM_ITEMPARAM_BY_ID(4628) */
    public static final int CMD_DEL_AIRCOND_CUSTOM_ITEMPARAM_BY_ID = 0x1214;
    /**
     * 0x1216 is 4630, one below the 4631 of CMD_CAN_AIRCOND_CUSTOM_BY_ID.
     */
    public static final int CMD_STR_AIRCOND_CUSTOM_BY_ID = 0x1216;
    /** 判断是否可以修改或者删除空调自定义类型 CAN_AIRCOND_CUSTOM_BY_ID(4631) */
    public static final int CMD_CAN_AIRCOND_CUSTOM_BY_ID = 0x1217;
    /**
     * 0x1213 is 4627, one below the delete code 0x1214 (4628).
     */
    public static final int CMD_ADD_AIRCOND_CUSTOM_ITEMPARAM_BY_ID = 0x1213;

    /**
     * 0x66 is 102. With CMD_REG (0x64, 100), CMD_GET_AD (0x65, 101) and CMD_AD (0x67, 103) it
     * forms the run 100–103.
     */
    public static final int CMD_UPDATE = 0x00000066;
    /**
     * 0x65 is 101, between CMD_REG at 100 and CMD_UPDATE at 102.
     */
    public static final int CMD_GET_AD = 0x00000065;

    /** 登录 */
    public static final int CMD_LOGIN = 0x00000099;

    /** 注册-获取验证码 */
    public static final int CMD_SEND_VERCODE = 0x0000000A;
    /** 檢測設備 注冊碼是否通過*/
    public static final int CMD_CHK_REGCODE = 0x00001408;

    /** OEM 注册*/
    public static final int CMD_OEM_REG = 0x0001ADC3;

    /** 获取空调信息列表-0x1400 */
    public static final int CMD_GET_AIRCOND_INFO_LIST = 0x1400;
    /** 检索空调信息 */
    public static final int CMD_GET_AIRCOND_INFO_SEARCH = 0x1401;
    /** 绑定空调信息 */
    public static final int CMD_GET_AIRCOND_INFO_BIND = 0x1402;
    /** 修改空调信息 */
    public static final int CMD_GET_AIRCOND_INFO_EDIT = 0x1403;
    /** 取消绑定 */
    public static final int CMD_GET_AIRCOND_INFO_UNBOUND = 0x1404;
    /** 該空調是否已经綁定*/
    public static final int CMD_AIRCOND_IF_BOUND = 0x1ADC0;
    /** 锁定空调 */
    public static final int CMD_SET_AIRCOND_LOCK = 0x1405;
    /**
     * 0x1406 follows the lock code 0x1405 in the 0x1400 block.
     */
    public static final int CMD_SET_AIRCOND_STATLOCK = 0x1406;
    /**
     * 0x1407 completes the 0x1405–0x1407 lock group. The next value, 0x1408, belongs to
     * CMD_CHK_REGCODE.
     */
    public static final int CMD_SET_AIRCOND_STATUNLOCK = 0x1407;
    /** 通过ID获取空调的信息 */
    public static final int CMD_GET_AIRCOND_BY_INDEX = 0x0004;
    /** 通过空调的名字获取ID和信息 */
    public static final int CMD_GET_AIRCOND_BY_NAME = 0x0005;
    /** 获取空调列表*/
    public static final int CMD_GET_AIRCOND_LIST = 0x0003;
    /** 更新空调的状态 */
    public static final int CMD_UPDATE_AIRCOND_STATUS_BY_ID = 0x1100;
    /** 空调开机 */
    public static final int CMD_SET_AIRCOND_TURNON_BY_ID = 0x1103;
    /** 空调关机 */
    public static final int CMD_SET_AIRCOND_TURNOFF_BY_ID = 0x1104;
    /** 设置空调运行模式 */
    public static final int CMD_SET_AIRCOND_RMODE_BY_ID = 0x1105;
    /** 设置空调主控板运行模式 */
    public static final int CMD_SET_AIRCOND_HMODE_BY_ID = 0x1106;
    /** 设置空调风速 */
    public static final int CMD_SET_AIRCOND_SPEED_BY_ID = 0x1107;
    /** 内机送风模式 */
    public static final int CMD_SET_AIRCOND_INSWING_BY_ID = 0x1108;
    /** 外机送风模式 */
    public static final int CMD_SET_AIRCOND_OUTSWING_BY_ID = 0x1109;
    /** 空调设置温度（增加） */
    public static final int CMD_SET_AIRCOND_TEMP_UP_BY_ID = 0x1101;
    /** 空调设置温度（减小） */
    public static final int CMD_SET_AIRCOND_TEMP_DOWN_BY_ID = 0x1102;
    /**
     * After 0x1109, no constant in this class takes 0x110A–0x110F, so the control block continues
     * at 0x1110 (4368).
     */
    public static final int CMD_SET_AIRCOND_TIMING_BY_ID = 0x1110;
    /**
     * Read counterpart of 0x1110, one above it.
     */
    public static final int CMD_GET_AIRCOND_TIMING_BY_ID = 0x1111;
    /**
     * 0x1112 sets an exact temperature. The step codes 0x1101 and 0x1102 only raise or lower it.
     */
    public static final int CMD_SET_AIRCOND_TEMP_BY_ID = 0x1112;
    /**
     * 0x1113 is 4371, the highest code in the 0x1100 control block.
     */
    public static final int CMD_SET_AIRCOND_EH_BY_ID = 0x1113;
    /**
     * 0x1300 (4864) begins a separate block that holds only this get/set pair.
     */
    public static final int CMD_GET_AIRCOND_UPDATE_SETTINGS_BY_ID = 0x1300;
    /**
     * Set counterpart of 0x1300, one above it.
     */
    public static final int CMD_SET_AIRCOND_UPDATE_SETTINGS_BY_ID = 0x1301;
    /** 获取空调辅助（电加热等）信息 */
    public static final int CMD_GET_AIRCOND_ASSIGN = 0x00001503;
    /** 设置空调辅助（电加热等）信息 */
    public static final int CMD_SET_AIRCOND_ASSIGN = 0x00001504;
    /** 空调转让*/
    public static final int CMD_SET_AIRCOND_ADDR = 0x0001ADBE;

    /**
     * 0x4331 is 17201. Its read counterpart 0x42CC is 17100, so unlike most get/set pairs here the
     * two are not adjacent.
     */
    public static final int CMD_SET_AIRCON_ADAPT_WORKMODE = 0x00004331;

    /** 添加子用户 */
    public static final int CMD_Add_SLAVE_USER = 0x1500;
    /** 删除子用户 */
    public static final int CMD_DEL_SLAVE_USER = 0x1502;
    /**
     * 0x42CC is 17100 in decimal, 101 below the matching set code 0x4331.
     */
    public static final int CMD_GET_AIRCOND_ADAPT_WORKMODE = 0x000042CC ;

    /** 空调诊断（请求诊断） */
    public static final int CMD_REQUEST_CANCEL_AIRCOND_DIAGNOS = 0x1203;
    /** 验证取消诊断密码 */
    public static final int CMD_VERIFY_CANCEL_AIRCOND_DIAGNOS = 0x1204;

    /** 获取所有子用户 */
    public static final int CMD_GET_ALL_SLAVE_USER_LIST = 0x1501;
    /** 查找用户 */
    public static final int CMD_CHK_USER = 0x1505;

    /** 获取空调自定义功能 */
    public static final int CMD_GET_AIRCOND_CUSTOM_ITEM_BY_ID = 0x1210;

    /**
     * 0x1212 lies between the set code 0x1211 and the add code 0x1213 of the custom-function
     * block.
     */
    public static final int CMD_GET_AIRCOND_CUSTOM_ITEMPARAM_BY_ID = 0x1212;

    /** 设置空调自定义功能 */
    public static final int CMD_SET_AIRCOND_CUSTOM_ITEM_BY_ID = 0x1211;
    /** 取消诊斷 */
    public static final int CMD_SET_AIRCOND_DIAGNOS_CANCEL_BY_ID = 0x1202;
    /** 开始诊斷 */
    public static final int CMD_SET_AIRCOND_DIAGNOS_START_BY_ID = 0x1201;
    /** 是否可以修改诊断时的信息 */
    public static final int CMD_GET_AIRCOND_DIAGNOS_STATUS_BY_ID = 0x1200;
    /** 获取附近天气 */
    public static final int CMD_GET_WEATHER = 0x00001700;
    /** 个人中心  用户信息 */
    public static final int CMD_GET_USER_PROFILE = 0x1600;
    /** 设置个人资料 */
    public static final int CMD_SET_USER_PROFILE = 0x1601;
    /** 电话是否已經注冊 */
    public static final int CMD_TEL_IF_REGISTED = 0x000032CE;
    /** 該郵箱是否已經注冊*/
    public static final int CMD_EMAIL_IF_REGISTED = 0x000032CF;

    /** 更改用戶密碼 */
    public static final int CMD_SET_NEW_PWD = 0x1602;
    /** 设置 手机号码*/
    public static final int CMD_SET_NEW_TEL = 0x1603;
    /** 设置新的 邮箱*/
    public static final int CMD_SET_NEW_EMAIL = 0x1604;

    /** 取回密码 */
    public static final int CMD_RETRIEVE_PASSWORD = 0x000186A2;
    /** 监听返回码 */
    public static final int ACTIVITY_SELECT_AIRCON = 0x10001;
    /** 获取推荐数据 */
    public static final int CMD_GET_RECENT_DATA = 0x000186A3;
    /** 检索我的控制状态 */
    public static final int CMD_GET_STATUS_TO_RECENT_DATA = 0x000186A4;
    /** 查看留言列表 */
    public static final int CMD_GET_MYLEAVEWORDS = 0x00005208;
    /**
     * 0x5209 is 21001, directly after the list code 0x5208 (21000) and before the reply code
     * 0x520a (21002).
     */
    public static final int CMD_NEW_MYLEAVEWORDS = 0x00005209;
    /** 回复留言 */
    public static final int CMD_REPLY_MYLEAVEWORDS = 0x0000520a;
    /** 读取公开留言列表*/
    public static final int CMD_GET_PUBLEAVEWORDS = 0x000055F0;

    /** 查看申请保养记录列表 */
    public static final int CMD_GET_APPLYFOR_MANTAINANCE_ITEMS = 0x000059D8;
    /** 新建申请保养记录列表*/
    public static final int CMD_NEW_APPLYFOR_MANTAINANCE_ITEM  = 0x000059D9;
    /**更改申请保养记录列表 */
    public static final int CMD_CHANGE_APPLYFOR_MANTAINANCE_ITEM = 0x000059DA;
    /**删除申请保养记录列表 */
    public static final int CMD_DEL_APPLYFOR_MANTAINANCE_ITEM = 0x000059DB;
    /**根据申请ID，读取申请保养记录*/
    public static final int CMD_GET_APPLYFOR_MANTAINANCE_ITEM_BY_RECORDID = 0x000059DC;


    /** 查看申请维修 */
    public static final int CMD_GET_APPLYFOR_REPAIRS_ITEMS = 0x00005DC0;
    /** 新建申请维修记录列表*/
    public static final int CMD_NEW_APPLYFOR_REPAIRS_ITEM  = 0x00005DC1;
    /**更改申请维修记录列表 */
    public static final int CMD_CHANGE_APPLYFOR_REPAIRS_ITEM = 0x00005DC2;
    /**删除申请维修记录列表 */
    public static final int CMD_DEL_APPLYFOR_REPAIRS_ITEM = 0x00005DC3;
    /**根据申请ID，读取申请维修记录*/
    public static final int CMD_GET_REPAIRS_ITEM_BY_RECORDID = 0x00005DC4;


    /** 查看申请搬迁 */
    public static final int CMD_GET_APPLYFOR_RELOCATIONAIRCON_ITEMS = 0x000061A8;
    /** 新建申请搬迁记录列表*/
    public static final int CMD_NEW_APPLYFOR_RELOCATIONAIRCON_ITEM = 0x000061A9;
    /**更改申请搬迁记录列表 */
    public static final int CMD_CHANGE_APPLYFOR_RELOCATIONAIRCON_ITEM = 0x000061AA;
    /**删除申请搬迁记录列表 */
    public static final int CMD_DEL_APPLYFOR_RELOCATIONAIRCON_ITEM = 0x000061AB;
    /**根据申请ID，读取申请搬迁记录*/
    public static final int CMD_GET_RELOCATIONAIRCON_ITEM_BY_RECORDID = 0x000061AC;

    /**
     * 0x19F5 is 6645 in decimal. No other constant in this class lies near it.
     */
    public static final int CMD_NULL = 0x000019F5;

    /** 查看空调投诉*/
    public static final int CMD_GET_COMPLAINT_ITEMS = 0x00006590;
    /** 新建空调投诉*/
    public static final int CMD_NEW_COMPLAINT_ITEMS = 0x00006591;
    /** 更改空调投诉*/
    public static final int CMD_CHANGE_COMPLAINT_ITEM = 0x00006592;
    /** 删除空调投诉*/
    public static final int CMD_DEL_COMPLAINT_ITEM = 0x00006593;
    /** 根据申请ID，读取申请投诉记录*/
    public static final int CMD_GET_COMPLAINT_ITEM_BY_RECORDID = 0x00006594;

    /** 定時列表 */
    public static final int CMD_GET_TIMINGITEM_LIST = 0x00007531;
    /** 根据Timing ID，设置当前Timing*/
    public static final int CMD_START_TIMINGITEM = 0x00007536;
    /** 新建Timing*/
    public static final int CMD_ADD_TIMINGITEM = 0x00007532;
    /** 删除Timing*/
    public static final int CMD_DEL_TIMINGITEM = 0x00007534;
    /** 修改Timing*/
    public static final int CMD_MDF_TIMINGITEM = 0x00007533;

    /** 语言列表 */
    public static final int CMD_GET_LANGUAGES = 0x000027D8;

    /** 验证邮箱验证码 */
    public static final int CMD_EMAIL_CONFIRM_VERIFY = 0x0000C367;
    /**
     * 0x1ADC7 is 110023, in the 110014–110031 run that also holds CMD_OEM_REG (0x1ADC3) and the
     * notice codes.
     */
    public static final int CMD_OEM_FPW  = 0x0001ADC7;

    /**
     * 0xC352 is 50002, the second code of the 50001–50023 block.
     */
    public static final int CMD_OTHER_LOGIN = 0x0000C352;

    /**
     * 0xC353 is 50003, directly after CMD_OTHER_LOGIN.
     */
    public static final int CMD_ASSOCIATION_ACCOUNT = 0x0000C353;

    /** 空调局部组控 */
    public static final int CMD_GROUP_CONTROL = 0x0000C357;
    /**
     * 组控单组编辑
     */
    public static final int CMD_EDIT_GROUP_AC = 0x0000C35E;

    /**
     * 获取推送列表
     */
    public static final int CMD_GET_GROUP_INFO_LIST = 0x0000C35D;

    /**
     * 0xC35C is 50012 and sits in the group-control codes, not next to CMD_EXT_CONTROL.
     */
    public static final int CMD_GET_EXT_LIST= 0x0000C35C;
    /**
     * 0xC354 is 50004, eight below CMD_GET_EXT_LIST.
     */
    public static final int CMD_EXT_CONTROL = 0x0000C354;

    /**
     * Lowercase hex digits give the same value as uppercase: 0xc355 is 50005.
     */
    public static final int CMD_CUE_AD = 0x0000c355;
    /**
     * 关闭组控信息推送
     */
    public static final int CMD_DELETE_GROUP_INFO = 0x0000c35f;

    /**
     * 接收推送信息
     */
    public static final int CMD_GET_GROUP_INFO = 0x0000c360;
    /**
     * 接收推送信息
     */
    public static final int CMD_GET_PM25_INFO = 0x0000c361;

    /**
     * 设置PM2.5推送信息
     */
    public static final int CMD_SET_PM25_INFO = 0x0000c362;

    /**
     * 获取提示信息
     */
    public static final int CMD_GET_HINT_INFO = 0x0000c363;

    /**
     * 获取用户警报信息
     */
    public static final int CMD_GET_ALERT_INFO = 0x0000c364;
    /**
     * 获取用户警报信息列表
     */
    public static final int CMD_GET_ALERT_LIST = 0x0000c365;

    /**
     * 0xC351 is 50001, the lowest code in the 0xC351–0xC367 block.
     */
    public static final int CMD_GET_AUTH_PAGE = 0x0000C351;

    /**
     * 0x2EEF is 12015 in decimal.
     */
    public static final int CMD_GET_AIRCON_LOCATION = 0x00002EEF;

    /** 获取标准数据 */
    public static final int CMD_GET_ADDRINFO_CONSTANT_DATA = 0x00015F92;

    /**获取消息通与否*/
    public static final int  CMD_CHK_SYS_NOTICES = 0x0001ADCC;
    /**获取消息列表*/
    public static final int CMD_GET_LIST_SYS_NOTICES = 0x0001ADCE;
    /**删除单条消息*/
    public static final int CMD_EDIT_SYS_NOTICES =  0x0001ADCD;
    /**删除所有消息*/
    public static final int CMD_GET_LIST_SYS_NOTICES_EX =  0x0001ADCF;
}
