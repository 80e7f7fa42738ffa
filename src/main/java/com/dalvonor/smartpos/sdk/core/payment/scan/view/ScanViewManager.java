/*
 * Process-wide singleton that puts a consume-code fragment on screen and routes key events to it.
 * startFragment picks ScanFragment with the androidx manager for a FragmentActivity, and
 * ScanCsbFragment with the platform manager otherwise. It keeps the live fragment in a field and
 * clears that field when the fragment finishes, before calling the single OnCloseListener.
 * dispatchKeyEvent forwards to whichever field is still set.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;

import androidx.fragment.app.FragmentActivity;

public class ScanViewManager {

    /**
     * Non-null only while the fragment is live; cleared in its finish callback. dispatchKeyEvent
     * checks this one before csbFragment.
     */
    private ScanFragment scanFragment;

    private ScanCsbFragment csbFragment;

    private OnCloseListener callback;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ScanViewManager instance = null;

    public static ScanViewManager getInstance() {
        if (instance == null) {
            synchronized (ScanViewManager.class) {
                if (instance == null) {
                    instance = new ScanViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the consume-code fragment in the given container, using the support
     * fragment manager when the activity provides one.
     */
    public void startFragment(final Activity activity, int id, ScanCsbConsumeModel param, long callback_key) {
        // The payment model and callback key reach the fragment as arguments under "msg" and
        // "callback_key".
        Bundle args = new Bundle();
        args.putParcelable("msg", param);
        args.putLong("callback_key", callback_key);

        if (activity instanceof FragmentActivity) {
            Cat.t("CLIENT_BIZ").d("startFragment FragmentActivity");
            LogCat.t("CLIENT_BIZ").d("startFragment FragmentActivity");
            this.scanFragment = ScanFragment.newInstance();
            this.scanFragment.setArguments(args);
            this.scanFragment.setOnFinishListener(new BaseQRCodePaymentFragmentV4.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Clearing before notifying stops dispatchKeyEvent from routing to a finished
                    // fragment; this branch does not pop the back stack itself.
                    scanFragment = null;
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            });
            androidx.fragment.app.FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            ft.replace(id, scanFragment, scanFragment.getClass().getName());
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Cat.t("CLIENT_BIZ").d("startFragment Activity");
            LogCat.t("CLIENT_BIZ").d("startFragment Activity");
            this.csbFragment = ScanCsbFragment.newInstance();
            this.csbFragment.setArguments(args);
            this.csbFragment.setOnFinishListener(new BaseQRCodePaymentFragment.OnFinishListener() {
                @Override
                public void onFinish() {
                    FragmentManager fm = activity.getFragmentManager();
                    // Pops only when an entry exists, undoing the back-stack transaction added
                    // below, then clears the field and notifies.
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                    csbFragment = null;
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            });
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.replace(id, csbFragment, csbFragment.getClass().getName());
            ft.addToBackStack(null);
            // Unlike the androidx branch, this commit is accepted even after the activity has
            // saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * One listener slot shared by both fragment kinds; a later call replaces the earlier listener.
     */
    public void setCallback(OnCloseListener callback) {
        this.callback = callback;
    }

    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        if (scanFragment != null) {
            return scanFragment.onKeyEvent(keyCode, event);
        } else if (csbFragment != null) {
            return csbFragment.onKeyEvent(keyCode, event);
        } else {
            // With no live fragment the key is reported as handled.
            return true;
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
