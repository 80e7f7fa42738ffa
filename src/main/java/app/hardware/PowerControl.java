/*
 * Switches four named power outputs high or low, or turns them all off.
 */
package app.hardware;

public interface PowerControl {
    void setPmicOne(boolean high);
    void turnOff();
    void setPmicTwo(boolean high);
    void setGpio57(boolean high);
    void setGpio86(boolean high);
}
