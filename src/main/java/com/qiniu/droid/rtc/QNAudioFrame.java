/*
 * Carries one PCM frame's buffer with its byte size and format, as passed between audio filters
 * and source mixers. The constructor stores every field exactly as given and checks none of them.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * 一帧 PCM 音频数据，数据从 data 的下标 0 开始，长度为 size 字节
 */
public class QNAudioFrame {
    /**
     * getData returns this very buffer object, so writing through it writes into the caller's
     * memory.
     */
    private final ByteBuffer data;
    private final int size;
    private final int bitsPerSample;
    private final int sampleRate;
    private final int numberOfChannels;

    public QNAudioFrame(ByteBuffer data, int size, int bitsPerSample, int sampleRate, int numberOfChannels) {
        this.data = data;
        this.size = size;
        this.bitsPerSample = bitsPerSample;
        this.sampleRate = sampleRate;
        this.numberOfChannels = numberOfChannels;
    }

    public ByteBuffer getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }
}
