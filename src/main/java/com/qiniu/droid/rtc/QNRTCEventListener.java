package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * Engine-wide events, delivered on the main thread.
 */
public interface QNRTCEventListener {

    /**
     * ExampleActivity passes a lambda for this to init and prints each device.
     */
    void onAudioRouteChanged(QNAudioDevice device);
}
