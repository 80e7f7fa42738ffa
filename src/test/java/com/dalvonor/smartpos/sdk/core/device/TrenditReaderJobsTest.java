/*
 * Tests the trendit card-reader driver by calling DeviceControllerService the way the SDK does,
 * with a TrenditReader object answering on a fixed Bluetooth address. Before each test, a fresh
 * reader is given a serial, a PIN and the track key. The driver is then selected, initialised and
 * connected through ReaderJobs, and device info is read once. After each test, the reader is made
 * to answer again, the device is released unless the test already did so, and the reader is
 * removed. Tests compare the service's results with values rebuilt from the reader's state and the
 * ReaderJobs key and crypto helpers, and they inspect the reader's logged commands.
 */
package com.dalvonor.smartpos.sdk.core.device;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.PinInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import standin.reader.ReaderBluetoothDevice;
import standin.reader.TrenditReader;

/** The trendit driver's jobs, through DeviceControllerService as the SDK calls it, against TrenditReader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderBluetoothDevice.class, RealTimeSystemClock.class})
public class TrenditReaderJobsTest {

    private static final String MAC = "00:11:22:33:44:05";
    private static final String SERIAL = "TR20261217";
    // The service is a shared singleton, so driver state outlives a test; the After hook's release
    // is what keeps one test's connection from reaching the next.
    private final DeviceControllerService service = DeviceControllerService.getInstance();
    private TrenditReader reader;
    // JUnit builds a new instance for each test, so this starts false every time; it is set only
    // when a test has released the device itself, so release() does not release twice.
    private boolean released;

    @Before
    public void selectInitAndConnect() {
        // The reader and its card data must exist before selectInitAndConnect, because connecting
        // and the getDeviceInfo call after it talk to this reader.
        reader = new TrenditReader(MAC);
        reader.card.serial = SERIAL;
        reader.card.pin = "246810";
        reader.card.trackKey = TRACK_KEY;
        ReaderJobs.selectInitAndConnect(service, "M5-0042", MAC);
        // as the SDK does once connected
        service.getDeviceInfo();
    }

    @After
    public void release() {
        // Clearing silence first lets the release commands be answered after silentReaderTimesOut
        // has muted the reader.
        reader.silent = false;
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
    public void readsDeviceInfo() {
        DeviceInfo info = service.getDeviceInfo();
        assertEquals("ACMEPOS", info.manufacturer);
        // The reported serial is a fixed prefix followed by the reader's own serial; the yh driver
        // instead reports the serial unchanged.
        assertEquals("00005703" + SERIAL, info.sn);
        assertEquals("V1.0.0", info.firmwareVer);
        // Each test starts with no master key, so the flag is false until loadKeys has run.
        assertFalse(info.isMasterKeyLoaded);
    }

    @Test
    public void loadsMasterAndWorkingKeys() {
        // The reader keeps the working keys it accepts, so matching PIN_KEY and MAC_KEY shows they
        // were sent and taken under the master key.
        ReaderJobs.loadKeys(service);
        assertArrayEquals(PIN_KEY, reader.card.pinKey);
        assertArrayEquals(MAC_KEY, reader.card.macKey);
        assertTrue(service.getDeviceInfo().isMasterKeyLoaded);
    }

    @Test
    public void readsMagneticCard() {
        reader.card.card = MAGNETIC;
        AtomicReference<Object> read = new AtomicReference<>();
        // read(read) builds a callback that stores the reader's answer in the reference, and await
        // blocks until a value arrives; 1234 is the amount that later shows up in the chip data.
        service.readCard(1234, 60000, read(read));
        CardInfo card = (CardInfo) await(read);
        assertEquals(CardType.MAGNETIC_CARD, card.cardType);
        assertEquals(MAGNETIC.pan, card.cardNo);
        assertEquals("2512", card.cardExpDate);
        assertEquals(MAGNETIC.track2, card.track2Data);
        // the driver turns the separator D back into '=' on track 2 only
        assertEquals(MAGNETIC.track3.replace('=', 'D'), card.track3Data);
        assertEquals("00005703" + SERIAL, card.sn);
        assertEquals("890123", card.encryFactor);
        // encrySN must equal the encrypted() helper applied to the reported serial followed by
        // encryFactor.
        assertEquals(encrypted("00005703" + SERIAL + "890123"), card.encrySN);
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
        assertEquals("01", card.icCardSeqNumber);
        String field55 = hex(card.icTag55Data);
        // The 1234 amount passed to readCard appears in field 55 as tag 9F02, length 06, value
        // 000000001234.
        assertTrue(field55, field55.contains("9F0206000000001234"));
        // The card's own ICC data comes last, so the driver places its own tags, such as the
        // amount, in front of it.
        assertTrue(field55, field55.endsWith(CHIP.icData));
    }

    @Test
    public void entersPin() {
        reader.card.card = CHIP;
        reader.card.pinKey = PIN_KEY;
        AtomicReference<Object> entered = new AtomicReference<>();
        service.startInputPin(1234, 60000, CHIP.pan, pin(entered));
        PinInfo pin = (PinInfo) await(entered);
        assertArrayEquals(pinBlock("246810", CHIP.pan), pin.pinBlock);
    }

    @Test
    public void calculatesMac() throws Exception {
        reader.card.macKey = MAC_KEY;
        // For one 8-byte block, the expected MAC is that block encrypted once with triple DES
        // under MAC_KEY, in hex.
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, MAC_KEY, hex("0102030405060708"))), calcMac(service, "0102030405060708"));
    }

    @Test
    public void cancelsRead() {
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        // Waiting for C101 makes sure the read is running on the reader before the cancel is sent.
        awaitText(reader.commands, "C101");
        AtomicReference<Object> cancelled = new AtomicReference<>();
        // cancelReadCard runs on another thread, and its boolean comes back through the reference
        // via await.
        new Thread(() -> cancelled.set(service.cancelReadCard())).start();
        assertEquals(true, await(cancelled));
        // The log must end with the read command followed by C103, the same command a release
        // sends.
        assertTrue(reader.commands.toString().endsWith("C101 C103 "));
    }

    @Test
    public void disconnectsAndFinishes() {
        releaseDevice();
        assertTrue(reader.commands.toString().endsWith("C103 "));
    }

    @Test
    public void silentReaderTimesOut() {
        reader.silent = true;
        // A silent reader never answers, so loadKey must give up and return false instead of
        // blocking.
        assertFalse(service.loadKey(KeyType.PIN_KEY, underMaster(PIN_KEY), kcv(PIN_KEY)));
    }

    /** The reader's encrypted serial: the first four bytes of the CBC MAC of the text under the track key. */
    private static String encrypted(String text) {
        // Pads the ASCII text with zero bytes up to a multiple of 8: a 24-byte text stays 24
        // bytes, and a 25-byte text becomes 32.
        byte[] data = Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), (text.length() + 7) / 8 * 8);
        byte[] block = new byte[8];
        // CBC with a zero starting block: each 8-byte chunk is XORed into the running block, which
        // is then triple-DES encrypted under TRACK_KEY.
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= data[i + j];
            }
            block = des3(Cipher.ENCRYPT_MODE, TRACK_KEY, block);
        }
        // Keeps the first four bytes of the final block, which gives eight hex characters.
        return hex(Arrays.copyOf(block, 4));
    }
}
