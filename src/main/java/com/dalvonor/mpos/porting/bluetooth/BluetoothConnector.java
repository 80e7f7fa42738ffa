/*
 * Keeps one Bluetooth serial (RFCOMM) link to a POS device as a process-wide singleton, and parses
 * the framed replies the device sends back. connect resolves the address and, when idle, starts a
 * ConnectThread that opens a socket and hands off to ConnectRunnable. On success, ConnectRunnable
 * calls back onSocketConnected, which starts a ConnectedThread used by write and disconnect.
 * disconnect tears both threads down and reports to the PosManagerDelegate. The public static
 * accessors let those helper classes read and write private fields. parsePackets splits replies
 * into hex text of whole packets (receivedData) and of payloads only (receivedBuffer), while
 * parseHeader and checkResponse each read a single frame.
 */
package com.dalvonor.mpos.porting.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.yh.callback.PosManagerDelegate;
import com.dalvonor.mpos.porting.yh.dispatch.StringConverter;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 通过SPP Profile 来连接蓝牙设备
 */
public class BluetoothConnector {

    private static final String TAG = "com.dalvonor.mpos.porting.yh.a.a";
    /**
     * Service UUID handed to both socket factories in createSocket.
     */
    private static final UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private ConnectedThread connectedThread;
    private ConnectThread connectThread;
    private PosManagerDelegate deviceDelegate;
    private BluetoothDevice remoteDevice;
    private StringConverter handler;
    private ConnectDeviceListener connectListener;
    /**
     * Hex text of every accepted packet, header included; parsePackets empties it at the start of
     * each call.
     */
    public String receivedData = "";
    /**
     * Hex text of payloads only; parsePackets appends to it without resetting it, and only
     * clearReceivedBuffer empties it.
     */
    private String receivedBuffer;
    /**
     * packetCount, packetType and packetLength are written only by parseHeader.
     */
    private int packetCount;
    private int packetType;
    private int packetLength;
    /**
     * Cleared by ConnectThread.cancel and set again in onSocketConnected.
     */
    private boolean enabled = true;
    public boolean ready = false;
    private BluetoothAdapter adapter;
    /**
     * Holds one of the STATE_ constants; the private setter and getter are synchronized on this
     * instance.
     */
    private int state = STATE_NONE;
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BluetoothConnector instance;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private BluetoothConnector() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the class lock
     * stops two racing first callers from each creating an instance.
     */
    public static BluetoothConnector getInstance() {
        if (instance == null) {
            synchronized (BluetoothConnector.class) {
                if (instance == null) {
                    instance = new BluetoothConnector();
                }
            }
        }
        return instance;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    private synchronized int getState() {
        return state;
    }

    /**
     * setState goes through the synchronized setter, while the static getState reads the field
     * directly.
     */
    public static void setState(BluetoothConnector manager, int state) {
        manager.setState(state);
    }

    public static int getState(BluetoothConnector manager) {
        return manager.state;
    }

    public static BluetoothDevice getRemoteDevice(BluetoothConnector manager) {
        return manager.remoteDevice;
    }

    public static PosManagerDelegate getPosDelegate(BluetoothConnector manager) {
        return manager.deviceDelegate;
    }

    public static BluetoothAdapter getAdapter(BluetoothConnector manager) {
        return manager.adapter;
    }

    public static ConnectDeviceListener getConnectListener(BluetoothConnector manager) {
        return manager.connectListener;
    }

    public static boolean setEnabled(BluetoothConnector manager, boolean enabled) {
        return manager.enabled = enabled;
    }

    public static boolean isEnabled(BluetoothConnector manager) {
        return manager.enabled;
    }

    public final boolean isConnected() {
        if (connectedThread == null) {
            return false;
        }
        // True only when a ConnectedThread exists and the state read through its manager field
        // equals STATE_CONNECTED.
        return connectedThread.manager.state == STATE_CONNECTED;
    }

    /**
     * Cancels any pending attempt first, which also clears enabled, then closes the live link's
     * streams. It returns to STATE_NONE so a later connect can start, and only then notifies the
     * delegate.
     */
    public final synchronized void disconnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.closeStreams();
            connectedThread = null;
        }

