/*
 * Callback for a track's changes of received video profile or mute state.
 */
package com.qiniu.droid.rtc;

public interface QNTrackInfoChangedListener {

    void onVideoProfileChanged(QNTrackProfile profile);

    void onMuteStateChanged(boolean isMuted);
}
