package com.qiniu.droid.rtc;

/**
 * 接收音频 Track
 */
public interface QNRemoteAudioTrack extends QNRemoteTrack {

    /**
     * 设置对应远端音频 Track 音量
     *
     * @param volume 音量大小
     */
    void setVolume(double volume);

    /**
     * Per-track frame listener, separate from the client's mixed-audio listener.
     */
    void setAudioFrameListener(QNAudioFrameListener listener);

    float getVolumeLevel();
}
