package com.qiniu.droid.rtc;

/**
 * 音乐混音器状态
 */
public enum QNAudioMusicMixerState {
    IDLE,
    MIXING,
    PAUSED,
    STOPPED,
    COMPLETED
}
