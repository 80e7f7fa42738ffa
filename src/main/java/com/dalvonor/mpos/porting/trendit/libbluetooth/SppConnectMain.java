package com.dalvonor.mpos.porting.trendit.libbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventRead;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The classic Bluetooth (SPP) link to the reader. On Event.Connect it opens an RFCOMM socket to the
 * address, hands its output stream to the data layer (Event.SPPInitOutStream), reports
 * Event.BTConnected and posts what it reads as EventRead.L0ReadDone; on Event.DisConnect, or when
 * the link drops, it closes the socket and reports Event.Disconnected. Event.StartScanner and
 * Event.StopScanner run a discovery that reports each device found as Event.BackScanResult.
 */
public class SppConnectMain {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static SppConnectMain ourInstance = new SppConnectMain();

    private Context context;
    private volatile BluetoothSocket socket;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                EventBus.getDefault().post(new Event.BackScanResult(device));
            }
        }
    };

    public static SppConnectMain getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        this.context = context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        close();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Event.Connect event) {
        if (event.isBle()) {
            return;
        }
        close();
        EventBus.getDefault().post(new Event.Connecting());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            BluetoothDevice device = adapter.getRemoteDevice(event.getMac());
            adapter.cancelDiscovery();
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                s.connect();
            } catch (IOException | SecurityException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            socket = s;
            EventBus.getDefault().post(new Event.SPPInitOutStream(s.getOutputStream()));
            EventBus.getDefault().post(new Event.BTConnected(device.getName(), device.getAddress()));
            read(s);
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            LogUtils.debug("spp connect failed: {}", e.getMessage());
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectFailed));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Event.DisConnect event) {
        if (event.getType() != Event.ConnectType.SPP) {
            return;
        }
        if (!close()) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Event.StartScanner event) {
        if (context != null) {
            context.registerReceiver(scanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Event.StopScanner event) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (context != null) {
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.debug("scan receiver was not registered");
            }
        }
    }

    private void read(final BluetoothSocket s) throws IOException {
        final InputStream in = s.getInputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    while (true) {
                        int n = in.read(buffer);
                        if (n < 0) {
                            break;
                        }
                        if (n > 0) {
                            EventBus.getDefault().post(new EventRead.L0ReadDone(Arrays.copyOf(buffer, n)));
                        }
                    }
                } catch (IOException e) {
                    LogUtils.debug("spp read ended: {}", e.getMessage());
                }
                // A link the app closed is reported by close(); one that dropped is reported here.
                if (socket == s) {
                    close();
                }
            }
        }, "spp-read");
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the link if one is open and reports Event.Disconnected; false when none was open. */
    private synchronized boolean close() {
        BluetoothSocket s = socket;
        if (s == null) {
            return false;
        }
        socket = null;
        try {
            s.close();
        } catch (IOException e) {
            LogUtils.debug("spp close: {}", e.getMessage());
        }
        EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
        return true;
    }
}
