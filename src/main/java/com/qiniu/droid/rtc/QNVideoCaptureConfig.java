/*
 * Immutable capture request holding width, height and frame rate exactly as given. There are no
 * range checks, so zero or negative values reach whoever reads them.
 */
package com.qiniu.droid.rtc;

public class QNVideoCaptureConfig {
    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;

    public QNVideoCaptureConfig(int width, int height, int frameRate) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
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
