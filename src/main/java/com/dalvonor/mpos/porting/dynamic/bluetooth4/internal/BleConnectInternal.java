/*
 * Keeps one Bluetooth LE GATT link to a device and exchanges hex-framed commands and responses
 * over it. connectDevice schedules a connect together with a timeout runnable on a main-looper
 * Handler. The GATT callback then handles connection-state changes, service discovery and the
 * search for a write and a notify characteristic, and it reports each outcome to the connect
 * listener as a Handler message. sendOrder splits a command into DATA_LEN-sized packets and sends
 * the next packet each time a write completes. It then polls isWaitData until the notification
 * handler has built a complete response or the timeout passes. The listeners, handler, device,
 * characteristics and receive buffers are static, so all instances share them.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalvonor.mpos.porting.dynamic.bluetooth4.constant.BleConstant;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleConnectListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleDataListener;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;

import java.util.List;

/**
 * Callers must call connectDevice and wait for connectedSuccess before calling sendOrder, because
 * sendOrder returns at once unless mConnectionState is STATE_CONNECTED.
 */
@TargetApi(18)
public class BleConnectInternal {

	private Context mContext;
	
	private static final String TAG = "BleConnect";
	
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	/**
	 * A null value means there is no link. close() sets it to null, and connectDevice opens a new
	 * GATT only while it is null.
	 */
	private BluetoothGatt mBluetoothGatt;
	
	/**
	 * These values are equal to BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING and
	 * STATE_CONNECTED. The callback compares mConnectionState against the BluetoothProfile
	 * constants, and those checks depend on the values matching.
	 */
	private static final int STATE_DISCONNECTED = 0; 
	private static final int STATE_CONNECTING = 1; 
	private static final int STATE_CONNECTED = 2; 

	/**
	 * These listeners are static but are assigned through instance setters, so every instance
	 * shares the listener that was set last.
	 */
	private static BleConnectListener mConnectListener;
	private static BleDataListener mDataListener;
	
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * This flag also gates the connected branch of the callback: a connected event that arrives
	 * while no attempt is flagged does not start service discovery.
	 */
	private boolean mConnecting = false;

	/**
	 * The handler is bound to the main looper, so every connect-listener call runs on the main
	 * thread, whatever thread the GATT callback came from.
	 */
	private static Handler mHandler;
	
	/**
	 * These are message codes for handleMessage. Only their being distinct matters.
	 */
	private static final int mConnectedSuccess = 0x0cd;
	private static final int mConnectedFailed = 0x0ce;
	private static final int mConnectedTimeout = 0x0cf;
	
	private static final int mDisconnectedBleSuccess = 0x0d0;
	
	private static final int mServicesFoundSuccess = 0x0d1;
	private static final int mServicesFoundFailed = 0x0d2;
	
	private static BluetoothDevice mBluetoothDevice;
	
	private static BluetoothGattCharacteristic mNotifyCharacteristic;
	private static BluetoothGattCharacteristic mWriteCharacteristic;
	
	/**
	 * needSendSteps is the packet count for the current command. curSendSteps is raised in
	 * sendData before each write, so inside sendDataSuccess it equals the number of packets
	 * already written.
	 */
	private static int needSendSteps = 1;
	private static int curSendSteps = 0;
	/**
	 * sendOrder sets this to true, so the first notification after a send is parsed as a frame
	 * header and later notifications are appended to it.
	 */
	private static boolean isFirstReceivedData = true;
	
	private final Object lock = new Object();
		
	/**
	 * This flag is volatile because sendOrder polls it on the caller's thread while the GATT
	 * callbacks clear it from another thread.
	 */
	private static volatile boolean isWaitData = true;
	/**
	 * Holds the payload length read from the header of the first response notification.
	 */
	private static int mReceivedDataLength = 0;
	private static StringBuilder mReceivedSb = new StringBuilder();
	private static volatile String mReceivedData = null;
	
	/**
	 * sendOrder sets this to false. A first notification whose type byte is 2F sets it to true,
	 * which sends every later notification to tempReceivedSb.
	 */
	private static boolean tempForTest = true;
	private static StringBuilder tempReceivedSb = new StringBuilder();
	/**
	 * Holds the hex length of the command that was sent. For example, a 10-byte command gives 20,
	 * and an echo counts as complete once that many hex characters have been collected.
	 */
	private static int tempOrderLength = 0;
	
