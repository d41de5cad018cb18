package com.qiniu.droid.rtc;

/**
 * 音频处理器，添加到本地音频 track 后处理其每一帧音频数据
 */
public interface QNAudioFilter {
    /**
     * 处理一帧音频数据
     *
     * @param inputFrame  输入的音频帧
     * @param outputFrame 处理结果写入的音频帧
     * @return true 表示使用 outputFrame 的数据
     */
    boolean adaptAudioFrame(QNAudioFrame inputFrame, QNAudioFrame outputFrame);

    String getName();

    /**
     * isEnabled and setEnabled switch the filter without removing it from its track.
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
