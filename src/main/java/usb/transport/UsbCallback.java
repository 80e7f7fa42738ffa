package usb.transport;

import android.hardware.usb.UsbDevice;

/**usb回调接口**/
public interface UsbCallback<T> {
    /**数据接收*/
    void onData(byte[] data);

    /**连接*/
    void onConnected(UsbDevice usbdev);

    /**断开*/
    void onDisconnected(UsbDevice usbdev);

    /**错误*/
    void onError(Exception e,T msg);

}
