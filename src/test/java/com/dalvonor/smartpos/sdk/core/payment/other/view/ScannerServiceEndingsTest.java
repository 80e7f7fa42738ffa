/*
 * Runs four scans in turn on one FragmentActivity host and checks the Result kind and code that
 * each ending reports. Each scan is started by startQueryPreAuth, and each scanner is built by
 * startScanner from the next intent the host recorded. Camera permission carries over from one
 * scenario to the next, so each scenario sets it before starting: granted for the time-out, denied
 * for the two refusals, and granted again for back.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The full-screen camera scan's endings without a code: time-out, camera permission refused, back button. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceEndingsTest extends GatewayTestBase {

    @Test
    public void scanEndsWithItsCodesOnTimeoutDeniedPermissionAndBack() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Result timeout = new Result();
        // A time-out of 1000 rather than 30000 makes the scan give up within the idle wait.
        PaymentFacade.getInstance().startQueryPreAuth(host, 1000, timeout);
        startScanner(host);
        idleUntil(timeout::done);
        assertEquals("failed", timeout.kind);
        assertEquals("SDK_DEVICE_SC-001", timeout.code());

        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Result denied = new Result();
        PaymentFacade.getInstance().startQueryPreAuth(host, 30000, denied);
        // With the permission denied and no rationale flag yet set, the scanner asks for the
        // camera straight away. The request is then answered by calling onRequestPermissionsResult
        // by hand with a denial.
        ScannerServiceActivity asking = startScanner(host).get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("failed", denied.kind);
        assertEquals("SDK_CLIENT_1060", denied.code());

        // Asked again after a refusal, the scanner first says why; cancel there refuses too
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Result refused = new Result();
        PaymentFacade.getInstance().startQueryPreAuth(host, 30000, refused);
        startScanner(host);
        // The dialog is found as the latest one shown, so no other dialog may open between
        // startScanner and this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.bill99_dialog_cancel).performClick();
        assertEquals("failed", refused.kind);
        assertEquals("SDK_CLIENT_1060", refused.code());

        // Permission is granted again, so it is the back button, not a permission ending, that
        // ends this scan.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Result back = new Result();
        PaymentFacade.getInstance().startQueryPreAuth(host, 30000, back);
        ActivityController<ScannerServiceActivity> left = startScanner(host);
        left.get().findViewById(R.id.back_btn).performClick();
        assertEquals("cancel", back.kind);
        // Back reports a cancel rather than a failure, and it has its own code.
        assertEquals("SDK_DEVICE_CSC01", back.code());
        assertTrue(left.get().isFinishing());
        // The finished screen goes away, and its camera and scan timer with it
        left.pause().stop().destroy();
    }

    /** The scanner screen the scan call asked for */
    private static ActivityController<ScannerServiceActivity> startScanner(FragmentActivity host) {
        // Robolectric hands out started intents oldest first, so scans must be started and taken
        // in the same order. setup() runs create through resume, and the idle then runs what the
        // scanner posted during it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<ScannerServiceActivity> scanner = Robolectric.buildActivity(ScannerServiceActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return scanner;
    }
}
