package com.qiniu.droid.rtc;

/**
 * Local audio track fed by the app instead of the microphone.
 */
public interface QNCustomAudioTrack extends QNLocalAudioTrack {

    /**
     * The app supplies each frame. Its data runs from index 0 for size bytes.
     */
    void pushAudioFrame(QNAudioFrame audioFrame);
}
