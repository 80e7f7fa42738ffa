package com.dalvonor.smartpos.sdk.core.payment.other.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.model.BLScanBSCConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.scan.barcode.ScanMessageMapper;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanConsumeController;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanPaymentHandler;
import com.dalvonor.smartpos.sdk.library.scanner.ScanSoundPlayer;
import com.dalvonor.smartpos.sdk.library.scanner.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.gateway.PaymentGateway;

/** The camera code scan: in a container of the host's screen, and full screen, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest extends GatewayTestBase {

    private static final String CODE = "134567890123456789";

    @Test
    public void scanInHostContainerReadsTheCodeInTheCameraFrame() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        Result result = new Result();

        new ScanPaymentHandler().startDefaultScan(host, 30000, container.getId(), result);
        shadowOf(getMainLooper()).idle();

        showFrame(host.findViewById(R.id.surfaceView), CODE);
        idleUntil(result::done);
        assertEquals("success", result.kind);
        assertEquals("SDK_DEVICE_00", result.code());
        assertEquals(CODE, result.data().getString("authCode"));
    }

    @Test
    public void fullScreenScanReadsTheCodeClicksAndCloses() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Result result = new Result();

        new ScanPaymentHandler().startSimpleScan(host, 30000, result);
        ScannerServiceActivity scanner = startScanner(host).get();

        showFrame(scanner.findViewById(R.id.surfaceView), CODE);
        idleUntil(result::done);
        assertEquals("SDK_DEVICE_00", result.code());
        assertEquals(CODE, result.data().getString("authCode"));
        SoundPool sounds = ReflectionHelpers.getField(ScanSoundPlayer.getInstance(), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bill99_scan_click));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void merchantScansTheCustomersCodeWithTheCamera() throws Exception {
        login();
        gateway.addPayerCode("280000000000000009");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BLScanBSCConsumeMsg msg = new BLScanBSCConsumeMsg();
        msg.orderId = "BSC201";
        msg.amt = "600";
        Result result = new Result();

        new ScanConsumeController(host, ScanMessageMapper.toBscConsumeModel(msg), PaymentCallbackCache.register(result))
                .onPaymentResult();
        ScannerServiceActivity scanner = startScanner(host).get();
        showFrame(scanner.findViewById(R.id.surfaceView), "280000000000000009");
        idleUntil(result::done);
        assertEquals(result.json.toString(), "SDK_00", result.code());
        assertEquals("280000000000000009", gateway.order("BSC201").authCode);
        assertEquals(PaymentGateway.PAID, gateway.order("BSC201").state);
    }

    @Test
    public void fullScreenScanEndsWithItsCodesOnTimeoutDeniedPermissionAndBack() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Result timeout = new Result();
        new ScanPaymentHandler().startSimpleScan(host, 1000, timeout);
        startScanner(host);
        idleUntil(timeout::done);
        assertEquals("failed", timeout.kind);
        assertEquals("SDK_DEVICE_SC-001", timeout.code());

        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Result denied = new Result();
        new ScanPaymentHandler().startSimpleScan(host, 30000, denied);
        ScannerServiceActivity scanner = startScanner(host).get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("failed", denied.kind);
        assertEquals("SDK_CLIENT_1060", denied.code());

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Result back = new Result();
        new ScanPaymentHandler().startSimpleScan(host, 30000, back);
        ScannerServiceActivity left = startScanner(host).get();
        left.findViewById(R.id.back_btn).performClick();
        assertEquals("cancel", back.kind);
        assertEquals("SDK_DEVICE_CSC01", back.code());
        assertTrue(left.isFinishing());
    }

    private static ActivityController<ScannerServiceActivity> startScanner(FragmentActivity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ScannerServiceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScannerServiceActivity> controller = Robolectric.buildActivity(ScannerServiceActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * The surface comes up, then the camera delivers one NV21 preview frame (its default 640x480) that shows
     * a QR code of the text, drawn with ZXing's encoder.
     */
    private static void showFrame(SurfaceView surfaceView, String text) throws Exception {
        shadowOf(surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888,
                surfaceView.getWidth(), surfaceView.getHeight());
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int qx = x - 90;
                int qy = y - 90;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
