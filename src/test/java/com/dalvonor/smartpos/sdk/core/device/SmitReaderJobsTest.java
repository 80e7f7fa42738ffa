package com.dalvonor.smartpos.sdk.core.device;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.smit.impl.DeviceControllerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import app.ble.BleManager;
import standin.reader.ReaderBluetoothDevice;
import standin.reader.SmitReader;

/**
 * The smit driver's jobs, through DeviceControllerService as the SDK calls it, against SmitReader
 * over BLE, each command going through the device-protocol page (run on Rhino by RhinoWebView).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderBluetoothDevice.class, RhinoWebView.class})
public class SmitReaderJobsTest {

    private static final String MAC = "00:11:22:33:44:06";
    private static final String SERIAL = "SM3020261217";
    private final DeviceControllerService service = DeviceControllerService.getInstance();
    private Activity activity;
    private SmitReader reader;
    private boolean released;

    @Before
    public void selectInitAndConnect() {
        reader = new SmitReader(MAC);
        reader.card.serial = SERIAL;
        reader.card.pin = "246810";
        reader.card.trackKey = TRACK_KEY;
        // the driver is started from the payment screen, on whose behalf it posts its reads
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJobs.selectInitAndConnect(service, activity, "SM30T-0042", MAC);
    }

    @After
    public void release() {
        if (!released) {
            releaseDevice();
        }
        reader.remove();
    }

    private void releaseDevice() {
        ReaderJobs.releaseDevice(service);
        released = true;
    }

    @Test
    public void connectsAndReadsDeviceInfo() {
        // the reader's 9F66 differed from the driver's, so the connect wrote it
        assertTrue(reader.commands.toString(), reader.commands.toString().startsWith("0001 4016 4015 222B 2253 "));
        assertEquals("34000080", reader.parameters.get("9F66"));
        DeviceInfo info = service.getDeviceInfo();
        assertEquals("SMIT", info.manufacturer);
        assertEquals("SM30T", info.productModel);
        assertEquals(SERIAL, info.sn);
        assertEquals("V2.2.5", info.firmwareVer);
    }

    @Test
    public void loadsMasterAndWorkingKeys() {
        ReaderJobs.loadKeys(service);
        assertArrayEquals(PIN_KEY, reader.card.pinKey);
        assertArrayEquals(TRACK_KEY, reader.card.trackKey);
        assertArrayEquals(MAC_KEY, reader.card.macKey);
    }

    @Test
    public void readsMagneticCard() {
        reader.card.card = MAGNETIC;
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        CardInfo card = (CardInfo) await(read);
        assertEquals(CardType.MAGNETIC_CARD, card.cardType);
        assertEquals(MAGNETIC.pan, card.cardNo);
        assertEquals(MAGNETIC.track2, card.track2Data);
        assertEquals(MAGNETIC.track3, card.track3Data);
        assertEquals("00004603" + SERIAL, card.sn);
        assertEquals("890123", card.encryFactor);
        byte[] serial = SERIAL.getBytes(StandardCharsets.US_ASCII);
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, TRACK_KEY, Arrays.copyOf(serial, 16))), card.encrySN);
    }

    @Test
    public void readsChipCard() {
        reader.card.card = CHIP;
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        CardInfo card = (CardInfo) await(read);
        assertEquals(CardType.IC_CARD, card.cardType);
        assertEquals(CHIP.pan, card.cardNo);
        assertEquals(CHIP.track2, card.track2Data);
        assertEquals("2512", card.cardExpDate);
        assertEquals("001", card.icCardSeqNumber);
        String field55 = hex(card.icTag55Data);
        assertTrue(field55, field55.startsWith(CHIP.icData + "9F0206000000001234"));
        assertEquals("0030", card.appVersion);
    }

    @Test
    public void readWithoutCardEndsWhenTheReaderTimesOut() {
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 1000, read(read));
        assertEquals("PORTING_1007", await(read));
    }

    @Test
    public void entersPin() {
        reader.card.pinKey = PIN_KEY;
        AtomicReference<Object> entered = new AtomicReference<>();
        service.startInputPin(1234, 60000, CHIP.pan, pin(entered));
        PinInfo pin = (PinInfo) await(entered);
        assertArrayEquals(pinBlock("246810", CHIP.pan), pin.pinBlock);
        assertEquals(6, pin.pinLength);
    }

    @Test
    public void calculatesMac() {
        reader.card.macKey = MAC_KEY;
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, MAC_KEY, hex("0102030405060708"))), calcMac(service, "0102030405060708"));
    }

    @Test
    public void cancelsRead() {
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        awaitText(reader.commands, "2263");
        AtomicReference<Object> cancelled = new AtomicReference<>();
        new Thread(() -> cancelled.set(service.cancelReadCard())).start();
        assertEquals(true, await(cancelled));
        assertTrue(reader.commands.toString().endsWith("2263 2252 "));
        assertNull(read.get());
    }

    @Test
    public void disconnectsAndFinishes() {
        releaseDevice();
        assertTrue(reader.commands.toString().endsWith("2252 "));
        assertFalse(BleManager.getInstance().isConnected());
    }

    @Test
    public void scansForReaders() {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<String> found = new ArrayList<>();
        AtomicReference<Object> finished = new AtomicReference<>();
        DeviceControllerImpl.getInstance().scan(new DeviceControllerImpl.OnScanListener() {
            @Override
            public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice newDevice) {
                found.add(newDevice.getAddress());
            }

            @Override
            public void onScanFinished(List<BluetoothDevice> devices) {
                finished.set(devices.size());
            }
        });
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:07"), null, -60, 0));
        // the scan stops after 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("00:11:22:33:44:07"), found);
        assertEquals(1, finished.get());
    }

    @Test
    public void connectThatNoReaderAnswersFails() {
        releaseDevice();
        assertTrue(service.init(activity));
        AtomicReference<Object> connected = new AtomicReference<>();
        service.connectDevice("00:11:22:33:44:99", connected(connected));
        // the link gives up after 15 s of the device clock
        for (int i = 0; i < 30 && connected.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(connected, 20);
        }
        assertEquals("-1", connected.get());
        released = false;
    }
}
