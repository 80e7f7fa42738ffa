/*
 * Starts a customer-scans-merchant consume and lets the QR screen draw the order's code, either as
 * its own activity or as views inside the host's container. It then decodes that bitmap with
 * ZXing, as a payer's phone would, and pays the decoded text at the gateway. The consume's Result
 * and the gateway's order state show that the payment went through, and in the activity case the
 * screen also closes. shownCode is the link between the drawn image and gateway.pay.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import standin.gateway.PaymentGateway;

/** The SDK's QR screen for a customer-scans-merchant consume, paid by scanning the drawn code. */
@RunWith(RobolectricTestRunner.class)
public class QRCodePaymentActivityTest extends GatewayTestBase {

    @Test
    public void theDrawnCodeIsPaidAndTheScreenCloses() throws Exception {
        login();
        BLScanCSBConsumeMsg msg = new BLScanCSBConsumeMsg();
        msg.orderId = "CSB301";
        msg.amt = "990";
        msg.payType = "ALIPAYCSB";
        // The code's answer comes after the screen's first layout, as on a device
        gateway.setLatency(300);
        // The QR screen is its own activity here, built from the intent the consume started on
        // this plain host.
        Activity host = Robolectric.setupActivity(Activity.class);
        Result result = pay(host, msg);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<QRCodePaymentActivity> controller = Robolectric.buildActivity(QRCodePaymentActivity.class, intent).setup();
        QRCodePaymentActivity screen = controller.get();

        // The drawable appears only after the gateway answers, and the latency set above delays
        // that past setup, so the test waits for it.
        ImageView qr = screen.findViewById(R.id.bill99_qr_code);
        idleUntil(() -> qr.getDrawable() != null);
        // "990" is shown as ￥9.90, so amounts are in hundredths of a yuan.
        assertEquals("￥9.90", ((TextView) screen.findViewById(R.id.bill99_amount)).getText().toString());
        String code = shownCode(qr);
        // The drawn code is exactly the authCode the gateway issued for the order.
        assertEquals(gateway.order("CSB301").authCode, code);

        assertTrue(gateway.pay(code));
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        assertEquals(PaymentGateway.PAID, gateway.order("CSB301").state);
        // The screen closes itself once the payment is reported.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCodeScreenRunsInTheHostsContainer() throws Exception {
        login();
        gateway.setLatency(300);
        // The host is a FragmentActivity whose whole content is a container with a generated id.
        // The QR views then appear in the host itself and are found with host.findViewById.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        BLScanCSBConsumeMsg msg = new BLScanCSBConsumeMsg();
        msg.orderId = "CSB302";
        msg.amt = "100";
        msg.payType = "WECHATCSB";
        // startScanConsume takes the message wrapped in a BLPaymentRequest.
        BLPaymentRequest<BLScanCSBConsumeMsg> request = new BLPaymentRequest<>();
        request.data = msg;
        Result result = new Result();
        PaymentFacade.getInstance().startScanConsume(host, container.getId(), request, result);
        // The image view may not exist yet while the gateway is slow, so the wait checks both that
        // it exists and that it has a drawable.
        idleUntil(() -> host.findViewById(R.id.bill99_qr_code) != null
                && ((ImageView) host.findViewById(R.id.bill99_qr_code)).getDrawable() != null);
        assertTrue(gateway.pay(shownCode(host.findViewById(R.id.bill99_qr_code))));
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
    }

    /** What a payer's phone reads from the drawn QR code */
    public static String shownCode(ImageView qr) throws Exception {
        // The drawable is cast to BitmapDrawable, so only images set as bitmaps can be read.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the width, in the ARGB ints that
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The drawn image is the code alone: read its modules directly (a search for the code fails on some codes)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
