/*
 * Stand-in (device): a card reader speaking the yh driver's Bluetooth SPP protocol. A message is
 * the frame 02 len(2) cmd 0B TLV... 03 sum, where each TLV is tag(1) len(2) value and sum is the
 * 8-bit sum of the bytes before it; on the link it goes in packets of at most 80 bytes, the first
 * with the header 02 size count(2) index(2), the others with size count(2) index(2).
 * It answers device info (01), load key (03), read card (05, answered as 06 with the track data
 * RSA-encrypted under the public key the app sends), PIN entry (08), stop (09) and MAC (0A), from
 * the card, PIN and keys it holds (ReaderCard).
 */
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class YhReader extends BluetoothReader {

    public volatile String manufacturer = "YH";
    public volatile String model = "YH-M1";
    public volatile String firmware = "1.0.0";

    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private byte[] pendingReadKey;

    public YhReader(String address) {
        super(address);
    }

    @Override
    protected void onBytes() throws IOException {
        byte[] data = received.toByteArray();
        int at = 0;
        while (at < data.length) {
            boolean first = data[at] == 0x02 && message.size() == 0;
            int header = first ? 6 : 5;
            if (data.length - at < 2) {
                break;
            }
            int size = (first ? data[at + 1] : data[at]) & 0xFF;
            if (data.length - at < size) {
                break;
            }
            message.write(data, at + header, size - header);
            at += size;
            byte[] frame = message.toByteArray();
            if (frame.length >= 3 && frame.length >= (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF)) + 5) {
                message.reset();
                handle(frame[3], tlv(frame, 5, frame.length - 2));
            }
        }
        received.reset();
        received.write(data, at, data.length - at);
    }

    private static Map<Integer, byte[]> tlv(byte[] frame, int from, int to) {
        Map<Integer, byte[]> map = new LinkedHashMap<>();
        int i = from;
        while (i + 3 <= to) {
            int len = ((frame[i + 1] & 0xFF) << 8) | (frame[i + 2] & 0xFF);
            byte[] value = new byte[Math.min(len, to - i - 3)];
            System.arraycopy(frame, i + 3, value, 0, value.length);
            map.put((int) frame[i], value);
            i += 3 + len;
        }
        return map;
    }

    private void handle(byte cmd, Map<Integer, byte[]> in) throws IOException {
        commands.append(String.format("%02X ", cmd));
        ReaderCard c = card;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (cmd) {
            case 0x01:
                put(out, 1, manufacturer.getBytes(StandardCharsets.US_ASCII));
                put(out, 2, model.getBytes(StandardCharsets.US_ASCII));
                put(out, 3, c.serial.getBytes(StandardCharsets.US_ASCII));
                put(out, 4, c.serial.getBytes(StandardCharsets.US_ASCII));
                put(out, 5, firmware.getBytes(StandardCharsets.US_ASCII));
                for (int tag = 6; tag <= 9; tag++) {
                    put(out, tag, new byte[]{1});
                }
                put(out, 10, new byte[]{(byte) (c.masterKey != null ? 1 : 0)});
                put(out, 11, new byte[]{(byte) (c.pinKey != null ? 1 : 0)});
                reply(0x01, out);
                break;
            case 0x03: {
                int type = in.get(1)[0];
                boolean ok = type == 0 ? c.loadMasterKey(in.get(2)) : c.loadWorkingKey(type == 1 ? 1 : type == 2 ? 2 : 3, in.get(2), in.get(3));
                put(out, 1, new byte[]{(byte) (ok ? 0 : 1)});
                reply(0x03, out);
                break;
            }
            case 0x05:
                pendingReadKey = in.get(3);
                if (c.card != null) {
                    answerRead(c.card);
                }
                break;
            case 0x08: {
                String pan = new String(in.get(3), StandardCharsets.US_ASCII);
                put(out, 1, new byte[]{0});
                put(out, 3, new byte[]{(byte) c.pin.length()});
                put(out, 4, c.pinBlock(pan));
                reply(0x08, out);
                break;
            }
            case 0x09:
                pendingReadKey = null;
                put(out, 1, new byte[]{0});
                reply(0x09, out);
                break;
            case 0x0A:
                put(out, 1, new byte[]{0});
                put(out, 2, c.mac(in.get(1)));
                reply(0x0A, out);
                break;
            default:
                break;
        }
    }

    private void answerRead(ReaderCard.Card card) throws IOException {
        ByteArrayOutputStream tracks = new ByteArrayOutputStream();
        put(tracks, 2, nibbles(card.track2));
        if (card.track3 != null) {
            put(tracks, 3, nibbles(card.track3));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, 1, new byte[]{0});
        put(out, 3, new byte[]{(byte) card.kind});
        put(out, 4, new byte[]{1});
        put(out, 5, rsa(pendingReadKey, tracks.toByteArray()));
        put(out, 6, card.pan.getBytes(StandardCharsets.US_ASCII));
        put(out, 7, card.expiry.getBytes(StandardCharsets.US_ASCII));
        put(out, 8, card.seqNo.getBytes(StandardCharsets.US_ASCII));
        if (card.icData != null) {
            put(out, 9, bytes(card.icData));
        }
        put(out, 10, this.card.serial.getBytes(StandardCharsets.US_ASCII));
        put(out, 12, "03".getBytes(StandardCharsets.US_ASCII));
        pendingReadKey = null;
        reply(0x06, out);
    }

    /** A track as its count of hex digits, then the digits packed two a byte ('=' written as D). */
    private static byte[] nibbles(String track) {
        String t = track.replace('=', 'D');
        String packed = t.length() % 2 == 0 ? t : t + "0";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(t.length());
        out.write(bytes(packed), 0, packed.length() / 2);
        return out.toByteArray();
    }

    private static byte[] rsa(byte[] modulus, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(65537)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 117) {
                out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private void reply(int cmd, ByteArrayOutputStream body) throws IOException {
        byte[] data = body.toByteArray();
        byte[] frame = new byte[data.length + 7];
        frame[0] = 0x02;
        frame[1] = (byte) ((data.length + 2) >> 8);
        frame[2] = (byte) (data.length + 2);
        frame[3] = (byte) cmd;
        frame[4] = 0x0B;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 2] = 0x03;
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = sum;
        int count = (frame.length + 79) / 80;
        for (int i = 0; i < count; i++) {
            int len = Math.min(80, frame.length - i * 80);
            int header = i == 0 ? 6 : 5;
            byte[] packet = new byte[len + header];
            int h = 0;
            if (i == 0) {
                packet[h++] = 0x02;
            }
            packet[h++] = (byte) packet.length;
            packet[h++] = (byte) (count >> 8);
            packet[h++] = (byte) count;
            packet[h++] = (byte) ((i + 1) >> 8);
            packet[h++] = (byte) (i + 1);
            System.arraycopy(frame, i * 80, packet, header, len);
            send(packet);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
