/*
 * Minimal logging contract with an info level and an error level that takes a throwable.
 */
package pos.device.log;

public interface Logger {
    void info(String info);

    void error(String error, Throwable t);
}
