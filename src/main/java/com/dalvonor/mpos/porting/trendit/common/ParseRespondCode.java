package com.dalvonor.mpos.porting.trendit.common;

/** A response code is two ASCII characters; "00" is success. */
public class ParseRespondCode {

    public static boolean isRespondSuccess(byte[] respcode) {
        return respcode != null && respcode.length >= 2 && respcode[0] == '0' && respcode[1] == '0';
    }
}
