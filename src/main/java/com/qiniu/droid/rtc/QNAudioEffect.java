/*
 * Describes one sound effect: its ID and file path, plus a start position and loop count that can
 * be set and read back.
 */
package com.qiniu.droid.rtc;

/**
 * 音效，由 {@link QNAudioEffectMixer#createAudioEffect(int, String)} 创建
 */
public interface QNAudioEffect {
    int getID();

    String getFilePath();

    void setStartPosition(long startPosition);

    long getStartPosition();

    void setLoopCount(int loopCount);

    int getLoopCount();
}
