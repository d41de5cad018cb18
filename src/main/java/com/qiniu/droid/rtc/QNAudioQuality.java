package com.qiniu.droid.rtc;

/**
 * Audio capture and encoding parameters of a local audio track.
 */
public class QNAudioQuality {
    private final int mSampleRate;
    private final int mChannelCount;
    private final int mBitsPerSample;
    private final int mBitrate;

    /**
     * @param bitrate 码率，单位 kbps
     */
    public QNAudioQuality(int sampleRate, int channelCount, int bitsPerSample, int bitrate) {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mBitsPerSample = bitsPerSample;
        mBitrate = bitrate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannelCount() {
        return mChannelCount;
    }
}
