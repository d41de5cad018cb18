/*
 * Music-mixer callbacks that report the position, each state change and errors.
 */
package com.qiniu.droid.rtc;

/**
 * 音乐混音器回调，在主线程触发
 */
public interface QNAudioMusicMixerListener {
    /**
     * @param position 当前播放位置，单位毫秒
     */
    void onMixing(long position);

    void onStateChanged(QNAudioMusicMixerState state);

    void onError(int errorCode, String message);
}