        setState(STATE_NONE);
        deviceDelegate.onDeviceDisConnected();
    }

    /**
     * 作为蓝牙客户端，连接到服务器（蓝牙端）
     *
     * @param address  服务器（设备端）地址
     * @param listener 返回连接结果
     */
    public final void connect(String address, ConnectDeviceListener listener) {
        // remoteDevice and the listener are replaced on every call, but a new attempt starts only
        // from STATE_NONE; while connecting or connected the call starts nothing.
        remoteDevice = adapter.getRemoteDevice(address);
        this.connectListener = listener;

        if (getState() == STATE_NONE) {
            // A leftover ConnectThread is cancelled so its socket is closed before a new thread is
            // made.
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }

            // The state moves to CONNECTING before the thread starts, so a second connect call
            // made meanwhile starts no new attempt.
            setState(STATE_CONNECTING);
            connectThread = new ConnectThread(this, remoteDevice);
            connectThread.start();
        }
    }

    public final void setDelegate(PosManagerDelegate delegate) {
        this.deviceDelegate = delegate;
    }

    public final void setHandler(StringConverter handler) {
        this.handler = handler;
    }

    /**
     * 给蓝牙设备发送数据
     *
     * @param commandData 发送的原始数据
     */
    public final void write(byte[] commandData) {
        // Without a ConnectedThread the data is dropped with no error.
        if (connectedThread != null) {
            connectedThread.write(commandData);
        }
    }

    /**
     * 将接收到的设备返回数据存储起来
     *
     * @param data 发送命令后收到返回的数据
     */
    public final void appendReceivedData(String data) {
        this.receivedData += data;
    }

    public static String getReceivedData(BluetoothConnector manager) {
        return manager.receivedData;
    }

    private void appendBuffer(String receivedData) {
        this.receivedBuffer = this.receivedBuffer + receivedData;
    }


    /**
     * Called by ConnectRunnable once a socket connects. Being synchronized like disconnect, it
     * closes and replaces the previous ConnectedThread as one step and restores enabled after an
     * earlier cancel.
     */
    public final synchronized void onSocketConnected(BluetoothSocket aBTSocket) {

        if (connectedThread != null) {
            connectedThread.closeStreams();
            connectedThread = null;
        }

        enabled = true;
        connectedThread = new ConnectedThread(this, aBTSocket);
        connectedThread.start();
    }

    public static BluetoothSocket openSocket(BluetoothDevice aBTDevice) throws IOException {
        return createSocket(aBTDevice);
    }

    private static BluetoothSocket createSocket(BluetoothDevice aBTDevice)
            throws IOException {
        // On API 10 and up, an insecure RFCOMM socket is tried through reflection. Any failure
        // there is logged and falls through to the secure factory, which is the only path below
        // API 10.
        if (Build.VERSION.SDK_INT >= 10) {
            try {
                Method m = aBTDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);

                return (BluetoothSocket) m.invoke(aBTDevice, SPP_UUID);
            } catch (Exception e) {
                Log.e(TAG, "Could not create Insecure RFComm Connection", e);
            }
        }

        return aBTDevice.createRfcommSocketToServiceRecord(SPP_UUID);
    }

    /**
     * 解析发送数据后的接收到的返回数据包
     *
     * @param receiveData 接收到的返回数据
     */
    public static void parsePackets(BluetoothConnector manager, byte[] receiveData, int cmdCode) {
        // The first packet has a 6-byte header: byte 1 is the total size, bytes 2-3 the command
        // and bytes 4-5 a sequence number that must be 1. Follow-up packets have a 5-byte header:
        // byte 0 is the size, bytes 1-2 the command and bytes 3-4 the sequence. Example: a 17-byte
        // input whose first packet has size 10 and whose next has size 7 and sequence 2. The first
        // adds 4 payload bytes and moves packetIndex to 10; the second adds 2 payload bytes and
        // the loop ends at 17.
        int previousPacketCount = 0;
        int packetIndex = 0;
        int packetSize = 0;
        int packetCount = 0;
        int cmd = 0;

        manager.receivedData = "";

        while (packetIndex < receiveData.length) {

            if (packetIndex == 0) {
                if (receiveData.length < 2) {
                    break;
                }
                packetSize = receiveData[packetIndex + 1];
                // A first packet smaller than its header, or larger than the input, ends parsing
                // with nothing stored.
                if (packetSize < 6 || receiveData.length < packetSize) {
                    break;
                }
                byte[] packet = new byte[packetSize];

                if (receiveData.length >= packetSize) {
                    System.arraycopy(receiveData, packetIndex, packet, 0, packet.length);

                    cmd = (packet[2] & 0xFF) << 8 | (packet[3] & 0xFF);
                    packetCount = (packet[4] & 0xFF) << 8 | (packet[5] & 0xFF);
                    // A first packet for another command, or one not numbered 1, ends parsing at
                    // once.
                    if (cmd == cmdCode && packetCount == 1) {
                        manager.appendReceivedData(ProtocolUtil.bytesToHex(packet));
                        packetIndex += packetSize;
                        previousPacketCount = packetCount;

                        int dataCount = packet[1] - 6;
                        byte[] data = new byte[dataCount];
                        if (packetSize - 6 >= dataCount) {
                            System.arraycopy(packet, 6, data, 0, data.length);
                            manager.appendBuffer(ProtocolUtil.bytesToHex(data));
                        }
                    } else {
                        break;
                    }
                }
            } else {
                packetSize = receiveData[packetIndex];
                // A declared size below 5 cannot hold the follow-up header and ends the loop.
                if (packetSize < 5) {
                    break;
                }
                byte[] packet = new byte[packetSize];

                if (receiveData.length >= packetIndex + packetSize) {
                    System.arraycopy(receiveData, packetIndex, packet, 0, packet.length);

                    cmd = (packet[1] & 0xFF) << 8 | (packet[2] & 0xFF);
                    packetCount = (packet[3] & 0xFF) << 8 | (packet[4] & 0xFF);
                    // A follow-up packet with the wrong command or an out-of-order sequence number
                    // is skipped. previousPacketCount keeps the last accepted number, so a later
                    // packet must follow that one.
                    if (cmd == cmdCode && previousPacketCount + 1 == packetCount) {
                        previousPacketCount = packetCount;
                        manager.appendReceivedData(ProtocolUtil.bytesToHex(packet));

                        int dataCount = packet[0] - 5;
                        byte[] data = new byte[dataCount];
                        if (packetSize - 5 >= dataCount) {
                            System.arraycopy(packet, 5, data, 0, data.length);
                            manager.appendBuffer(ProtocolUtil.bytesToHex(data));
                        }
                    }
                }
                // The index advances by the declared size whether or not the packet was accepted
                // or fully present.
                packetIndex += packetSize;
            }
        }
    }

    public static int getPacketCount(BluetoothConnector manager) {
        return manager.packetCount;
    }

    public static void parseHeader(BluetoothConnector manager, byte[] receiveData) {
        // Frames shorter than 6 bytes leave all three header fields unchanged.
        if (receiveData.length < 6) {
            return;
        }
        manager.packetCount = (receiveData[2] & 0xFF) << 8 | (receiveData[3] & 0xFF);
        manager.packetType = (receiveData[4] & 0xFF) << 8 | (receiveData[5] & 0xFF);
        int packetSize = receiveData[1] - 6;

        // Needs at least 3 payload bytes, that is byte 1 of 9 or more, and the whole payload
        // present. Payload bytes 1-2 then give a length, and 5 per packetCount plus 6 are added to
        // it. Example: packetCount 3 and payload bytes 00 20 give 32 + 15 + 6 = 53.
        if (packetSize >= 3 && receiveData.length - 6 >= packetSize) {
            byte[] dataLength = new byte[packetSize];
            System.arraycopy(receiveData, 6, dataLength, 0, dataLength.length);
            manager.packetLength = (dataLength[1] & 0xFF) << 8 | (dataLength[2] & 0xFF);
            manager.packetLength += manager.packetCount * 5 + 6;
        }
    }

    public static int getPacketLength(BluetoothConnector manager) {
        return manager.packetLength;
    }

    /**
     * 判断设备端返回的ack是否有错误
     */
    public static boolean checkResponse(byte[] data) {
        // Returns false only for a frame longer than 9 bytes whose byte 0 is 2 and whose bytes 4-5
        // read 1. Any shorter array or other code returns true; for example, 02 ?? ?? ?? 00 01
        // followed by 4 more bytes gives false.
        if (data.length > 9 && data[0] == 2) {
            int nError = (data[4] & 0xFF) << 8 | (data[5] & 0xFF);
            if (nError == 1) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static String getReceivedBuffer(BluetoothConnector manager) {
        return manager.receivedBuffer;
    }

    public static void clearReceivedBuffer(BluetoothConnector manager) {
        manager.receivedBuffer = "";
    }

    public static StringConverter getHandler(BluetoothConnector manager) {
        return manager.handler;
    }

}
