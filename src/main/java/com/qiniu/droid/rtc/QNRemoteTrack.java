package com.qiniu.droid.rtc;

/**
 * A track published by a remote user.
 */
public interface QNRemoteTrack extends QNTrack {

    boolean isSubscribed();

    /**
     * 设置远端 track 的信息变化监听，参照 {@link QNTrackInfoChangedListener}
     */
    void setTrackInfoChangedListener(QNTrackInfoChangedListener listener);
}
