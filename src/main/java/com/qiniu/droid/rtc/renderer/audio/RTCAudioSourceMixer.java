/*
 * Creates native audio sources under integer IDs, sets their volume and publish state, and pushes
 * caller-supplied PCM frames into them, relaying native errors to a listener on the main thread.
 * The native mixer handle is a public field set from outside; all control methods are synchronized
 * and return false, 0 or null when it is 0. Each created RTCAudioSource is kept in a list so
 * release can destroy its native object before zeroing the wrapper's handle.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RTCAudioSourceMixer implements QNAudioSourceMixer, QNAudioSourceMixerListener {

    public long nativeHandle;
    private final QNAudioSourceMixerListener listener;
    /**
     * Holds every source created here; createAudioSource appends to it without looking for an
     * existing sourceID.
     */
    private final List<RTCAudioSource> sources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RTCAudioSourceMixer(QNAudioSourceMixerListener listener) {
        this.listener = listener;
        this.sources = new ArrayList<>();
    }

    /**
     * A second call returns at once because the handle is already 0.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        for (RTCAudioSource source : sources) {
            // destroy while the source still holds its handle
            nativeDestroyAudioSource(nativeHandle, source.nativeHandle);
            source.release();
        }

        nativeHandle = 0L;
    }

    /**
     * Same as the two-argument form with isIgnoreMixin false.
     */
    @Override
    public synchronized QNAudioSource createAudioSource(int sourceID) {
        if (isHandleValid()) {
            // The native result is wrapped without a check; a 0 handle makes the wrapper return
            // defaults and log warnings.
            RTCAudioSource source = new RTCAudioSource(nativeCreateAudioSource(nativeHandle, sourceID, false));
            sources.add(source);
            return source;
        } else {
            return null;
        }
    }

    @Override
    public synchronized QNAudioSource createAudioSource(int sourceID, boolean isIgnoreMixin) {
        if (isHandleValid()) {
            RTCAudioSource source = new RTCAudioSource(nativeCreateAudioSource(nativeHandle, sourceID, isIgnoreMixin));
            sources.add(source);
            return source;
        } else {
            return null;
        }
    }

    @Override
    public synchronized void setPublishEnabled(int sourceID, boolean enabled) {
        if (isHandleValid()) {
            nativeSetPublishEnabled(nativeHandle, sourceID, enabled);
        }
    }

    @Override
    public synchronized boolean isPublishEnabled(int sourceID) {
        if (isHandleValid()) {
            return nativeIsPublishEnabled(nativeHandle, sourceID);
        } else {
            return false;
        }
    }

    @Override
    public synchronized void setVolume(int sourceID, float volume) {
        if (isHandleValid()) {
            nativeSetVolume(nativeHandle, sourceID, volume);
        }
    }

    @Override
    public synchronized float getVolume(int sourceID) {
        if (isHandleValid()) {
            return nativeGetVolume(nativeHandle, sourceID);
        } else {
            return 0;
        }
    }

    @Override
    public synchronized void setAllSourcesVolume(float volume) {
        if (isHandleValid()) {
            nativeSetAllSourcesVolume(nativeHandle, volume);
        }
    }

    /**
     * Unpacks the frame into its buffer, byte size and format fields for native code, so each
     * frame carries its own sample rate, bit depth and channel count. A null frame throws
     * NullPointerException only when the handle is valid, since the getters run after the check;
     * the int result is native code's, and 0 also stands for a zero handle.
     */
    @Override
    public synchronized int pushAudioFrame(int sourceID, QNAudioFrame frame) {
        if (isHandleValid()) {
            return nativePushAudioFrame(nativeHandle, sourceID, frame.getData(),
                    frame.getSize(), frame.getBitsPerSample(), frame.getSampleRate(), frame.getNumberOfChannels());
        } else {
            return 0;
        }
    }

    /**
     * Public and unsynchronized; reads the handle once and logs the object's toString when it is
     * 0.
     */
    public final boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        } else {
            RtcLogger.logWarning("Invalid native handle " + this + "; check !!!");
            return false;
        }
    }

    /**
     * These filter methods return fixed values: no frame adapted, no name, disabled, and
     * setEnabled ignores its argument.
     */
    @Override
    public boolean adaptAudioFrame(QNAudioFrame inputFrame, QNAudioFrame outputFrame) {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Posted to the main looper; with a null listener the task runs and does nothing.
     */
    @Override
    public void onError(int errorCode, String message) {
        mainHandler.post(() -> {
            if (null != listener) {
                listener.onError(errorCode, message);
            }
        });
    }

    private static native long nativeCreateAudioSource(long nativeHandle, int sourceID, boolean isIgnoreMixin);

    private static native void nativeDestroyAudioSource(long nativeHandle, long sourceNativeHandle);

    private static native void nativeSetPublishEnabled(long nativeHandle, int sourceID, boolean enable);

    private static native boolean nativeIsPublishEnabled(long nativeHandle, int sourceID);

    private static native void nativeSetVolume(long nativeHandle, int sourceID, float volume);

    private static native float nativeGetVolume(long nativeHandle, int sourceID);

    private static native void nativeSetAllSourcesVolume(long nativeHandle, float volume);

    /**
     * Receives the frame's ByteBuffer together with its size and format, so native code reads
     * samples directly from that buffer.
     */
    private static native int nativePushAudioFrame(long nativeHandle, int sourceID, ByteBuffer buffer,
                                                   int size, int bitsPerSample, int sampleRate, int numberOfChannels);
}
