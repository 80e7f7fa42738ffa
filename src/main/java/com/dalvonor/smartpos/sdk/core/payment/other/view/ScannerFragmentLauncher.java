/*
 * Packs a time-out, a scanner type and front/back support flags into a Bundle, then shows a
 * scanner fragment in a container of the caller's activity. The activity's type picks the
 * fragment. An androidx FragmentActivity gets ScannerServiceFragmentV4 through the support
 * fragment manager. Any other Activity gets ScannerServiceFragment through the platform manager.
 * The key constants are the ones both fragments read back in readArguments.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;

import androidx.fragment.app.FragmentActivity;

public class ScannerFragmentLauncher {

    public static final String KEY_TIME_OUT = "TIME_OUT";
    public static final String KEY_SCANNER_TYPE = "SCANNER_TYPE";

    public static final String KEY_FRONT_SCANNER_SUPPORT = "IS_SUPPORT_FRONT_SCANNER_KEY";
    public static final String KEY_BACK_SCANNER_SUPPORT = "IS_SUPPORT_BACK_SCANNER_KEY";

    /**
     * volatile makes an instance written inside the synchronized block visible to threads that
     * pass the unlocked null check in getInstance.
     */
    private volatile static ScannerFragmentLauncher instance;

    public static ScannerFragmentLauncher getInstance() {
        if (instance == null) {
            synchronized (ScannerFragmentLauncher.class) {
                if (instance == null)
                    instance = new ScannerFragmentLauncher();
            }
        }
        return instance;
    }

    public void startFragment(Activity activity, int fragmentContainerId, long timeOut, int scannerType, boolean bFront, boolean bBack, ResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TIME_OUT, timeOut);
        bundle.putInt(KEY_SCANNER_TYPE, scannerType);
        bundle.putBoolean(KEY_BACK_SCANNER_SUPPORT, bBack);
        bundle.putBoolean(KEY_FRONT_SCANNER_SUPPORT, bFront);

        if (activity instanceof FragmentActivity) {
            ScannerServiceFragmentV4 fragment = ScannerServiceFragmentV4.newInstance();
            // The callback must be set before the commit, because the fragment passes it to its
            // controller only once, in onCreateView.
            fragment.setCallback(callback);
            fragment.setArguments(bundle);
            FragmentActivity androidxFragmentActivity = (FragmentActivity) activity;
            androidx.fragment.app.FragmentTransaction fragmentTransaction = androidxFragmentActivity.getSupportFragmentManager().beginTransaction();
            // replace removes any fragment already in the container, and the fragment's class name
            // serves as its tag.
            fragmentTransaction.replace(fragmentContainerId, fragment, fragment.getClass().getName());
            fragmentTransaction.commit();
        } else {
            Cat.t("CLIENT_BIZ").d("startFragment Activity");
            LogCat.t("CLIENT_BIZ").d("startFragment Activity");
            ScannerServiceFragment fragment = ScannerServiceFragment.newInstance();
            fragment.setCallback(callback);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(fragmentContainerId, fragment, fragment.getClass().getName());
            // Committing with state loss allowed means this transaction does not throw if the
            // activity has already saved its state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
