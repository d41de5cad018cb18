package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * Told by AudioDeviceManager whenever the audio output route changes.
 */
public interface AudioRouteObserver {
    /**
     * Called inside updateAudioRoute while the manager's lock is held, so a blocking observer
     * stalls other manager calls.
     */
    void onAudioRouteChanged(QNAudioDevice audioDevice);
}
