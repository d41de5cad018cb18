package com.qiniu.droid.rtc;

/**
 * Local video track fed by the app instead of a capturer.
 */
public interface QNCustomVideoTrack extends QNLocalVideoTrack {

    /**
     * The app supplies each frame instead of a capturer.
     */
    void pushVideoFrame(QNVideoFrame videoFrame);
}
