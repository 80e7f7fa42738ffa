/*
 * Acts as the single entry point through which the SDK reaches a manufacturer's card-reader
 * driver. checkTradeProperties must run first: it reads model keys and driver class names from
 * assets trade.properties into two static maps, and it makes a DefaultDeviceController placeholder
 * current. checkDeviceInfo then matches a device product name against those keys, instantiates the
 * driver by reflection, caches it and makes it current. Later DeviceController calls are forwarded
 * to mCurrentDeviceController, either directly or as tasks on the single-thread mExecutorService.
 * releaseDevice uses a second executor so that it can cancel a read first.
 */
package com.dalvonor.smartpos.sdk.core.device;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceController;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.mpos.porting.ReadCardListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceControllerService implements DeviceController {

	private static final String TAG = "DeviceControllerService";
	
	private static DeviceControllerService mInstance = null;

	/**
	 * Placeholder shared by every map entry whose driver has not been instantiated yet.
	 * checkDeviceInfo recognises it with instanceof and replaces it.
	 */
	private static DefaultDeviceController		mDefaultDeviceController;

	//标识当前设备controller
	private static volatile DeviceController mCurrentDeviceController;

	// 保存商户接入的设备model和相应类名的map
	public static Map<String, String>	sImplClassNameMap;

	//保存设备实现类名以及设备controller实例的map
	public static Map<String, DeviceController> sImplDeviceControllerMap;


	/**
	 * Runs checkDeviceInfo, connectDevice, readCard, startInputPin, the key updates and the
	 * disconnect/finish part of releaseDevice one at a time, in submission order. For example, a
	 * connectDevice submitted after checkDeviceInfo sees the controller that the check selected.
	 */
	public static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Separate thread for releaseDevice, so that its cancelReadCard is issued without waiting
     * behind tasks already queued on mExecutorService, such as a readCard that is still pending.
     */
    public static ExecutorService cancelReadCardService = Executors.newSingleThreadExecutor();

	private DeviceControllerService() {

	}

	/**
	 * 确保默认控制器、当前控制器及映射表已创建
	 */
	private static void checkImplMap() {
		// Each step creates its object only when it is missing, so calling checkTradeProperties
		// again keeps the existing maps, the cached drivers and any controller already selected.
		if (mDefaultDeviceController == null) {
			mDefaultDeviceController = new DefaultDeviceController();
		}
		if (mCurrentDeviceController == null) {
			mCurrentDeviceController = mDefaultDeviceController;
		}
		if (sImplClassNameMap == null) {
			sImplClassNameMap = new HashMap<>();
		}
		if (sImplDeviceControllerMap == null) {
			sImplDeviceControllerMap = new HashMap<>();
		}
	}

	/**
	 * 加载配置，校验配置文件是否存在
	 */
	public static boolean checkTradeProperties(Context context) {
		// A null context throws instead of returning false. A missing or unreadable file, or any
		// other exception while loading, is logged and ends in false.
		if (context != null) {
			try {
				checkImplMap();
				Properties props = new Properties();
				InputStream in = context.getAssets().open("trade.properties");
				try {
					props.load(in);
				} finally {
					in.close();
				}
                Enumeration en = props.propertyNames();
				if (!en.hasMoreElements()) {
                    Cat.t("CLIENT_BIZ").e("trade properties no input properties which means you can not trade with Card");
                    LogCat.t("CLIENT_BIZ").e("trade properties no input properties which means you can not trade with Card");
					return false;
				} else {
					while (en.hasMoreElements()) {
						String rawKeyName = (String) en.nextElement();
						// Keys are trimmed, upper-cased and stripped of spaces, while values are
						// only trimmed and stripped, so a key pos_a9 with value com.x.Impl (plus
						// stray spaces) stores POS_A9 -> com.x.Impl. Keys are upper-cased because
						// checkDeviceInfo matches them against an upper-cased product name; values
						// keep the case that Class.forName needs.
						String keyName = rawKeyName.trim().toUpperCase().replace(" ", "");
						String keyValue = props.getProperty(rawKeyName).trim().replace(" ", "");
						Cat.t("CLIENT_BIZ").i("keyName:%s, keyValue:%s",
                                keyName, keyValue);
						LogCat.t("CLIENT_BIZ").i("keyName:%s, keyValue:%s", keyName, keyValue);
						DeviceControllerService.sImplClassNameMap.put(keyName, keyValue);
						// The driver map is keyed by class name, so two model keys naming the same
						// class share one entry. An existing entry, which may be a real driver
						// cached by checkDeviceInfo, is left in place.
						if (!DeviceControllerService.sImplDeviceControllerMap.containsKey(keyValue)) {
							DeviceControllerService.sImplDeviceControllerMap.put(keyValue, mDefaultDeviceController);
						}
					}
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
                Cat.t("CLIENT_BIZ").e("Load trade properties failed, cause of : %s", e.getMessage());
                LogCat.t("CLIENT_BIZ").e("Load trade properties failed, cause of : %s", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
                Cat.t("CLIENT_BIZ").e("Load trade properties failed, cause of : %s", e.getMessage());
                LogCat.t("CLIENT_BIZ").e("Load trade properties failed, cause of : %s", e.getMessage());
			}
		} else {
			throw new RuntimeException("checkTradeProperties Context is NULL");
		}

		// Reached only after one of the catch blocks above.
		return false;
	}

	/**
	 * 根据全限定类名初始化设备控制器
	 */
	@SuppressWarnings("rawtypes")
	private DeviceController getDeviceControllerInstance(String implClassName) {
		try {
			// A null or blank class name yields the placeholder, which checkDeviceInfo reports as
			// PORTING_1022.
			if (null == implClassName || "".equals(implClassName.trim())) {
				return DefaultDeviceController.getInstance();
			}
            Cat.t("CLIENT_BIZ").d("Obtain Device Controller Instance. class name : %s", implClassName);
            LogCat.t("CLIENT_BIZ").d("Obtain Device Controller Instance. class name : %s", implClassName);
			Class clazz = Class.forName(implClassName);
			// The named class must itself declare a static, no-argument getInstance, because
			// getDeclaredMethod does not find inherited methods. For a static method, the object
			// passed to invoke is ignored.
			Method m = clazz.getDeclaredMethod("getInstance");
			return (DeviceController) m.invoke(clazz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Each caught reflective failure ends here, giving a new placeholder instead of an
		// exception.
		return DefaultDeviceController.getInstance();
	}

	public static DeviceControllerService getInstance() {
		// Double-checked creation under the class lock, so that concurrent first callers share one
		// instance. All of the service's state is held in static fields.
		if (mInstance == null) {
			synchronized (DeviceControllerService.class) {
				if (mInstance == null) {
					mInstance = new DeviceControllerService();
				}
			}
		}
		return mInstance;
	}
	
	@Override
	public String calcMAC(String s) throws MPOSException {
        Cat.t("SDK_DEVICE").d("Device loadKey ...");
        LogCat.t("SDK_DEVICE").d("Device loadKey ...");
		// Synchronous calls such as this one run on the caller's thread and use whichever
		// controller is current at that moment. That may be the placeholder if checkDeviceInfo has
		// not succeeded. They need checkTradeProperties to have run first, because
		// mCurrentDeviceController is null until then.
		return mCurrentDeviceController.calcMAC(s);
	}

	@Override
	public boolean cancelReadCard() {
        Cat.t("SDK_DEVICE").d("Device endKernelTrade ...");
        LogCat.t("SDK_DEVICE").d("Device endKernelTrade ...");
		return mCurrentDeviceController.cancelReadCard();
	}

	/**
	 * Results arrive only through listener callbacks on the mExecutorService thread. With a null
	 * listener, the outcome, including the controller switch, happens silently.
	 */
	public void checkDeviceInfo(final String deviceProductName, final String deviceMac, final CheckDeviceInfoListener listener) {
        Cat.t("SDK_DEVICE").d("Device checkDeviceInfo ...");
        LogCat.t("SDK_DEVICE").d("Device checkDeviceInfo ...");
        mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
                if (TextUtils.isEmpty(deviceProductName)) {
                    Cat.t("CLIENT_BIZ").e("deviceName empty");
                    LogCat.t("CLIENT_BIZ").e("deviceName empty");
                    if (listener != null)
                        listener.onCheckDeviceInfoFailed(new MPOSException(
                                TAG, PortingResCode.PORTING_1021
                        ));
                    return;
                }
                String deviceType = null;
                if (DeviceControllerService.sImplClassNameMap != null) {
                    // Copies the model keys and takes the first one contained in the upper-cased
                    // product name, in HashMap iteration order. For product Pos-A90 with keys A9
                    // and A90, either key may be chosen.
                    List<String> typeList = new ArrayList<String>(
                            DeviceControllerService.sImplClassNameMap
                                    .keySet());
                    Cat.t("CLIENT_BIZ").i("deviceName:%s",
                            deviceProductName);
                    LogCat.t("CLIENT_BIZ").i("deviceName:%s",
                            deviceProductName);
                    for (String item : typeList) {
                        Cat.t("CLIENT_BIZ").i("deviceType:%s",
                                item);
                        LogCat.t("CLIENT_BIZ").i("deviceType:%s",
                                item);
                        if (deviceProductName.toUpperCase().contains(item)) {
                            deviceType = item;
                            break;
                        }
                    }
                }
                // No match, or maps that were never loaded because checkTradeProperties did not
                // run, gives the same PORTING_1021 as an empty name.
                if (deviceType == null || TextUtils.isEmpty(deviceType)) {
                    if (listener != null)
                        listener.onCheckDeviceInfoFailed(new MPOSException(
                                TAG, PortingResCode.PORTING_1021
                        ));
                    return;
                }
                // The MAC only has to be non-empty here; it is not passed on or checked further.
                if (deviceMac == null || TextUtils.isEmpty(deviceMac)) {
                    if (listener != null)
                        listener.onCheckDeviceInfoFailed(new MPOSException(
                                TAG, PortingResCode.PORTING_1000
                        ));
                    return;
                }
                String implClassName = sImplClassNameMap.get(deviceType);
                // checkTradeProperties filled the name map and the driver map together, so this
                // lookup returns either the placeholder or a driver cached by an earlier
                // successful check, which is reused without reflection.
                mCurrentDeviceController = DeviceControllerService.sImplDeviceControllerMap
                        .get(implClassName);
                if (mCurrentDeviceController instanceof DefaultDeviceController) {
                    mCurrentDeviceController = getDeviceControllerInstance(implClassName);
                    // On failure, mCurrentDeviceController stays a placeholder, so later forwarded
                    // calls only log the configuration error. On success, the driver is cached
                    // under its class name for later checks.
                    if (mCurrentDeviceController instanceof DefaultDeviceController) {
                        if (listener != null)
                            listener.onCheckDeviceInfoFailed(new MPOSException(
                                    TAG, PortingResCode.PORTING_1022
                            ));
                        return;
                    } else {
                        DeviceControllerService.sImplDeviceControllerMap
                                .put(implClassName,
                                        mCurrentDeviceController);
                    }
                }
                if (listener != null)
                    listener.onCheckDeviceInfoSuccess();
			}
		});
	}

    @Override
    public void connectDevice(final String deviceMac, final ConnectDeviceListener listener) {
        // Both exceptions and Errors from the driver, such as a class-linking failure, become
        // connectFailed with PORTING_1003. Otherwise the driver alone decides when to call the
        // listener.
        Cat.t("SDK_DEVICE").d(" connectDevice deviceMac:%s ...", deviceMac);
        LogCat.t("SDK_DEVICE").d(" connectDevice deviceMac:%s ...", deviceMac);
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    mCurrentDeviceController.connectDevice(deviceMac, listener);
                } catch (Exception | Error e) {
                    LogCat.e(e, " connectDevice deviceMac:%s ...", deviceMac);
                    if (listener != null)
                        listener.connectFailed(new MPOSException(TAG, PortingResCode.PORTING_1003));
                }
            }
        });
    }

	@Override
	public boolean disconnectDevice() {
        Cat.t("SDK_DEVICE").d("Device disconnect ...");
        LogCat.t("SDK_DEVICE").d("Device disconnect ...");
		return mCurrentDeviceController.disconnectDevice();
	}

	@Override
	public boolean finish() {
        Cat.t("SDK_DEVICE").d("Device finish ...");
        LogCat.t("SDK_DEVICE").d("Device finish ...");
		return mCurrentDeviceController.finish();
	}

	@Override
	public DeviceInfo getDeviceInfo() {
        Cat.t("SDK_DEVICE").d("Device getDeviceInfo ...");
        LogCat.t("SDK_DEVICE").d("Device ·getDeviceInfo ...");
		// Exceptions from the driver are logged and mapped to null, the same result the
		// placeholder gives.
		try {
			return mCurrentDeviceController.getDeviceInfo();
		} catch (Exception e) {
			LogCat.e(e.toString());
		}
		return null;
	}

	@Override
	public boolean init(Context context) {
        Cat.t("SDK_DEVICE").d(" init");
		// Goes to the controller chosen by checkDeviceInfo; with the placeholder, it returns
		// false.
		return mCurrentDeviceController.init(context);
	}

	@Override
	public boolean loadKey(KeyType keyTypeEnum, byte[] keyBytes, byte[] keyVerifyBytes) {
        Cat.t("SDK_DEVICE").d("Device loadKey ...");
        LogCat.t("SDK_DEVICE").d("Device loadKey ...");
		// Returns false if checkTradeProperties has not run. Driver exceptions also become false,
		// so updateMainKey and updateWorkingKey report them as a failed key load.
		if (mCurrentDeviceController == null) {
			return false;
		}
		boolean res = false;
		try {
			res = mCurrentDeviceController.loadKey(keyTypeEnum, keyBytes,
					keyVerifyBytes);
		} catch (Exception e) {
			LogCat.e(e.toString());
		}
		return res;
	}

	@Override
	public void readCard(final long amount, final int timeOut, final ReadCardListener listener) {
        Cat.t("SDK_DEVICE").d("Device readCard ...");
        LogCat.t("SDK_DEVICE").d("Device readCard ...");
        mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				// Exceptions are only logged. This layer sends nothing to the listener, so a
				// reader that throws leaves the caller without a callback.
				try {
					mCurrentDeviceController.readCard(amount, timeOut, listener);
				} catch (Exception e) {
					LogCat.e(e.toString());
				}
			}
		});
	}

	/**
	 * Returns at once. The release work starts on cancelReadCardService and continues on
	 * mExecutorService.
	 */
	public void releaseDevice(final boolean isInit, final boolean isConnect, final ReleaseDeviceListener listener) {
		cancelReadCardService.execute(new Runnable() {
            @Override
            public void run() {
                releaseDeviceThread(isInit, isConnect, listener);
            }
        });
	}

	public void releaseDeviceThread(final boolean isInit, final boolean isConnect, final ReleaseDeviceListener listener) {
		Cat.t("SDK_DEVICE").d("releaseDevice ...isConnect: "+isConnect);
		LogCat.t("SDK_DEVICE").d("releaseDevice ...isConnect: "+isConnect);
		// The cancel runs right away on the cancelReadCardService thread, so a read occupying
		// mExecutorService can be told to stop. Disconnect and finish are then queued, in that
		// order, behind any existing tasks.
		if (isConnect) {
			cancelReadCard();
		}
        mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				Cat.t("SDK_DEVICE").d("mExecutorService releaseDevice ...");
                LogCat.t("SDK_DEVICE").d("mExecutorService releaseDevice ...");
                if (isConnect)
                    disconnectDevice();
                if (isInit)
                    finish();
				// onReleaseDeviceSuccess is sent whatever disconnectDevice and finish return.
				if (listener != null) {
					listener.onReleaseDeviceSuccess();
				}
			}
		});
	}

	@Override
	public void startInputPin(final long amount, final int timeOut, final String cardNo, final InputPinListener listener) {
        Cat.t("SDK_DEVICE").d("Device startInputPin ...");
        LogCat.t("SDK_DEVICE").d("Device startInputPin ...");
        mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// As in readCard, exceptions are only logged and the listener is not told.
					mCurrentDeviceController.startInputPin(amount, timeOut, cardNo, listener);
				} catch (Exception e) {
					LogCat.e(e.toString());
				}
			}
		});
	}
	
	public void updateMainKey(final byte[] tmkData, final byte[] tmkCheckData, final UpdateMainKeyListener listener) {
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Calls loadKey directly on the executor thread, so the master key load is not
				// queued a second time. A false result covers both a driver refusal and an
				// exception.
				boolean res = loadKey(KeyType.MASTER_KEY, tmkData, tmkCheckData);
				if (listener != null) {
					if (res) {
						listener.onUpdateMainKeySuccess();
					} else {
						listener.onUpdateMainKeyFail();
					}
				}
			}
		});
	}
	
	public void updateWorkingKey(final byte[] pinData, final byte[] trackdata, final byte[] macData, final byte[] pinCheckData, final byte[] trackCheckData, final byte[] macCheckData, final UpdateWorkingKeyListener listener) {
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Working keys load in the fixed order PIN, TDK, MAC, and loading stops at the
				// first failure, whose key type is passed to the listener. Keys loaded before the
				// failure are not undone here.
				if (!loadKey(KeyType.PIN_KEY, pinData, pinCheckData)) {
					if (listener != null)
						listener.onUpdateWorkingKeyFail(KeyType.PIN_KEY);
					return;
				}
				if (!loadKey(KeyType.TDK_KEY, trackdata, trackCheckData)) {
					if (listener != null)
						listener.onUpdateWorkingKeyFail(KeyType.TDK_KEY);
					return;
				}
				if (!loadKey(KeyType.MAC_KEY, macData, macCheckData)) {
					if (listener != null)
						listener.onUpdateWorkingKeyFail(KeyType.MAC_KEY);
					return;
				}
				if (listener != null)
					listener.onUpdateWorkingKeySuccess();
			}
		});
	}
}
