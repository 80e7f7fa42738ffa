/*
 * Callbacks for a classic Bluetooth connection's success, failure, disconnect and timeout.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.listener;

public interface ClassicBTConnectListener {
	/**
	 * 连接成功
	 */
	void connectedSuccess();

	/**
	 * 连接失败
	 */
	void connectedFailed();

	/**
	 * 设备断开
	 */
	void disconnectedBlueSuccess();

	/**
	 * 连接超时
	 */
	void connectedTimeout();
}
