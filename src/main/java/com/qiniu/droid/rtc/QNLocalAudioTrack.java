package com.qiniu.droid.rtc;

/**
 * Audio controls on a local track: volume, a frame listener for pre-processing, and filters whose
 * add and remove report a boolean result.
 */
public interface QNLocalAudioTrack extends QNLocalTrack {
    /**
     * 设置本地音频 track 音量
     *
     * @param volume 音量值
     */
    void setVolume(double volume);

    /**
     * 获取本地音频 track 音量值
     * @return 音量值
     */
    float getVolumeLevel();

    /**
     * 设置自定义音频前处理器
     *
     * @param audioFrameListener 音频前处理回调
     */
    void setAudioFrameListener(QNAudioFrameListener audioFrameListener);

    /**
     * 为当前本地音频 track 添加音频处理器
     *
     * @param filter 音频处理器
     */
    boolean addAudioFilter(QNAudioFilter filter);

    /**
     * 从当前本地音频 track 中移除音频处理器
     *
     * @param filter 音频处理器
     */
    boolean removeAudioFilter(QNAudioFilter filter);
}
