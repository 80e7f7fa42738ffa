/*
 * Unchecked device failure that carries a numeric error code beside its message.
 */
package pos.device;

public class DeviceException extends RuntimeException {
    private static final long serialVersionUID = 8115746699794950327L;
    public int errorCode;

    public DeviceException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public DeviceException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        // Puts the code in parentheses before the message: code 3 with message "timeout" gives
        // "(3)timeout", and a null message gives "(3)null".
        return "(" + errorCode + ")" + super.getLocalizedMessage();
    }
}
