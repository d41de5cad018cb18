/*
 * Empty listener type that QNAudioMixer takes at construction.
 */
package com.qiniu.droid.rtc;

public interface QNAudioMixerListener {
}
