/*
 * Stand-in (device): a card reader speaking the trendit driver's Bluetooth SPP protocol. A frame is
 * "LK" len(2) indicator instruction(2) pid [code(2)] data 03 lrc, len counting the bytes from the
 * indicator to the ETX and lrc the XOR of the bytes from len to the ETX; the app sends '/'
 * requests, the reader answers each with an 'o' ACK and then an 'O' response carrying the same pid
 * and a two-character code ("00" success). It answers device info (A101), master and working keys
 * (B101, B102), card check (C101, held until a card is there or the check is closed by C103),
 * track data (C102), PBOC start and end (C301, C303), the encrypted serial (B103), PIN block (B201)
 * and MAC (B202), from the card, PIN and keys it holds (ReaderCard).
 */
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

public class TrenditReader extends BluetoothReader {

    public volatile String appVersion = "M5A20171215001";
    public volatile String firmware = "V1.0.0";

    /** The card check waiting for a card: its pid, or -1. */
    private volatile int pendingCheck = -1;

    public TrenditReader(String address) {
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
            int size = (((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF)) + 6;
            if (data.length - at < size) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, at, at + size);
            at += size;
            if (frame[4] == 0x2F && lrc(frame, 2, size - 1) == frame[size - 1]) {
                handle(((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF), frame[7], Arrays.copyOfRange(frame, 8, size - 2));
            }
        }
        received.reset();
        received.write(data, at, data.length - at);
    }

