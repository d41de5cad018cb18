/*
 * Common read-only view of a track: its identity, owner, tag, kind and mute state.
 */
package com.qiniu.droid.rtc;

public interface QNTrack {

    String getTrackID();

    String getUserID();

    String getTag();

    boolean isAudio();

    boolean isVideo();

    boolean isMuted();
}
