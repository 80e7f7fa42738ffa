package com.dalvonor.mob.core.log;

/**
 * Switches the SDK's two logs: "in" is the console log (Cat), "out" the file log (LogCat).
 */
public final class LogMode {

    private LogMode() {
    }

    public static void setLogInMode(boolean enabled) {
        Cat.setEnabled(enabled);
    }

    public static void setLogOutMode(boolean enabled) {
        LogCat.setEnabled(enabled);
    }
}
