package com.obletia.icongo.android.util;

/**
 * 定時功能使用的常量
 * 
 */
public final class OPDefine {
	/**
	 * Operation codes run from 0x64 to 0x73 (100 to 115) with no gaps, but they are listed out of
	 * numeric order. Numerically 0x64 also equals Constant.CMD_REG.
	 */
	public static final int OP_SET_POWER_ON = 0x00000064; // 設置開機
	public static final int OP_SET_POWER_OFF = 0x00000065; // 設置關機
	public static final int OP_SET_TEMP = 0x00000066; // 設置溫度
	public static final int OP_SET_FUNC_AUTO = 0x00000067; // 設置模式 - 自動
	public static final int OP_SET_FUNC_COOL = 0x00000068; // 設置模式 - 冷氣
	public static final int OP_SET_FUNC_HEAT = 0x00000069; // 設置模式 - 暖氣
	public static final int OP_SET_FUNC_SONGFENG = 0x0000006a; // 設置模式 - 送風
	public static final int OP_SET_FUNC_CHUSHI = 0x0000006b; // 設置模式 - 除濕
	public static final int OP_SET_FUNC_QIANGLI = 0x0000006c; // 設置模式 - 強勁
	public static final int OP_SET_WINDSPEED = 0x0000006d; // 設置風速
	public static final int OP_SET_FUNC_SLEEP = 0x00000072; // 設置功能 - 睡眠
	public static final int OP_SET_FUNC_EH = 0x00000073; // 設置功能 - 電加熱
	public static final int OP_SET_IN_WIND = 0x00000071; // 設置內機送風模式
	public static final int OP_SET_OUT_WIND = 0x00000070; // 設置外機送風模式
	public static final int OP_SET_FUNC = 0x0000006e; // 設置模式
	public static final int OP_SET_DIAGNOS = 0x0000006f; // 診断
}
