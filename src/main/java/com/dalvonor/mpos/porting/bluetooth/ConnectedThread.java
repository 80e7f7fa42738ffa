/*
 * Owns one connected Bluetooth socket. run opens the socket's streams, marks the connector
 * connected and notifies the delegate and listener. It then loops, reading chunks into the
 * connector's hex receive buffer until a whole reply is assembled and handed to the connector's
 * handler. write sends bytes only while the connector is in state 3, and it clears the receive
 * buffers first so the next reply starts empty. closeStreams tears down the output stream, input
 * stream and socket; the closed flag it sets lets the read loop tell a deliberate close from a
 * lost link. run must have opened the output stream before write can send anything.
 */
package com.dalvonor.mpos.porting.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dalvonor.mpos.porting.yh.dispatch.ThreadPool;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 设备连接成功后开启
 * 从设备读数据 写数据到设备
 */
public final class ConnectedThread extends Thread
{

	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Volatile so the read loop sees a close made by another thread that called closeStreams.
	 */
	private volatile boolean closed;
	public final BluetoothConnector manager;

	public ConnectedThread(BluetoothConnector manager, BluetoothSocket socket)
	{
		this.manager = manager;
		this.socket = socket;
	}

	/**
	 * 关闭输入输出流  清空输入输出流  关闭socket连接 清空socket
	 */
	public final void closeStreams()
	{
		// Set before any stream is closed, so the read that then fails finds closed true and skips
		// a second disconnect report.
		this.closed = true;
		this.manager.ready = false;
		try
		{
			// Each resource is closed in its own try block so one failing close does not leave the
			// others open.
			if (this.outputStream != null)
			{
				this.outputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Nulled so write returns early instead of using a closed stream.
		this.outputStream = null;
		try
		{
			if (this.inputStream != null)
			{
				this.inputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		this.inputStream = null;
		try
		{
			if (this.socket != null)
			{
				this.socket.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		this.socket = null;
	}

	/**
	 * 写数据
	 */
	public final void write(byte[] b)
	{
		// Returns without sending when the connector is not connected or before run has opened the
		// output stream.
		try
		{
			// only write while connected (state 3)
			if ((BluetoothConnector.getState(manager) != 3) || (this.outputStream == null))
			{
				return;
			}
			// Both receive buffers are emptied before sending so the reply to this write is
			// assembled from scratch.
			this.manager.receivedData = "";
			BluetoothConnector.clearReceivedBuffer(manager);
			this.outputStream.write(b);
			return;
		}
		catch (IOException e)
		{
		}
	}

	@Override
	public final void run()
	{
		try
		{
			this.inputStream = this.socket.getInputStream();
			this.outputStream = this.socket.getOutputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Streams are torn down and state reset before the delegate hears of the disconnect,
			// and the read loop is never entered.
			closeStreams();
			BluetoothConnector.setState(manager, BluetoothConnector.STATE_NONE);
			BluetoothConnector.getPosDelegate(manager).onDeviceDisConnected();
			return;
		}
		// Marked connected only once both streams exist, since write checks this state together
		// with outputStream.
		BluetoothConnector.setState(manager, 3);
		BluetoothConnector.getPosDelegate(manager).onDeviceConnected();
		if (BluetoothConnector.getConnectListener(manager) != null)
		{
			// Scheduled only when a listener is set, because ConnectSuccessRunnable calls it
			// directly; running it on the pool lets the read loop start without waiting.
			ThreadPool.execute(new ConnectSuccessRunnable(this));
		}
		// A single read returns at most 90 bytes, so a longer reply arrives over several loop
		// passes and is joined in receivedData as hex.
		byte[] readBuffer = new byte[90];
		byte[] packet;
		this.manager.ready = true;
		while (BluetoothConnector.isEnabled(manager))
		{
			try
			{
				int count = this.inputStream.read(readBuffer);
				packet = new byte[count];
				System.arraycopy(readBuffer, 0, packet, 0, count);
				boolean valid = BluetoothConnector.checkResponse(packet);
				// A packet failing checkResponse is the first packet of a reply: it replaces
				// everything gathered so far and its header gives the expected length.
				if (!valid)
				{
					// After the clear and append, receivedData holds only this packet's hex, so
					// dataone is exactly this packet's bytes and parseHeader works on them alone.
					this.manager.receivedData = "";
					BluetoothConnector.clearReceivedBuffer(manager);
					String hex = ProtocolUtil.bytesToHex(packet);
					manager.appendReceivedData(hex);
					byte[] dataone = ProtocolUtil.hexToBytes(BluetoothConnector.getReceivedData(manager));
					BluetoothConnector.parseHeader(manager, dataone);

				}
				else
				{
					// A continuation packet is appended after the hex gathered so far.
					String hex = ProtocolUtil.bytesToHex(packet);
					this.manager.appendReceivedData(hex);
				}

				// enough bytes collected for the expected frame
				int expectedLength = BluetoothConnector.getReceivedData(manager).length() / 2;
				if (expectedLength >= BluetoothConnector.getPacketLength(manager))
				{
					// The buffer is cleared so parsePackets starts from empty with the whole
					// hex-decoded reply and the packet count.
					BluetoothConnector.clearReceivedBuffer(manager);
					byte[] data = ProtocolUtil.hexToBytes(BluetoothConnector.getReceivedData(manager));
					int packetIndex = BluetoothConnector.getPacketCount(manager);
					BluetoothConnector.getPacketLength(manager);
					BluetoothConnector.parsePackets(manager, data, packetIndex);
				}

				// payload complete once the per-packet headers are subtracted
				if ((BluetoothConnector.getReceivedBuffer(manager) != null) && (BluetoothConnector.getReceivedBuffer(manager).length() / 2 == BluetoothConnector.getPacketLength(manager) - (1 + 5 * BluetoothConnector.getPacketCount(manager))))
				{
					// Reached when the buffer holds exactly the payload: the packet length minus
					// one leading byte and five header bytes per packet, the layout buildFrame
					// produces. For example, 3 packets totalling 216 bytes leave 216 - 16 = 200.
					// receivedData is cleared and ready dropped so the next reply starts fresh.
					this.manager.receivedData = "";
					this.manager.ready = false;
					if (BluetoothConnector.getHandler(manager) != null)
					{
						// The buffer is handed over and cleared only when a handler is set;
						// without one it is left as it is.
						BluetoothConnector.getHandler(manager).convert(BluetoothConnector.getReceivedBuffer(manager));
						BluetoothConnector.clearReceivedBuffer(manager);
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A read failing after closeStreams() is a disconnect already reported.
				if (!closed)
				{
					// Streams and state are reset before the delegate is told, and the loop ends
					// whether or not this branch ran.
					closeStreams();
					BluetoothConnector.setState(manager, BluetoothConnector.STATE_NONE);
					BluetoothConnector.getPosDelegate(manager).onDeviceDisConnected();
				}
				break;
			}
		}
	}
}
