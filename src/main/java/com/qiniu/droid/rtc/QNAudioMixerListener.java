package com.qiniu.droid.rtc;

/**
 * 混音器回调
 */
public interface QNAudioMixerListener {
}
