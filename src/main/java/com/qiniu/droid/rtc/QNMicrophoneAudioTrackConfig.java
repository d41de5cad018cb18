/*
 * Holds the tag, audio quality and deprecated communication-mode flag used to configure a
 * microphone track, with setters returning this so calls can be chained.
 */
package com.qiniu.droid.rtc;

/**
 * 麦克风音频采集配置类
 */
public class QNMicrophoneAudioTrackConfig {
    private final String mTag;
    private QNAudioQuality mAudioQuality;
    private boolean mCommunicationModeOn;

    /**
     * Defaults are the STANDARD quality preset with communication mode off, and the tag cannot
     * change after construction.
     */
    public QNMicrophoneAudioTrackConfig(String tag) {
        mAudioQuality = QNAudioQualityPreset.STANDARD;
        mCommunicationModeOn = false;
        mTag = tag;
    }

    /**
     * Without a tag argument the tag is an empty string.
     */
    public QNMicrophoneAudioTrackConfig() {
        this("");
    }

    public String getTag() {
        return mTag;
    }

    /**
     * @return 获取音频质量设置
     */
    public QNAudioQuality getAudioQuality() {
        return mAudioQuality;
    }

    /**
     * 音频质量设置
     *
     * @param audioQuality 音频质量参数
     * @return QNMicrophoneAudioTrackConfig
     */
    public QNMicrophoneAudioTrackConfig setAudioQuality(QNAudioQuality audioQuality) {
        // The value is stored as given with no null check, so a null quality is passed on as null.
        mAudioQuality = audioQuality;
        return this;
    }

    /**
     * @return 是否开启通信模式
     */
    @Deprecated
    public boolean isCommunicationModeOn() {
        return mCommunicationModeOn;
    }

    /**
     * 设置音频采集是否开启通信模式
     *
     * @param mode true: 开启通信模式， false: 关闭通信模式
     * @return QNMicrophoneAudioTrackConfig
     */
    @Deprecated
    public QNMicrophoneAudioTrackConfig setCommunicationModeOn(boolean mode) {
        mCommunicationModeOn = mode;
        return this;
    }
}
