package com.qiniu.droid.rtc;

/**
 * 接收视频 Track
 */
public interface QNRemoteVideoTrack extends QNRemoteTrack {

    /**
     * 播放这个远端视频渲染到本地的视图
     *
     * @param renderView `QNRenderView` 渲染对象
     */
    void play(QNRenderView renderView);

    /**
     * 设置视频帧回调监听，参照 {@link QNVideoFrameListener}
     */
    void setVideoFrameListener(QNVideoFrameListener listener);

    /**
     * 是否允许当前轨道进行多码率切换，允许时可以通过 {@link #setProfile(QNTrackProfile)} 对不同码率的视频流进行切换
     * @return 是否支持多码率切换
     */
    boolean isMultiProfileEnabled();

    /**
     * 设置当前远端视频 Track 观看（或接收）的码率
     *
     * @param profile 码率，参照 {@link QNTrackProfile}
     */
    void setProfile(QNTrackProfile profile);
}
