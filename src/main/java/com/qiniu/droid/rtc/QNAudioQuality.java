package com.qiniu.droid.rtc;

/**
 * Audio capture and encoding parameters of a local audio track.
 */
public class QNAudioQuality {
    private final int mSampleRate;
    private final int mChannelCount;

    /**
     * Stored without range checks. STANDARD uses 48000 Hz and 1 channel.
     */
    public QNAudioQuality(int sampleRate, int channelCount) {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannelCount() {
        return mChannelCount;
    }
}
