/*
 * An audio filter that mixes one music file into a local track. start, optionally with a loop
 * count, begins it, and pause, resume, seekTo or stop control it. The mixing volume, music volume
 * and start position are each set separately.
 */
package com.qiniu.droid.rtc;

/**
 * 音乐混音器，将一个音乐文件混入本地音频 track
 */
public interface QNAudioMusicMixer extends QNAudioFilter {
    void setPublishEnabled(boolean enabled);

    boolean isPublishEnabled();

    boolean start();

    boolean start(int loopCount);

    boolean stop();

    boolean pause();

    boolean resume();

    /**
     * @param position 位置，单位毫秒
     */
    boolean seekTo(long position);

    void setMixingVolume(float volume);

    float getMixingVolume();

    void setMusicVolume(float volume);

    float getMusicVolume();

    void setStartPosition(long startPosition);

    long getStartPosition();

    long getCurrentPosition();
}
