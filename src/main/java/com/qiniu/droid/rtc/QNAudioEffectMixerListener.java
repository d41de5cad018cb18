/*
 * Effect-mixer callbacks: one effect finished or failed, by ID, or the mixer itself failed.
 */
package com.qiniu.droid.rtc;

/**
 * 音效混音器回调，在主线程触发
 */
public interface QNAudioEffectMixerListener {
    void onEffectFinished(int effectID);

    void onEffectError(int effectID, int errorCode, String message);

    void onError(int errorCode, String message);
}
