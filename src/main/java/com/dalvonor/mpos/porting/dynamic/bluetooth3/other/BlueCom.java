/*
 * Serial link to one device by MAC. createConn connects on a helper thread within a deadline,
 * opens the streams and starts a reader thread that appends every incoming byte to a shared buffer
 * under lock. SendData clears that buffer and writes a command. ReceiveData_StopFlg then waits on
 * the same lock until takeFrame can cut a whole frame, or until the timeout passes, the link drops
 * or a stop is requested. The reader thread uses state and the socket reference to detect that its
 * connection has been closed or replaced.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.other;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 传统蓝牙 SPP 连接：建立 RFCOMM 连接，发送指令，并由接收线程把设备回复拼成完整的帧。
 * 回复帧为 'L' 'K' 长度(2) 报文 ETX LRC，或 2 字节的状态应答 "07"、"34"、"22"。
 */
@SuppressLint("MissingPermission")
public class BlueCom {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private static BlueCom mBlueCom;

	private final String mac;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * volatile because the reader thread polls it while other threads change it.
	 */
	private volatile int state = STATE_NONE;
	/**
	 * Bytes received but not yet taken as a frame; touched only while holding lock.
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Object lock = new Object();
	/**
	 * Set by each SendData and read by the next ReceiveData_StopFlg.
	 */
	private int waitTime = 30; // 秒
	/**
	 * A waiting receive records this count on entry and stops when it changes. A stop therefore
	 * ends only receives already waiting, not later ones.
	 */
	private int stopCount = 0; // 每次停止接收加 1

	public static BlueCom getInstance() {
		if (mBlueCom == null) {
			mBlueCom = new BlueCom(null, null);
		}
		return mBlueCom;
	}

	public BlueCom(String mac, Context context) {
		this.mac = mac;
	}