	/**
	 * Counts consecutive failing connect statuses. connectDevice resets it, and the callback
	 * restores it after its own reconnect call.
	 */
	private static int retryTimes = 0;

	public BleConnectInternal(Context context) {
		
		bleInternalInit(context);
	}
	
	private void bleInternalInit(Context context) {
		
		DCLogUtils.showLogE("...................bleInternalInit...................");
		
		mContext = context;
		
		// Each new instance replaces the static handler with one bound to its own context's main
		// looper.
		mHandler = new Handler(mContext.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				
				// Each message code maps to exactly one listener method. setConnectListener must
				// be called before any message is dispatched, because the listener is called
				// without a null check.
				super.handleMessage(msg);
				
				switch(msg.what) {
				
					case mConnectedSuccess:
						mConnectListener.connectedSuccess();
						break;
						
					case mConnectedFailed:
						mConnectListener.connectedFailed();
						break;
						
					case mConnectedTimeout:
						mConnectListener.connectedTimeout();
						break;
						
					case mDisconnectedBleSuccess:
						mConnectListener.disconnectedBleSuccess();
						break;
						
					case mServicesFoundSuccess:
						mConnectListener.servicesFoundSuccess();
						break;
						
					case mServicesFoundFailed:
						mConnectListener.servicesFoundFailed();
						break;
						
					
				}
			}
		};
		
		mBluetoothGatt = null;
		mConnectionState = 0;
		
