/*
 * Starts a camera scan through PaymentFacade and feeds it camera frames with CameraFrames.show
 * until the BillPaymentCallback records a success. In the first test the scanner runs as its own
 * activity, built from the intent the facade started; in the second it runs inside a container on
 * the host. The callback writes the result JSON into the success field, and that field is also the
 * condition that stops the frame loop. Failures and cancels throw instead. The checks then read
 * the code and authCode from that JSON.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;
import com.dalvonor.smartpos.sdk.library.scanner.ScanSoundPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** The full-screen camera scan: a rear-camera frame carrying a QR code is decoded to its text. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceActivityTest {

    /**
     * Result JSON handed to onSuccess. JUnit makes a new instance for each test, so it starts null
     * and stays null until a code is read.
     */
    private String success;

    @Test
    public void theRearCameraReadsThePayersCode() throws Exception {
        // The camera is granted before the scan starts, so the scanner does not stop to ask for it
        // as it does in ScannerServiceEndingsTest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.setupActivity(Activity.class);
        PaymentFacade.getInstance().startQueryPreAuth(host, 30000, new BillPaymentCallback() {
            @Override
            public void onSuccess(String result) {
                success = result;
            }

            @Override
            public void onFailed(String result) {
                // A failure or cancel is not an expected ending here, so it throws with the SDK's
                // result text.
                throw new AssertionError(result);
            }

            @Override
            public void onCancel(String result) {
                throw new AssertionError(result);
            }
        });
        // Robolectric only records started activities, so the facade's intent is taken and the
        // scanner is built from it, extras included.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ScannerServiceActivity screen = Robolectric.buildActivity(ScannerServiceActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // If no success arrives within the 20 s loop, success stays null and building the JSON on
        // the next line fails.
        CameraFrames.show(screen, "289876543210123456", () -> success != null);
        JSONObject result = new JSONObject(success);
        assertEquals("SDK_DEVICE_00", result.getString("code"));
        assertEquals("289876543210123456", result.getJSONObject("data").getString("authCode"));
        // soundPool is read by reflection from the ScanSoundPlayer singleton, so that
        // Robolectric's shadow can tell whether the scan click was played.
        SoundPool sounds = ReflectionHelpers.getField(ScanSoundPlayer.getInstance(), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bill99_scan_click));
        // After reporting the code, the scanner closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theScannerRunsInTheHostsContainer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The container gets a generated id because the facade is handed only that id. It is the
        // host's whole content, so the scanner's surface ends up in the host's window.
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        // The container is the facade's "segment", the scan's time-out its "amount"
        PaymentFacade.getInstance().startScanCsbConsume(host, container.getId(), 30000, new BillPaymentCallback() {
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
        // Frames are fed to the host here, since the scanner's surface sits inside the host's
        // window. A URL text comes back unchanged as authCode.
        CameraFrames.show(host, "https://127.0.0.1/pay/42", () -> success != null);
        assertEquals("https://127.0.0.1/pay/42", new JSONObject(success).getJSONObject("data").getString("authCode"));
    }
}
