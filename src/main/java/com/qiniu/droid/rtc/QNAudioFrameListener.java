package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * Buffer length in bytes is numberOfFrames × numberOfChannels × bytesPerSample, e.g. 480 × 2 × 2 =
 * 1920.
 */
public interface QNAudioFrameListener {
    /**
     * @param buffer           PCM 数据
     * @param sampleRate       采样率
     * @param numberOfChannels 声道数
     * @param bytesPerSample   每个采样的字节数
     * @param numberOfFrames   每个声道的采样数
     */
    void onAudioFrameAvailable(ByteBuffer buffer, int sampleRate, int numberOfChannels, int bytesPerSample, int numberOfFrames);
}
