package com.qiniu.droid.rtc;

/**
 * Ready-made audio qualities.
 */
public class QNAudioQualityPreset {
    /**
     * 48 kHz, 单声道, 16 bit, 64 kbps
     */
    public static final QNAudioQuality STANDARD = new QNAudioQuality(48000, 1, 16, 64);
}
