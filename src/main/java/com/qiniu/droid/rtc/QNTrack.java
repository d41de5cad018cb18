package com.qiniu.droid.rtc;

/**
 * Base of every local and remote track.
 */
public interface QNTrack {

    String getTrackID();

    String getUserID();

    String getTag();

    boolean isAudio();

    boolean isVideo();

    boolean isMuted();
}
