package com.qiniu.droid.rtc;

/**
 * Settings for a screen track. Without an encoder config the screen source keeps its default
 * output format.
 */
public class QNScreenVideoTrackConfig {

    private String mTag;
    private QNVideoEncoderConfig mVideoEncoderConfig;
    private boolean mMultiProfileEnabled;

    /**
     * The tag is stored as given; null is accepted.
     */
    public QNScreenVideoTrackConfig(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public QNVideoEncoderConfig getVideoEncoderConfig() {
        return mVideoEncoderConfig;
    }

    /**
     * Returns this so that calls can be chained. Passing null clears the config, so the screen
     * source keeps its default format.
     */
    public QNScreenVideoTrackConfig setVideoEncoderConfig(QNVideoEncoderConfig videoEncoderConfig) {
        mVideoEncoderConfig = videoEncoderConfig;
        return this;
    }

    public boolean isMultiProfileEnabled() {
        return mMultiProfileEnabled;
    }
}
