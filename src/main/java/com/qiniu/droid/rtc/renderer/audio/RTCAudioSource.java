/*
 * Wraps one native audio source handle and exposes only its ID; after release the handle is 0 and
 * getID returns 0 with a logged warning.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class RTCAudioSource implements QNAudioSource {

    /**
     * Package-private so RTCAudioSourceMixer.release can pass it to its native destroy before
     * calling release.
     */
    long nativeHandle;

    public RTCAudioSource(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        nativeHandle = 0L;
    }

    @Override
    public synchronized int getID() {
        if (isHandleValid()) {
            return nativeGetID(nativeHandle);
        } else {
            return 0;
        }
    }

    private boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        } else {
            RtcLogger.logWarning("Invalid native handle " + this + "; check !!!");
            return false;
        }
    }

    private native int nativeGetID(long nativeHandle);
}
