/*
 * Settings a camera track is created from: a tag, camera facing, capture format and encoder
 * format. The setters return this so they can be chained.
 */
package com.qiniu.droid.rtc;

/**
 * Settings for a camera track. Defaults: front camera, 640x480 at 20 fps captured, the same size
 * encoded at 800 kbps, multi-profile off.
 */
public class QNCameraVideoTrackConfig {

    private String mTag;
    private QNCameraFacing mCameraFacing = QNCameraFacing.FRONT;
    /**
     * Capture and encoder formats both start at 640x480 and 20 fps. setVideoCaptureConfig replaces
     * only the capture config, so the two can differ afterwards.
     */
    private QNVideoCaptureConfig mVideoCaptureConfig = new QNVideoCaptureConfig(640, 480, 20);
    /**
     * This class has no setter for it, so getVideoEncoderConfig always returns this default
     * object.
     */
    private QNVideoEncoderConfig mVideoEncoderConfig = new QNVideoEncoderConfig(640, 480, 20, 800);
    /**
     * This class has no setter for it, so isMultiProfileEnabled returns false.
     */
    private boolean mMultiProfileEnabled;

    public QNCameraVideoTrackConfig(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public QNCameraFacing getCameraFacing() {
        return mCameraFacing;
    }

    public QNCameraVideoTrackConfig setCameraFacing(QNCameraFacing cameraFacing) {
        mCameraFacing = cameraFacing;
        return this;
    }

    public QNVideoCaptureConfig getVideoCaptureConfig() {
        return mVideoCaptureConfig;
    }

    public QNCameraVideoTrackConfig setVideoCaptureConfig(QNVideoCaptureConfig videoCaptureConfig) {
        mVideoCaptureConfig = videoCaptureConfig;
        return this;
    }

    public QNVideoEncoderConfig getVideoEncoderConfig() {
        return mVideoEncoderConfig;
    }

    public boolean isMultiProfileEnabled() {
        return mMultiProfileEnabled;
    }
}
