/*
 * An AndroidX fragment that lazily creates one LoadingDialog and shows, updates or hides it, plus
 * toast helpers that do nothing without a context. The dialog is built on the first showLoading
 * call made while the fragment has an activity and is not detached, then reused by later calls.
 */
package com.dalvonor.smartpos.sdk.core.base.ui;

import androidx.fragment.app.Fragment;

import com.dalvonor.smartpos.sdk.basic.util.ToastUtils;
import com.dalvonor.smartpos.sdk.basic.widget.LoadingDialog;

/**
 * 基类
 */
public class LoadingFragment extends Fragment {
    /**
     * Simple name of the runtime class, so a subclass sees its own name.
     */
    public final String className = getClass().getSimpleName();

    /**
     * Null until the first successful showLoading; after that the same instance is shown and
     * hidden again.
     */
    private LoadingDialog loadingDialog;


    public void showLoading() {
        if (loadingDialog == null && getActivity() != null && !isDetached()) {
            // getContext gives the host's context, which LoadingDialog casts to Activity as its
            // owner.
            loadingDialog = new LoadingDialog.Builder().context(getContext()).build();
        }
        // Returns quietly when the fragment was not attached at the first call, so no dialog
        // exists yet.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.show();
    }

    public void showToast(int messageResId) {
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), messageResId);
        }
    }

    public void showToast(String message) {
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), message);
        }
    }

    public void hideLoading() {
        // Does nothing once the fragment is detached or has no activity, in which case any open
        // dialog is left as it is.
        if (loadingDialog != null && getActivity() != null && !isDetached()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(int resId) {
        if (loadingDialog == null && getActivity() != null && !isDetached()) {
            loadingDialog = new LoadingDialog.Builder().context(getContext()).build();
        }
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.show();
        // Show must come first because updateMessage ignores a dialog that is not showing.
        loadingDialog.updateMessage(resId);
    }

    public void showLoading(String message) {
        if (loadingDialog == null && getActivity() != null && !isDetached()) {
            loadingDialog = new LoadingDialog.Builder().context(getContext()).build();
        }
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.show();
        // Null or empty text keeps the previous message, for example the one set by an earlier
        // showLoading(int).
        loadingDialog.updateMessage(message);
    }

}
