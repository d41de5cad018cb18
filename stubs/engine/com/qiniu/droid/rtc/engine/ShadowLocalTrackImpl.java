/*
 * Stand-in for the native half of com.qiniu.droid.rtc.track.LocalTrackImpl (mute and release of a
 * local track in the RTC core), as a Robolectric shadow.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.track.LocalTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocalTrackImpl.class, isInAndroidSdk = false)
public class ShadowLocalTrackImpl {

    @Implementation
    protected static void nativeSetMuted(long localTrack, boolean muted) {
        Object r = Engine.get(localTrack);
        if (r instanceof TrackRecord) {
            ((TrackRecord) r).muted = muted;
        }
    }

    /** The track leaves every client's published list, then its record goes. */
    @Implementation
    protected static void nativeDestroyTrack(long localTrack) {
        Object r = Engine.get(localTrack);
        if (!(r instanceof TrackRecord)) {
            return;
        }
        synchronized (Engine.LOCK) {
            for (Object c : Engine.records().values()) {
                if (c instanceof Client) {
                    ((Client) c).localDestroyed(((TrackRecord) r).impl);
                }
            }
            Engine.remove(localTrack);
        }
    }
}
