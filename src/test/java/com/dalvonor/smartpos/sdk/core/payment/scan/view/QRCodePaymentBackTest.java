/*
 * Shows a consume's QR screen, waits for its barcode and presses back. It checks that no result is
 * reported while the confirm dialog is open. After the dialog's sure button is clicked, the
 * consume fails with SDK_CLIENT_1033 and the screen closes.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Back on the QR screen while the payer has not paid: the SDK asks first, then ends the consume in 1033. */
@RunWith(RobolectricTestRunner.class)
public class QRCodePaymentBackTest extends GatewayTestBase {

    @Test
    public void backAsksFirstAndEndsIn1033() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BLScanCSBConsumeMsg msg = new BLScanCSBConsumeMsg();
        msg.orderId = "CSB311";
        msg.amt = "1250";
        msg.payType = "WECHATCSB";
        // The consume starts the QR screen, which is built from the intent the host recorded.
        Result result = pay(host, msg);
        QRCodePaymentActivity screen = Robolectric.buildActivity(QRCodePaymentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The code is shown (its barcode) and the terminal waits for the payer
        ImageView barcode = screen.findViewById(R.id.bill99_one_qr_code);
        idleUntil(() -> barcode.getDrawable() != null);

        // Back is sent straight to onKeyDown as a down event, and that is what brings up the
        // dialog.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // While the dialog is open, nothing has been reported to the callback.
        assertFalse(result.done());
        // The sure button on the latest dialog is what ends the consume.
        confirm.findViewById(R.id.bill99_dialog_sure).performClick();
        assertEquals("failed", result.kind);
        assertEquals("SDK_CLIENT_1033", result.code());
        assertTrue(screen.isFinishing());
    }
}
