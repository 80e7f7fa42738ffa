package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

/**
 * The reader's frame format and instruction table. A frame is "LK", a two-byte big-endian length
 * of the bytes from the indicator up to the ETX, the indicator ('/' a request, 'o' an ACK, 'O' a
 * response), the two-byte instruction, the pid, on an ACK or response a two-character response
 * code, the data, ETX 0x03 and the LRC: the XOR of the bytes from the length through the ETX.
 */
public class PackageUtils {

    public enum ProtocolType {M2}

    public static final byte[] ERROR_SUCCESS = {'0', '0'};
    private static final byte[] ERROR_FRAME = {'0', '1'};

    public static final byte REQUEST = 0x2F;
    public static final byte ACK = 'o';
    public static final byte RESPOND = 'O';
    public static final byte ETX = 0x03;

    // device management
    public static final byte[] CMD_MANAGE_CLOSEDEVICE = {(byte) 0xD1, (byte) 0xA0};
    public static final byte[] CMD_MANAGE_SETSN = {(byte) 0xD1, 0x01};
    public static final byte[] CMD_MANAGE_GETSN = {(byte) 0xD1, 0x02};
    public static final byte[] CMD_MANAGE_SETPSAM = {(byte) 0xD1, 0x03};
    public static final byte[] CMD_MANAGE_SETBLENAME = {(byte) 0xD1, 0x04};
    public static final byte[] CMD_MANAGE_SETBLEMAC = {(byte) 0xD1, 0x05};
    public static final byte[] CMD_MANAGE_GETMACADDRNAME = {(byte) 0xD1, 0x06};
    public static final byte[] CMD_MANAGE_DOWNLOADBIN = {(byte) 0xD1, 0x07};
    public static final byte[] CMD_MANAGE_MPOSRESET = {(byte) 0xD1, 0x08};
    public static final byte[] CMD_MANAGE_MPOSHOME = {(byte) 0xD1, 0x09};
    public static final byte[] CMD_MANAGE_QRCODE = {(byte) 0xD1, 0x0A};
    // device information
    public static final byte[] CMD_DEVICE_INFO = {(byte) 0xA1, 0x01};
    public static final byte[] CMD_DEVICE_RANDOM = {(byte) 0xA1, 0x02};
    public static final byte[] CMD_GET_BAT = {(byte) 0xA1, 0x03};
    public static final byte[] CMD_ECHO = {(byte) 0xA1, 0x04};
    public static final byte[] CMD_AUTH = {(byte) 0xA1, 0x05};
    public static final byte[] CMD_OP_BT = {(byte) 0xA1, 0x06};
    // magnetic card
    public static final byte[] CMD_MAGTRACK_OPEN = {(byte) 0xC1, 0x01};
    public static final byte[] CMD_MAGTRACK_READ = {(byte) 0xC1, 0x02};
    public static final byte[] CMD_MAGTRACK_CLOSE = {(byte) 0xC1, 0x03};
    // IC card and ID card
    public static final byte[] CMD_ICCARD_QUERY = {(byte) 0xC2, 0x01};
    public static final byte[] CMD_ICCARD_POWER_ON = {(byte) 0xC2, 0x02};
    public static final byte[] CMD_ICCARD_POWER_OFF = {(byte) 0xC2, 0x03};
    public static final byte[] CMD_ICCARD_SEND_APDU = {(byte) 0xC2, 0x04};
    public static final byte[] CMD_IDCARD_SEND_APDU = {(byte) 0xC2, 0x05};
    public static final byte[] CMD_CARD_IC_TRACK = {(byte) 0xC2, 0x06};
    // PBOC
    public static final byte[] CMD_PBOC_OPTION_START = {(byte) 0xC3, 0x01};
    public static final byte[] CMD_PBOC_SECOND_AUTHORIZE = {(byte) 0xC3, 0x02};
    public static final byte[] CMD_PBOC_OPTION_END = {(byte) 0xC3, 0x03};
    // keys
    public static final byte[] CMD_PCIKEYMANAGE_LOADTMK = {(byte) 0xB1, 0x01};
    public static final byte[] CMD_PCIKEYMANAGE_LOADWK = {(byte) 0xB1, 0x02};
    public static final byte[] CMD_PCIKEYMANAGE_ENCRYPTEDDATA = {(byte) 0xB1, 0x03};
    public static final byte[] CMD_PCIKEYMANAGE_GETKEYCHECKVALUE = {(byte) 0xB1, 0x04};
    public static final byte[] CMD_PCIKEYMANAGE_LOADTEK = {(byte) 0xB1, 0x05};
    public static final byte[] CMD_PCIKEYMANAGE_LOADAUTHENKEY = {(byte) 0xB1, 0x06};
    // PIN pad
    public static final byte[] CMD_PIN_BLOCK = {(byte) 0xB2, 0x01};
    public static final byte[] CMD_PIN_DATA_MAC = {(byte) 0xB2, 0x02};

    private ProtocolType protocolType = ProtocolType.M2;

    public void setProtocolVersion(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public byte[] genRequestData(byte pid, byte[] instruction, byte[] params) {
        byte[] body = new byte[4 + params.length];
        body[0] = REQUEST;
        body[1] = instruction[0];
        body[2] = instruction[1];
        body[3] = pid;
        System.arraycopy(params, 0, body, 4, params.length);
        return frame(body);
    }

    public byte[] newRespondFrameACK_waitcmd(byte[] instruction, byte pid, boolean ok) {
        byte[] code = ok ? ERROR_SUCCESS : ERROR_FRAME;
        return frame(new byte[]{ACK, instruction[0], instruction[1], pid, code[0], code[1]});
    }

    /** A whole frame with its length, ETX and LRC right. */
    public boolean verifyFrame_new(byte[] frame) {
        if (frame == null || frame.length < 12 || frame[0] != 'L' || frame[1] != 'K') {
            return false;
        }
        int len = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        return len + 6 == frame.length && frame[frame.length - 2] == ETX
                && lrc(frame, 2, frame.length - 1) == frame[frame.length - 1];
    }

    /** The data of a response frame: after the response code, up to the ETX. */
    public byte[] extractRespondData(byte[] frame) {
        byte[] data = new byte[frame.length - 12];
        System.arraycopy(frame, 10, data, 0, data.length);
        return data;
    }

    public byte[] extractRespondcode(byte[] frame) {
        return new byte[]{frame[8], frame[9]};
    }

    private static byte[] frame(byte[] body) {
        byte[] frame = new byte[body.length + 6];
        frame[0] = 'L';
        frame[1] = 'K';
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        frame[frame.length - 2] = ETX;
        frame[frame.length - 1] = lrc(frame, 2, frame.length - 1);
        return frame;
    }

    private static byte lrc(byte[] data, int from, int to) {
        byte lrc = 0;
        for (int i = from; i < to; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }
}
