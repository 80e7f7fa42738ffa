/*
 * Abstract root of operation results; its constructor keeps neither the device nor the name.
 */
package pos.device.result;

import pos.device.Device;

public abstract class BaseOperation implements Outcome {
    public BaseOperation(Device device, String name) {
        System.currentTimeMillis();
    }
}
