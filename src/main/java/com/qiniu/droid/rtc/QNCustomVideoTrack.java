package com.qiniu.droid.rtc;

/**
 * Local video track fed by the app instead of a capturer.
 */
public interface QNCustomVideoTrack extends QNLocalVideoTrack {

    /**
     * 推送自定义视频帧
     */
    void pushVideoFrame(QNVideoFrame videoFrame);
}
