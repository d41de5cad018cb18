package com.qiniu.droid.rtc;

/**
 * Settings for a screen track. Without an encoder config the screen source keeps its default
 * output format.
 */
public class QNScreenVideoTrackConfig {

    private String mTag;
    private QNVideoEncoderConfig mVideoEncoderConfig;
    private boolean mMultiProfileEnabled;

    public QNScreenVideoTrackConfig(String tag) {
        mTag = tag;
    }

    /**
     * With no tag given, the tag is the empty string, not null.
     */
    public QNScreenVideoTrackConfig() {
        this("");
    }

    public String getTag() {
        return mTag;
    }

    public QNVideoEncoderConfig getVideoEncoderConfig() {
        return mVideoEncoderConfig;
    }

    public QNScreenVideoTrackConfig setVideoEncoderConfig(QNVideoEncoderConfig videoEncoderConfig) {
        mVideoEncoderConfig = videoEncoderConfig;
        return this;
    }

    public boolean isMultiProfileEnabled() {
        return mMultiProfileEnabled;
    }

    public QNScreenVideoTrackConfig setMultiProfileEnabled(boolean multiProfileEnabled) {
        mMultiProfileEnabled = multiProfileEnabled;
        return this;
    }
}
