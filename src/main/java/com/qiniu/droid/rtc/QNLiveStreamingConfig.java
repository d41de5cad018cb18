/*
 * Base live-stream settings: a stream ID naming one push and the URL to push to. Both are kept
 * protected so subclasses read them directly.
 */
package com.qiniu.droid.rtc;

public class QNLiveStreamingConfig {
    /**
     * 推流 ID，用于标记一路推流
     */
    protected String mStreamID;

    /**
     * 推流地址
     */
    protected String mUrl;

    public String getStreamID() {
        return mStreamID;
    }

    public void setStreamID(String streamID) {
        mStreamID = streamID;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
