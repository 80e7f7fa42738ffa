package com.app.base.ui.face;

/**
 * The outcome of a face check.
 */
public interface FaceTaskCallback {

    void onSuccess();

    /** retry: the check may be started again. */
    void onError(boolean retry, Exception e);

    void onCancel();
}
