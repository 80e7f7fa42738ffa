package com.dalvonor.mpos.porting.trendit.org.scf4a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.OutputStream;

/** The link events: connect and disconnect requests, and what the link reports back. */
public class Event {

    public enum ConnectType {SPP, USB, BLE, SPI}

    public enum ConnectMachine {M2}

    public enum ErrorCode {DeviceDisConnected, ConnectFailed}

    public static class Connect {
        private final String mac;
        private final ConnectType type;
        private final boolean isBle;

        public Connect(String mac, ConnectType type, boolean isBle) {
            this.mac = mac;
            this.type = type;
            this.isBle = isBle;
        }

        public String getMac() {
            return mac;
        }

        public ConnectType getType() {
            return type;
        }

        public boolean isBle() {
            return isBle;
        }
    }

    public static class DisConnect {
        private final ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    public static class StartScanner {
    }

    public static class StopScanner {
    }

    public static class BackScanResult {
        private final BluetoothDevice device;

        public BackScanResult(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    public static class Connecting {
    }

    public static class BTConnected {
        private final String name;
        private final String address;

        public BTConnected(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class Disconnected {
        private final ErrorCode errorCode;

        public Disconnected(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }
    }

    public static class BLEInit {
        private final int connectedMachine;
        private final BluetoothGatt bluetoothGatt;
        private final BluetoothGattCharacteristic writeChara;
        private final BluetoothDevice device;

        public BLEInit(int connectedMachine, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic writeChara,
                       BluetoothDevice device) {
            this.connectedMachine = connectedMachine;
            this.bluetoothGatt = bluetoothGatt;
            this.writeChara = writeChara;
            this.device = device;
        }

        public int getConnectedMachine() {
            return connectedMachine;
        }

        public BluetoothGatt getBluetoothGatt() {
            return bluetoothGatt;
        }

        public BluetoothGattCharacteristic getWriteChara() {
            return writeChara;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    public static class SPPInitOutStream {
        private final OutputStream outStream;

        public SPPInitOutStream(OutputStream outStream) {
            this.outStream = outStream;
        }

        public OutputStream getOutStream() {
            return outStream;
        }
    }
}
