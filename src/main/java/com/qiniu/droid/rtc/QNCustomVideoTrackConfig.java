/*
 * Holds the tag, encoder settings and multi-profile flag for a custom video track. The no-argument
 * constructor uses an empty tag, and the setters return this so calls can be chained.
 */
package com.qiniu.droid.rtc;

public class QNCustomVideoTrackConfig {

    private String mTag;
    /**
     * A new default encoder config object is built for every instance, so two instances share one
     * only if the setter passes them the same object.
     */
    private QNVideoEncoderConfig mVideoEncoderConfig = new QNVideoEncoderConfig(640, 480, 20, 800);
    private boolean mMultiProfileEnabled;

    public QNCustomVideoTrackConfig(String tag) {
        mTag = tag;
    }

    public QNCustomVideoTrackConfig() {
        this("");
    }

    public QNVideoEncoderConfig getVideoEncoderConfig() {
        return mVideoEncoderConfig;
    }

    public QNCustomVideoTrackConfig setVideoEncoderConfig(QNVideoEncoderConfig videoEncoderConfig) {
        mVideoEncoderConfig = videoEncoderConfig;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isMultiProfileEnabled() {
        return mMultiProfileEnabled;
    }

    public QNCustomVideoTrackConfig setMultiProfileEnabled(boolean multiProfileEnabled) {
        mMultiProfileEnabled = multiProfileEnabled;
        return this;
    }
}
