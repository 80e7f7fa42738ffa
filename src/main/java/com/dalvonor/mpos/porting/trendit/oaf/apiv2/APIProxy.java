/*
 * Static factory for the device API objects. Each getter builds a new implementation, stores it in
 * its static field (replacing any earlier one) and installs the given callback by reflection
 * through setCallback. Overloads without a callback pass null. Reflection failures are only
 * printed, so the returned object may come back without its callback installed.
 */
package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.mpos.BlueToothAPI;
import com.dalvonor.mpos.porting.trendit.oaf.mpos.CardAPI;
import com.dalvonor.mpos.porting.trendit.oaf.mpos.DeviceAPI;
import com.dalvonor.mpos.porting.trendit.oaf.mpos.PCIKEYAPI;
import com.dalvonor.mpos.porting.trendit.oaf.mpos.PinAPI;
import com.dalvonor.mpos.porting.trendit.org.scf4a.ConnSession;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class APIProxy
{
	private static BlueToothOperateInterface sBlueToothInterface = null;
	public static BlueToothOperateInterface getBlueTooth()
	{
		return getBlueTooth(null);
	}
	public static BlueToothOperateInterface getBlueTooth(BlueToothOperateListener callback)
	{
		// A new BlueToothAPI is made on every call, and listeners set earlier stay on the old
		// instance.
		sBlueToothInterface = new BlueToothAPI();
		setCallback(BlueToothAPI.class, sBlueToothInterface, BlueToothOperateListener.class, callback);
		return sBlueToothInterface;
	}

	private static RequestCardInterface sCardInterface = null;
	public static RequestCardInterface getCard()
	{
		return getCard(null);
	}
	public static RequestCardInterface getCard(CallBackCardInterface callback)
	{
		sCardInterface = new CardAPI();
		setCallback(CardAPI.class, sCardInterface, CallBackCardInterface.class, callback);
		return sCardInterface;
	}

	private static RequestDeviceInterface sDeviceInterface = null;
	public static RequestDeviceInterface getDevice(CallBackDeviceInterface callback)
	{
		sDeviceInterface = new DeviceAPI();
		setCallback(DeviceAPI.class, sDeviceInterface, CallBackDeviceInterface.class, callback);
		return sDeviceInterface;
	}

	private static RequestPCIKeyInterface sRequestPCIKeyInterface = null;
	public static RequestPCIKeyInterface getPCIKey()
	{
		return getPCIKey(null);
	}
	public static RequestPCIKeyInterface getPCIKey(CallBackPCIKeyInterface callback)
	{
		sRequestPCIKeyInterface = new PCIKEYAPI();
		setCallback(PCIKEYAPI.class, sRequestPCIKeyInterface, CallBackPCIKeyInterface.class, callback);
		return sRequestPCIKeyInterface;
	}

	private static RequestPinpadInterface sRequestPinInterface = null;
	public static RequestPinpadInterface getPin(CallBackPinpadInterface callback)
	{
		sRequestPinInterface = new PinAPI();
		setCallback(PinAPI.class, sRequestPinInterface, CallBackPinpadInterface.class, callback);
		return sRequestPinInterface;
	}

	/**
	 * Loads the named class through APIProxy's own loader. Returns null when the class is missing
	 * or the current connection type is SPI, and returns the class for SPP, USB, BLE and any other
	 * type.
	 */
	private static Class<?> loadClass(String aransPackage) {
		ClassLoader loader = APIProxy.class.getClassLoader();
		Class<?> loadClz = null;
		try
		{
			loadClz = loader.loadClass(aransPackage);
		}
		catch (java.lang.ClassNotFoundException ce)
		{
			ce.printStackTrace();
		}

		if (loadClz != null) {
			LogUtils.debug("ConnectType", String.valueOf(ConnSession.getInstance().getType()), new Object[0]);
			Event.ConnectType type = ConnSession.getInstance().getType();
			switch (type)
			{
				case SPP:
				case USB:
				case BLE:
					return loadClz;
				case SPI:
					return null;
				default:
					break;
			}
		}

		if(loadClz != null) {
			return loadClz;
		}
		return null;
	}

	/**
	 * Loads the class named by the first argument; a missing class is printed and null is
	 * returned.
	 */
	private static Class<?> loadClass(String aransPackage, String className) {
		ClassLoader loader = APIProxy.class.getClassLoader();
		Class<?> loadClz = null;
		try
		{
			loadClz = loader.loadClass(aransPackage);
		}
		catch (java.lang.ClassNotFoundException ce)
		{
			ce.printStackTrace();
		}

		if(loadClz != null) {
			return loadClz;
		}
		return null;
	}

	/**
	 * Looks up the public setCallback method whose parameter is exactly aransCallback's type, then
	 * invokes it on objInstance. For example, getCard(cb) resolves
	 * CardAPI.setCallback(CallBackCardInterface) and calls it with cb.
	 */
	private static void setCallback(Class<?> aransClz, Object objInstance, Class<?> aransCallback, Object objCallback)
	{
		try {
			Method setCallback = aransClz.getMethod("setCallback", aransCallback);
			// An exception thrown inside setCallback itself arrives wrapped in
			// InvocationTargetException and is printed, not rethrown.
			setCallback.invoke(objInstance, objCallback);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
