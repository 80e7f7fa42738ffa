/*
 * Card-read and PIN-entry states: unset, then in-progress, success and failure for the card read,
 * and the same three again for PIN input.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

public enum ReadCardStatus {
	
	/**
	 * 未知
	 */
	READ_CARD_STATUS_NONE,
	/**
	 * 读卡中
	 */
	READ_CARD_STATUS_READING,
	/**
	 * 读卡成功
	 */
	READ_CARD_STATUS_READ_SUCCESS,
	/**
	 * 读卡失败
	 */
	READ_CARD_STATUS_READ_FAIL,
	/**
	 * 正在输入密码
	 */
	READ_CARD_STATUS_INPUTTING_PIN,
	/**
	 * 输入密码成功
	 */
	READ_CARD_STATUS_INPUT_PIN_SUCCESS,
	/**
	 * 输入密码失败
	 */
	READ_CARD_STATUS_INPUT_PIN_FAIL
}
