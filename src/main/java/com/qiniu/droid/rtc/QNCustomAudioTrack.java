package com.qiniu.droid.rtc;

/**
 * Local audio track fed by the app instead of the microphone.
 */
public interface QNCustomAudioTrack extends QNLocalAudioTrack {

    /**
     * 推送自定义音频数据
     */
    void pushAudioFrame(QNAudioFrame audioFrame);
}
