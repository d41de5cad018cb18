package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * Engine-wide events, delivered on the main thread.
 */
public interface QNRTCEventListener {

    /**
     * 音频输出设备变化时触发
     *
     * @param device 当前音频输出设备
     */
    void onAudioRouteChanged(QNAudioDevice device);
}
