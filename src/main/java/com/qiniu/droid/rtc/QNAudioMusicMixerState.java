/*
 * States that a music mixer reports through onStateChanged.
 */
package com.qiniu.droid.rtc;

public enum QNAudioMusicMixerState {
    IDLE,
    MIXING,
    PAUSED,
    STOPPED,
    COMPLETED
}
