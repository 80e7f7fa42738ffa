/*
 * Maps each power call onto a three-bit LED pattern and writes it by running a shell echo into a
 * device node. Each call writes a whole pattern, so it clears any lines the previous call set;
 * construction writes the all-off pattern.
 */
package app.hardware;

public class ShellLedControl implements PowerControl {

    public ShellLedControl() {
        writeLeds(false, false, false);
    }

    @Override
    public void setPmicOne(boolean high) {
        writeLeds(false, high, false);
    }

    @Override
    public void turnOff() {
        writeLeds(false, false, false);
    }

    @Override
    public void setPmicTwo(boolean high) {
        writeLeds(high, false, false);
    }

    @Override
    public void setGpio57(boolean high) {
        writeLeds(false, false, high);
    }

    @Override
    public void setGpio86(boolean high) {
        writeLeds(false, high, high);
    }

    /**
     * Adds weights of 4, 2 and 1 for the three flags; for example setGpio86(true) passes (false,
     * true, true) and writes 3.
     */
    public final void writeLeds(boolean one, boolean two, boolean three) {
        int value = 0;
        if (one) value += 4;
        if (two) value += 2;
        if (three) value += 1;
        writeSysfs(value);
    }

    /**
     * The finally block closes all three process streams and destroys the process even when
     * waitFor is interrupted.
     */
    public final void writeSysfs(int value) {
        try {
            String command = "echo " + value + " >/dev/sm41_pos_leds_dev";
            String[] cmd = new String[] { "/system/bin/sh", "-c", command };
            // exec starts the shell and waits for it so writes land in order; failures are only printed.
            Process process = Runtime.getRuntime().exec(cmd);
            try {
                process.waitFor();
            } finally {
                process.getOutputStream().close();
                process.getInputStream().close();
                process.getErrorStream().close();
                process.destroy();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see it.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
