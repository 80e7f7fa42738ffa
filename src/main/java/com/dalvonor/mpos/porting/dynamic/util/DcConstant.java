/*
 * Holds shared values for the device code: four-digit result codes, tag and command characters for
 * device messages, Bluetooth and mode flags, a timeout, and default key strings. The non-final
 * static fields are process-wide settings that any caller can reassign, so each reader sees
 * whatever was last written. The key strings are built when the class loads, by converting hex
 * text through DCCharUtils into chars and wrapping them in a String.
 */
package com.dalvonor.mpos.porting.dynamic.util;

/**
 * Every member is static and there is no instance state. Several constants share a value, such as
 * TRADE_VALUE_SUCCESS and TRADE_STATE_TAG, or OrderId_2_03 and OrderEndTAG, so a matched value
 * alone does not show which constant was meant.
 */
public class DcConstant {

	/** MAC密钥 */
	public static String MACKey = "12345678";
	/**
	 * MACKey and isEncFlag are plain non-volatile statics, so a write made on one thread has no
	 * guaranteed visibility on another without outside synchronization.
	 */
	public static boolean isEncFlag = false;

	/** 交易成功标识 */
	public static final String TRADE_VALUE_SUCCESS = "0000";

	/** 交易异常基础标识 */
	public static final String TRADE_VALUE_EXCEPTION_ERROR = "0001";
	/** 交易异常标识 (超时) */
	public static final String TRADE_VALUE_EXCEPTION_OUTTIME = "0002";
	/** 交易异常标识 (刷卡) */
	public static final String TRADE_VALUE_EXCEPTION_CARD = "0003";
	/** 交易异常标识 (手机通信超时) */
	public static final String TRADE_VALUE_EXCEPTION_NOCONNECT = "0004";
	/** 交易异常标识 (手机刷卡器模式错误) */
	public static final String TRADE_VALUE_EXCEPTION_SWIPER_IC = "0005";
	/** 交易异常标识 (二维码截取错误) */
	public static final String TRADE_VALUE_EXCEPTION_CODE = "0006";
	/** 交易异常标识 (交易取消) */
	public static final String TRADE_VALUE_EXCEPTION_CANCEL = "0007";
	/** 交易异常标识 (交易过程中蓝牙断开) */
	public static final String TRADE_VALUE_EXCEPTION_BLUE_BREAK = "0008";
	/** 交易异常标识 (杀死服务) */
	public static final String TRADE_VALUE_EXCEPTION_BLUE_Kill = "0009";
	/** 交易异常标识 (设备读卡中取消) */
	public static final String TRADE_VALUE_EXCEPTION_ReadCANCEL = "0010";

	/** 事件标签 */
	public static final String TRADE_STATE_TAG = "0000";

	/**
	 * Not final, so any code may reassign it. It starts as a non-null string, so String methods
	 * can be called on it before anything is assigned.
	 */
	public static String mTag0C = "";

	/*********************** 配对用 ***********************/
	/** 配对请求Action标记 **/
	public static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	/** 是否进行了调试标识 **/
	public static boolean isDebug = false;
	/**
	 * is0C and mTag0C are separate fields; nothing in this class updates them together, so callers
	 * that use both must keep them in step.
	 */
	public static boolean is0C = false;

	/**
	 * This is the only boolean flag in the class that starts as true.
	 */
	public static boolean isForceClassicBlue = true;

	/** 是否为蓝牙操作 */
	public static boolean isCurrentBLE = false;

	/**
	 * isSupportBle, isCurrentBLE and isSupportAutoSwitch are independent flags with no checks
	 * between them, so code that changes one must set the others to match.
	 */
	public static boolean isSupportBle = false;
	/** 是否支持自动切换 */
	public static boolean isSupportAutoSwitch = false;

	/*********************** 蓝牙用标识位 ***********************/

	/** IC */
	public static final char START_CHAR_2_4B = 'K';

	/** 磁条 */
	public static final char START_CHAR_1_4C = 'L';

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_00 = 0x00;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_01 = 0x01;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_02 = 0x02;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_03 = 0x03;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_04 = 0x04;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_05 = 0x05;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_06 = 0x06;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_07 = 0x07;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_08 = 0x08;

	/** 蓝牙设备: 标识位 */
	public static final char OrderId_2_09 = 0x09;

	/** 交易上下文: */
	public static final char OrderId_2_10 = 0x10;

	/** 初始化004: */
	public static final char OrderId_2_12 = 0x12;

	/** 定时任务反馈 */
	public static final char OrderId_2_1A = 0x1A;

	/** 选择银行卡帐户类型 */
	public static final char OrderId_2_21 = 0x21;

	/** 黑名单更新 */
	public static final char OrderId_2_22 = 0x22;

	/** 清除IC卡数据返回 */
	public static final char OrderId_2_23 = 0x23;

	/** 预授权比对失败 */
	public static final char OrderId_2_5A = 0x5A;

	/** 刷卡超时信息指令 */
	public static final char OrderId_2_B1 = 0xB1;

	/** 尾标识位 */
	public static final char OrderEndTAG = 0x03;

	/** MAC密钥 */
	public static final char TAG_DEAL_MAC = 0x80;

	/** 用户密码 */
	public static final char TAG_DEAL_PSW = 0x40;

	/************************** APP磁条 **************************/

	/** 软件自有:超时 */
	public final static int OutTime = 30;

	/** 指令标识位 */
	public static final char OrderId_1_00 = 0x00; // 指令起始标识

	/** 指令标识位 */
	public static final char OrderId_1_D1 = 0xD1;

	/** 指令标识位 */
	public static final char OrderId_1_F1 = 0xF1;

	/** 指令标识位 */
	public static final char OrderId_1_80 = (char) 0x80;

	/** 指令标识位 */
	public static final char OrderId_1_1A = 0x1A;
	/**
	 * 指令标识位,交易完成后执行的断开操作
	 */
	public static final char OrderId_1_1C = 0x1c;

	/** 指令标识位 */
	public static final char OrderId_1_1D = 0x1d;

	/** 指令标识位 */
	public static final char OrderId_1_1E = 0x1e;

	/** 头部标识位 */
	public static final char IndicatingBit_2F = 0x2f;

	/**
	 * 交易默认PIN密钥
	 * */
	public static String PIN_ENCKey = new String(
			DCCharUtils.ByteToCharArray(DCCharUtils
					.hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));

	/* 交易默认密钥 */
	public static String TEk_ENCKey = new String(
			DCCharUtils.ByteToCharArray(DCCharUtils
					.hexString2ByteArray("31313131313131313131313131313131")));
	/* 默认密钥 */
	public static String MAC_ENCKey = new String(
			DCCharUtils.ByteToCharArray(DCCharUtils
					.hexString2ByteArray("1111111111111111")));
	/* 默认密钥 */
	public static String DECRYPT_KEY = new String(
			DCCharUtils.ByteToCharArray(DCCharUtils
					.hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));

}
