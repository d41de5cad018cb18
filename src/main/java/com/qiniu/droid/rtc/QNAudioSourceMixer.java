/*
 * An audio filter that mixes app-pushed PCM into a local track, one source per ID.
 * createAudioSource registers a source, pushAudioFrame feeds it, and volume and publish flags
 * apply to one ID or to all sources.
 */
package com.qiniu.droid.rtc;

/**
 * 音频源混音器，将外部推入的 PCM 数据混入本地音频 track
 */
public interface QNAudioSourceMixer extends QNAudioFilter {
    QNAudioSource createAudioSource(int sourceID);

    QNAudioSource createAudioSource(int sourceID, boolean isIgnoreMixin);

    void setPublishEnabled(int sourceID, boolean enabled);

    boolean isPublishEnabled(int sourceID);

    void setVolume(int sourceID, float volume);

    float getVolume(int sourceID);

    void setAllSourcesVolume(float volume);

    int pushAudioFrame(int sourceID, QNAudioFrame frame);
}
