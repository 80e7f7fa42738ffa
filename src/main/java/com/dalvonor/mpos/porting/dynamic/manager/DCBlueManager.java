/*
 * Keeps one shared manager for Bluetooth scanning, connection state and reader commands, built by
 * createBlueManager. That call must come first: it creates the BLE and classic controllers once
 * and, on every call, refreshes the static send and result helpers and the state listener.
 * Discovery fills a device list, skipping repeat addresses and names that fail the filter, and
 * reports each new device and the end of the scan through BlueStateListener. Connecting runs on a
 * worker thread, and controller callbacks set isConnected and isConnecting. Each command asks the
 * send helper for request bytes and passes them to the matching result helper; many refuse when
 * not connected. onDestroy stops scanning, disconnects and drops the shared instance.
 */
package com.dalvonor.mpos.porting.dynamic.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.dynamic.bluetooth3.ClassicBTCtrl;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.listener.ClassicBTConnectListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.listener.ClassicBTScanListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.BLECtrl;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleConnectListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleScanListener;
import com.dalvonor.mpos.porting.dynamic.listener.BlueStateListener;
import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DcConstant;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙扫描，连接和通信管理类
 */
public class DCBlueManager {

	/**
	 * Shared instance, volatile for the double-checked creation in createBlueManager; onDestroy
	 * sets it back to null, so the next createBlueManager builds a fresh one and initializes the
	 * controllers again.
	 */
	private static volatile DCBlueManager dcBlueManager = null;
	/**
	 * Replaced on every createBlueManager call; each command method takes its request bytes from
	 * here.
	 */
	private static DCSwipeSendManager dcSwipeSendManager; // 数据发送类
	/**
	 * Also replaced on every createBlueManager call; it turns the request bytes into each
	 * command's return value.
	 */
	private static DCSwipeResultManager dcSwipeResultManager;// 数据通信类
	/**
	 * Read once when the class loads; a null adapter makes startConnect and startDiscovery send
	 * 1001 to the handler and return.
	 */
	private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Set by startDiscovery and cleared by the scan callbacks and stopDiscovery; startConnect and
	 * onDestroy read it to stop an active scan first.
	 */
	private static boolean isScanning = false;			
	/**
	 * Static and replaced by each createBlueManager call, so only the most recent caller receives
	 * scan and connection events.
	 */
	private static BlueStateListener blueStateListener;
	/**
	 * Assigned only while the first instance is created, and only when BLE is supported and the
	 * API level is at least 18; otherwise it stays null.
	 */
	private static BLECtrl m_BleConnectCtrl;	 
	/**
	 * Assigned once during first creation and used for classic scans, connections and receiver
	 * cleanup in onDestroy.
	 */
	private static ClassicBTCtrl m_ClassicBTConnectCtrl; 	
	/**
	 * A copy-on-write list, so scan callbacks can add to it while callers iterate the list that
	 * getDeviceList hands out directly.
	 */
	private List<DcBlueDevice> devices = new CopyOnWriteArrayList<DcBlueDevice>();
	/**
	 * On the BLE path this holds a placeholder with only the address; on the classic path it is
	 * replaced by the controller's device once the connection succeeds.
	 */
	private DcBlueDevice connectedDevice;//连接的蓝牙设备  
	/**
	 * A null filter accepts every name; see isMatchFilter for how entries match.
	 */
	private List<String> m_btNameFilter = null;     // 蓝牙名称过滤器
	/**
	 * Blocks a second startConnect until an outcome callback or an exception clears it.
	 */
	private boolean isConnecting =false;		//是否正在连接
	/**
	 * Gate for most command methods; only the connection callbacks set it to true.
	 */
	private  boolean isConnected =false;		//是否连接

    
	private DCBlueManager() {
	}

