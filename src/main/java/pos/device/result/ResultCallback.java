package pos.device.result;

/**
 * Declares no methods. T must be an Outcome.
 */
public interface ResultCallback<T extends Outcome> {
}
