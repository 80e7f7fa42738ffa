/*
 * Module kinds that a Device hands out through getModule, each carrying a Chinese description.
 */
package pos.device;

public enum DeviceType {
    COMMON_LCD("通用液晶设备"),
    COMMON_KEYBOARD("通用键盘输入设备"),
    COMMON_PININPUT("通用PIN输入设备"),
    COMMON_FILEIO("通用文件IO"),
    COMMON_STORAGE("通用存储模块"),
    COMMON_SWIPER("通用刷卡模块"),
    COMMON_ICCARD("通用IC卡模块"),
    COMMON_NCCARD("通用非接卡模块"),
    COMMON_RFCARD("通用非接卡模块"),
    COMMON_SECURITY("通用设备外部安全认证模块"),
    COMMON_PRINTER("通用打印机"),
    COMMON_EMV("通用EMV流程处理"),
    COMMON_QPBOC("QPBOC流程处理"),
    COMMON_SCANNER("通用扫描头"),
    COMMON_BUZZER("通用蜂鸣器"),
    COMMON_INDICATOR_LIGHT("通用指示灯"),
    COMMON_CARDREADER("通用读卡设备"),
    COMMON_ME11EMV("ME11EMV流程处理");

    public String description;

    DeviceType(String description) {
        this.description = description;
    }

    /**
     * Returns the description instead of the constant name, so COMMON_NCCARD and COMMON_RFCARD
     * print identically; use name() to tell them apart.
     */
    @Override
    public String toString() {
        return description;
    }
}
