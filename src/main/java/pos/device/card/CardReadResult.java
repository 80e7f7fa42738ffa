/*
 * Outcome of a card read.
 */
package pos.device.card;

import pos.device.DeviceType;
import pos.device.result.Result;

/**
 * 刷卡模块操作结果
 */
public class CardReadResult extends Result {

    public DeviceType[] devices;

    public CardReadStatus status2;

    public CardReadResult() {
        // Starts as USER_CANCELED; devices and status2 stay null until set, and getStatus returns
        // status2, not the inherited status.
        super("EVENT_OPEN_CARDREADER_FINISH", Status2.USER_CANCELED, null);
    }

    public CardReadStatus getStatus() {
        return status2;
    }

    public DeviceType[] getDevices() {
        return devices;
    }
}
