package com.dalvonor.smartpos.sdk.core.payment.other.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanPaymentHandler;
import com.dalvonor.smartpos.sdk.library.scanner.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The full-screen camera scan: a rear-camera frame carrying a QR code is decoded to its text. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceActivityTest {

    private String success;

    /** A preview frame (NV21) whose luminance plane shows the code on white */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + 20) * width + x + 20] = 0;
                }
            }
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        return frame;
    }

    @Test
    public void theRearCameraReadsThePayersCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.setupActivity(Activity.class);
        // As PaymentFacade.startQueryPreAuth starts it
        new ScanPaymentHandler().startSimpleScan(host, 30000, new BillPaymentCallback() {
            @Override
            public void onSuccess(String result) {
                success = result;
            }

            @Override
            public void onFailed(String result) {
                throw new AssertionError(result);
            }

            @Override
            public void onCancel(String result) {
                throw new AssertionError(result);
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        ScannerServiceActivity screen = Robolectric.buildActivity(ScannerServiceActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // The surface comes up, and the camera preview starts on it
        SurfaceView surface = screen.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frameShowing("289876543210123456", size.width, size.height);

        long deadline = System.currentTimeMillis() + 20000;
        while (success == null && System.currentTimeMillis() < deadline) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        JSONObject result = new JSONObject(success);
        assertEquals("SDK_DEVICE_00", result.getString("code"));
        assertEquals("289876543210123456", result.getJSONObject("data").getString("authCode"));
        assertTrue(screen.isFinishing());
    }
}
