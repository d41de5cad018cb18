/*
 * Controls a set of native audio effects identified by integer IDs and relays native callbacks to
 * a listener on the Android main thread. The native mixer handle is a public field assigned
 * outside the constructor; until it is nonzero, every control method logs a warning and returns
 * false, 0 or null. createAudioEffect records each new RTCAudioEffect in a list, and release walks
 * that list to destroy each native effect before zeroing its Java handle, then zeroes the mixer's
 * own. Control methods are synchronized on the mixer and pass only the effect ID, leaving the
 * lookup to native code.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

public class RTCAudioEffectMixer implements QNAudioEffectMixer, QNAudioEffectMixerListener {

    /**
     * 0 means unset or released; release writes 0 so that every later call stops in isHandleValid.
     */
    public long nativeHandle;
    private final QNAudioEffectMixerListener listener;
    /**
     * Every effect created here, kept so release can destroy them and createAudioEffect can refuse
     * a repeated ID.
     */
    private final List<RTCAudioEffect> effects;
    /**
     * Bound to the main looper at construction, so listener callbacks run on the main thread
     * whichever thread native code calls in from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RTCAudioEffectMixer(QNAudioEffectMixerListener listener) {
        this.listener = listener;
        this.effects = new ArrayList<>();
    }

    /**
     * A second call returns at once because the handle is already 0.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        for (RTCAudioEffect effect : effects) {
            // Must run before effect.release, which sets effect.nativeHandle to 0; in the other
            // order native code would receive 0 instead of the effect's handle.
            nativeDestroyAudioEffect(nativeHandle, effect.nativeHandle);
            effect.release();
        }
        // Drops references to the released wrappers; a caller still holding one only gets default
        // results and warnings from it.
        effects.clear();

        nativeHandle = 0L;
    }

    @Override
    public synchronized QNAudioEffect createAudioEffect(int effectID, String filePath) {
        if (isHandleValid()) {
            // The duplicate check scans the whole list and calls getID on each effect, one native
            // call per effect. For example, with effects 1 and 2 created, asking for ID 2 logs an
            // error and returns null, while ID 3 passes.
            for (RTCAudioEffect effect : effects) {
                if (effect.getID() == effectID) {
                    RtcLogger.logError("Already exist effect which ID is " + effectID + ", create failed!");
                    return null;
                }
            }
            // The returned native handle is wrapped as is; if it is 0 the wrapper's methods return
            // defaults and log warnings.
            RTCAudioEffect audioEffect = new RTCAudioEffect(nativeCreateAudioEffect(nativeHandle, effectID, filePath));
            effects.add(audioEffect);
            return audioEffect;
        }
        return null;
    }

    @Override
    public synchronized void setPublishEnabled(int effectID, boolean enable) {
        if (isHandleValid()) {
            nativeSetPublishEnabled(nativeHandle, effectID, enable);
        }
    }

    @Override
    public synchronized boolean isPublishEnabled(int effectID) {
        if (isHandleValid()) {
            return nativeIsPublishEnabled(nativeHandle, effectID);
        } else {
            return false;
        }
    }

    /**
     * The boolean comes straight from native code; false also results when the mixer handle is 0,
     * so it does not by itself show whether the effect exists.
     */
    @Override
    public synchronized boolean start(int effectID) {
        if (isHandleValid()) {
            return nativeStart(nativeHandle, effectID);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean stop(int effectID) {
        if (isHandleValid()) {
            return nativeStop(nativeHandle, effectID);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean pause(int effectID) {
        if (isHandleValid()) {
            return nativePause(nativeHandle, effectID);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean resume(int effectID) {
        if (isHandleValid()) {
            return nativeResume(nativeHandle, effectID);
        } else {
            return false;
        }
    }

    /**
     * One native call covers every effect of this mixer, without walking the Java list.
     */
    @Override
    public synchronized boolean stopAll() {
        if (isHandleValid()) {
            return nativeStopAll(nativeHandle);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean pauseAll() {
        if (isHandleValid()) {
            return nativePauseAll(nativeHandle);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean resumeAll() {
        if (isHandleValid()) {
            return nativeResumeAll(nativeHandle);
        } else {
            return false;
        }
    }

    @Override
    public synchronized long getCurrentPosition(int effectID) {
        if (isHandleValid()) {
            return nativeGetCurrentPosition(nativeHandle, effectID);
        } else {
            return 0;
        }
    }

    @Override
    public synchronized void setVolume(int effectID, float volume) {
        if (isHandleValid()) {
            nativeSetVolume(nativeHandle, effectID, volume);
        }
    }

    @Override
    public synchronized float getVolume(int effectID) {
        if (isHandleValid()) {
            return nativeGetVolume(nativeHandle, effectID);
        } else {
            return 0;
        }
    }

    @Override
    public synchronized void setAllEffectsVolume(float volume) {
        if (isHandleValid()) {
            nativeSetAllEffectVolume(nativeHandle, volume);
        }
    }

    /**
     * Public and not synchronized; it reads the handle once and puts the object's toString into
     * the warning, so each call made after release logs its own warning.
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
     * Posts instead of calling directly, so the listener runs later on the main thread with the
     * arguments captured in the lambda. The null check runs inside the posted task, so with no
     * listener the callback is dropped silently.
     */
    @Override
    public void onEffectFinished(int effectID) {
        mainHandler.post(() -> {
            if (null != listener) {
                listener.onEffectFinished(effectID);
            }
        });
    }

    @Override
    public void onEffectError(int effectID, int errorCode, String message) {
        mainHandler.post(() -> {
            if (null != listener) {
                listener.onEffectError(effectID, errorCode, message);
            }
        });
    }

    @Override
    public void onError(int errorCode, String message) {
        mainHandler.post(() -> {
            if (null != listener) {
                listener.onError(errorCode, message);
            }
        });
    }

    /**
     * Static natives take the mixer handle as an explicit argument, so they work without a Java
     * instance field lookup on the native side.
     */
    private static native long nativeCreateAudioEffect(long nativeHandle, int effectID, String filePath);

    private static native void nativeDestroyAudioEffect(long nativeHandle, long audioEffectNativeHandle);

    private static native void nativeSetPublishEnabled(long nativeHandle, int effectID, boolean enable);

    private static native boolean nativeIsPublishEnabled(long nativeHandle, int effectID);

    private static native boolean nativeStart(long nativeHandle, int effectID);

    private static native boolean nativeStop(long nativeHandle, int effectID);

    private static native boolean nativePause(long nativeHandle, int effectID);

    private static native boolean nativeResume(long nativeHandle, int effectID);

    private static native boolean nativeStopAll(long nativeHandle);

    private static native boolean nativePauseAll(long nativeHandle);

    private static native boolean nativeResumeAll(long nativeHandle);

    private static native long nativeGetCurrentPosition(long nativeHandle, int effectID);

    private static native void nativeSetVolume(long nativeHandle, int effectID, float volume);

    private static native float nativeGetVolume(long nativeHandle, int effectID);

    private static native void nativeSetAllEffectVolume(long nativeHandle, float volume);
}
