/*
 * Gives an empty body to each of the three DCSwipeInnerListener callbacks, so a subclass overrides
 * only the scan events it needs; used as is, every event is ignored.
 */
package com.dalvonor.mpos.porting.dynamic.impl.listener;

import com.dalvonor.mpos.porting.dynamic.listener.DCSwipeInnerListener;
import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;

import java.util.List;

/**
 * this Listener for swiper scan
 */
public class IDCSwiperScanListener implements DCSwipeInnerListener{


	public void onDeviceScanning() {
		
	}


	public void onDeviceScanStopped() {
		
	}


	public void onDeviceListRefresh(List<DcBlueDevice> dev) {
		
	}

}
