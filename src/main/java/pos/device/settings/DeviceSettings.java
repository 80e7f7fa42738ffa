/*
 * Marker type for the settings handed to DeviceFactory.create.
 */
package pos.device.settings;

public interface DeviceSettings {
}
