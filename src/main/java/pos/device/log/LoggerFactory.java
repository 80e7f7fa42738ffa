/*
 * Creates a logger for each tag; set LogManager.factory to replace logcat.
 */
package pos.device.log;

public interface LoggerFactory {
    Logger createLogger(String tag);
}
