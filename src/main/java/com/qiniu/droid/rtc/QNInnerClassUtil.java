/*
 * Static helpers that build an RTC client around a native pointer, destroy a client, and create an
 * audio mixer from an ID and a listener.
 */
package com.qiniu.droid.rtc;

public class QNInnerClassUtil {
    public static QNRTCClient innerCreateRTCClient(long nativePtr) {
        return new QNRTCClient(nativePtr);
    }

    public static void innerDestroyClient(QNRTCClient client) {
        client.destroy();
    }

    public static QNAudioMixer innerCreateAudioMixer(String mixerId, QNAudioMixerListener listener) {
        return new QNAudioMixer(mixerId, listener);
    }
}
