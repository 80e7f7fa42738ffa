package pos.device;

import pos.device.result.Result;

/**
 * Every status is null, so isSuccess and isFailed both return false.
 */
public class DeviceResult extends Result {
    protected DeviceResult() {
        super(null, null, null);
    }
}
