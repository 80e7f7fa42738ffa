package com.dalvonor.mpos.porting.trendit.oaf.card;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

/** The track data read from an IC card, as hex; an empty answer is a failure. */
public class IcTrackInfo extends Status {
    private final String track;

    public IcTrackInfo(String track) {
        super(track == null || track.isEmpty() ? ERROR : OK);
        this.track = track;
    }

    public String getTrack() {
        return track;
    }
}
