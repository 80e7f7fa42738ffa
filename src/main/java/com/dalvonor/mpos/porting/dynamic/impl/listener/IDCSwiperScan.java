/*
 * Contract for starting and stopping a scan over given device names with a timeout, attaching its
 * listener and resetting the controller.
 */
package com.dalvonor.mpos.porting.dynamic.impl.listener;

public interface IDCSwiperScan {
	public void startScan(String[] deviceNames, long timeout);
	public void stopScan();
	public void setM_swiperControllerListener(IDCSwiperScanListener m_swiperControllerListener);
	public void resetSwiperController();
}
