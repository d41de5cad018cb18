/*
 * Beauty levels passed to QNCameraVideoTrack.setBeauty. The three levels are fixed at
 * construction, and the constructor stores them without clamping them to the documented range.
 */
package com.qiniu.droid.rtc;

/**
 * 美颜参数，各项取值范围 [0.0f, 1.0f]
 */
public class QNBeautySetting {
    /**
     * This class has no setter for it, so isEnabled always returns true.
     */
    private boolean mEnabled = true;
    private float mSmoothLevel;
    private float mWhiten;
    private float mRedden;

    public QNBeautySetting(float smoothLevel, float whiten, float redden) {
        mSmoothLevel = smoothLevel;
        mWhiten = whiten;
        mRedden = redden;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public float getSmoothLevel() {
        return mSmoothLevel;
    }

    public float getWhiten() {
        return mWhiten;
    }

    public float getRedden() {
        return mRedden;
    }
}
