package com.qiniu.droid.rtc;

/**
 * Adds mute control and destroy to the base track type.
 */
public interface QNLocalTrack extends QNTrack {
    /**
     * 设置本地 track 是否静音
     *
     * @param mute 是否静音
     */
    void setMuted(boolean mute);

    /**
     * 销毁本地 track
     */
    void destroy();
}
