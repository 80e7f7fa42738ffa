/*
 * Runs a BLE scan through BluetoothAdapter.startLeScan and reports each newly seen device to a
 * listener. A scan ends either when the caller disables it or when a Handler-posted runnable fires
 * after SCAN_PERIOD. The mScanning flag links the start, stop and timeout paths. The device list
 * and listener are static, so every instance shares them. A listener must be set before scanning,
 * since the callbacks call it directly.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dalvonor.mpos.porting.dynamic.bluetooth4.constant.BleConstant;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleScanListener;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;

import java.util.ArrayList;

/**
 * Android 4.3 ble 扫描接口实现
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanInternal {
	/**
	 * context 对象
	 */
	private Context mContext;
	/**
     * BleScan 开始标志
     */
	private boolean mScanning = false;
	/**
     * 蓝牙管理器对象
     */
    private BluetoothManager mBluetoothManager;
    /**
     * 蓝牙适配器对象
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * 扫描结果回调接口
     */
    private static BleScanListener mScanListener;
    /**
     * 扫描到的设备列表
     */
    private static ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();
    /**
     * 发送扫描结果的handle对象
     */
    private Handler mHandler = new Handler();
	
	/**
	 * If the manager or adapter cannot be obtained, init returns early and mBluetoothAdapter stays
	 * null.
	 */
	public BleScanInternal(Context context) {
		bleScanInit(context);
		
	}
	
	private void bleScanInit(Context context) {
		// For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // getSystemService can return null, which is checked just below.
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
            	DCLogUtils.showLogE("Unable to bleCheckInit BluetoothManager.");
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	DCLogUtils.showLogE("Unable to obtain a BluetoothAdapter.");
            return;
        }
	}
	
	/**
	 * 扫描设备
	 */
	public void scanBleDevices(boolean enable) {
		// Passing -1 leaves the current SCAN_PERIOD in place.
		scanBleDevices(enable, -1);
	}
	
	/**
	 * 扫描设备
	 * @param scanPeriod 扫描时间
	 */
	@SuppressLint("NewApi")
	public void scanBleDevices(final boolean enable, int scanPeriod) {
		// The new period is stored in a shared static, so later scans that pass -1 keep using it.
		if(scanPeriod > 0) {
			BleConstant.SCAN_PERIOD = scanPeriod;
		}
		// A start request while a scan is already running falls into the else branch and stops
		// that scan.
		if(enable && mScanning == false) {
			DCLogUtils.showLogE("...................scanBleDevices...................");
			// Locked because onLeScan adds to the same list from the scan callback.
			synchronized (bluetoothDevices) {
				bluetoothDevices.clear();
			}
			mHandler.postDelayed(scanRun, BleConstant.SCAN_PERIOD);
			mScanning = true;
	        mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			DCLogUtils.showLogE("...................stopScanBleDevices...................");
			// Cancels the pending timeout so that onScanTimeout does not also fire after a manual
			// stop.
			if(scanRun != null && mScanning == true) {
				mHandler.removeCallbacks(scanRun);
			}
			mScanning = false;
	        // onScanFinished fires on every stop request, even when no scan was running.
	        mScanListener.onScanFinished();
	        mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	/**
	 * 设置扫描结束后回调
	 * @param scanListener 回调接口
	 */
	public void setScanListener(BleScanListener scanListener) {
		mScanListener = scanListener;
	}
	
	
	/**
	 * 扫描
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
		 @Override
         public void onLeScan(final BluetoothDevice device, final int rssi,
                              byte[] scanRecord) {
			
			boolean isNew;
			synchronized (bluetoothDevices) {
				// The check and the add share one lock, so a device reported twice in one scan is
				// added and passed on only once.
				isNew = !bluetoothDevices.contains(device);
				if (isNew) {
					bluetoothDevices.add(device);
				}
			}
			// The listener is called outside the lock, so a slow listener does not block other
			// scan callbacks.
			if (isNew) {
				DCLogUtils.showLogE("obtained device Mac="+device.getAddress() + "--data=" + DCCharUtils.bytesToHexString(scanRecord));
                mScanListener.onScannedDevices(device, rssi, scanRecord);
            }
		 }
	};
	
	
	/**
     * 扫描超时
     */
    private Runnable scanRun = new Runnable() {  
  
        @Override  
        public void run() {
        	DCLogUtils.showLogE("Scan Ble devices finished");
        	// A timed-out scan reports onScanTimeout, not onScanFinished, so listeners can tell a
        	// timeout from a manual stop.
        	mScanListener.onScanTimeout();
        	// Clearing the flag lets the next scanBleDevices(true) start a new scan instead of
        	// taking the stop branch.
        	mScanning = false;
        	mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }  
          
    };
}