    private void handle(int cmd, byte pid, byte[] in) throws IOException {
        commands.append(String.format("%04X ", cmd));
        send(frame('o', cmd, pid, "00", new byte[0]));
        ReaderCard c = card;
        switch (cmd) {
            case 0xA101:
                respond(cmd, pid, "00", deviceInfo(c));
                break;
            case 0xB101: {
                byte[] key = Arrays.copyOfRange(in, 2, 18);
                byte[] kcv = Arrays.copyOfRange(in, 18, in.length);
                boolean ok = Arrays.equals(kcv, Arrays.copyOf(ReaderCard.des3(Cipher.ENCRYPT_MODE, key, new byte[8]), kcv.length))
                        && c.loadMasterKey(key);
                respond(cmd, pid, "00", new byte[]{(byte) (ok ? 0 : 1)});
                break;
            }
            case 0xB102: {
                int type = in[2] == 5 ? 1 : in[2] == 6 ? 2 : 3;
                boolean ok = c.loadWorkingKey(type, Arrays.copyOfRange(in, 4, 20), Arrays.copyOfRange(in, 20, in.length));
                respond(cmd, pid, "00", new byte[]{(byte) (ok ? 0 : 1)});
                break;
            }
            case 0xC101:
                pendingCheck = pid;
                checkCard();
                break;
            case 0xC103:
                pendingCheck = -1;
                respond(cmd, pid, "00", new byte[0]);
                break;
            case 0xC102:
                respond(cmd, pid, "00", tracks(c.card));
                break;
            case 0xC301: {
                ReaderCard.Card k = c.card;
                byte[] terminal = Arrays.copyOfRange(in, 6, in.length);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x00);
                out.write(0x01);
                out.write(Integer.parseInt(k.seqNo));
                out.write(bytes(k.icData));
                out.write(terminal);
                respond(cmd, pid, "00", out.toByteArray());
                break;
            }
            case 0xC303:
                respond(cmd, pid, "00", new byte[]{0x00});
                break;
            case 0xB103: {
                byte[] content = Arrays.copyOfRange(in, 3, 3 + (in[2] & 0xFF));
                respond(cmd, pid, "00", c.trackKey == null ? new byte[]{1} : concat(new byte[]{0}, cbcMac(c.trackKey, content)));
                break;
            }
            case 0xB201:
                if (c.pin == null || c.card == null) {
                    respond(cmd, pid, "01", new byte[0]);
                } else {
                    respond(cmd, pid, "00", concat(new byte[]{0x00, 0x08}, c.pinBlock(c.card.pan)));
                }
                break;
            case 0xB202: {
                int len = Integer.parseInt(hex(Arrays.copyOfRange(in, 2, 4)));
                respond(cmd, pid, "00", concat(new byte[]{5}, c.mac(Arrays.copyOfRange(in, 4, 4 + len))));
                break;
            }
            default:
                respond(cmd, pid, "01", new byte[0]);
        }
    }

    /** Puts a card on the reader, answering a card check that waits for one. */
    public void present(ReaderCard.Card k) throws IOException {
        card.card = k;
        checkCard();
    }

    private synchronized void checkCard() throws IOException {
        ReaderCard.Card k = card.card;
        int pid = pendingCheck;
        if (k != null && pid >= 0) {
            pendingCheck = -1;
            respond(0xC101, (byte) pid, "00", new byte[]{(byte) (k.kind == ReaderCard.MAGNETIC ? 0x01 : 0x02)});
        }
    }

    private byte[] deviceInfo(ReaderCard c) {
        byte[] info = new byte[108];
        Arrays.fill(info, (byte) ' ');
        put(info, 0, 16, c.serial);
        info[16] = 0;
        put(info, 17, 16, appVersion);
        put(info, 44, 16, firmware);
        Arrays.fill(info, 60, 68, (byte) 0);
        info[68] = 0;
        info[69] = (byte) (c.masterKey != null ? 1 : 0);
        info[70] = (byte) (c.pinKey != null ? 1 : 0);
        info[71] = 0;
        put(info, 72, 14, c.serial);
        return info;
    }

    /** The track record: state, type 0, KSN, random, PAN, expiry, track lengths and the BCD tracks. */
    private static byte[] tracks(ReaderCard.Card k) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[16]);
        out.write(bcd(k.pan, 20));
        out.write(bcd(k.expiry, 4));
        String t2 = k.track2.replace('=', 'D');
        String t3 = k.track3 == null ? "" : k.track3.replace('=', 'D');
        out.write(0);
        out.write(t2.length());
        out.write(t3.length());
        out.write(bcd(t2, t2.length() + t2.length() % 2));
        out.write(bcd(t3, t3.length() + t3.length() % 2));
        out.write(new byte[2]);
        int sep = k.track2.indexOf('=');
        out.write(k.track2.substring(sep + 5, sep + 8).getBytes(StandardCharsets.US_ASCII));
        out.write(0);
        return out.toByteArray();
    }

    private void respond(int cmd, byte pid, String code, byte[] data) throws IOException {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(frame('O', cmd, pid, code, data));
    }

    private static byte[] frame(char indicator, int cmd, byte pid, String code, byte[] data) {
        int len = 6 + data.length;
        byte[] f = new byte[len + 6];
        f[0] = 'L';
        f[1] = 'K';
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) indicator;
        f[5] = (byte) (cmd >> 8);
        f[6] = (byte) cmd;
        f[7] = pid;
        f[8] = (byte) code.charAt(0);
        f[9] = (byte) code.charAt(1);
        System.arraycopy(data, 0, f, 10, data.length);
        f[f.length - 2] = 0x03;
        f[f.length - 1] = lrc(f, 2, f.length - 1);
        return f;
    }

    private static byte lrc(byte[] data, int from, int to) {
        byte lrc = 0;
        for (int i = from; i < to; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }

    /** The digits packed two a byte, padded with F to the given number of digits. */
    private static byte[] bcd(String digits, int width) {
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < width) {
            sb.append('F');
        }
        return bytes(sb.toString());
    }

    private static void put(byte[] into, int at, int width, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, into, at, Math.min(width, b.length));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** CBC MAC (zero IV, zero padding) of the data under the key. */
    static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8 && i + j < data.length; j++) {
                block[j] ^= data[i + j];
            }
            block = ReaderCard.des3(Cipher.ENCRYPT_MODE, key, block);
        }
        return block;
    }
}
