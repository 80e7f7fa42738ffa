/*
 * Finds a USB device by vendor ID, gets permission, claims the device's first interface and
 * locates its bulk IN and OUT endpoints, then offers blocking bulk reads and writes. start calls
 * initialize, which gets the UsbManager, registers the broadcast receiver, then runs findDevice,
 * prepareDevice and openConnection. If permission is missing, prepareDevice requests it, and
 * openConnection runs later from the permission broadcast. The receiver also repeats the
 * prepare-and-open steps when a device with the same vendor ID is attached, and it closes on
 * detach of the current device. Subclasses get onReady, and the callback gets onConnected, once
 * both endpoints are found.
 */
package usb.transport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;

import app.ble.BleLog;

import java.util.HashMap;

public abstract class UsbConnection {


    Context context;//上下文
    private UsbManager usbManager;//获取USB管理类
    UsbCallback callback;//回调



    UsbEndpoint inEndpoint, outEndpoint;//USB端点
    UsbDevice device;//USB连接设备
    private UsbDeviceConnection connection;//USB连接
    UsbInterface usbInterface;//USB接口
    PendingIntent permissionIntent;//权限意图
    private int VID;//设备VID,用户识别具体设备




    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    final BroadcastReceiver usbReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            BleLog.debug("USB", "intent=" + intent);
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice newDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    //显示对话框，，当用户同意授权后才往下执行
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        //新设备时，打开此设备
                        if (newDevice != null) {
                            // Permission was granted through the request made in prepareDevice, so
                            // the connection can open now; the interface chosen there is still
                            // set.
                            device = newDevice;
                            openConnection();
                        }
                    } else {
                        BleLog.debug("USB", "permission denied for device " + newDevice);
                    }
                }
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                Bundle extras = intent.getExtras();
                boolean connected = extras.getBoolean("connected");
                BleLog.debug("USB", "connected= " + connected);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                BleLog.info("USB", "USB已连接:" + dev );

                // A device from the attach intent with the stored VID becomes the current device
                // even if one is already open; openConnection closes the old connection first.
                if (dev.getVendorId() == VID) {
                    device = dev;
                    BleLog.debug("USB", "找到设备");
                    if(prepareDevice()){
                        openConnection();
                    }

                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                BleLog.info("USB", "USB断开连接:" + dev);
                // Only the detach of the current device closes the connection.
                if (dev != null && dev.equals(device)) {
                    close();
                }
            }
        }
    };
    /**
     * Action string for the permission PendingIntent; the receiver filters on the same string, so
     * the two must match.
     */
    final static String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";


    /**端点就绪*/
    abstract public void onReady();



    /**构造*/
    public UsbConnection(int vid, Context ctx, UsbCallback cb){
        VID = vid;
        context = ctx;
        callback = cb;

    }




    /**从USB接收**/
    public int readBulk(final byte[] response, int readlen, int timeout) {
        // Returns -1 without a transfer until openConnection and findEndpoints have set both
        // fields; otherwise it returns the bulkTransfer result, which is the byte count read or a
        // negative value on failure or timeout.
        int ret = -1;
        if (connection == null || inEndpoint == null) {
            BleLog.error("USB", "mDeviceConnection == null || epIn == null");
            return ret;
        }

        ret = connection.bulkTransfer(inEndpoint, response, readlen, timeout);
        return ret;
    }

    /**发送到USB**/
    public int writeBulk(final byte[] writeBytes, int writelen, int timeout) {
        // Same contract as readBulk: -1 when not connected, otherwise the bytes written or a
        // negative value.
        int ret = -1;
        if (connection == null|| outEndpoint == null) {
            BleLog.error("USB", "mDeviceConnection == null || epOut == null");
            return ret;

        }
        ret = connection.bulkTransfer(outEndpoint, writeBytes, writelen,timeout);//返回值为实际传输的数据
        return ret;
    }




    /**清除**/
    public void destroy() {
        // close runs first, so onDisconnected is reported before the receiver is removed;
        // unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is only logged.
        close();
        try {
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            BleLog.debug("USB", "receiver not registered");
        }
    }
    public void close() {
        // onDisconnected fires only when a connection was open, while the fields below are reset
        // in every case, so a later prepareDevice starts from nothing.
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();

            if(callback != null) {
                callback.onDisconnected(device);
            }
        }
        connection = null;
        usbInterface = null;
        device = null;
        inEndpoint = null;
        outEndpoint = null;
    }
    /**寻找设备**/
    public boolean findDevice() {
        //获取设备列表
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        BleLog.debug("USB", "deviceList=" + deviceList);
        //获取USB设备
        for (UsbDevice dev : deviceList.values()) {
            //判断VID
            if (dev.getVendorId() == VID) {
                // The first device in the list with a matching vendor ID is kept, and the rest are
                // ignored.
                device = dev;
                BleLog.debug("USB", "找到设备");
                return true;
            }
        }
        // initialize ignores the false result; prepareDevice then sees a null device unless one
        // was kept from earlier.
        if (callback != null) {
            Resources.NotFoundException e = new Resources.NotFoundException();
            callback.onError(e, "not find device");
        }
        return false;//没有找到设备
    }
    /*准备读写设备*/
    public boolean prepareDevice() {
        if (device == null) {
            BleLog.info("USB", "没有找到设备");
            return false;
        }
        int intfCount =  device.getInterfaceCount();

        if(intfCount > 0) {
            // Only interface 0 is used; with no interfaces, usbInterface keeps its earlier value,
            // which close resets to null.
            UsbInterface intf = device.getInterface(0);
            BleLog.debug("USB", "0intf=" + intf);
            usbInterface = intf;
        }
        if (usbInterface == null) {
            if (callback != null) {
                Resources.NotFoundException e = new Resources.NotFoundException();
                callback.onError(e, "not find Interface");
            }
            BleLog.debug("USB", "没有找到接口");
            return false;
        }


        // True only when permission is already held; otherwise the system shows a request and the
        // answer comes back as an ACTION_USB_PERMISSION broadcast, so false here means not yet,
        // not failure.
        if (usbManager.hasPermission(device)) {
            //连接接口和打开端点
            return true;

        } else {//申请权限
            // setPackage keeps the broadcast inside this app, and from Android 12 the
            // PendingIntent must be mutable so the system can add the device and grant extras.
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            usbManager.requestPermission(device, permissionIntent);
            return false;
        }

    }


    /**查找端点**/
    public void findEndpoints(UsbDeviceConnection conn, UsbInterface intf) {

        //遍历所有端点，查找，OUT输出端点（主机→设备），和 IN输入端点（设备→主机）
        if (intf.getEndpointCount() < 1) {
            if (callback != null) {
                UnsupportedOperationException e = new UnsupportedOperationException();
                callback.onError(e, "get EndPoint fail");
            }
            return;
        }
        // If several bulk endpoints share a direction, the last one scanned wins; interrupt
        // endpoints and other types are skipped.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            final UsbEndpoint usbEndpoint = intf.getEndpoint(i);
            BleLog.verbose("USB", "usbEndpoint.getType()=" + usbEndpoint.getType() + ".usbEndpoint.getDirection()=" + usbEndpoint.getDirection());

            // 检查端点是否是输出

            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // 从端点输出"主机→设备"
                outEndpoint = usbEndpoint;
                usbInterface = intf;
                BleLog.verbose("USB","epOut");
            }

            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                // 如果端点是输入的“设备→主机”
                inEndpoint = usbEndpoint;
                usbInterface = intf;
                BleLog.verbose("USB", "epInt");
            }
        }
        // Without both directions no callback runs, so the caller is not notified, and reads and
        // writes return -1.
        if (outEndpoint != null && inEndpoint != null) {//判断端点是否找到
            onReady();//回调
            if (callback != null) {
                callback.onConnected(device);
            }
        }
    }


    public final void initialize() {

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);//获取USB服务的句柄
        // Without the USB service the receiver is never registered, so a later destroy only logs
        // the IllegalArgumentException.
        if (usbManager == null) {

            if (callback != null) {
                Resources.NotFoundException e = new Resources.NotFoundException();
                callback.onError(e, "not find UsbManger");
            }
            return;
        }

        registerReceiver();//注册广播用于接收通知

        findDevice();//寻找设备

        if(prepareDevice()){
            openConnection();
        }

    }

    public void openConnection() {
        // Any earlier connection is closed first, so a second open from the receiver replaces it.
        if (connection != null) {
            connection.close();
            connection = null;
        }
        UsbDeviceConnection conn = usbManager.openDevice(device);//打开连接
        if (conn == null) {
            if (callback != null) {
                Resources.NotFoundException e = new Resources.NotFoundException();
                callback.onError(e, "open connection fail");
            }
            return;
        }
        // With force set to true, a kernel driver bound to the interface is detached if needed; on
        // failure the new connection is closed and connection stays null.
        if (conn.claimInterface(usbInterface, true)) {
            BleLog.debug("USB", "找到接口");
            //锁定接口
            connection = conn;
            findEndpoints(conn, usbInterface);

        } else {
            if (callback != null) {
                UnsupportedOperationException e = new UnsupportedOperationException();
                callback.onError(e, "connection fail");
            }
            conn.close();
        }
    }
    /**注册权限广播**/
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USB_PERMISSION);
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);//绑定广播
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, intentFilter);
    }

    /**开始连接**/
    public void start() {
        initialize();
    }

}
