/*
 * Stand-in (device): a card reader speaking the dynamic driver's classic Bluetooth protocol. A
 * command is 'L' 'K' len(2, decimal digits packed as hex) '/' cmd sub seq data 03 LRC, and an
 * answer 'L' 'K' len(2, binary) 'O' cmd sub seq "00" TLV... 03 LRC, the LRC being the XOR of the
 * length and the message. TLVs are BER-like (tag 1 or 2 bytes, length 1 byte or 81 xx / 82 xx xx).
 * It answers device info (F1 01), master and working keys (1E 03, 1E 04), start swipe (D1 21),
 * magnetic card (D1 22), chip card (1C 05), the 59 field (80 21), PIN (1E 21), MAC (1E 05) and reset (1D 08),
 * from the card, PIN and keys it holds (ReaderCard).
 */
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

public class DynamicReader extends BluetoothReader {

    public volatile String model = "84";
    public volatile String firmware = "V1.0.2";
    public volatile String pid = "DC01";

    private final Random random = new Random();
    private String swipeRandom = "";

    public DynamicReader(String address) {
        super(address);
    }

    @Override
    protected void onBytes() throws IOException {
        byte[] data = received.toByteArray();
        int at = 0;
        while (data.length - at >= 4) {
            if (data[at] != 'L' || data[at + 1] != 'K') {
                at++;
                continue;
            }
            int len = Integer.parseInt(hex(new byte[]{data[at + 2], data[at + 3]}));
            if (data.length - at < len + 6) {
                break;
            }
            int xor = 0;
            for (int i = at + 2; i < at + 4 + len; i++) {
                xor ^= data[i] & 0xFF;
            }
            if (xor == (data[at + 5 + len] & 0xFF)) {
                byte[] body = new byte[len - 4];
                System.arraycopy(data, at + 8, body, 0, body.length);
                handle(data[at + 5] & 0xFF, data[at + 6] & 0xFF, data[at + 7], body);
            }
            at += len + 6;
        }
        received.reset();
        received.write(data, at, data.length - at);
    }