	/**
	 * The context goes to the controllers only on first creation, but the send helper receives it
	 * on every call.
	 */
	public static DCBlueManager createBlueManager(Context ctx, BlueStateListener listener) {
		
		WeakReference<Context> mCtx = new WeakReference<Context>(ctx);
		DCLogUtils.showLogE("createBlueManager,mCtx="+ctx);
		if (null == dcBlueManager) {
			// Second null check inside the lock makes concurrent first calls create only one
			// instance.
			synchronized (DCSwipeSendManager.class) {
				if (null == dcBlueManager) {
					DCLogUtils.showLogD("dcBlueManager is null...");
					dcBlueManager = new DCBlueManager();
					DCLogUtils.showLogD("initSDK isCurrentBLE::"+DcConstant.isCurrentBLE);
					// JELLY_BEAN_MR2 is API 18, the first level with BLE support on Android.
					if(DcConstant.isSupportBle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
						m_BleConnectCtrl=BLECtrl.getInstance();  
						m_BleConnectCtrl.initBleCtrl(mCtx.get()); 
					}
					m_ClassicBTConnectCtrl=ClassicBTCtrl.getInstance();       
					m_ClassicBTConnectCtrl.initBlueClassicCtrl(mCtx.get());
				}
			}
		}
		// These assignments run even when the instance already exists, so a later call swaps
		// helpers and listener for every holder of the instance.
		dcSwipeSendManager = DCSwipeSendManager.createBlueManager(ctx);
		dcSwipeResultManager = DCSwipeResultManager.createSwipeManager();
		blueStateListener = listener;
		DCLogUtils.showLogD("dcBlueManager is returned..." + dcBlueManager);
		return dcBlueManager;
	}	
	
