package com.dalvonor.smartpos.sdk.core.device;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.PinInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import standin.reader.NewlandReader;
import standin.reader.ReaderBluetoothDevice;

/** The newland driver's jobs, through DeviceControllerService as the SDK calls it, against NewlandReader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderBluetoothDevice.class, RealTimeSystemClock.class})
public class NewlandReaderJobsTest {

    private static final String MAC = "00:11:22:33:44:06";
    private final DeviceControllerService service = DeviceControllerService.getInstance();
    private NewlandReader reader;

    @Before
    public void selectInitAndConnect() {
        reader = new NewlandReader(MAC);
        reader.card.serial = "NL2026121700";
        reader.card.pin = "246810";
        ReaderJobs.selectInitAndConnect(service, "ME30-0042", MAC);
    }

    @After
    public void release() {
        reader.silent = false;
        ReaderJobs.releaseDevice(service);
        reader.remove();
    }

    @Test
    public void readsDeviceInfo() {
        DeviceInfo info = service.getDeviceInfo();
        assertEquals("newland", info.manufacturer);
        assertEquals("NL2026121700", info.sn);
        assertEquals("ME30", info.productModel);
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
        assertEquals("2512", card.cardExpDate);
        assertEquals(MAGNETIC.track2, card.track2Data);
        // the driver turns the separator D back into '=' on track 2 only
        assertEquals(MAGNETIC.track3.replace('=', 'D'), card.track3Data);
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
        // field 55 in the driver's tag order: the card's cryptogram tags, then the amount
        assertEquals("9F2608A1B2C3D4E5F607189F2701809F3602001A9F0206000000001234", hex(card.icTag55Data));
    }

    @Test
    public void entersPin() {
        reader.card.pinKey = PIN_KEY;
        AtomicReference<Object> entered = new AtomicReference<>();
        service.startInputPin(1234, 60000, CHIP.pan, pin(entered));
        PinInfo pin = (PinInfo) await(entered);
        assertArrayEquals(pinBlock("246810", CHIP.pan), pin.pinBlock);
    }

    @Test
    public void calculatesMac() throws Exception {
        reader.card.macKey = MAC_KEY;
        // the CBC MAC of the text's 16 bytes under the MAC key
        byte[] text = "0102030405060708".getBytes();
        byte[] block = des3(Cipher.ENCRYPT_MODE, MAC_KEY, Arrays.copyOf(text, 8));
        for (int i = 0; i < 8; i++) {
            block[i] ^= text[8 + i];
        }
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, MAC_KEY, block)), service.calcMAC("0102030405060708"));
    }

    @Test
    public void cancelsRead() {
        AtomicReference<Object> read = new AtomicReference<>();
        service.readCard(1234, 60000, read(read));
        awaitText(reader.commands, "CARD");
        assertTrue(service.cancelReadCard());
        // the reader ends the card check as cancelled, which the driver reports as a failed read
        assertEquals("PORTING_1005", await(read));
        assertTrue(reader.commands.toString().endsWith("CARD CANCEL "));
    }

    @Test
    public void disconnectsAndFinishes() {
        assertTrue(service.disconnectDevice());
        assertTrue(service.finish());
    }

    @Test
    public void silentReaderTimesOut() {
        reader.silent = true;
        AtomicReference<Object> entered = new AtomicReference<>();
        service.startInputPin(1234, 1500, CHIP.pan, pin(entered));
        assertEquals("PORTING_1017", await(entered));
    }
}
