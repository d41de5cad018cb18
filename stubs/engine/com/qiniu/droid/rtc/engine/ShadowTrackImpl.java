/*
 * Stand-in for the native half of com.qiniu.droid.rtc.track.TrackImpl (the RTC core's track
 * attributes), as a Robolectric shadow reading the TrackRecord behind the handle.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.track.TrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TrackImpl.class, isInAndroidSdk = false)
public class ShadowTrackImpl {

    private static TrackRecord record(long track) {
        Object r = Engine.get(track);
        return r instanceof TrackRecord ? (TrackRecord) r : null;
    }

    @Implementation
    protected static String nativeGetLocalID(long track) {
        TrackRecord r = record(track);
        return r == null || r.localId == null ? "" : r.localId;
    }

    @Implementation
    protected static String nativeGetTrackID(long track) {
        TrackRecord r = record(track);
        return r == null ? "" : r.trackId;
    }

    @Implementation
    protected static boolean nativeIsVideo(long track) {
        TrackRecord r = record(track);
        return r != null && r.video;
    }

    @Implementation
    protected static boolean nativeIsMuted(long track) {
        TrackRecord r = record(track);
        return r != null && r.muted;
    }

    @Implementation
    protected static String nativeGetTag(long track) {
        TrackRecord r = record(track);
        return r == null ? "" : r.tag;
    }

    @Implementation
    protected static String nativeGetUserID(long track) {
        TrackRecord r = record(track);
        return r == null ? "" : r.userId;
    }
}
