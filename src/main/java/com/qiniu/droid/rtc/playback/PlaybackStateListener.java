package com.qiniu.droid.rtc.playback;

/**
 * 在线视频（回放）播放状态监听
 * <p>
 * 注意：该接口已废弃
 */
@Deprecated
public interface PlaybackStateListener {

    /**
     * 开始播放时的回调
     */
    void onPreparing();

    /**
     * 正在播放时的回调
     *
     * @param currentPosition 当前播放的位置
     * @param duration        视频总时长
     */
    void onPlaying(long currentPosition, long duration);

    /**
     * 暂停播放时的回调
     */
    void onPaused();

    /**
     * 正常停止播放时的回调
     */
    void onStopped();

    /**
     * 播放错误时的回调
     *
     * @param code 错误码
     */
    void onError(int code);

    /**
     * 回调继续播放
     */
    void onResumed();

    /**
     * 播放完毕时的回调
     */
    void onCompleted();
}
