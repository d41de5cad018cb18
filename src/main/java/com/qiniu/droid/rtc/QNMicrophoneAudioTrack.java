package com.qiniu.droid.rtc;

/**
 * Microphone capture track. startRecording and stopRecording report success as a boolean return
 * value, not through a callback.
 */
public interface QNMicrophoneAudioTrack extends QNLocalAudioTrack {

    /**
     * @return 是否操作成功
     */
    boolean startRecording();

    /**
     * @return 是否操作成功
     */
    boolean stopRecording();

    /**
     * 获取耳返播放音量
     *
     * @return 耳返音量
     */
    float getPlayingVolume();

    /**
     * 设置耳返播放音量
     *
     * @param volume 耳返音量
     */
    void setPlayingVolume(float volume);

    /**
     * 开关耳返
     *
     * @param enabled true: 开启耳返，false: 关闭耳返
     */
    void setEarMonitorEnabled(boolean enabled);

    /**
     * @return 耳返状态
     */
    boolean isEarMonitorEnabled();

    /**
     * 设置 {@link QNMicrophoneEventListener}
     */
    void setMicrophoneEventListener(QNMicrophoneEventListener listener);
}
