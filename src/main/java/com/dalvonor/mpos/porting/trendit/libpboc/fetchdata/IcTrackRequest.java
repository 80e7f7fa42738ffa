/*
 * Payload-free event posted by jniIcTrack, which then waits for an IcTrackResponse.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.fetchdata;

/**
 * PBOC发送给MPOS
 */
public class IcTrackRequest{

    public IcTrackRequest() {
    }

}
