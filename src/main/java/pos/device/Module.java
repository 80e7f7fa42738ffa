package pos.device;

/**
 * A part of a Device (card reader, EMV, PIN entry, security), returned by Device.getModule.
 */
public interface Module {
}