		bleCheckInit();
	}
	
	/**
	 * API 23 and above use the overload with TRANSPORT_LE, which forces LE transport on dual-mode
	 * devices. autoConnect is false, so this is a direct connect attempt.
	 */
	@TargetApi(23)
	private BluetoothGatt biggerConnect(BluetoothDevice device) {
		
		DCLogUtils.showLogD("6.0及以上连接");
		
		return device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
	}
	
	/**
	 * Uses the overload without a transport argument, for API levels below 23.
	 */
	private BluetoothGatt smallConnect(BluetoothDevice device) {
		
		DCLogUtils.showLogD("6.0以下连接");

		return device.connectGatt(mContext, false, mGattCallback);
	}
	
	/**
	 * On failure, mBluetoothAdapter stays null, and connectDevice then rejects every call.
	 */
	private void bleCheckInit() {
		
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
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
	
	@SuppressLint("NewApi")
	public void connectDevice(final String deviceAddress) {
		
		DCLogUtils.showLogE("...................connectDevice...................");
		
		// The address is stored before the in-progress guard, so even a rejected call changes the
		// address that later internal reconnects use.
		mBluetoothDeviceAddress = deviceAddress;
		
		// Every external call starts the retry count from zero. The failure branch of the callback
		// saves the count and restores it around its own connectDevice call.
		retryTimes = 0;
		
		// Only one connect attempt at a time. The flag is cleared by successful characteristic
		// discovery, by error statuses, by the connect timeout, by an early return, or just before
		// an internal reconnect.
		if (mConnecting) {
			return;
		}
		
		mConnecting = true;
		
		if (mBluetoothAdapter == null || deviceAddress == null) {
			DCLogUtils.showLogE("BluetoothAdapter not initialized or unspecified address.");
			mConnecting = false;
			return;
		}
		
		// Get BleDeviceInfo
		DCLogUtils.showLogE("BluetoothAdapter initialized and address=" + deviceAddress);
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		if (mBluetoothDevice == null) {
			DCLogUtils.showLogE("Device not found.  Unable to connectDevice.");
			mConnecting = false;
			return;
		}
		DCLogUtils.showLogE(mBluetoothDevice.getName() + "===" + mBluetoothDevice.getAddress());
		
		DCLogUtils.showLogE("Connected ble device info:API=" + Build.VERSION.SDK_INT + ",VERSION="
				+ Build.VERSION.RELEASE + ",MODEL=" + Build.MODEL + ",Mac=" + deviceAddress);
		
		// Posted before the connect itself. It is removed when STATE_CONNECTED arrives while
		// a connect is in progress, or when the attempt ends with an error status.
		mHandler.postDelayed(mConnTimeOutRunnable, BleConstant.CONNECT_PERIOD);
		
		// A new connect is issued only when no GATT object exists. If one is left over, the
		// attempt depends on that object's callbacks or on the timeout.
		if (mBluetoothGatt == null) {
			
			// connectGatt runs 100 ms later on the main looper, so connectDevice returns first,
			// and mConnectionState already reads STATE_CONNECTING by the time the connect starts.
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					
					if (Build.VERSION.SDK_INT >= 23) {
						mBluetoothGatt = biggerConnect(mBluetoothDevice);
					} else {
						mBluetoothGatt = smallConnect(mBluetoothDevice);
						// On older APIs, connect() is also called explicitly on the new GATT
						// object.
						mBluetoothGatt.connect();
					}
				}
			}, 100);
		} 

		DCLogUtils.showLogE("Trying to create a new connection.");
		mBluetoothDeviceAddress = deviceAddress;
		// STATE_CONNECTING changes to STATE_CONNECTED only after service discovery has found both
		// characteristics.
		mConnectionState = STATE_CONNECTING;
	}
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			
			DCLogUtils.showLogE("onConnectionStateChange received: " + status + "--" + newState);
			
			// The branches are chosen by status: success is handled by newState, status 8 is an
			// abnormal drop with no retry, and any other status leads to a limited retry.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					
					if (mConnecting) {
						mBluetoothGatt.discoverServices();
						// The timeout is removed once discovery has been requested, so a slow
						// discovery is not limited by the connect timeout.
						mHandler.removeCallbacks(mConnTimeOutRunnable);
						DCLogUtils.showLogE("Connected to GATT server,Attempting to start service discovery");
					}
					
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					
					DCLogUtils.showLogE("Disconnected from GATT server.");
					
					// Sleeps one second on the callback thread, then asks BluetoothManager for the
					// device's current GATT state instead of acting on newState alone.
					SystemClock.sleep(1000);
					
					
					int state = mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT);
					
					switch (state) {
					case BluetoothProfile.STATE_CONNECTED:
						DCLogUtils.showLogE("已经连接");
						// The connected and disconnected cases each close the GATT, reconnect if
						// needed and report disconnectedBleSuccess. The reconnect happens only
						// when an attempt is flagged while mConnectionState still reads connected,
						// and clearing mConnecting first lets connectDevice pass its guard.
						close();
    					if ( mConnecting && mConnectionState == BluetoothProfile.STATE_CONNECTED ) {
    						
    						DCLogUtils.showLogE("连接断开后连接");
    						mConnecting = false;
    						connectDevice(mBluetoothDeviceAddress);
    					}
    					mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    					
    					Message disconnectBle = Message.obtain();
    					disconnectBle.what = mDisconnectedBleSuccess;
    					mHandler.sendMessage(disconnectBle);
						break;
	
					// The connecting and disconnecting states are only logged. Nothing is closed
					// and no listener is called.
					case BluetoothProfile.STATE_CONNECTING:
						DCLogUtils.showLogE("正在连接");
						break;
						
					case BluetoothProfile.STATE_DISCONNECTED:
						DCLogUtils.showLogE("已经断开连接:" + mConnecting + ",mConnectionState:" + mConnectionState);
				        close();
    					if ( mConnecting && mConnectionState == BluetoothProfile.STATE_CONNECTED ) {
    						
    						DCLogUtils.showLogE("断开后连接");
    						mConnecting = false;
    						connectDevice(mBluetoothDeviceAddress);
    					}
    					mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    					
    					Message disconnectBle2 = Message.obtain();
    					disconnectBle2.what = mDisconnectedBleSuccess;
    					mHandler.sendMessage(disconnectBle2);
						break;
						
					case BluetoothProfile.STATE_DISCONNECTING:
						DCLogUtils.showLogE("正在断开");
						break;
						
					}
				}
			} else if (status == 8) {
				DCLogUtils.showLogE("设备非正常断开");
				mHandler.removeCallbacks(mConnTimeOutRunnable);
				mConnectionState = STATE_DISCONNECTED;
				mConnecting = false;
				close();
				
				Message disconnectBle3 = Message.obtain();
				disconnectBle3.what = mDisconnectedBleSuccess;
				mHandler.sendMessage(disconnectBle3);
			} else {
				DCLogUtils.showLogE("设备重新连接");
				mHandler.removeCallbacks(mConnTimeOutRunnable);
				mConnectionState = STATE_DISCONNECTED;
				mConnecting = false;
				close();
				
				retryTimes++;
				
				if (retryTimes < 3) {
					int times = retryTimes;
					connectDevice(mBluetoothDeviceAddress);
					retryTimes = times;
				} else {
					Message failed = Message.obtain();
					failed.what = mConnectedFailed;
					mHandler.sendMessage(failed);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			
			DCLogUtils.showLogE("onServicesDiscovered received: " + status);
			
			// servicesFoundSuccess is sent as soon as the matching service is seen, before its
			// characteristics are checked. If the service or either characteristic is missing, no
			// connect result is reported and mConnecting stays set.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				List<BluetoothGattService> mGattServiceList = getSupportedGattServices();
				// getSupportedGattServices returns null if the GATT was closed in the meantime,
				// and in that case nothing is reported.
				if (mGattServiceList != null && mGattServiceList.size() > 0) {
					for (BluetoothGattService bluetoothGattService : mGattServiceList) {
						String serviceUUID = bluetoothGattService.getUuid().toString();
						DCLogUtils.showLogE("Scanned Service UUID：" + serviceUUID);
						if ("49535343-FE7D-4AE5-8FA9-9FAFD205E455".equalsIgnoreCase(serviceUUID)) {
							Message mServicesFound = new Message();
							mServicesFound.what = mServicesFoundSuccess;
							mHandler.sendMessage(mServicesFound);
							
							List<BluetoothGattCharacteristic> mGattCharacteristicsList = bluetoothGattService.getCharacteristics();
							boolean isWriteOK = false;
							boolean isNotifyOK = false;
							
							for (BluetoothGattCharacteristic temBluetoothGattCharacteristic : mGattCharacteristicsList) {
								String gattCharacteristicUUID = temBluetoothGattCharacteristic.getUuid().toString();
								
								if ("49535343-8841-43F4-A8D4-ECBE34729BB3".equalsIgnoreCase(gattCharacteristicUUID)) {
									DCLogUtils.showLogE("Write Characteristic UUID：" + gattCharacteristicUUID);
									mWriteCharacteristic = temBluetoothGattCharacteristic;
									
									isWriteOK = true;
								}
								if ("49535343-1E4D-4BD9-BA61-23C647249616".equalsIgnoreCase(gattCharacteristicUUID)) {
									DCLogUtils.showLogE("Notify Characteristic UUID：" + gattCharacteristicUUID);
									mNotifyCharacteristic = temBluetoothGattCharacteristic;
									
									isNotifyOK = true;
								}
								
								// This check runs inside the loop, so the search stops at the
								// characteristic that completes the pair.
								if (isWriteOK && isNotifyOK) {
									
									// Turns on local change delivery for both characteristics
									// before success is reported, so that onCharacteristicChanged
									// can receive responses.
									openCharacteristicNotification();
									
									// mConnecting is cleared and mConnectionState is set to
									// connected together. sendOrder relies on STATE_CONNECTED.
									mConnecting = false;
									mConnectionState = STATE_CONNECTED;
									Message mConnectedSUC = Message.obtain();
									mConnectedSUC.what = mConnectedSuccess;
									mHandler.sendMessage(mConnectedSUC);
									
									break;
								}
							}
						
						}
					}
				}
			} else {
				// A failed discovery reports servicesFoundFailed but leaves the GATT open and
				// mConnecting set.
				Message mServicesFound = new Message();
				mServicesFound.what = mServicesFoundFailed;
				mHandler.sendMessage(mServicesFound);
				
				DCLogUtils.showLogE("onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			
			DCLogUtils.showLogE("特征：" + characteristic.getUuid());
			
			// Each write result goes to the data listener that sendOrder installed, and that
			// listener's success method sends the next packet. This depends on sendOrder having
			// set mDataListener.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DCLogUtils.showLogE("onCharacteristicWrite：status=" + status + ",value=" + DCCharUtils.showResult16Str(characteristic.getValue()));
				mDataListener.sendDataSuccess();
			} else {
				mDataListener.sendDataFailed();
			}
		}
		
		// 设备文档里当有响应的时候的回调
		@Override 
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			
			// Only logs. Nothing in this class requests reads.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DCLogUtils.showLogE("onCharacteristicRead：status=" + status + ",value=" + DCCharUtils.showResult16Str(characteristic.getValue()));
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			// A first notification is read as hex: chars 0-3 are the frame marker, chars 4-7 are
			// the payload length and chars 8-9 are the type byte. A type of 4F means data, 2F
			// means a test echo, and anything else is a failure. The first notification must
			// therefore hold at least five bytes.
			byte[] mReceivedDataBytes = characteristic.getValue();
			
			DCLogUtils.showLogE("onCharacteristicChanged received data：" + DCCharUtils.showResult16Str(mReceivedDataBytes));
			
			if (isFirstReceivedData) {
				
				isFirstReceivedData = false;
				
				final String mfirstReceivedData = DCCharUtils.showResult16Str(mReceivedDataBytes);
				
				if ( "4c4b".equalsIgnoreCase(mfirstReceivedData.substring(0, 4))
						|| "4C4B".equalsIgnoreCase(mfirstReceivedData.substring(0, 4))) {
					// 通讯格式正确
					
					if ("4f".equalsIgnoreCase(mfirstReceivedData.substring(8, 10)) 
							|| "4F".equalsIgnoreCase(mfirstReceivedData.substring(8, 10))) {
						// 数据
						mReceivedDataLength = Integer.valueOf(mfirstReceivedData.substring(4, 8), 16);
						
						mReceivedSb.append(mfirstReceivedData);
						
						int intlen = mReceivedSb.toString().length();
						
						// Subtracts 6 bytes of framing from the byte count. For example, a header
						// length of 0x0010 (16) is complete when the buffer holds 22 bytes, which
						// is 44 hex chars, and the byte before the last one must be 03.
						int mCurReceivedDataLength = (int)(intlen/2) - 6;
						
						if (mCurReceivedDataLength == mReceivedDataLength) {
							String sbStr = mReceivedSb.toString();
							if ("03".equals(sbStr.substring(intlen - 4, intlen - 2))) {
								// Completion requires an exact match with the expected length. If
								// the buffer passes that length without matching it, sendOrder
								// waits until its timeout.
								mDataListener.receiverData(mReceivedSb.toString());
							}
						}
					} else if ("2f".equalsIgnoreCase(mfirstReceivedData.substring(8, 10)) 
							|| "2F".equalsIgnoreCase(mfirstReceivedData.substring(8, 10))) {
						// 测试通讯
						tempForTest = true;
						// A single-packet command ends on this one echo notification. For a
						// multi-packet command, the echo starts to build up in tempReceivedSb.
						if (needSendSteps == 1) {
							
							DCLogUtils.showLogE("测试接收数据成功。");
							mDataListener.receiveDataTest(DCCharUtils.showResult16Str(mReceivedDataBytes));
						} else {
							
							tempReceivedSb.append(DCCharUtils.showResult16Str(mReceivedDataBytes));
						}
					} else {
						DCLogUtils.showLogE("接收数据失败。");
						mDataListener.receiveDataFail();
					}
				} else {
					// 通讯格式不正确
					DCLogUtils.showLogE("接收数据失败。");
					
					mDataListener.receiveDataFail();
				}
			} else {
				
				// In echo mode, collection continues until the hex length reaches tempOrderLength.
				// For example, a 40-byte command finishes once 80 hex chars have been collected.
				if (tempForTest) {
					
					String str = DCCharUtils.showResult16Str(mReceivedDataBytes);
					
					tempReceivedSb.append(str);
					
					int tempLength = tempReceivedSb.toString().length();
					if (tempOrderLength <= tempLength) {
						
						DCLogUtils.showLogE("测试接收数据成功。。。");
						mDataListener.receiveDataTest(tempReceivedSb.toString());
					}
				} else {
					
					// In data mode, the same length and end-byte check as for the first
					// notification is applied to the growing buffer.
					String str = DCCharUtils.showResult16Str(mReceivedDataBytes);
					
					mReceivedSb.append(str);
					
					int intlen = mReceivedSb.toString().length();
					
					int mCurReceivedDataLength = (int)(intlen/2) - 6;
					
					if (mCurReceivedDataLength == mReceivedDataLength) {
						String sbStr = mReceivedSb.toString();
						if ("03".equals(sbStr.substring(intlen - 4, intlen - 2))) {
							mDataListener.receiverData(mReceivedSb.toString());
						}
					}
				}
			}
		}
	};

	public void disconnectDevice() {
		
		DCLogUtils.showLogE("...................disconnectDevice...................");
		
		// Only asks for a disconnect. The GATT object is closed later, in the disconnected branch
		// of the callback.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DCLogUtils.showLogE("BluetoothAdapter not initialized");
			return;
		}
		
		if( Build.VERSION.SDK_INT >= 18){ 
			mBluetoothGatt.disconnect();
		}
		mConnectionState = STATE_DISCONNECTED;
	}

	/**
	 * Releases the GATT and sets the field to null, so the next connectDevice opens a new one.
	 */
	private void close() {
		
		DCLogUtils.showLogE("...................close...................");
		
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}
	
	private List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;
		
		DCLogUtils.showLogE("Find Services and obtain services...");
		
		return mBluetoothGatt.getServices();
	}

	private void openCharacteristicNotification() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DCLogUtils.showLogE("BluetoothAdapter not initialized");
			return;
		}
		
		mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, true);
		mBluetoothGatt.setCharacteristicNotification(mWriteCharacteristic, true);
	}
	
	/**
	 * Returns the device from the most recent connectDevice, even after a disconnect.
	 */
	public BluetoothDevice getCurrentDevice() {
		return mBluetoothDevice;
	}
	
	/**
	 * Turns the hex string into bytes and hands off to the byte-array overload.
	 */
	public byte[] sendOrder(String order, int timeouts) {
		return sendOrder(DCCharUtils.hexString2ByteArray(order), timeouts);
	}
	
	/**
	 * Runs CONNECT_PERIOD after connectDevice unless it has been removed. It closes the GATT,
	 * clears mConnecting so a new attempt can start, and reports a timeout.
	 */
	private Runnable mConnTimeOutRunnable = new Runnable() {
		public void run() {
			
			DCLogUtils.showLogD("连接超时");
			
			mConnectionState = STATE_DISCONNECTED;
			
			mConnecting = false;
			close();
			
			Message mRet = Message.obtain();
			mRet.what = mConnectedTimeout;
			mHandler.sendMessage(mRet);
		}
	};
	
	public void setConnectListener(BleConnectListener connectListener) {
		this.mConnectListener = connectListener;
	}
	
	/**
	 * Only sendOrder installs a listener here, once per call, replacing the previous one.
	 */
	private void setDataListener(BleDataListener dataListener) {
		this.mDataListener = dataListener;
	}
	
	private void sendData(byte[] sendData2) {
		
		curSendSteps++;
		DCLogUtils.showLogE("currSend:" + curSendSteps + ",data=" + DCCharUtils.showResult16Str(sendData2));
		
		mWriteCharacteristic.setValue(sendData2);
		// WRITE_TYPE_DEFAULT asks for a write with response. The resulting onCharacteristicWrite
		// is what drives the next packet.
		mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	}

	/**
	 * Blocks the calling thread for up to timeouts seconds. Timeouts are counted in whole seconds,
	 * with a floor of 30.
	 */
	public byte[] sendOrder(byte[] inputData, int timeouts) {
		
		DCLogUtils.showLogE("...................sendOrder...................");
		
		if (timeouts < 30) {
			
			timeouts = 30;
		}
		
		final long start = System.currentTimeMillis();
		
		// The shared receive state is reset before the connection check, so even a rejected call
		// clears the previous response.
		isWaitData = true;
		mReceivedData = null;
		mReceivedDataLength = 0;
		
		isFirstReceivedData = true;
		
		curSendSteps = 0;
		
		if (mReceivedSb != null) {
			mReceivedSb.delete(0, mReceivedSb.length());
		}
		
		// When not connected, returns whatever hexString2ByteArray gives for the null result.
		if (mBluetoothGatt == null || mConnectionState != STATE_CONNECTED) {
			DCLogUtils.showLogE("Received data return：" + mReceivedData);
			return DCCharUtils.hexString2ByteArray(mReceivedData);
		}
		
		final byte[] sendData = inputData;
		
		DCLogUtils.showLogE("待发送数据：" + DCCharUtils.showResult16Str(sendData));
		
		// Starts in data mode. Only a first response of type 2F switches to echo collection.
		tempForTest = false;
		tempOrderLength = DCCharUtils.showResult16Str(sendData).length();
		if (tempReceivedSb != null) {
			
			tempReceivedSb.delete(0, tempReceivedSb.length());
		}
		
		// This is a ceiling division: a length of 2*DATA_LEN+5 gives three packets, and the last
		// one is 5 bytes long.
		if (sendData.length % BleConstant.DATA_LEN == 0) {
			needSendSteps = sendData.length / BleConstant.DATA_LEN;
		} else {
			needSendSteps = sendData.length / BleConstant.DATA_LEN + 1;
		}
		
		final byte[] tempBytes = new byte[BleConstant.DATA_LEN];
		
		setDataListener(new BleDataListener() {

			@Override
			public void sendDataSuccess() {
				
				DCLogUtils.showLogE("sendDataSuccess:" + curSendSteps);
		         
				// The next packet starts at byte curSendSteps*DATA_LEN. With three packets,
				// success 1 sends a full packet, success 2 sends the tail of length minus
				// 2*DATA_LEN, and success 3 matches neither branch, so nothing is sent.
				if (needSendSteps > 1) {
					
					DCLogUtils.showLogE("No " + curSendSteps + " instruction send success");
					
					// Send the next packet: a full one, or the remaining tail as the last one
					if (needSendSteps > (curSendSteps + 1)) {
						
						byte[] tempSendBytes = new byte[BleConstant.DATA_LEN];
						System.arraycopy(sendData, curSendSteps*BleConstant.DATA_LEN, tempSendBytes, 0, BleConstant.DATA_LEN);
						sendData(tempSendBytes);
						
					} else if (needSendSteps == (curSendSteps + 1)) {
						
						byte[] tempSendBytes = new byte[sendData.length - curSendSteps*BleConstant.DATA_LEN];
						System.arraycopy(sendData, curSendSteps*BleConstant.DATA_LEN, tempSendBytes, 0, (sendData.length - curSendSteps*BleConstant.DATA_LEN));;
						sendData(tempSendBytes);
						
					}
				} else {
					DCLogUtils.showLogE("Instruction send success");
				}
			}

			@Override
			public void sendDataFailed() {

				DCLogUtils.showLogE("Instruction send Failed");
				
				// A failed write ends the wait at once, with a null result.
				mReceivedData = null;
				
				isWaitData = false;
			}

			@Override
			public void receiverData(String receivedData) {
				
				// mReceivedData is written before the flag is cleared, so the polling loop sees
				// the response when it exits.
				mReceivedData = receivedData;
				
				isWaitData = false;
			}

			@Override
			public void receiveDataFail() {

				DCLogUtils.showLogE("Instruction data receive Failed");
				
				mReceivedData = null;
				
				isWaitData = false;		
			}

			@Override
			public void receiveDataTest(String receivedData) {

				DCLogUtils.showLogE("Instruction data receive Test Success");
				
				mReceivedData = receivedData;
				
				isWaitData = false;
			}
			
		});
		
		// A single-packet command is written whole. Otherwise, only the first DATA_LEN bytes are
		// written here, and the write callbacks send the rest.
		if (needSendSteps == 1) {
			
			DCLogUtils.showLogE("Pending instruction length：" + sendData.length + ",don't need subpackage");
			
			sendData(sendData);
		} else {
			
			DCLogUtils.showLogE("Pending instruction length：" + sendData.length + ",need subpackage");
			System.arraycopy(sendData, 0, tempBytes, 0, BleConstant.DATA_LEN);
			sendData(tempBytes);
			

		}
		
		long end = System.currentTimeMillis();
		
		// Checks every 100 ms. The elapsed time is divided down to whole seconds, so with timeouts
		// 30 the loop runs until 31 seconds have passed.
		while (isWaitData && (end - start)/1000 <= timeouts) {
			end = System.currentTimeMillis();
			SystemClock.sleep(100);
		}
		
		// On timeout, the result becomes a fixed two-byte hex response, which overrides any value
		// a late callback has set.
		if ((end - start)/1000 > timeouts) {
			
			mReceivedData = "3037";
		}

			DCLogUtils.showLogE("Received data return：" + mReceivedData);
			
			return DCCharUtils.hexString2ByteArray(mReceivedData);
		
	}
	
}
