/*
 * Chooses the engine's audio scene: DEFAULT or VOICE_CHAT.
 */
package com.qiniu.droid.rtc;

/**
 * 音频场景；VOICE_CHAT 使用系统通话模式
 */
public enum QNAudioScene {
    DEFAULT,
    VOICE_CHAT
}
