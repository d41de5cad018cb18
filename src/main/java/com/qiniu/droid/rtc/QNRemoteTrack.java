/*
 * Remote view of a track: whether it is subscribed, plus a change listener.
 */
package com.qiniu.droid.rtc;

public interface QNRemoteTrack extends QNTrack {

    boolean isSubscribed();

    void setTrackInfoChangedListener(QNTrackInfoChangedListener listener);
}