    /** BER-like TLV list, tags and values as upper-case hex. */
    static Map<String, String> tlv(byte[] data) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = 0;
        while (i + 1 < data.length) {
            int tagLen = (data[i] & 0x1F) == 0x1F ? 2 : 1;
            String tag = hex(java.util.Arrays.copyOfRange(data, i, i + tagLen));
            i += tagLen;
            int len = data[i++] & 0xFF;
            if (len == 0x81) {
                len = data[i++] & 0xFF;
            } else if (len == 0x82) {
                len = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
                i += 2;
            }
            if (i + len > data.length) {
                break;
            }
            map.put(tag, hex(java.util.Arrays.copyOfRange(data, i, i + len)));
            i += len;
        }
        return map;
    }

    private static void put(ByteArrayOutputStream out, String tag, byte[] value) {
        out.write(bytes(tag), 0, tag.length() / 2);
        if (value.length > 255) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 127) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private void handle(int cmd, int sub, byte seq, byte[] body) throws IOException {
        commands.append(String.format("%02X%02X ", cmd, sub));
        Map<String, String> in = tlv(body);
        ReaderCard c = card;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String status = "00";
        switch ((cmd << 8) | sub) {
            case 0xF101:
                put(out, "01", text("DC"));
                put(out, "06", text(c.serial));
                put(out, "08", text(model));
                put(out, "0C", text(pid));
                put(out, "0E", text(firmware));
                put(out, "11", text(c.masterKey != null ? "1" : "0"));
                put(out, "12", text(c.pinKey != null ? "1" : "0"));
                break;
            case 0x1E03:
                status = c.loadMasterKey(bytes(in.get("01"))) ? "00" : "01";
                break;
            case 0x1E04:
                for (int type = 1; type <= 3; type++) {
                    String key = in.get("0" + type);
                    if (key != null && !c.loadWorkingKey(type, bytes(key.substring(0, 32)), bytes(key.substring(32)))) {
                        status = "01";
                    }
                }
                break;
            case 0xD121:
                if (c.card == null) {
                    return; // waits for a card; a reset ends the wait
                }
                swipeRandom = String.format("%016X", random.nextLong());
                put(out, "01", new byte[]{(byte) (c.card.kind == ReaderCard.CHIP ? 2 : 1)});
                put(out, "02", bytes(swipeRandom));
                break;
            case 0xD122: {
                ReaderCard.Card card = c.card;
                String track2 = padded(card.track2.replace('=', 'D'));
                put(out, "01", new byte[]{0});
                put(out, "04", bytes(swipeRandom));
                put(out, "05", bytes(padded(card.pan)));
                put(out, "06", bytes(card.expiry));
                put(out, "08", new byte[]{(byte) card.track2.length()});
                put(out, "0A", bytes(track2));
                if (card.track3 != null) {
                    put(out, "0B", bytes(padded(card.track3.replace('=', 'D'))));
                }
                break;
            }
            case 0x1C05: {
                ReaderCard.Card card = c.card;
                Map<String, String> terminal = tlv(bytes(in.get("01")));
                ByteArrayOutputStream emv = new ByteArrayOutputStream();
                put(emv, "5A", bytes(padded(card.pan)));
                put(emv, "57", bytes(padded(card.track2.replace('=', 'D'))));
                put(emv, "5F24", bytes(card.expiry + "31"));
                put(emv, "5F34", bytes(card.seqNo));
                for (String tag : new String[]{"9A", "9C", "9F02", "9F03"}) {
                    put(emv, tag, bytes(terminal.get(tag)));
                }
                put(emv, "5F2A", bytes("0156"));
                put(emv, "9F1A", bytes("0156"));
                put(emv, "9F37", bytes(String.format("%08X", random.nextInt())));
                for (Map.Entry<String, String> e : tlv(bytes(card.icData)).entrySet()) {
                    put(emv, e.getKey(), bytes(e.getValue()));
                }
                put(emv, "DF75", new byte[]{0x09});
                put(out, "01", emv.toByteArray());
                break;
            }
            case 0x8021: {
                String factor = String.format("%016X", random.nextLong());
                byte[] sn = bytes(String.format("%-16s", hex(text(c.serial))).replace(' ', 'F').substring(0, 16));
                byte[] key = c.trackKey != null ? c.trackKey : c.masterKey;
                put(out, "01", text("01"));
                put(out, "02", text(factor));
                put(out, "03", text(hex(key == null ? sn : ReaderCard.des3(Cipher.ENCRYPT_MODE, key, sn))));
                break;
            }
            case 0x1E21:
                put(out, "01", new byte[]{(byte) c.pin.length()});
                put(out, "02", c.pinBlock(c.card.pan));
                break;
            case 0x1E05:
                put(out, "01", c.mac(bytes(in.get("01"))));
                break;
            case 0x1D08:
                break;
            default:
                status = "01";
                break;
        }
        reply(cmd, sub, seq, status, out.toByteArray());
    }

    private static String padded(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private void reply(int cmd, int sub, byte seq, String status, byte[] tlv) throws IOException {
        int len = 6 + tlv.length;
        byte[] frame = new byte[len + 6];
        frame[0] = 'L';
        frame[1] = 'K';
        frame[2] = (byte) (len >> 8);
        frame[3] = (byte) len;
        frame[4] = 'O';
        frame[5] = (byte) cmd;
        frame[6] = (byte) sub;
        frame[7] = seq;
        frame[8] = (byte) status.charAt(0);
        frame[9] = (byte) status.charAt(1);
        System.arraycopy(tlv, 0, frame, 10, tlv.length);
        frame[len + 4] = 0x03;
        int xor = 0;
        for (int i = 2; i < len + 4; i++) {
            xor ^= frame[i] & 0xFF;
        }
        frame[len + 5] = (byte) xor;
        send(frame);
    }
}
