/*
 * Ready-made audio quality: STANDARD is 48000 Hz with one channel.
 */
package com.qiniu.droid.rtc;

public class QNAudioQualityPreset {
    public static final QNAudioQuality STANDARD = new QNAudioQuality(48000, 1);
}
