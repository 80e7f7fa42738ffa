/*
 * Lazily builds one shared instance that picks a device-specific PowerControl when it is
 * constructed and forwards every call to it. On a model that matches neither check, the delegate
 * stays null and every call does nothing.
 */
package app.hardware;

import app.device.DeviceModel;

public class PowerControlProxy implements PowerControl {
    /**
     * Created by getInstance on first use; that method is synchronized, so concurrent first calls
     * build only one instance.
     */
    public static PowerControlProxy instance = null;
    public PowerControl delegate = null;

    public PowerControlProxy() {
        // The SM40A check runs first, so a device that passes both tests gets the native
        // implementation.
        if (DeviceModel.isSm40a()) {
            delegate = new NativePowerControl();
        } else if (DeviceModel.isSm41()) {
            delegate = new ShellLedControl();
        }
    }

    public synchronized static PowerControlProxy getInstance() {
        if (instance == null)
            instance = new PowerControlProxy();
        return instance;
    }

    @Override
    public void setPmicOne(boolean high) {
        if (null != delegate) {
            delegate.setPmicOne(high);
        }
    }

    @Override
    public void turnOff() {
        if (null != delegate) {
            delegate.turnOff();
        }
    }

    @Override
    public void setPmicTwo(boolean high) {
        if (null != delegate) {
            delegate.setPmicTwo(high);
        }
    }

    @Override
    public void setGpio57(boolean high) {
        if (null != delegate) {
            delegate.setGpio57(high);
        }
    }

    @Override
    public void setGpio86(boolean high) {
        if (null != delegate) {
            delegate.setGpio86(high);
        }
    }
}
