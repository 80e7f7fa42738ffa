package pos.device.result;

import android.os.Handler;

/**
 * T must be an Outcome.
 */
public interface ResultCallback<T extends Outcome> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
