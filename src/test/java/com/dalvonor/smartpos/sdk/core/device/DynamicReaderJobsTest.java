/*
 * Drives the dynamic reader driver through the DeviceControllerService singleton against a
 * simulated DynamicReader, which sits behind a shadowed Bluetooth device. Before each test a fresh
 * reader is created at MAC and the service selects, inits and connects to it; after each test the
 * service releases the device and the reader is removed, so no connection carries over. Tests
 * start a job, wait on its callback with the statically imported ReaderJobs helpers, then check
 * the returned data, the reader's stored keys or its log of commands.
 */
package com.dalvonor.smartpos.sdk.core.device;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import standin.reader.DynamicReader;
import standin.reader.ReaderBluetoothDevice;
import standin.reader.ReaderCard;

/** The dynamic driver's jobs, through DeviceControllerService as the SDK calls it, against DynamicReader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderBluetoothDevice.class, RealTimeSystemClock.class})
public class DynamicReaderJobsTest {

    // MAC is the Bluetooth address of the simulated reader, not the message MAC key used in
    // calculatesMac.
    private static final String MAC = "00:11:22:33:44:02";
    // The reader hands back these fields on a magnetic read; readsMagneticCard expects the pan,
    // track2 and expiry "2512" to reach CardInfo unchanged.
    private static final ReaderCard.Card MAGNETIC = new ReaderCard.Card(ReaderCard.MAGNETIC, "6222021234567890123",
            "6222021234567890123=25121010000012345",
            "996222021234567890123=1561560000000000000003000000114000025=0=000000000000=000000000000=00000000",
            "2512", "00", null);
    // The chip card adds sequence number "01" and a tag block that readsChipCard looks for inside
    // field 55.
    private static final ReaderCard.Card CHIP = new ReaderCard.Card(ReaderCard.CHIP, "6228480012345678901",
            "6228480012345678901=25122201234567890", null, "2512", "01",
            "9F2608A1B2C3D4E5F60718" + "9F270180" + "9F10070701010360A000" + "9F3602001A" + "82027C00"
                    + "8408A000000333010101" + "95050000000000" + "9F3303E0E1C8" + "9F3403420300" + "9F350122");

    // The service is one shared instance, so each test must leave it released for the next.
    private final DeviceControllerService service = DeviceControllerService.getInstance();
    private DynamicReader reader;

    @Before
    public void selectInitAndConnect() {
        // serial comes back as DeviceInfo.sn and CardInfo.sn, and pin is what the simulated keypad
        // enters.
        reader = new DynamicReader(MAC);
        reader.card.serial = "DC84000123";
        reader.card.pin = "135790";
        BluetoothAdapter.getDefaultAdapter().enable();
        ReaderJobs.selectInitAndConnect(service, "MPOS-P84-0123", MAC);
    }

    @After
    public void release() {
        // silentReaderTimesOut leaves the reader silent; the release commands need answers.
        reader.silent = false;
        ReaderJobs.releaseDevice(service);
        reader.remove();
    }

    @Test
    public void readsDeviceInfo() {
        DeviceInfo info = service.getDeviceInfo();
        assertEquals("P84", info.productModel);
        assertEquals("DC84000123", info.sn);
    }

    @Test
    public void loadsMasterAndWorkingKeys() {
        ReaderJobs.loadKeys(service);
        // loadKeys must leave the reader holding exactly the PIN and track keys ReaderJobs
        // defines.
        assertArrayEquals(PIN_KEY, reader.card.pinKey);
        assertArrayEquals(TRACK_KEY, reader.card.trackKey);
    }

    @Test
    public void readsMagneticCard() {
        reader.card.card = MAGNETIC;
        AtomicReference<Object> read = new AtomicReference<>();
        // Arguments are amount 1234, timeout 60000 ms and the callback that stores the result in
        // read.
        service.readCard(1234, 60000, read(read));
        CardInfo card = (CardInfo) await(read);
        assertEquals(CardType.MAGNETIC_CARD, card.cardType);
        assertEquals(MAGNETIC.pan, card.cardNo);
        assertEquals(MAGNETIC.track2, card.track2Data);
        assertEquals("2512", card.cardExpDate);
        assertEquals("DC84000123", card.sn);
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
        assertEquals(CHIP.seqNo, card.icCardSeqNumber);
        String field55 = DCCharUtils.showResult16Str(card.icTag55Data);
        // Besides the card's own first tag, the amount 1234 given to readCard must appear
        // zero-padded under tag 9F02.
        assertTrue(field55, field55.contains("9F2608A1B2C3D4E5F60718") && field55.contains("9F0206000000001234"));
    }

    @Test
    public void readEndsWithoutA59FieldAndWhenNotConnected() {
        reader.pid = ""; // tag 0C empty: the reader gives no 59 field
        reader.card.card = MAGNETIC;
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        assertEquals(MAGNETIC.pan, ((CardInfo) await(read)).cardNo);
        await(new AtomicReference<>(), 500); // the read's call window closes 200 ms after it

        // After disconnect, init alone does not reconnect, so the next read fails with
        // PORTING_1004 without reaching the reader.
        assertTrue(service.disconnectDevice());
        assertTrue(service.init(RuntimeEnvironment.getApplication()));
        AtomicReference<Object> notConnected = new AtomicReference<>();
        service.readCard(1234, 60000, read(notConnected));
        assertEquals("PORTING_1004", await(notConnected));
    }

    @Test
    public void entersPin() {
        reader.card.card = CHIP;
        // The PIN key is set directly rather than through loadKeys; the expected block is built
        // from the keypad's "135790" and the chip PAN.
        reader.card.pinKey = PIN_KEY;
        AtomicReference<Object> entered = new AtomicReference<>();
        service.startInputPin(1234, 60000, CHIP.pan, pin(entered));
        PinInfo pin = (PinInfo) await(entered);
        assertArrayEquals(pinBlock("135790", CHIP.pan), pin.pinBlock);
    }

    @Test
    public void calculatesMac() throws Exception {
        reader.card.macKey = MAC_KEY;
        byte[] data = hex("0200302004C030C0981100000000000012340000012102");
        // The expected MAC chains 8-byte chunks: XOR each into block, then triple-DES encrypt. The
        // 23 data bytes give chunks of 8, 8 and 7; the last byte of the final chunk is left as it
        // was, which is the same as XOR with a zero pad.
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8 && i + j < data.length; j++) {
                block[j] ^= data[i + j];
            }
            block = des3(Cipher.ENCRYPT_MODE, MAC_KEY, block);
        }
        assertEquals(DCCharUtils.showResult16Str(block), service.calcMAC(DCCharUtils.showResult16Str(data)));
    }

    @Test
    public void cancelsRead() {
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        // Waits until the read-card command D121 has been logged.
        awaitText(reader.commands, "D121");
        // as a user would, cancel once the read waits for the card, not while it is being sent
        await(new AtomicReference<>(), 200);
        assertTrue(service.cancelReadCard());
        // Cancelling must send 1D08 directly after D121, with nothing in between.
        assertTrue(reader.commands.toString().endsWith("D121 1D08 "));
    }

    @Test
    public void silentReaderTimesOut() {
        reader.silent = true;
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        // the link waits 60 + 5 s of the device clock for an answer
        for (int i = 0; i < 90 && read.get() == null; i++) {
            // Each round moves the main looper on 1 s so the device-clock timers fire; 90 rounds
            // is more than the 65 s wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(read, 20);
        }
        // PORTING_1005 is the result expected when the link gives up waiting.
        assertEquals("PORTING_1005", read.get());
    }

    @Test
    public void disconnectsAndFinishes() {
        assertTrue(service.disconnectDevice());
        assertTrue(service.finish());
    }
}
