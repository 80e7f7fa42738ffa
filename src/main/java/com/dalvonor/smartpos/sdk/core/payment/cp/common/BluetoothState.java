/*
 * Five Bluetooth states: unknown, off, on, and the two transitional turning-on and turning-off
 * states.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

public enum BluetoothState {

	/**
	 * 未知
	 */
	BLUETOOTH_STATE_UNKNOWN,
	/**
	 * 关闭
	 */
	BLUETOOTH_STATE_OFF,
	/**
	 * 打开
	 */
	BLUETOOTH_STATE_ON,
	/**
	 * 正在打开
	 */
	BLUETOOTH_STATE_TURNING_ON,
	/**
	 * 正在关闭
	 */
	BLUETOOTH_STATE_TURNING_OFF
}
