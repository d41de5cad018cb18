package com.qiniu.droid.rtc;

/**
 * 音频源，由 {@link QNAudioSourceMixer#createAudioSource(int)} 创建
 */
public interface QNAudioSource {
    /**
     * The mixer's per-source methods take this same sourceID.
     */
    int getID();
}
