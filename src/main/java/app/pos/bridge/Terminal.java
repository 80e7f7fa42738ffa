/*
 * Contract that PosClient forwards to: connection control, commands, synchronous queries, listener
 * registration and start/stop.
 */
package app.pos.bridge;

public interface Terminal {
    void send(String data);
    void connect(String address);
    boolean disconnect();
    boolean isConnected();

    void sendCommand(int cmdId, String data);

    void setListener(PosClient.Listener listener);

    void start();
    void stop();

    String query(int cmdId, String data);
}
