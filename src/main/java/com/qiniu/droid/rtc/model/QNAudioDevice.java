/*
 * Output routes that AudioDeviceManager chooses among and reports to its route observer.
 */
package com.qiniu.droid.rtc.model;

/**
 * 音频输出路由
 */
public enum QNAudioDevice {
    SPEAKERPHONE,
    EARPIECE,
    WIRED_HEADSET,
    BLUETOOTH
}
