/*
 * Known terminal models, with UNKNOWN as the catch-all value.
 */
package pos.device;

public enum DeviceModel {
    ME30,
    ME31,
    ME32,
    ME11,
    IM81,
    ME30S,
    ME30C,
    ME31_NEW,
    ME15,
    ME15B,
    UNKNOWN
}
