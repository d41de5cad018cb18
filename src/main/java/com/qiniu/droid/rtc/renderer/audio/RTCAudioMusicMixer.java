/*
 * Controls one native music-mixing player through a handle and forwards its callbacks to a
 * listener on the main thread. Every control method is synchronized and checks the handle first,
 * returning false or 0 and logging a warning when it is 0. The handle is a public field set from
 * outside, and release only zeroes it without calling native code. Progress, state and error
 * callbacks from native code are each posted to the main looper, with the null-listener check made
 * when the task runs.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerState;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class RTCAudioMusicMixer implements QNAudioMusicMixer, QNAudioMusicMixerListener {

    /**
     * 0 until assigned from outside and again after release; isHandleValid tests it before every
     * native call.
     */
    public long nativeHandle;
    private final QNAudioMusicMixerListener listener;
    /**
     * Created on whatever thread constructs the mixer, but always bound to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RTCAudioMusicMixer(QNAudioMusicMixerListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setPublishEnabled(boolean enabled) {
        if (isHandleValid()) {
            nativeSetPublishEnabled(nativeHandle, enabled);
        }
    }

    @Override
    public synchronized boolean isPublishEnabled() {
        if (isHandleValid()) {
            return nativeIsPublishEnabled(nativeHandle);
        } else {
            return false;
        }
    }

    /**
     * Static, needs no handle, so the duration can be read before any mixer exists.
     */
    public static long getDuration(String filePath) {
        return nativeGetDuration(filePath);
    }

    /**
     * Calling this twice is harmless: the second call sees 0 and returns after a warning.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        nativeHandle = 0L;
    }

    /**
     * Passes a loop count of 1, so start() behaves exactly as start(1).
     */
    @Override
    public synchronized boolean start() {
        if (isHandleValid()) {
            return nativeStart(nativeHandle, 1);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean start(int loopCount) {
        if (isHandleValid()) {
            return nativeStart(nativeHandle, loopCount);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean stop() {
        if (isHandleValid()) {
            return nativeStop(nativeHandle);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean pause() {
        if (isHandleValid()) {
            return nativePause(nativeHandle);
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean resume() {
        if (isHandleValid()) {
            return nativeResume(nativeHandle);
        } else {
            return false;
        }
    }

    /**
     * The position is passed through untouched; whether it is accepted is reported by the native
     * boolean, which is also false when the handle is 0.
     */
    @Override
    public synchronized boolean seekTo(long position) {
        if (isHandleValid()) {
            return nativeSeekTo(nativeHandle, position);
        } else {
            return false;
        }
    }

    /**
     * Uses the same native setter as setMusicVolume, and getMixingVolume uses the same native
     * getter as getMusicVolume, so both pairs read and write one stored value; for example
     * setMixingVolume(0.5f) is then visible through getMusicVolume().
     */
    @Override
    public synchronized void setMixingVolume(float volume) {
        if (isHandleValid()) {
            nativeSetMusicVolume(nativeHandle, volume);
        }
    }

    @Override
    public synchronized float getMixingVolume() {
        if (isHandleValid()) {
            return nativeGetMusicVolume(nativeHandle);
        } else {
            return 0;
        }
    }

    @Override
    public synchronized void setMusicVolume(float volume) {
        if (isHandleValid()) {
            nativeSetMusicVolume(nativeHandle, volume);
        }
    }

    @Override
    public synchronized float getMusicVolume() {
        if (isHandleValid()) {
            return nativeGetMusicVolume(nativeHandle);
        } else {
            return 0;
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

    /**
     * 0 is returned both for a zero handle and for whatever native code reports as position 0, so
     * a 0 result alone does not show whether the mixer is live.
     */
    @Override
    public synchronized long getCurrentPosition() {
        if (isHandleValid()) {
            return nativeGetCurrentPosition(nativeHandle);
        } else {
            return 0;
        }
    }

    /**
     * Public and unsynchronized; each failed check logs the object's toString, so each call after
     * release adds a warning.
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
     * Each progress update becomes its own main-thread task carrying the position captured when
     * native code called in.
     */
    @Override
    public void onMixing(long position) {
        mainHandler.post(() -> {
            if (null != listener) {
                listener.onMixing(position);
            }
        });
    }

    /**
     * The state object is handed to the listener as received, only moved onto the main thread.
     */
    @Override
    public void onStateChanged(QNAudioMusicMixerState musicMixerState) {
        mainHandler.post(() -> {
            if (null != listener) {
                listener.onStateChanged(musicMixerState);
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
     * Static natives take the mixer handle explicitly, except nativeGetDuration, which needs only
     * the file path.
     */
    private static native long nativeGetDuration(String filePath);

    private static native void nativeSetPublishEnabled(long nativeHandle, boolean enable);

    private static native boolean nativeIsPublishEnabled(long nativeHandle);

    private static native boolean nativeStart(long nativeHandle, int loopCount);

    private static native boolean nativeStop(long nativeHandle);

    private static native boolean nativePause(long nativeHandle);

    private static native boolean nativeResume(long nativeHandle);

    private static native boolean nativeSeekTo(long nativeHandle, long position);

    private static native long nativeGetCurrentPosition(long nativeHandle);

    private static native void nativeSetMusicVolume(long nativeHandle, float volume);

    private static native float nativeGetMusicVolume(long nativeHandle);

    private static native void nativeSetStartPosition(long nativeHandle, long startPosition);

    private static native long nativeGetStartPosition(long nativeHandle);
}
