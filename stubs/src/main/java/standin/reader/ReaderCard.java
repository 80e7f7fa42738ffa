/*
 * Stand-in (device): what a card-reader stand-in holds — the card on its head or in its slot, the
 * PIN the cardholder types, its serial number and the keys loaded into it — and the reader's own
 * key work: a working key arrives encrypted under the master key and is checked against its check
 * value (3DES of eight zero bytes); a PIN block is ISO 9564 format 0 encrypted under the PIN key; a
 * MAC is the CBC MAC of the data under the MAC key.
 */
package standin.reader;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ReaderCard {

    public static final int MAGNETIC = 1;
    public static final int CHIP = 2;

    /** A bank card. */
    public static class Card {
        public final int kind;
        public final String pan;
        public final String track2;
        public final String track3;
        public final String expiry;
        public final String seqNo;
        /** Field 55 (chip data) as hex, chip cards only. */
        public final String icData;

        public Card(int kind, String pan, String track2, String track3, String expiry, String seqNo, String icData) {
            this.kind = kind;
            this.pan = pan;
            this.track2 = track2;
            this.track3 = track3;
            this.expiry = expiry;
            this.seqNo = seqNo;
            this.icData = icData;
        }
    }

    public volatile Card card;
    public volatile String pin;
    public volatile String serial = "00000000";
    public volatile byte[] masterKey;
    public volatile byte[] pinKey;
    public volatile byte[] macKey;
    public volatile byte[] trackKey;

    public boolean loadMasterKey(byte[] key) {
        if (key == null || (key.length != 16 && key.length != 24)) {
            return false;
        }
        masterKey = key;
        return true;
    }

    /** type: 1 PIN key, 2 MAC key, 3 track key. */
    public boolean loadWorkingKey(int type, byte[] encrypted, byte[] checkValue) {
        if (masterKey == null || encrypted == null || encrypted.length % 8 != 0) {
            return false;
        }
        byte[] key = des3(Cipher.DECRYPT_MODE, masterKey, encrypted);
        if (checkValue != null && checkValue.length > 0) {
            byte[] kcv = des3(Cipher.ENCRYPT_MODE, key, new byte[8]);
            if (checkValue.length > 8 || !Arrays.equals(Arrays.copyOf(kcv, checkValue.length), checkValue)) {
                return false;
            }
        }
        if (type == 1) {
            pinKey = key;
        } else if (type == 2) {
            macKey = key;
        } else {
            trackKey = key;
        }
        return true;
    }

    /** ISO 9564 format 0 PIN block of the typed PIN for pan, encrypted under the PIN key. */
    public byte[] pinBlock(String pan) {
        String p = pin;
        StringBuilder pinField = new StringBuilder(String.format("0%X", p.length())).append(p);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = pan.substring(0, pan.length() - 1);
        String panField = "0000" + digits.substring(digits.length() - 12);
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16));
        }
        return pinKey == null ? block : des3(Cipher.ENCRYPT_MODE, pinKey, block);
    }

    /** CBC MAC (ANSI X9.9, zero IV, zero padding) under the MAC key. */
    public byte[] mac(byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8 && i + j < data.length; j++) {
                block[j] ^= data[i + j];
            }
            block = des3(Cipher.ENCRYPT_MODE, macKey, block);
        }
        return block;
    }

    public static byte[] des3(int mode, byte[] key, byte[] data) {
        try {
            byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
            if (key.length == 16) {
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
