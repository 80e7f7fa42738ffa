/*
 * Operation outcome whose only kept state is a Status2 value.
 */
package pos.device.result;

import pos.device.Device;

public class Result extends BaseOperation {

    public enum Status2 {
        PROCESSING,

        USER_CANCELED,
        SUCCESS,
        FAILED
    }

    public Result(String name, Status2 status, Throwable throwable) {
        this(null, name, status, throwable);
    }

    /**
     * The device, name and throwable are not stored.
     */
    public Result(Device device, String name, Status2 status, Throwable throwable) {
        super(device, name);
        this.status = status;
    }

    /**
     * A status of PROCESSING, USER_CANCELED or null counts as neither failed nor successful.
     */
    public boolean isFailed() {
        return this.status == Status2.FAILED;
    }

    public boolean isSuccess() {
        return this.status == Status2.SUCCESS;
    }

    public Status2 status;
}