	/**
	 * 连接设备，connTime 毫秒内未连上则放弃
	 */
	public boolean createConn(long connTime) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || mac == null) {
			return false;
		}
		state = STATE_CONNECTING;
		try {
			device = adapter.getRemoteDevice(mac);
			// A running discovery scan slows RFCOMM connects, so it is stopped first.
			adapter.cancelDiscovery();
			socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
		} catch (Exception e) {
			DCLogUtils.showLogE("createConn " + e.getMessage());
			state = STATE_NONE;
			return false;
		}
		final BluetoothSocket connSocket = socket;
		// done[0] records that connect returned and done[1] holds its result. The array is also
		// the monitor the calling thread waits on.
		final boolean[] done = new boolean[2];
		Thread connThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					connSocket.connect();
					ok = true;
				} catch (IOException e) {
					ok = false;
				}
				synchronized (done) {
					done[0] = true;
					done[1] = ok;
					done.notifyAll();
				}
			}
		}, "BlueComConnect");
		connThread.start();
		// Wall-clock deadline. For example, connTime 5000 waits about five seconds at most, and
		// each early wake-up waits again for the time left.
		long end = System.currentTimeMillis() + connTime;
		synchronized (done) {
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					// Math.max(1, ...) avoids wait(0), which would wait without limit, when the
					// deadline passes between the loop check and this call.
					done.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		// A timeout, an interrupt or a failed connect all leave done[1] false. closeConn then
		// closes the socket, which also aborts a connect still blocked on the helper thread.
		if (!done[1]) {
			closeConn();
			return false;
		}
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			closeConn();
			return false;
		}
		// Bytes left over from an earlier link are dropped before reading starts.
		synchronized (lock) {
			received.reset();
		}
		// state must be CONNECTED before the reader starts, or its loop would exit at once.
		state = STATE_CONNECTED;
		new Thread(new Runnable() {
			@Override
			public void run() {
				receiveLoop(connSocket);
			}
		}, "BlueComReceive").start();
		return true;
	}

	private void receiveLoop(BluetoothSocket own) {
		byte[] buffer = new byte[256];
		// The loop keeps going only while the link is up and socket is still the one this thread
		// was started for.
		while (state == STATE_CONNECTED && socket == own) {
			try {
				int count = inputStream.read(buffer);
				if (count < 0) {
					break;
				}
				synchronized (lock) {
					received.write(buffer, 0, count);
					// Wakes ReceiveData_StopFlg so it can try to cut a frame.
					lock.notifyAll();
				}
			} catch (IOException e) {
				// After a close or replacement, an IOException just ends the loop. Otherwise the
				// link has dropped, and closeConn tears it down and releases any waiting receive.
				if (state != STATE_CONNECTED || socket != own) {
					break;
				}
				closeConn();
				break;
			} catch (NullPointerException e) {
				break;
			}
		}
	}

	public boolean isConnect() {
		return state == STATE_CONNECTED;
	}

	public void closeConn() {
		// state changes first, so the reader thread and waiting receives see the link as down
		// before the socket closes.
		state = STATE_NONE;
		killReceiveData_StopFlg();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			DCLogUtils.showLogE("closeConn " + e.getMessage());
		}
		socket = null;
		inputStream = null;
		outputStream = null;
	}

	/**
	 * 停止正在等待的接收，使其返回 null
	 */
	public void killReceiveData_StopFlg() {
		synchronized (lock) {
			stopCount++;
			lock.notifyAll();
		}
	}

	/**
	 * 复位前停止正在进行的传输
	 */
	public void StopCancelTrans() {
		killReceiveData_StopFlg();
	}

	/**
	 * 发送数据，waitTime 为接收回复时等待的秒数
	 *
	 * @return 写出的字节数，失败返回 -1
	 */
	public int SendData(byte[] data, int waitTime) {
		// waitTime is stored even when the send fails.
		this.waitTime = waitTime;
		// A local copy, because closeConn can set the field to null from another thread.
		OutputStream out = outputStream;
		if (state != STATE_CONNECTED || out == null) {
			return -1;
		}
		try {
			synchronized (lock) {
				// Unread bytes are dropped before the write, so the next receive starts from this
				// command's reply.
				received.reset();
			}
			out.write(data);
			out.flush();
			return data.length;
		} catch (IOException e) {
			DCLogUtils.showLogE("SendData " + e.getMessage());
			return -1;
		}
	}

	/**
	 * 等待一帧完整的回复，超时或被停止时返回 null
	 */
	public byte[] ReceiveData_StopFlg() {
		// The deadline comes from the waitTime set by the last SendData; 30 gives 30000 ms.
		// elapsedRealtime does not follow changes to the wall clock.
		long end = SystemClock.elapsedRealtime() + waitTime * 1000L;
		synchronized (lock) {
			int stop = stopCount;
			while (state == STATE_CONNECTED && stop == stopCount) {
				byte[] frame = takeFrame();
				if (frame != null) {
					return frame;
				}
				if (SystemClock.elapsedRealtime() >= end) {
					DCLogUtils.showLogE("ReceiveData timeout");
					break;
				}
				try {
					// New bytes or a stop wake this early; the 20 ms cap also makes the loop
					// recheck the deadline.
					lock.wait(20);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * 从已收到的数据中取出一帧
	 */
	private byte[] takeFrame() {
		// Scans from the front for the first frame start. Bytes before it are dropped when a frame
		// is cut; for example, 'x','0','7' yields "07". A frame of 'L','K', 0x00, 0x03, three body
		// bytes, ETX and LRC is 9 bytes long.
		byte[] data = received.toByteArray();
		int start = 0;
		while (start < data.length) {
			if (data.length - start >= 2 && isStatus(data[start], data[start + 1])) {
				return cut(data, start, 2);
			}
			// A lone trailing 'L' could be the start of "LK", so the method also waits for more
			// data in that case.
			if (data[start] == 'L' && (data.length - start < 2 || data[start + 1] == 'K')) {
				if (data.length - start < 4) {
					return null;
				}
				// Two-byte big-endian body length.
				int len = ((data[start + 2] & 0xFF) << 8) + (data[start + 3] & 0xFF);
				// A whole frame is 'L', 'K', two length bytes, the body, ETX and LRC, which is len
				// + 6 bytes.
				if (data.length - start < len + 6) {
					return null;
				}
				return cut(data, start, len + 6);
			}
			// A final lone '0', '3' or '2' could begin a status reply. The bytes before it are
			// discarded and that byte is kept.
			if (data.length - start == 1 && (data[start] == '0' || data[start] == '3' || data[start] == '2')) {
				cut(data, start, 0);
				return null;
			}
			start++;
		}
		// No frame start anywhere, so the whole buffer is dropped.
		received.reset();
		return null;
	}

	private static boolean isStatus(byte b0, byte b1) {
		return (b0 == '0' && b1 == '7') || (b0 == '3' && b1 == '4') || (b0 == '2' && b1 == '2');
	}

	/**
	 * Returns len bytes from start and leaves only what follows them in the buffer. Bytes before
	 * start are discarded.
	 */
	private byte[] cut(byte[] data, int start, int len) {
		byte[] frame = new byte[len];
		System.arraycopy(data, start, frame, 0, len);
		received.reset();
		received.write(data, start + len, data.length - start - len);
		return frame;
	}

	public String getBlueName() {
		return device == null ? null : device.getName();
	}

	public String getBlueAddress() {
		return mac;
	}

	public int getBlueRssi() {
		return 0;
	}

	public int getState() {
		return state;
	}

	/**
	 * Only flushes the output stream; writes nothing.
	 */
	public void onKeepWrite() throws Exception {
		if (outputStream != null) {
			outputStream.flush();
		}
	}
}
