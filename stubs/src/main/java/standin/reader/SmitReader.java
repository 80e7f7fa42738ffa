/*
 * Stand-in (device): a BLE card reader for the smit drivers, speaking the wire format of the
 * device-protocol page stand-in (stubs/src/app/assets/js/file/smit-sdk-js-v2.2.5.js, where it is
 * described): 02 00 len(2) payload xor 40, the payload the command (2 bytes), in an answer the
 * status (1 byte), then tag(1) length(2) value fields. It answers the handshake, the EMV parameters
 * it keeps (9F66), its serial and versions, the card read (a card read with no card waits for its
 * timeout, 92, or a cancel), the encrypted serial (3DES of the serial under the track key), PIN
 * block, cancel, master and working keys and MAC, from the card, PIN and keys it holds (ReaderCard).
 */
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class SmitReader extends BluetoothReader {

    public volatile String firmware = "V2.2.5";
    public volatile String hardware = "H1.0";
    public volatile String model = "SM30T";
    /** The application version (9F09) it adds to a chip card's field 55. */
    public volatile String emvVersion = "0030";
    /** Its EMV parameters: tag to value, hex. */
    public final Map<String, String> parameters = new ConcurrentHashMap<>();

    /** The card read or PIN entry that waits for its timeout. */
    private Future<?> waiting;

    public SmitReader(String address) {
        super(address);
        parameters.put("9F66", "26000080");
    }

    @Override
    protected void onBytes() throws IOException {
        byte[] data = received.toByteArray();
        int at = 0;
        while (data.length - at >= 6) {
            if (data[at] != 0x02) {
                at++;
                continue;
            }
            int len = ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
            if (data.length - at < len + 6) {
                break;
            }
            byte x = 0;
            for (int i = at + 2; i < at + 4 + len; i++) {
                x ^= data[i];
            }
            if (x == data[at + 4 + len] && data[at + 5 + len] == 0x40) {
                handle(Arrays.copyOfRange(data, at + 4, at + 4 + len));
            }
            at += len + 6;
        }
        received.reset();
        received.write(data, at, data.length - at);
    }

    private void handle(byte[] payload) throws IOException {
        final int cmd = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
        Map<Integer, byte[]> in = new HashMap<>();
        for (int i = 2; i + 3 <= payload.length; ) {
            int n = ((payload[i + 1] & 0xFF) << 8) | (payload[i + 2] & 0xFF);
            in.put(payload[i] & 0xFF, Arrays.copyOfRange(payload, i + 3, i + 3 + n));
            i += 3 + n;
        }
        commands.append(String.format("%04X ", cmd));
        ReaderCard c = card;
        switch (cmd) {
            case 0x0001:
                answer(cmd, 0x00, field(0x0C, ascii(model)));
                break;
            case 0x4016: {
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                byte[] tags = in.get(0x16);
                for (int i = 0; i < tags.length; ) {
                    int n = (tags[i] & 0x1F) == 0x1F ? 2 : 1;
                    String value = parameters.get(hex(Arrays.copyOfRange(tags, i, i + n)));
                    if (value != null) {
                        tlv.write(tags, i, n);
                        tlv.write(value.length() / 2);
                        tlv.write(bytes(value));
                    }
                    i += n;
                }
                answer(cmd, 0x00, field(0x16, tlv.toByteArray()));
                break;
            }
            case 0x4015: {
                byte[] tlv = in.get(0x16);
                for (int i = 0; i < tlv.length; ) {
                    int n = (tlv[i] & 0x1F) == 0x1F ? 2 : 1;
                    int len = tlv[i + n] & 0xFF;
                    parameters.put(hex(Arrays.copyOfRange(tlv, i, i + n)), hex(Arrays.copyOfRange(tlv, i + n + 1, i + n + 1 + len)));
                    i += n + 1 + len;
                }
                answer(cmd, 0x00);
                break;
            }
            case 0x222B:
                answer(cmd, 0x00, field(0x09, ascii(c.serial)));
                break;
            case 0x2253:
                answer(cmd, 0x00, field(0x0A, ascii(firmware)), field(0x0B, ascii(hardware)), field(0x0C, ascii(model)));
                break;
            case 0x2263:
                if (c.card == null) {
                    waitFor(cmd, in.get(0x14));
                } else {
                    answer(cmd, 0x00, cardFields(c.card, in.get(0x12), in.get(0x13)));
                }
                break;
            case 0x5012:
                if (c.trackKey == null) {
                    answer(cmd, 0x01);
                } else {
                    byte[] serial = in.get(0x09);
                    byte[] result = ReaderCard.des3(Cipher.ENCRYPT_MODE, c.trackKey, Arrays.copyOf(serial, (serial.length + 7) / 8 * 8));
                    answer(cmd, 0x00, field(0x11, result));
                }
                break;
            case 0x2234:
                if (c.pin == null) {
                    waitFor(cmd, in.get(0x14));
                } else {
                    String pan = new String(in.get(0x01), StandardCharsets.US_ASCII);
                    answer(cmd, 0x00, field(0x11, c.pinBlock(pan)), field(0x15, new byte[]{(byte) c.pin.length()}));
                }
                break;
            case 0x2252:
                if (waiting != null) {
                    waiting.cancel(false);
                    waiting = null;
                }
                answer(cmd, 0x00);
                break;
            case 0x2267:
                answer(cmd, c.loadMasterKey(in.get(0x0D)) ? 0x00 : 0x01);
                break;
            case 0x2238: {
                byte[] type = in.get(0x0F);
                boolean ok = c.loadWorkingKey(type[0] == 0x12 ? 1 : type[0] == 0x13 ? 2 : 3, in.get(0x0D), in.get(0x0E));
                answer(cmd, ok ? 0x00 : 0x01, field(0x0F, type));
                break;
            }
            case 0x2237:
                if (c.macKey == null) {
                    answer(cmd, 0x01);
                } else {
                    answer(cmd, 0x00, field(0x11, c.mac(in.get(0x10))));
                }
                break;
            default:
                answer(cmd, 0x01);
        }
    }

    /** Nothing to read yet: the reader answers 92 once the request's timeout has passed, unless cancelled. */
    private void waitFor(final int cmd, byte[] timeout) {
        waiting = worker.schedule(() -> {
            waiting = null;
            try {
                answer(cmd, 0x92);
            } catch (IOException e) {
                // the link is gone
            }
        }, ((timeout[0] & 0xFF) << 8) | (timeout[1] & 0xFF), TimeUnit.SECONDS);
    }

    /** The card read: kind, PAN, tracks, expiry and, for a chip card, its sequence number and field 55. */
    private byte[][] cardFields(ReaderCard.Card k, byte[] amount, byte[] time) {
        byte[][] out = new byte[7][];
        out[0] = field(0x08, new byte[]{(byte) (k.kind == ReaderCard.MAGNETIC ? 0x01 : 0x02)});
        out[1] = field(0x01, ascii(k.pan));
        out[2] = field(0x03, ascii(k.track2));
        out[3] = field(0x04, ascii(k.track3 == null ? "" : k.track3));
        out[4] = field(0x05, ascii(k.expiry));
        out[5] = field(0x06, ascii(k.seqNo));
        out[6] = field(0x07, new byte[0]);
        if (k.kind != ReaderCard.MAGNETIC) {
            String terminal = "9F0206" + hex(amount) + "9A03" + hex(Arrays.copyOfRange(time, 1, 4)) + "9F0902" + emvVersion;
            out[6] = field(0x07, bytes(k.icData + terminal));
        }
        return out;
    }

    private void answer(int cmd, int status, byte[]... fields) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(cmd >> 8);
        payload.write(cmd);
        payload.write(status);
        for (byte[] f : fields) {
            payload.write(f);
        }
        byte[] p = payload.toByteArray();
        byte[] frame = new byte[p.length + 6];
        frame[0] = 0x02;
        frame[2] = (byte) (p.length >> 8);
        frame[3] = (byte) p.length;
        System.arraycopy(p, 0, frame, 4, p.length);
        for (int i = 2; i < p.length + 4; i++) {
            frame[p.length + 4] ^= frame[i];
        }
        frame[p.length + 5] = 0x40;
        send(frame);
    }

    private static byte[] field(int tag, byte[] value) {
        byte[] f = new byte[value.length + 3];
        f[0] = (byte) tag;
        f[1] = (byte) (value.length >> 8);
        f[2] = (byte) value.length;
        System.arraycopy(value, 0, f, 3, value.length);
        return f;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
