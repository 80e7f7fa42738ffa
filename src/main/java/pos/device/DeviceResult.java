package pos.device;

import pos.device.result.Result;

/**
 * Every status is null, so isSuccess and isFailed both return false.
 */
public class DeviceResult extends Result {
    protected DeviceResult() {
        super(null, null, null);
    }

    /**
     * Releases what the open left behind; this base result holds nothing, so subclasses that
     * hold a resource override it.
     */
    public void close() {
    }
}
