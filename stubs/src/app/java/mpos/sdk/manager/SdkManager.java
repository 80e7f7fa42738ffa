/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mpos.sdk.connection.config.DeviceConfig;
import pos.device.Device;
import pos.device.DeviceException;
import pos.device.DeviceResult;
import pos.device.result.ResultCallback;

/**
 * Opens the reader named by a DeviceConfig and connects to it over classic Bluetooth (SPP). The
 * link carries text lines: a request is its name and arguments separated by spaces, the answer
 * repeats the name, then a status ("00" success) and the data, bytes as hex.
 */
public class SdkManager {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final long ANSWER_TIMEOUT_MS = 5000;

    private DeviceConfig config;
    private volatile BluetoothSocket socket;
    private volatile Me3xDevice device;
    private final Map<String, BlockingQueue<String[]>> answers = new ConcurrentHashMap<>();

    /** Takes the reader's address; the callback hears that the device is opened. */
    public void open(Context context, String driverClassName, DeviceConfig config, ResultCallback<DeviceResult> callback) {
        this.config = config;
        DeviceResult result = new DeviceResult() {
        };
        result.status = config == null || config.getBtAddress() == null ? DeviceResult.Status2.FAILED : DeviceResult.Status2.SUCCESS;
        if (callback != null) {
            callback.onEvent(result, callback.getUIHandler());
        }
    }

    public void connect() throws Exception {
        if (config == null) {
            throw new DeviceException(-1, "device not opened");
        }
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(config.getBtAddress())
                .createRfcommSocketToServiceRecord(SPP_UUID);
        s.connect();
        socket = s;
        answers.clear();
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        String[] answer = line.trim().split(" ");
                        queue(answer[0]).offer(answer);
                    }
                } catch (IOException e) {
                    // the link was closed
                }
            }
        }, "me3x-read");
        reader.setDaemon(true);
        reader.start();
        device = new Me3xDevice(this);
    }

    public Device getDevice() {
        return device;
    }

    public void destroy() {
        device = null;
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Sends a request and waits for its answer; the answer's words after the name and status. */
    String[] request(long timeoutMs, String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        BlockingQueue<String[]> queue = queue(name);
        queue.clear();
        try {
            BluetoothSocket s = socket;
            if (s == null) {
                throw new DeviceException(-2, "not connected");
            }
            OutputStream out = s.getOutputStream();
            out.write(line.append('\n').toString().getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String[] answer = queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (answer == null) {
                throw new DeviceException(-3, "timeout waiting for " + name);
            }
            if (answer.length < 2 || !"00".equals(answer[1])) {
                throw new DeviceException(answer.length < 2 ? -4 : Integer.parseInt(answer[1]), name + " failed");
            }
            String[] data = new String[answer.length - 2];
            System.arraycopy(answer, 2, data, 0, data.length);
            return data;
        } catch (IOException e) {
            throw new DeviceException(-2, e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DeviceException(-5, "interrupted", e);
        }
    }

    private BlockingQueue<String[]> queue(String name) {
        BlockingQueue<String[]> queue = answers.get(name);
        if (queue == null) {
            answers.putIfAbsent(name, new LinkedBlockingQueue<String[]>());
            queue = answers.get(name);
        }
        return queue;
    }

}
