/*
 * Wraps one ScanController bound to a SurfaceView. start replaces any running scanner with a fresh
 * one set for single or multi scan, setCallback retargets the live scanner, and stop halts it and
 * drops the reference. After stop, later stop or setCallback calls do nothing until start runs
 * again.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.query;

import android.content.Context;
import android.view.SurfaceView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.library.scanner.ScanCallback2;
import com.dalvonor.smartpos.sdk.library.scanner.ScanController;

public class RearScannerController {

    private final SurfaceView surfaceView;
    private final Context context;
    /**
     * Null before the first start and after stop; non-null means a scan was started here and not
     * yet stopped.
     */
    private ScanController scanner;

    public RearScannerController(SurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        this.context = context;
    }

    /**
     * Builds a new ScanController on every call; an earlier one is stopped before being replaced.
     * duration is passed through as given.
     */
    public void start(boolean isMulti, int duration, ScanCallback2 callback) {
        // The old scanner is halted before its reference is overwritten, because nothing here
        // could reach it afterwards.
        if (scanner != null) {
            scanner.stopScan();
        }
        scanner = new ScanController(surfaceView, context, isMulti);
        scanner.setCallback(callback);
        scanner.startScan(duration);

        Cat.t("SDK_DEVICE").d(" RearScanner starScan---------");
        LogCat.t("SDK_DEVICE").d("RearScanner starScan---------");
    }

    public void setCallback(ScanCallback2 callback) {
        if (scanner != null) {
            scanner.setCallback(callback);
        }
    }

    public void stop() {
        if (scanner != null) {
            scanner.stopScan();
            // Clearing the field makes a second stop a no-op.
            scanner = null;

            Cat.t("SDK_DEVICE").d(" RearScanner stopScan---------");
            LogCat.t("SDK_DEVICE").d("RearScanner stopScan---------");
        }
    }
}
