// Stand-in for the SM40A terminal's GPIO/PMIC JNI library: this host has no such lines, so the
// calls change nothing.
package com.ext.gpio;

public class NativeLib {

    public static void set_gpio_open() {
    }

    public static void set_pmic_value(int pmic, int value) {
    }

    public static void set_gpio_value(int gpio, int value) {
    }
}
