/*
 * Holds one RTC session's state: the constructor creates an EGL context, a main-thread handler and
 * a random session id, and loads the native library. destroy() runs under the object lock, stops
 * audio and network monitoring, destroys local tracks, releases the three mixers and EGL, and
 * zeroes the id. isCurrentSession takes the same lock, so callers holding an older id can tell
 * whether the session is still the same. The two inner observers forward audio route changes to
 * the listener on the main thread and report network type changes as platform events.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioMixer;
import com.qiniu.droid.rtc.renderer.audio.AudioRouteObserver;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.britevel.EglBase;
import org.britevel.NativeLibrary;
import org.britevel.NetworkMonitor;
import org.britevel.NetworkMonitorAutoDetect;

public final class RtcCoreSession {
    final EglBase eglBase;
    final List<QNLocalTrack> localTracks;
    final Handler mainHandler;
    AudioDeviceManager audioDeviceManager;
    AudioMixer audioMixer;
    private long sessionId;
    /**
     * Volatile so other threads see the teardown flag without taking the lock that destroy holds.
     */
    volatile boolean destroyed = false;
    QNAudioFrameListener audioFrameListener;
    Context context;
    QNRTCEventListener eventListener;
    RTCAudioEffectMixer effectMixer;
    RTCAudioMusicMixer musicMixer;
    NetworkMonitorAutoDetect.ConnectionType networkType;
    RTCAudioSourceMixer sourceMixer;
    final QNRTCSetting setting;

    public RtcCoreSession(Context ctx, QNRTCSetting setting) {
        this.eglBase = EglBase.create();
        this.localTracks = new ArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = ctx.getApplicationContext();
        this.setting = setting;
        // Random id distinguishes this session; destroy sets it to 0, so any nonzero id captured
        // earlier stops matching.
        this.sessionId = new Random().nextLong();
        // With no custom directory the loader gets the name "qndroid_rtc"; otherwise it gets the
        // directory, the file separator and "libqndroid_rtc.so" joined into one path.
        NativeLibrary.initialize(new NativeLibrary.DefaultLoader(), setting.getCustomSharedLibraryDir() == null ? "qndroid_rtc" : setting.getCustomSharedLibraryDir() + File.separator + "libqndroid_rtc.so");
    }

    /**
     * Synchronized on the same object as destroy, so a check cannot interleave with teardown and
     * see a half-reset id.
     */
    public final boolean isCurrentSession(long sessionId) {
        synchronized (this) {
            if (sessionId == this.sessionId) {
                return true;
            }
            return false;
        }
    }

    public final synchronized long getSessionId() {
        return this.sessionId;
    }

    public final synchronized void destroy() {
        // Set before any release so code that polls the flag sees teardown has begun.
        this.destroyed = true;
        if (this.audioMixer != null) {
            this.audioMixer.stop();
            this.audioMixer.release();
            this.audioMixer = null;
        }
        NetworkMonitor.getInstance().stopMonitoring();
        if (this.audioDeviceManager != null) {
            // The observer is cleared before release, so the manager no longer holds this
            // session's route listener while it shuts down.
            this.audioDeviceManager.routeObserver = null;
            this.audioDeviceManager.release();
        }
        for (QNLocalTrack track : this.localTracks) {
            track.destroy();
        }
        // Emptied after each track is destroyed, so a second destroy call finds nothing to destroy
        // again.
        this.localTracks.clear();
        releaseEffectMixer();
        releaseMusicMixer();
        releaseSourceMixer();
        this.eglBase.release();
        this.sessionId = 0;
        RtcLogger.logInfo("destroy()");
    }

    /**
     * Each release method reads the native handle, releases the Java mixer, destroys the native
     * mixer with that handle and nulls the field, so a repeated call does nothing.
     */
    final void releaseMusicMixer() {
        if (this.musicMixer != null) {
            long nativeHandle = this.musicMixer.nativeHandle;
            this.musicMixer.release();
            QNRTCNative.destroyAudioMusicMixer(nativeHandle);
            this.musicMixer = null;
        }
    }

    final void releaseEffectMixer() {
        if (this.effectMixer != null) {
            long nativeHandle = this.effectMixer.nativeHandle;
            this.effectMixer.release();
            QNRTCNative.destroyAudioEffectMixer(nativeHandle);
            this.effectMixer = null;
        }
    }

    final void releaseSourceMixer() {
        if (this.sourceMixer != null) {
            long nativeHandle = this.sourceMixer.nativeHandle;
            this.sourceMixer.release();
            QNRTCNative.destroyAudioSourceMixer(nativeHandle);
            this.sourceMixer = null;
        }
    }

    final class AudioRouteListener implements AudioRouteObserver {
        AudioRouteListener() {
        }

        @Override
        public final void onAudioRouteChanged(QNAudioDevice audioDevice) {
            // Posted to the main looper so the listener callback always runs on the UI thread; the
            // null check happens at run time, not at post time.
            RtcCoreSession.this.mainHandler.post(() -> {
                if (RtcCoreSession.this.eventListener != null) {
                    RtcCoreSession.this.eventListener.onAudioRouteChanged(audioDevice);
                }
            });
        }
    }

    final class NetworkTypeObserver implements NetworkMonitor.NetworkObserver {
        NetworkTypeObserver() {
        }

        @Override
        public final void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
            // Reports only on a change; the first callback always reports because networkType
            // starts null, so types A, A, B produce two events.
            if (RtcCoreSession.this.networkType == null || !RtcCoreSession.this.networkType.equals(connectionType)) {
                QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.NetworkType, new PlatformEvent.EventNetworkType(connectionType));
            }
            RtcCoreSession.this.networkType = connectionType;
        }
    }
}
