/*
 * Drives four output lines on one device model through native library calls, writing 1 for high
 * and 0 for low. Construction throws a RuntimeException on any other model; otherwise it opens the
 * GPIO first, so every setter runs on an opened device.
 */
package app.hardware;

import android.os.Build;

import com.ext.gpio.NativeLib;

import app.device.DeviceModel;

public class NativePowerControl implements PowerControl {

    public NativePowerControl() {
        if (!DeviceModel.isSm40a()) {
            throw  new RuntimeException("This is " + Build.MODEL + ", NOT SM40A");
        } else {
            NativeLib.set_gpio_open();
        }
    }

    @Override
    public void setPmicOne(boolean high) {
        NativeLib.set_pmic_value(1, high ? 1 : 0);
    }

    @Override
    public void turnOff() {
        setAll(false);
    }

    @Override
    public void setPmicTwo(boolean high) {
        NativeLib.set_pmic_value(2, high ? 1 : 0);
    }

    @Override
    public void setGpio57(boolean high) {
        NativeLib.set_gpio_value(57, high ? 1 : 0);
    }

    @Override
    public void setGpio86(boolean high) {
        NativeLib.set_gpio_value(86, high ? 1 : 0);
    }

    /**
     * Sets the second PMIC line first, then the first, then GPIO 57 and GPIO 86; turnOff reuses
     * this with false.
     */
    public final void setAll(boolean high) {
        setPmicTwo(high);
        setPmicOne(high);
        setGpio57(high);
        setGpio86(high);
    }
}
