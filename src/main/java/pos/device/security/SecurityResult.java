/*
 * Base result for security operations, built only by subclasses, with a null name, status and
 * throwable.
 */
package pos.device.security;

import pos.device.result.Result;

public class SecurityResult extends Result {

    protected SecurityResult() {
        super(null, null, null);
    }

    /**
     * 密钥或者数据
     */
    public byte[] getData() {
        throw null;
    }
}
