package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.config.SdkConfig;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.scan.barcode.ScanMessageMapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import standin.gateway.PaymentGateway;

/** Customer scans merchant: the SDK's QR screen shows the gateway's code and ends once the payer pays it. */
@RunWith(RobolectricTestRunner.class)
public class QRCodePaymentTest extends GatewayTestBase {

    private HttpServer network;
    private final CountDownLatch screenUp = new CountDownLatch(1);

    @After
    public void stopNetwork() {
        screenUp.countDown();
        if (network != null) {
            network.stop(0);
        }
    }

    @Test
    public void qrScreenShowsTheOrdersCodeAndCompletesOncePaid() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BLScanCSBConsumeMsg msg = consumeMsg("O20261217001");
        Result result = new Result();
        slowNetwork();

        QRCodePaymentActivity.start(host, ScanMessageMapper.toCsbConsumeModel(msg), PaymentCallbackCache.register(result));
        Intent intent = shadowOf(host).getNextStartedActivity();
        QRCodePaymentActivity screen = Robolectric.buildActivity(QRCodePaymentActivity.class, intent).setup().get();

        payShownCode(screen.findViewById(R.id.bill99_qr_code), msg.orderId, result);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnTheQrScreenAsksFirstAndEndsIn1033() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BLScanCSBConsumeMsg msg = consumeMsg("O20261217003");
        Result result = new Result();
        slowNetwork();
        QRCodePaymentActivity.start(host, ScanMessageMapper.toCsbConsumeModel(msg), PaymentCallbackCache.register(result));
        QRCodePaymentActivity screen = Robolectric.buildActivity(QRCodePaymentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        screenUp.countDown();
        ImageView qr = screen.findViewById(R.id.bill99_qr_code);
        idleUntil(() -> qr.getDrawable() != null);

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(result.done());
        confirm.findViewById(R.id.bill99_dialog_sure).performClick();
        assertEquals("failed", result.kind);
        assertEquals("SDK_CLIENT_1033", result.code());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void qrFragmentInTheHostsContainerCompletesOncePaid() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        BLScanCSBConsumeMsg msg = consumeMsg("O20261217002");
        Result result = new Result();
        slowNetwork();

        ScanViewManager.getInstance().startFragment(host, container.getId(), ScanMessageMapper.toCsbConsumeModel(msg),
                PaymentCallbackCache.register(result));
        shadowOf(getMainLooper()).idle();

        payShownCode(container.findViewById(R.id.bill99_qr_code), msg.orderId, result);
    }

    private static BLScanCSBConsumeMsg consumeMsg(String orderId) {
        BLScanCSBConsumeMsg msg = new BLScanCSBConsumeMsg();
        msg.orderId = orderId;
        msg.amt = "1250";
        msg.payType = "WECHATCSB";
        return msg;
    }

    /** The payer reads the QR code on the screen and pays it; the SDK's polling then reports the payment. */
    private void payShownCode(ImageView qr, String orderId, Result result) throws Exception {
        screenUp.countDown();
        idleUntil(() -> qr.getDrawable() != null || result.done());
        String shown = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(gateway.order(orderId).authCode, shown);
        assertTrue(gateway.pay(shown));
        idleUntil(result::done);
        assertEquals(result.json.toString(), "success", result.kind);
        assertEquals("SDK_00", result.code());
        assertEquals(orderId, result.data().getString("orderId"));
        assertEquals(PaymentGateway.PAID, gateway.order(orderId).state);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Puts a relay on 127.0.0.1 between the SDK and the gateway that holds requests until the screen has been
     * laid out, as a real network's latency does (here the gateway would answer before the first layout).
     */
    private void slowNetwork() throws IOException {
        String target = gateway.url();
        network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        network.createContext("/", exchange -> {
            try {
                screenUp.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(readAll(exchange.getRequestBody()));
            }
            byte[] body = readAll(connection.getInputStream());
            exchange.getResponseHeaders().add("Content-Type", connection.getContentType());
            exchange.sendResponseHeaders(connection.getResponseCode(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        network.start();
        SdkConfig.serviceUrl = "http://127.0.0.1:" + network.getAddress().getPort() + new URL(target).getPath();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }
}
