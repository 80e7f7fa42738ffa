/*
 * Runs byte frames from Bluetooth devices through StreamFilter one at a time. enqueue starts a
 * read at once only when the queue was empty; otherwise the frame waits. The read-finished
 * callback pops the head entry and reads the next one. The two parallel lists must stay equal in
 * length, and index i of one pairs with index i of the other.
 */
package app.framing;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class CommandQueue {
    public StreamFilter filter;
    public ArrayList<byte[]> queuedFrames;
    public ArrayList<BluetoothDevice> queuedDevices;

    public CommandQueue(StreamFilter filter) {
        this.filter = filter;
        this.queuedFrames = new ArrayList<>();
        this.queuedDevices = new ArrayList<>();
        // StreamFilter keeps this listener in a static field, so the most recently constructed
        // queue gets all read-finished notifications.
        StreamFilter.setListener(this.frameDone);

    }

    public StreamFilter.ReadCallback frameDone = new StreamFilter.ReadCallback() {
        @Override
        public void onReadFinished() {

            if (queuedFrames.size() != 0) {
                // The head entry is the frame that just finished, so it is dropped before the next
                // one is read.
                removeAt(0);
                if (queuedFrames.size() != 0) {
                    filter.readData(queuedFrames.get(0), queuedDevices.get(0));
                }
            }
        }

    };

    public void enqueue(byte[] data, BluetoothDevice device) {
        if (queuedFrames.size() == 0) {
            queuedFrames.add(data);
            queuedDevices.add(device);
            filter.readData(queuedFrames.get(0), queuedDevices.get(0));
        } else {
            queuedFrames.add(data);
            queuedDevices.add(device);
        }
    }


    public final void removeAt(int index) {
        queuedFrames.remove(index);
        queuedDevices.remove(index);
    }
}
