package base.core;

import io.reactivex.ObservableTransformer;

/**
 * A screen that requests bind to: its transformer ends a request with the screen, and a callback
 * built with it hides the screen's loading view when the request ends.
 */
public interface RequestBinder {

    <T> ObservableTransformer<T, T> getTransformer();

    void hideLoading();
}
