/*
 * Holds the tag and audio quality for a custom audio track. The no-argument constructor uses an
 * empty tag, quality starts at the STANDARD preset, and the setter returns this so calls can be
 * chained.
 */
package com.qiniu.droid.rtc;

public class QNCustomAudioTrackConfig {

    private String mTag;
    private QNAudioQuality mAudioQuality = QNAudioQualityPreset.STANDARD;

    public QNCustomAudioTrackConfig(String tag) {
        mTag = tag;
    }

    public QNCustomAudioTrackConfig() {
        this("");
    }

    public String getTag() {
        return mTag;
    }

    public QNAudioQuality getAudioQuality() {
        return mAudioQuality;
    }

    public QNCustomAudioTrackConfig setAudioQuality(QNAudioQuality audioQuality) {
        mAudioQuality = audioQuality;
        return this;
    }
}
