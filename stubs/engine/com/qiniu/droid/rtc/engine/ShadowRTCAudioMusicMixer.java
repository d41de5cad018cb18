/*
 * Native RTC core stand-in for renderer/audio/RTCAudioMusicMixer: controls one MusicMixer record
 * (state, position, volume, start position, publish flag); durations come from Media.duration.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RTCAudioMusicMixer.class, isInAndroidSdk = false)
public class ShadowRTCAudioMusicMixer {

    private static MusicMixer mixer(long handle) {
        Object r = Engine.get(handle);
        return r instanceof MusicMixer ? (MusicMixer) r : null;
    }

    @Implementation
    protected static long nativeGetDuration(String filePath) {
        return Media.duration(filePath);
    }

    @Implementation
    protected static void nativeSetPublishEnabled(long nativeHandle, boolean enable) {
        MusicMixer m = mixer(nativeHandle);
        if (m != null) {
            m.publish = enable;
        }
    }

    @Implementation
    protected static boolean nativeIsPublishEnabled(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m != null && m.publish;
    }

    @Implementation
    protected static boolean nativeStart(long nativeHandle, int loopCount) {
        MusicMixer m = mixer(nativeHandle);
        return m != null && m.start(loopCount);
    }

    @Implementation
    protected static boolean nativeStop(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m != null && m.stopMixing();
    }

    @Implementation
    protected static boolean nativePause(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m != null && m.pause();
    }

    @Implementation
    protected static boolean nativeResume(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m != null && m.resume();
    }

    @Implementation
    protected static boolean nativeSeekTo(long nativeHandle, long position) {
        MusicMixer m = mixer(nativeHandle);
        return m != null && m.seekTo(position);
    }

    @Implementation
    protected static long nativeGetCurrentPosition(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m == null ? 0 : m.position();
    }

    @Implementation
    protected static void nativeSetMusicVolume(long nativeHandle, float volume) {
        MusicMixer m = mixer(nativeHandle);
        if (m != null) {
            m.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetMusicVolume(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m == null ? 0 : m.volume;
    }

    @Implementation
    protected static void nativeSetStartPosition(long nativeHandle, long startPosition) {
        MusicMixer m = mixer(nativeHandle);
        if (m != null) {
            m.startPosition = startPosition;
        }
    }

    @Implementation
    protected static long nativeGetStartPosition(long nativeHandle) {
        MusicMixer m = mixer(nativeHandle);
        return m == null ? 0 : m.startPosition;
    }
}
