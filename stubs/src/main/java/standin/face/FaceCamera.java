// Stand-in for the face-capture camera service that a face check runs on a device (its liveness
// SDK cannot be had, and a host has no camera): it hands over the face placed before it with
// place(), once, or reports a cancel when none is placed, as a user who closes the camera does.
package standin.face;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class FaceCamera {

    public interface Callback {
        void onCaptured(byte[] face);

        void onCancel();
    }

    private static byte[] placed;

    private FaceCamera() {
    }

    /** The face the next capture sees. */
    public static synchronized void place(byte[] face) {
        placed = face;
    }

    public static void capture(Activity activity, Callback callback) {
        final byte[] face;
        synchronized (FaceCamera.class) {
            face = placed;
            placed = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (face == null) {
                callback.onCancel();
            } else {
                callback.onCaptured(face);
            }
        });
    }
}
