package com.qiniu.droid.rtc;

/**
 * Push-stream callbacks. Each one names the stream it concerns by its stream ID.
 */
public interface QNLiveStreamingListener {
    /**
     * 推流开始回调
     *
     * @param streamID 推流 ID
     */
    void onStarted(String streamID);

    /**
     * 停止推流回调
     *
     * @param streamID 推流 ID
     */
    void onStopped(String streamID);

    /**
     * 转推 track 更新回调
     *
     * @param streamID 推流 ID
     */
    void onTranscodingTracksUpdated(String streamID);

    /**
     * 推流错误回调
     *
     * @param streamID 推流 ID
     * @param error    错误详情
     */
    void onError(String streamID, QNLiveStreamingErrorInfo error);
}
