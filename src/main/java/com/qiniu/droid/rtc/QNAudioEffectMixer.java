/*
 * An audio filter that manages several sound effects keyed by integer ID. createAudioEffect makes
 * an effect, and the other calls start, stop, pause or resume it, set its volume or set its
 * publish flag, either for one ID or for all effects.
 */
package com.qiniu.droid.rtc;

/**
 * 音效混音器，按 ID 管理多个音效
 */
public interface QNAudioEffectMixer extends QNAudioFilter {
    QNAudioEffect createAudioEffect(int effectID, String filePath);

    void setPublishEnabled(int effectID, boolean enabled);

    boolean isPublishEnabled(int effectID);

    boolean start(int effectID);

    boolean stop(int effectID);

    boolean pause(int effectID);

    boolean resume(int effectID);

    boolean stopAll();

    boolean pauseAll();

    boolean resumeAll();

    long getCurrentPosition(int effectID);

    void setVolume(int effectID, float volume);

    float getVolume(int effectID);

    void setAllEffectsVolume(float volume);
}
