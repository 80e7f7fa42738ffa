/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.device.module.common.swiper;

import pos.device.Module;
import pos.device.security.SecurityOptions;

/** The reader's track reader: the tracks of the card last swiped or inserted. */
public interface MagneticSwiper extends Module {

    TrackData readTracks(TrackType[] trackTypes, SecurityOptions options, String algorithm);

    TrackData readTrackData(TrackType[] trackTypes, ReadMode mode, SecurityOptions options, String algorithm,
                            byte[] random, byte[] extra);
}