	// 此地址的蓝牙设备不在列表中时返回true
	private boolean isNewAddress(String address) {
		// Linear search comparing addresses without regard to case, so "AA:BB" and "aa:bb" count
		// as the same device; the address passed in must not be null.
		for (DcBlueDevice dev : devices) {
			if (address.equalsIgnoreCase(dev.getAddress())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证要搜索的蓝牙名称是否匹配
	 * @param deviceName
	 * @return
	 */
	private boolean isMatchFilter(String deviceName){   
		// A null filter accepts everything, while an empty list rejects every name because the
		// loop never returns true.
		if(null == m_btNameFilter){
			return true;
		}else{
			// Case-sensitive substring test: the entry "M18" matches "DC-M18-01" but not
			// "dc-m18-01".
			for(int i=0;i<m_btNameFilter.size();i++){
				if(deviceName.contains(m_btNameFilter.get(i))){
					return true;
				}
			}
			return false;
		}
	}  
	
	// 断开蓝牙连接
	public void disconnectDevice() {
		DCLogUtils.showLogD("----------disconnectDevice----------");
		// With no connection, neither controller is touched.
		if (!isConnected) {
			DCLogUtils.showLogD("no connected...");
			return;
		}
		// The branch is chosen by isCurrentBLE alone; the BLE controller is called only when
		// connectedDevice is set and the API level is at least 18.
		if (DcConstant.isCurrentBLE == false) {
			isConnected =false;
			m_ClassicBTConnectCtrl.disconnectDevice(); 
    	} else {
    		if (connectedDevice == null) {
    			DCLogUtils.showLogD("connect device is null...");
    		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    			isConnected =false;
    			m_BleConnectCtrl.disconnectDevice();
    		}
    	}
		// Reached on every path past the early return, so the flag ends false whichever branch
		// ran.
		isConnected =false;
	} 
	
	/**
	 * 复位POS
	 * @return
	 */
	public boolean ResetPos() {
		DCLogUtils.showLogD("----------ResetPos----------");
		// Returns false when not connected, so the reset command is never built.
		if (!isConnected) {
			return false;
		}
		// The send helper supplies the request bytes, and the result helper's answer becomes the
		// return value.
		byte[] bData = dcSwipeSendManager.ResetPos();
		return dcSwipeResultManager.ResetPos(bData);
	}

	public String calcMac(String inputStr, boolean isUpdateWorkKey, Handler mHandler) {

		DCLogUtils.showLogD("----------getDeviceInfo----------");
		// Returns null without messaging the handler, unlike getCardNumber, which also posts
		// 331003.
		if (!isConnected) {
			return null;
		}
		byte[] bData = dcSwipeSendManager.calcMac(inputStr, isUpdateWorkKey);
		return dcSwipeResultManager.calcMac(bData, mHandler);
	}

	/**
	 * 取消当前交易
	 */
	public void cancelTrans() {	
		DCLogUtils.showLogD("----------cancelTrans----------");
		if (!isConnected) {
			return ;
		}
		dcSwipeSendManager.cancelTrans();
	}

	/**
	 * PBOC/ECC(与M18兼容模式)操作
	 * @param possCase  ECC操作类型
	 * dcSwipeConstant.DC_CMD_SEND_LOAD		电子现金圈存                                                                     30
	 * dcSwipeConstant.DC_CMD_SEND_QUERYINFO	ECC 信息查询                                                                31
	 * @param strData   big5 编码： byte[2] 发卡行返回码 ， byte[4] 终端编号 ， 自定义数据（ Filed 55 内容可不要，前面的密文数据后面带 AC+脚本）
     * @return
	 */
	public Map<String, String> dealPBOCStandTrans(int possCase, String strData, Handler mHandler) {

		DCLogUtils.showLogD("----------sendPBOCStandTrans----------");
		if (!isConnected) {
			// The same 331003 message is posted by every handler-taking command that refuses
			// because there is no connection.
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		byte[] bData = dcSwipeSendManager.dealPBOCStandTrans(possCase, strData);
		return dcSwipeResultManager.dealPBOCStandTrans(possCase, bData, mHandler);
	}

	/**
	 * PBOC/ECC(与EMV通信)操作 –应用于POS发送指令到控件，控件使用 M21的EMV模块通信
	 * @param possCase EMV操作类型
	 * dcSwipeConstant.DC_CMD_LOADFAIL	 圈存测试(电子现金圈存失败处理)                                              32
     * @param strData   DataFormat: （处理标识（ANS 1byte）| | 发卡行返回码（bin 2byte）| | 终端编号（bin 4byte）| | 自定义数据）
     * 						  | 处理标识 Bit8 为 1 表示圈存失败时, POS 即使在未断开 IC 卡的情况下执行冲正（圈存
	 * @param mHandler
	 * @return
	 */
	public Map<String, String> dealPBOCStandTransEMV(int possCase, String strData, Handler mHandler) {
		DCLogUtils.showLogD("----------sendPBOCStandTransEMV----------");
		if (!isConnected) {
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		byte[] bData = dcSwipeSendManager.dealPBOCStandTransEMV(possCase, strData);
		return dcSwipeResultManager.dealPBOCStandTransEMV(possCase, bData, mHandler);
	}

	/**
	 * 发送get59指令并解析结果
	 * @return
	 */
	public Map<String, String> get59() {
		DCLogUtils.showLogD("----------get59----------");
		// No connection check here; the request is built and passed on whether or not a device is
		// connected.
		byte[] bData = dcSwipeSendManager.get59();
		return dcSwipeResultManager.get59(bData);
	}

	/**
	 * 获取当前电池剩余电量
	 * @return 3 – 优秀
	 * 2 - 良好
	 * 1 - 低
	 * 0 - 无效
	 * -1 – 错误
	 */
	public int getBatteryStatus()
	{
		DCLogUtils.showLogD("----------getBatteryStatus:----------");

		// No connection check either; the value comes straight from the result helper.
		byte[] bData = dcSwipeSendManager.getBatteryStatus();
		return dcSwipeResultManager.getBatteryStatus(bData);
	}

	/**
	 * 刷卡之前先获取卡号
	 * @return
	 */
	public Map<String,String> getCardNumber(Handler mHandler) {
		DCLogUtils.showLogD("----------getCardNumber----------");

		if (!isConnected) {
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		byte[] bData = dcSwipeSendManager.getCardNumber();
		return dcSwipeResultManager.getCardNumber(bData, mHandler);
	}

	/**
	 * 获取当前连接的蓝牙设备信息，如果没有连接设备，返回null
	 * @return
	 */
	public DcBlueDevice getConnectedDevice() {
		DCLogUtils.showLogD("----------getConnectedDevice----------");
		// Returns null unless connected; isCurrentBLE chooses which controller supplies the
		// device.
		if (isConnected) {

			if (DcConstant.isCurrentBLE) {
				BluetoothDevice m_BleConnectDevice = m_BleConnectCtrl.getConnectBlueDev();
				// The BLE path builds a new object from the controller's device name and address
				// and leaves the other two fields null.
				return new DcBlueDevice(m_BleConnectDevice.getName(),m_BleConnectDevice.getAddress(),null,null);
			}else{
				return m_ClassicBTConnectCtrl.getConnectBlueDev();
			}
		}

		return null;
	}

	/**
	 * 获取设备信息
	 * @return
	 *         "0112": 设备名称
	 * 		   "0113": 设备硬件信息
	 * 		   "0114": 厂商ID
	 * 		   "0115": 设备类型
	 * 		   "0116": SDK 版本
	 * 		   "0117": 硬件版本
	 * 		   "0118": IC 参数版本
	 * 		   "0119": 非接触式参数版本
	 * 		   "0120": 安全协议
	 * 		   "0121": 报文压缩类型
	 *
	 */
	public Map<String, String> getDeviceInfo(Handler mHandler) {

		DCLogUtils.showLogD("----------getDeviceInfo----------");
		// Returns null without posting anything to the handler.
		if (!isConnected) {
			return null;
		}
		byte[] bData = dcSwipeSendManager.getDeviceInfo();
		return dcSwipeResultManager.getDeviceInfo(bData, mHandler);
	}

	/**
	 * 获取设备信息
	 * @return
	 *         "0112": 设备名称
	 * 		   "0113": 设备硬件信息
	 * 		   "0114": 厂商ID
	 * 		   "0115": 设备类型
	 * 		   "0116": SDK 版本
	 * 		   "0117": 硬件版本
	 * 		   "0118": IC 参数版本
	 * 		   "0119": 非接触式参数版本
	 * 		   "0120": 安全协议
	 * 		   "0121": 报文压缩类型
	 *
	 */
	public Map<String, String> getDeviceInfoData() {

		DCLogUtils.showLogD("----------getDeviceInfoData----------");
		// Uses the same request bytes as getDeviceInfo but parses them without a handler and
		// without a connection check.
		byte[] bData = dcSwipeSendManager.getDeviceInfo();
		return dcSwipeResultManager.getDeviceInfoData(bData);
	}


	/**
	 * 获取设备列表
	 * @return
	 */
	public List<DcBlueDevice> getDeviceList(){

		DCLogUtils.showLogD("----------getDeviceList----------");
		// The live list is returned, so it changes as a scan adds devices and empties at the next
		// startDiscovery.
		return devices;
	}

	/**
	 * 获取PIN BLOCK密文，采用主密钥TPK密文加密
	 * @param bPublicKey
	 * @param mainKeyIndex    		主密钥索引。标准公钥主密钥索引为2，rsa私钥主密钥索引为3
	 * @param mHandler
	 * @return
	 */
	public String getPinBlock(byte[] bPublicKey, int mainKeyIndex, Handler mHandler) {

		DCLogUtils.showLogD("----------getPinBlock27----------");
		if (!isConnected) {
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		// This overload takes the public key and the main key index; getPinBlock84 uses the
		// four-argument overload instead.
		byte[]bData = dcSwipeSendManager.getPinBlock(bPublicKey,mainKeyIndex);
		return dcSwipeResultManager.getPinBlock(bData, mHandler);
	}


	/**
	 * 获取PIN BLOCK,指定了密钥type、密钥索引index和卡号如果是ANSI x??98 PIN block format，需要pinBlockFormat=01
	 * bus_const.BUS_PINBLOCKFORMAT_IBM 表示 IBM3624 format
	 * bus_const.BUS_PINBLOCKFORMAT_ANSI 表示 ANSI x??98 PIN block format
	 * @param keyType    		密钥类型
	 * @param keyIndex   		密钥索引。 从1开始,参阅串口文档报文26、27中的2种密钥索引
	 * @param cardNO 
	 * @param pinBlockFormat    pinBlock密文格式，bus_const.BUS_PINBLOCKFORMAT_IBM
	 * 				 			bus_const.BUS_PINBLOCKFORMAT_ANSI
	 * @return                  密钥类型为PUBLIC_KEY且pinblock格式为BUS_PINBLOCKFORMAT_IBM，则返回值是 pin公钥加密后的密文
     *                          其它情况返回64位pinblock 加密数据的明文数据，返回的数据中对pin长度没有做检验，由上层处理。
	 */
	public String getPinBlock84(int keyType, int keyIndex, String cardNO, int pinBlockFormat, Handler mHandler) {
		DCLogUtils.showLogD("----------getPinBlock27----------");
		if (!isConnected) {
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		// Request built from key type, key index, card number and format, then parsed by the
		// separate getPinBlock84 result method.
		byte[] bData = dcSwipeSendManager.getPinBlock(keyType, keyIndex, cardNO, pinBlockFormat);
		return dcSwipeResultManager.getPinBlock84(bData, mHandler);
	}

	public Map<String, String> getQRCode(int timeout, Handler mHandler){

		DCLogUtils.showLogD("----------getQRCode,timeout:"+timeout+"----------");
		if (!isConnected) {//没有连接，扫码报错：没有连接
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		// The timeout is passed to the send helper unchanged.
		byte[] bData = dcSwipeSendManager.getQRCode(timeout);
		return dcSwipeResultManager.getQRCode(bData,mHandler);
	}

	/**
	 * 返回设备是否已连接
	 * @return
	 */
	public boolean isConnected() {

		DCLogUtils.showLogD("----------isConnected----------");
		return isConnected;
	}

	/**
	 * 可下载 RSA 密钥(公钥)和原始的3DES密钥
	 * fe 539.4 RSA模块公钥
	 * fe 539.5 主密钥（如为原始 3Des密钥，控件加密后存储） PBOC交易及PIN BLOCK密钥
	 * 			主密钥（如为原始 3Des密钥，控件加密后存储） PIN BLOCK密钥
	 * @param keyIndex      密钥索引值
	 * @param key       	给控件预留写入主密钥的数据包，由控件自行处理，POS不做处理
	 *                      网口:
	 *                      报头 2 天威主密钥 1024 RSA 密码长度 密码数据 校验数据 4
	 *                      报尾 1 校验和 1
	 *                      报头[后台服务地址]: KeyRSA(原始密钥包= RSA 密码长度+RSA 密码数据)(密文) + 校验数据
	 *                      [RSA 密码数据]: 若PBOC:TDESKEY1+TDESKEY2+TDESKEY1+POS随机种+终端编号(明文) | |mac(mac密钥明文) | |
	 *                      pin(pin密钥明文) 若QPBOC:TDESKEY1+TDESKEY2+TDESKEY1+POS随机种+终端编号(明文) | |mac(mac
	 *                      密钥明文) | | pin(pin 密钥明文)
	 *                      注：0708统一标识一个8字节，依次按TDESKEY1+TDESKEY2+TDESKEY1；若TDESKEY1和
	 *                      TDESKEY2相同，则只可用TDESKEY1+TDESKEY1替代。
	 * @return
	 */
	public boolean loadMainKey(int keyIndex, byte[] key) {
		DCLogUtils.showLogD("----------loadMainKey:----------");

		// Sent without a connection check; the result helper's boolean is returned.
		byte[] bData = dcSwipeSendManager.loadMainKey(keyIndex, key);
		return dcSwipeResultManager.loadMainKey(bData);
	}
	
	/**
     * 回复应用层的数据包指令（后台发送下来的通讯数据）
     * @param keyType      密钥类型   发包指令
     * @param kcv      	   密钥校验等  POS 公钥为RSA 公钥明文(包含指数与模)｜ 公钥 KCV(4 字节)KCV：0000000000000000
     * @param workData     工作密钥   数据按照后台命令组包
     * @return
     */
    public boolean loadWorkKey (String keyType, String kcv, String workData) {
		DCLogUtils.showLogD("----------loadWorkKey:----------");
		//写入工作密钥，密钥数据包为加密+MAC，需要回复93命令给应用
        //写入工作密钥返回的数据，需要回复93命令给应用，应用将此命令转发给后台以确认密钥写成功，否则下发密钥
		byte[] bData = dcSwipeSendManager.loadWorkKey(keyType, kcv, workData);
		// Sent without a connection check; the boolean comes from the result helper.
		return dcSwipeResultManager.loadWorkKey(bData);
    }
	/**
	 * application destroy, need to clear data
	 */
	public void onDestroy() {
		
		DCLogUtils.showLogD("----------onDestroy----------");
		// An active scan is stopped and an open connection is closed.
		m_ClassicBTConnectCtrl.unRegisterReceive();
		if(isScanning) {
			stopDiscovery();
		}
		if(isConnected){
			disconnectDevice();
		}
		// Clearing the instance makes the next createBlueManager rebuild everything; the helpers
		// are still closed below through the static fields.
		dcBlueManager = null;

		dcSwipeSendManager.onDestroy();
		dcSwipeResultManager.onDestroy();
		DCLogUtils.showLogD("----------onDestroy finished----------");
	}

	/**
	 * 给控件下发数据，控件不做解析
	 * @param orderType
	 * <p>
	 * @param data 给控件预留写入主密钥的数据包，由控件自行处理，POS不做处理</p>
	 *                      后台主密钥包：KeyRSA(原始密钥包= RSA 密码长度+RSA 密码数据)(密文) + 校验数据|| mac
	 *                      密钥明文) | | pin(pin 密钥明文)注：0708统一标识一个8 字节，依次按TDESKEY1+TDESKEY2+TDESKEY1；若TDESKEY1和
	 *                      TDESKEY2相同，则只可用TDESKEY1+TDESKEY1替代。
	 * @return
	 */
	public boolean sendBinData(int orderType, String data) {

		DCLogUtils.showLogD("----------sendBinData:----------");
		// Passed through without a connection check.
		byte[] bData = dcSwipeSendManager.sendBinData(orderType, data);
		return dcSwipeResultManager.sendBinData(bData);
	}
	
	/**
	 * 设置蓝牙设备名称过滤规则,必须在搜索之前设置
	 * @param filter
	 */
	public void setNameFilter(List<String> filter){   
		
		DCLogUtils.showLogD("----------setNameFilter----------");
		// The caller's list is kept by reference and read for each scanned device, so changes made
		// during a scan affect devices reported afterwards.
		m_btNameFilter = filter;      
    }       
	
	//关闭设备电源
	public boolean shutdown(Handler mHandler) {

		DCLogUtils.showLogD("----------getDeviceInfo----------");
		// Sent without a connection check, so it runs even when no device is connected.
		byte[] bData = dcSwipeSendManager.Shutdown();
		return dcSwipeResultManager.Shutdown(bData, mHandler);
	}

	/**
	 * 激活读卡器开始工作，需使用此指令，否则不能回传数据
	 * @param timeoutSeconds 操作超时时间
	 * @param message 网口send07要写入串口的值，此处置空串即可  postProcess-position-0000043456700003
	 * 								公钥加密流程   mac 			0 	0000	4
     *											   敏感保护域 	0 	0		0
     *											   pin 			0 	3 		ppppppppXXXXXXXX
	 * @param protectedFlag
	 * @param option
	 * @return
	 */
	public Map<String, String> startCSwiper(int timeoutSeconds, String message, char protectedFlag, int option, Handler mHandler) {
		DCLogUtils.showLogD("----------startCSwiper----------");
		// Refuses when not connected, posting 331003 and returning null before any request is
		// built.
		if (!isConnected) {
			mHandler.sendEmptyMessage(331003);
			return null;
		}
		byte[] bData = dcSwipeSendManager.startCSwiper(timeoutSeconds, message, protectedFlag, option);
		return dcSwipeResultManager.startCSwiper(bData, mHandler);
	}

	/**
	 * 与蓝牙设备建立连接
	 * @param addStr
	 */
	public void startConnect(final Handler mHandler,final String addStr,final long timeOutmillis) {

		DCLogUtils.showLogD("----------startConnect："+addStr+"----------");
		// Any active scan is stopped first, which also reports scan state 0 to the listener.
		if (isScanning) {
	    	stopDiscovery();
	    }
		// Cleared before the isConnecting check, so a call made while a connection is in progress
		// still marks the manager as not connected, then returns.
		isConnected=false;
		if(isConnecting){return;}
		if(bluetoothAdapter == null){     //1.本机没有蓝牙设备
			mHandler.sendEmptyMessage(1001);
			return;
		}else if(!bluetoothAdapter.isEnabled()){		//本地没有打开蓝牙
        	mHandler.sendEmptyMessage(2003);
	    	return;
        }
		// Set only after the adapter checks pass, so a missing or disabled adapter never leaves
		// the flag stuck.
		this.isConnecting =true;
		DCLogUtils.showLogD("开始连接>>>addStr::" + addStr);
		
		// The connection runs on a new thread, and the outcome arrives through the listener
		// callbacks.
		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// BLE needs both isCurrentBLE and isSupportBle, which differs from the
							// flag test startDiscovery uses to pick a scan type.
							if (DcConstant.isCurrentBLE && DcConstant.isSupportBle) {
								DCLogUtils.showLogD("ble的连接");
								// Placeholder with an empty name and only the address; it is what
								// every BLE callback reports.
								connectedDevice = new DcBlueDevice("", addStr,"", null);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									m_BleConnectCtrl.setConnectListener(new BleConnectListener() {
										
										@Override
										public void servicesFoundSuccess() {
											
										}
										
										@Override
										public void servicesFoundFailed() {
											
										}
										
										@Override
										public void disconnectedBleSuccess() {
											// Each outcome callback clears both flags before
											// notifying, so a new startConnect is accepted; here
											// the listener gets state 2.
											isConnected =false;
											isConnecting =false;
											blueStateListener.conDeviceState(2, connectedDevice);
										}
										
										@Override
										public void connectedTimeout() {
											isConnected =false;
											isConnecting =false;
											DCLogUtils.showLogD("BLE连接"+addStr+"超时");
											// State 0 stands for failure or timeout in
											// BlueStateListener, so both cases are reported the
											// same way.
											blueStateListener.conDeviceState(0, connectedDevice);
										}
										
										@Override
										public void connectedSuccess() {
											// The only place on the BLE path where the command
											// methods become usable.
											isConnected =true;
											isConnecting =false;
											blueStateListener.conDeviceState(1, connectedDevice);
										}
										
										@Override
										public void connectedFailed() {
											isConnected =false;
											isConnecting =false;
											DCLogUtils.showLogD("BLE连接"+addStr+"失败");
											blueStateListener.conDeviceState(0, connectedDevice);
										}
									});
									// timeOutmillis is not passed on the BLE path.
									m_BleConnectCtrl.connectDevice(addStr);
								}
							}else {
								m_ClassicBTConnectCtrl.setConnectListener(new ClassicBTConnectListener() {
										
										@Override
										public void disconnectedBlueSuccess() {
											isConnected =false;
											isConnecting =false;
											DCLogUtils.showLogD("传统蓝牙断开连接");
											blueStateListener.conDeviceState(2, connectedDevice);
										}
										
										@Override
										public void connectedTimeout() {
											isConnected =false;
											isConnecting =false;
											DCLogUtils.showLogD("传统蓝牙连接"+addStr+"超时");
											blueStateListener.conDeviceState(0, connectedDevice);
										}
										
										@Override
										public void connectedFailed() {
											isConnected =false;
											isConnecting =false;
											DCLogUtils.showLogD("传统蓝牙连接"+addStr+"失败");
											blueStateListener.conDeviceState(0, connectedDevice);
										}
										
										@Override
										public void connectedSuccess() {
											DCLogUtils.showLogD("传统蓝牙连接"+addStr+"成功");
											isConnected =true;
											isConnecting =false;
											// The controller's device replaces connectedDevice
											// before state 1 is reported.
											connectedDevice = m_ClassicBTConnectCtrl.getConnectBlueDev();
											blueStateListener.conDeviceState(1, connectedDevice);
										}
									});
								// The classic path passes the caller's timeout to the controller.
								m_ClassicBTConnectCtrl.connectDevice(addStr, timeOutmillis);
							}
						} catch (Exception e) {
							// No outcome callback follows an exception, so isConnecting is cleared
							// in this handler.
							e.printStackTrace();
							// On an exception no outcome callback follows, so isConnecting is
							// cleared here; otherwise the callbacks clear it.
							isConnecting =false;
						}
				
					}
				}).start();
	    	
	}
	
	/**
	 * 启动设备搜索，将搜索到的设备（保存到数据应用层）
	 */
	@SuppressWarnings("deprecation")
	public void startDiscovery(Handler mHandler,long timeOutmillis) {
		
	    DCLogUtils.showLogD("----------startDiscovery----------");
	    // Emptied before the adapter checks, so even a start that fails leaves the list empty.
	    if(devices!=null){
	    	devices.clear();
	    }
	    if(bluetoothAdapter == null){     //1.本机没有蓝牙设备
	    	mHandler.sendEmptyMessage(1001);
			return;
	    }else if(!bluetoothAdapter.isEnabled()){		//本地没有打开蓝牙
        	mHandler.sendEmptyMessage(2003);
	    	return;
        }
	    // Timeouts below 5000 ms are raised to 5000: 3000 becomes 5000, while 12000 stays as
	    // given; the value is cast to int when passed on.
	    if (timeOutmillis < 5 * 1000) {
			timeOutmillis = 5 * 1000;
		}
	    this.isScanning=true;
	    // A classic scan runs when BLE is unsupported or classic is forced; otherwise a BLE scan
	    // runs.
	    if(!DcConstant.isSupportBle ||DcConstant.isForceClassicBlue){  //传统蓝牙版本
	    	
	    	DCLogUtils.showLogD("正在搜索>>>蓝牙版本:3.0");
			m_ClassicBTConnectCtrl.setScanListener(new ClassicBTScanListener() {
					
					@Override
					public void onScannedDevices(BluetoothDevice newdevice) {
						// Devices with a null or empty name are skipped; only the first sighting
						// of each address that passes the filter is stored and reported as state
						// 1.
						if (!TextUtils.isEmpty(newdevice.getName()) ){	
							DcBlueDevice dc=new DcBlueDevice(newdevice.getName(), newdevice.getAddress(), null, null);
							if (isNewAddress(dc.getAddress()) && isMatchFilter(dc.getDeviceName())) {
									devices.add(dc);
									blueStateListener.scanDeviceState(1, dc);
		    				}
						}
					}
					
					@Override
					public void onScanTimeout() {
						// A timeout is reported as state 2 and a normal finish as state 0, and
						// both clear isScanning.
						isScanning=false;
						blueStateListener.scanDeviceState(2, null);
					}
					
					@Override
					public void onScanFinished() {
						isScanning=false;
						blueStateListener.scanDeviceState(0, null);
						
					}
				});
				
			m_ClassicBTConnectCtrl.scanBlueClassicDevices(true,(int)timeOutmillis);
			
	    }else{
    		
	    	DCLogUtils.showLogE("正在搜索>>>蓝牙版本:Ble");
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
	        	
				m_BleConnectCtrl.setScanListener(new BleScanListener() {
					
					@Override
					public void onScannedDevices(BluetoothDevice newdevice, int rssi,
							byte[] scanRecord) {
						if (!TextUtils.isEmpty(newdevice.getName()) ){
							DcBlueDevice dc=new DcBlueDevice();
							dc.setAddress(newdevice.getAddress());
							dc.setDeviceName(newdevice.getName());
							// The signal strength is stored as text, together with the raw
							// advertisement bytes.
							dc.setmRssi(String.valueOf(rssi));
							dc.setScanRecord(scanRecord);
							if (isNewAddress(dc.getAddress()) && isMatchFilter(dc.getDeviceName())) {
									devices.add(dc);
									blueStateListener.scanDeviceState(1, dc);
		    				}
						}
					}
					
					@Override
					public void onScanTimeout() {
						isScanning=false;
						blueStateListener.scanDeviceState(2, null);
					}
					
					@Override
					public void onScanFinished() {
						isScanning=false;
						blueStateListener.scanDeviceState(0, null);
					}
				});	
	        	
	        	// Passes the timeout, already raised to at least 5000 ms, and starts the BLE scan.
	        	m_BleConnectCtrl.scanBleDevices(true,(int)timeOutmillis);
	        }
	    }
	}
	 

	/**
	 * 停止设备搜索
	 */
	@SuppressWarnings("deprecation")
	public void stopDiscovery() {
		
		DCLogUtils.showLogD("----------stopDiscovery----------");
		// Uses the same flag test as startDiscovery, so it stops the kind of scan that was
		// started.
		if (!DcConstant.isSupportBle || DcConstant.isForceClassicBlue) {//传统蓝牙版本
			m_ClassicBTConnectCtrl.scanBlueClassicDevices(false);
		}else{                          //蓝牙4.0版本
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
					) {
				m_BleConnectCtrl.scanBleDevices(false);
	        }
		}
		this.isScanning=false;
		// State 0 is reported even when no scan was running.
		blueStateListener.scanDeviceState(0, null);
	}
}
