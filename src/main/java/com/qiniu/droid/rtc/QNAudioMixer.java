/*
 * Holds a mixer ID and its listener, both set once by a package-private constructor, so only code
 * in this package creates one.
 */
package com.qiniu.droid.rtc;

/**
 * 混音器，由 {@link QNInnerClassUtil#innerCreateAudioMixer(String, QNAudioMixerListener)} 创建
 */
public class QNAudioMixer {
    private final String mixerId;
    private final QNAudioMixerListener listener;

    QNAudioMixer(String mixerId, QNAudioMixerListener listener) {
        this.mixerId = mixerId;
        this.listener = listener;
    }
}
