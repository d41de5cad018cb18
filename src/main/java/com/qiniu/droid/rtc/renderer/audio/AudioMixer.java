package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFrameListener;

import java.util.Set;

/**
 * The per-session mixed instance, bound to the manager and to the listeners that receive its mixed
 * playout audio. stop and release may be called more than once; release drops both references.
 */
public class AudioMixer {
    private Set<QNAudioFrameListener> source;
    private AudioDeviceManager manager;

    /**
     * The set is kept by reference, not copied, so later additions to it are seen until release.
     */
    public AudioMixer(Set<QNAudioFrameListener> source, AudioDeviceManager manager) {
        this.source = source;
        this.manager = manager;
    }

    public synchronized void stop() {
    }

    public synchronized void release() {
        source = null;
        manager = null;
    }
}
