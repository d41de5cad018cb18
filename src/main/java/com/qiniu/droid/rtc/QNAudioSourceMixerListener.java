/*
 * Single callback carrying a source mixer's error code and message.
 */
package com.qiniu.droid.rtc;

/**
 * 音频源混音器回调，在主线程触发
 */
public interface QNAudioSourceMixerListener {
    void onError(int errorCode, String message);
}
