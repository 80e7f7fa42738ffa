package com.dalvonor.smartpos.sdk.core.payment.cp;

import static com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CpSignatureActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.PaymentActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.QueryCardStatusActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.adapter.DeviceListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the radio and the merchant do on the SDK's card screens: the radio reports the devices in
 * range to the search (classic discovery and BLE scan, through Robolectric's Bluetooth shadows),
 * the merchant picks the reader, confirms the card, signs.
 */
public final class CardScreens {

    /** Another reader, in BLE range */
    static final String NEIGHBOUR_MAC = "00:11:22:33:44:EF";

    private CardScreens() {
    }

    /** Starts the screen the activity started, of whichever class it is (its start taken off both lists of started screens). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) {
        shadowOf(from).getNextStartedActivityForResult();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device in range with its name, as the radio sees it. */
    static BluetoothDevice inRange(String name, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((ShadowBluetoothDevice) shadowOf(device)).setName(name);
        return device;
    }

    /**
     * Bluetooth is on; a band and another reader advertise over BLE: the scan the search starts
     * reports them (the search leaves the band out, as no reader driver knows its name).
     */
    public static void radioOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(inRange("Mi Band 6", "00:11:22:33:44:EE"), null, -60, SystemClock.elapsedRealtimeNanos()));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(inRange("ME31-0107", NEIGHBOUR_MAC), null, -80, SystemClock.elapsedRealtimeNanos()));
    }

    /**
     * The search runs; the radio's discovery finds the reader; after the search's 8 s the list shows
     * the two readers in range and the merchant picks the one given.
     */
    public static void pickReader(PaymentActivity screen, String name, String mac) throws InterruptedException {
        idleUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, inRange(name, mac)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ListView list = screen.findViewById(R.id.lv_bluetooth_device);
        DeviceListAdapter devices = (DeviceListAdapter) list.getAdapter();
        assertEquals(2, devices.getCount());
        assertEquals(NEIGHBOUR_MAC, devices.getDevice(0).address);
        assertEquals(mac, devices.getDevice(1).address);
        list.performItemClick(devices.getView(1, null, list), 1, 1);
    }

    /** Waits until the read card's confirm shows, and taps it. */
    public static void confirmCard(Activity screen) throws InterruptedException {
        idleUntil(() -> screen.findViewById(R.id.btn_confirm) != null && screen.findViewById(R.id.btn_confirm).isShown());
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    /** Signs on the signature screen the payment screen started and hands the signature back. */
    public static void sign(Activity screen) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CpSignatureActivity.class.getName(), request.intent.getComponent().getClassName());
        CpSignatureActivity signature = Robolectric.buildActivity(CpSignatureActivity.class, request.intent).setup().get();
        View pad = signature.findViewById(R.id.signature_view);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 4; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 20 + 40 * i, 40 + 15 * (i % 2), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        signature.findViewById(R.id.btn_confirm_sign).performClick();
        idleUntil(signature::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
    }

    /** Waits for the SDK's dialog (a question or a countdown) and taps its confirm. */
    public static void confirmDialog() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bill99_dialog_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bill99_dialog_sure).performClick();
    }

    /** Fills the holder's identity in the form the payment screen started and hands it back (J13). */
    public static void identify(Activity screen, String name, String idCardNo, String phoneNo) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        QueryCardStatusActivity form = Robolectric.buildActivity(QueryCardStatusActivity.class, request.intent).setup().get();
        ((TextView) form.findViewById(R.id.name)).setText(name);
        ((TextView) form.findViewById(R.id.idcard_no)).setText(idCardNo);
        ((TextView) form.findViewById(R.id.phone_no)).setText(phoneNo);
        form.findViewById(R.id.submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }
}
