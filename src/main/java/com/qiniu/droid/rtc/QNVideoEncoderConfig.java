package com.qiniu.droid.rtc;

/**
 * Encoder output size, frame rate and bitrate (kbps) of a local video track.
 */
public class QNVideoEncoderConfig {
    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;
    private final int mBitrate;

    /**
     * All four values are stored as given and never change. There are no range checks, so zero or
     * negative values pass through.
     */
    public QNVideoEncoderConfig(int width, int height, int frameRate, int bitrate) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBitrate = bitrate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
