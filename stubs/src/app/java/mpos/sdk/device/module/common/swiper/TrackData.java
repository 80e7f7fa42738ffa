/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.device.module.common.swiper;

import pos.device.DeviceException;

/**
 * The tracks as the reader sends them: card number, expiry (YYMM) and tracks 1 to 3, "-" for an
 * empty field; parse() splits them out, validate() refuses a read without a card number.
 */
public class TrackData {
    private final String[] raw;
    private String cardNo;
    private String expiryDate;
    private String firstTrackData;
    private String secondTrackData;
    private String thirdTrackData;

    public TrackData(String[] raw) {
        this.raw = raw;
    }

    /** The tracks themselves; they were read with the request. */
    public TrackData read() {
        return this;
    }

    public void parse() {
        cardNo = field(0);
        expiryDate = field(1);
        firstTrackData = field(2);
        secondTrackData = field(3);
        thirdTrackData = field(4);
    }

    public void validate() {
        if (field(0) == null) {
            throw new DeviceException(-1, "no card number in the track data");
        }
    }

    private String field(int i) {
        return i < raw.length && !"-".equals(raw[i]) ? raw[i] : null;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFirstTrackData() {
        return firstTrackData;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public String getThirdTrackData() {
        return thirdTrackData;
    }
}
