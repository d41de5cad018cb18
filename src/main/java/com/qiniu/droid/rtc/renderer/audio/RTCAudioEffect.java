/*
 * Wraps one native audio effect behind a long handle, forwarding each getter and setter to a
 * native method while the handle is nonzero. Every instance method is synchronized on the object,
 * so release cannot zero the handle in the middle of a forwarded call. Once the handle is 0,
 * getters return 0 or null, setters do nothing, and each such call logs a warning instead of
 * reaching native code.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class RTCAudioEffect implements QNAudioEffect {

    /**
     * Package-private so RTCAudioEffectMixer can pass it to its native destroy call; 0 means
     * released or never valid.
     */
    long nativeHandle;

    public RTCAudioEffect(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * Only zeroes the Java-side handle. RTCAudioEffectMixer.release calls the native destroy first
     * and this method afterwards.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        nativeHandle = 0L;
    }

    /**
     * Static and handle-free, so a file's duration can be read before any effect exists for it.
     */
    public static long getDuration(String filePath) {
        return nativeGetDuration(filePath);
    }

    @Override
    public synchronized int getID() {
        if (isHandleValid()) {
            return nativeGetID(nativeHandle);
        } else {
            return 0;
        }
    }

    @Override
    public synchronized String getFilePath() {
        if (isHandleValid()) {
            return nativeGetFilePath(nativeHandle);
        } else {
            return null;
        }
    }

    @Override
    public synchronized void setStartPosition(long startPosition) {
        if (isHandleValid()) {
            nativeSetStartPosition(nativeHandle, startPosition);
        }
    }

    @Override
    public synchronized long getStartPosition() {
        if (isHandleValid()) {
            return nativeGetStartPosition(nativeHandle);
        } else {
            return 0;
        }
    }

    @Override
    public synchronized void setLoopCount(int loopCount) {
        if (isHandleValid()) {
            nativeSetLoopCount(nativeHandle, loopCount);
        }
    }

    @Override
    public synchronized int getLoopCount() {
        if (isHandleValid()) {
            return nativeGetLoopCount(nativeHandle);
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

    private static native long nativeGetDuration(String filePath);

    private native long nativeGetStartPosition(long nativeHandle);

    private native void nativeSetStartPosition(long nativeHandle, long startPosition);

    private native int nativeGetLoopCount(long nativeHandle);

    private native void nativeSetLoopCount(long nativeHandle, int loopCount);

    private native String nativeGetFilePath(long nativeHandle);

    private native int nativeGetID(long nativeHandle);
}
