/*
 * Exposes scanning for card-reader devices as a lazy singleton that forwards every call to one
 * DCSwiperCtrl built from a Context. Listener setup, scan start and scan stop pass straight
 * through. resetSwiperController tears that controller down and clears the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.dalvonor.mpos.porting.dynamic.impl;

import android.content.Context;

import com.dalvonor.mpos.porting.dynamic.impl.listener.IDCSwiperScan;
import com.dalvonor.mpos.porting.dynamic.impl.listener.IDCSwiperScanListener;

/**
 * description: 可扫描连接的设备
 */

public class DCSwiperScan implements IDCSwiperScan {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile IDCSwiperScan dcSwiper;
    private DCSwiperCtrl controller;

    private DCSwiperScan(Context context) {
        controller = new DCSwiperCtrl(context);
    }

    /**
     * The context is used only on the first call after startup or after a reset; later calls
     * return the existing instance and ignore their argument.
     */
    public static IDCSwiperScan getInstance(Context context) {
        if (dcSwiper == null) {
            synchronized (DCSwiperScan.class) {
                if (dcSwiper == null) {
                    dcSwiper = new DCSwiperScan(context);
                }
            }
        }
        return dcSwiper;
    }

    @Override
    public void resetSwiperController() {
        controller.resetSwiperController();
        // References already handed out still point at this object and its reset controller; only
        // new getInstance calls get a fresh one.
        dcSwiper = null;
    }

    @Override
    public void setM_swiperControllerListener(IDCSwiperScanListener listener) {
        controller.setSwiperListener(listener);
    }

    @Override
    public void startScan(String[] filterDevices, long timeOut) {
        controller.startScan(filterDevices, timeOut);
    }

    @Override
    public void stopScan() {
        controller.stopScan();
    }
}
