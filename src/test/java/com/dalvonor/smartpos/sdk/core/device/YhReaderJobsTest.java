/*
 * Tests the yh card-reader driver through DeviceControllerService against a YhReader object. It
 * follows the same setup as the trendit test but skips the extra device-info read, and it always
 * releases in the After hook. Beyond the shared jobs, it covers name and address refusal by
 * checkDeviceInfo, a malformed address that fails the connect, and a silent reader that makes both
 * device info and key loading fail. It also checks that a link dropped by the reader is noticed by
 * YHPosManager and that a new connect then succeeds.
 */
package com.dalvonor.smartpos.sdk.core.device;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.yh.controller.YHPosManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import standin.reader.ReaderBluetoothDevice;
import standin.reader.YhReader;

/** The yh driver's jobs, through DeviceControllerService as the SDK calls it, against YhReader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderBluetoothDevice.class, RealTimeSystemClock.class})
public class YhReaderJobsTest {

    private static final String MAC = "00:11:22:33:44:01";
    private final DeviceControllerService service = DeviceControllerService.getInstance();
    private YhReader reader;

    @Before
    public void selectInitAndConnect() {
        reader = new YhReader(MAC);
        // The serial and PIN must be set before connecting, since device info and PIN entry read
        // them from the reader.
        reader.card.serial = "YH2026121700";
        reader.card.pin = "246810";
        ReaderJobs.selectInitAndConnect(service, "yh-m1 0042", MAC);
    }

    @After
    public void release() {
        // Release runs unconditionally, even after disconnectsAndFinishes has already disconnected
        // and finished the service.
        ReaderJobs.releaseDevice(service);
        reader.remove();
    }

    @Test
    public void nameWithNoKeywordIsRefused() {
        AtomicReference<Object> checked = new AtomicReference<>();
        service.checkDeviceInfo("Headset 7", MAC, checked(checked));
        // A name without the driver's keyword gets PORTING_1021.
        assertEquals("PORTING_1021", await(checked));
        AtomicReference<Object> noAddress = new AtomicReference<>();
        service.checkDeviceInfo("YH-M1 0042", "", checked(noAddress));
        // An empty address gets PORTING_1000.
        assertEquals("PORTING_1000", await(noAddress));
    }

    @Test
    public void readsDeviceInfo() {
        DeviceInfo info = service.getDeviceInfo();
        assertEquals("YH", info.manufacturer);
        // Unlike the trendit driver, the yh driver reports the reader's serial with no prefix.
        assertEquals("YH2026121700", info.sn);
    }

    @Test
    public void loadsMasterAndWorkingKeys() {
        // Success is judged by the keys the reader ended up holding, since this test reads no
        // master-key flag.
        ReaderJobs.loadKeys(service);
        assertArrayEquals(PIN_KEY, reader.card.pinKey);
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
        // the driver turns the separator D back into '=' on track 2 only
        assertEquals(MAGNETIC.track3.replace('=', 'D'), card.track3Data);
        assertEquals("YH2026121700", card.sn);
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
        // The sequence number comes from the card here, while the trendit driver reports "01".
        assertEquals(CHIP.seqNo, card.icCardSeqNumber);
        // Field 55 is exactly the card's ICC bytes, with nothing added in front, which differs
        // from the trendit driver.
        assertArrayEquals(hex(CHIP.icData), card.icTag55Data);
    }

    @Test
    public void entersPin() {
        reader.card.pinKey = PIN_KEY;
        AtomicReference<Object> entered = new AtomicReference<>();
        service.startInputPin(1234, 60000, CHIP.pan, pin(entered));
        PinInfo pin = (PinInfo) await(entered);
        // The length matches the six digits of the PIN set in setup.
        assertEquals(6, pin.pinLength);
        assertArrayEquals(pinBlock("246810", CHIP.pan), pin.pinBlock);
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
        // Waits for command 05 so the cancel finds a read in progress; here cancelReadCard is
        // called on the test thread.
        awaitText(reader.commands, "05");
        assertTrue(service.cancelReadCard());
        // A successful cancel leaves 05 followed by 09 as the last commands the reader received.
        assertTrue(reader.commands.toString().endsWith("05 09 "));
    }

    /** A malformed address makes the driver throw: the connect still ends, as a failure. */
    @Test
    public void malformedAddressFailsTheConnect() {
        AtomicReference<Object> connected = new AtomicReference<>();
        // The address has only three octets; the driver throws, and the connect callback still
        // gets PORTING_1003 instead of never finishing.
        service.connectDevice("00:11:22", connected(connected));
        assertEquals("PORTING_1003", await(connected));
    }

    @Test
    public void disconnectsAndFinishes() {
        // Both calls must return true; release() in the After hook then runs again on the already
        // finished service.
        assertTrue(service.disconnectDevice());
        assertTrue(service.finish());
    }

    @Test
    public void silentReaderTimesOut() {
        // Loading the master key and succeeding once first shows that the later false comes from
        // silence alone, not from a missing key.
        reader.card.masterKey = MASTER_KEY;
        assertTrue(service.loadKey(KeyType.PIN_KEY, underMaster(PIN_KEY), kcv(PIN_KEY)));
        reader.silent = true;
        // While the reader is silent, getDeviceInfo gives null rather than stale data.
        assertNull(service.getDeviceInfo());
        assertFalse(service.loadKey(KeyType.PIN_KEY, underMaster(PIN_KEY), kcv(PIN_KEY)));
    }

    /** The reader drops the link: the driver reports the disconnect and the reader connects again. */
    @Test
    public void droppedLinkIsReportedAndReconnects() throws Exception {
        assertEquals("YH", service.getDeviceInfo().manufacturer);
        reader.drop();
        YHPosManager yh = YHPosManager.sharedInstance(RuntimeEnvironment.getApplication());
        // Polls at most 100 times, 100 ms apart (about 10 s), until YHPosManager reports that the
        // link is gone.
        for (int i = 0; i < 100 && yh.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertFalse(yh.isConnected());
        AtomicReference<Object> connected = new AtomicReference<>();
        // Reconnecting to the same address must answer "ok", so the driver accepts a new connect
        // after a reported drop.
        service.connectDevice(MAC, connected(connected));
        assertEquals("ok", await(connected));
    }
}
