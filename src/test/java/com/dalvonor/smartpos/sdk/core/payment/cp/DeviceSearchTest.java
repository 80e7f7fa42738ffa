/*
 * Covers two ways a card screen's connect step ends. A device-info query goes through the same
 * connect as a trade and returns the reader's serial, while a consume left at the device search by
 * Back ends as a cancel.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CpConsumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8 the reader's device info, and a consume cancelled at the device search. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest extends CardTestBase {

    @Test
    public void readsTheDeviceInfoOfThePickedReader() throws Exception {
        Result result = new Result();
        BillPayment.queryDeviceInfo(host, result);
        // Discovery is running, so connected picks the reader from the search list.
        connected();
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        assertEquals(READER_SN, result.data().getString("deviceSN"));
    }

    @Test
    public void aConsumeCancelledAtTheDeviceSearchEndsInTheCancelCode() throws Exception {
        Result result = pay(host, consume("CP6001", "100"));
        CpConsumeActivity screen = CardScreens.started(host);
        // The search is still running here, so Back is pressed before any reader connects.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(result::done);
        assertEquals("cancel", result.kind);
        assertEquals("SDK_CLIENT_1005", result.code());
        assertTrue(screen.isFinishing());
    }
}
