/*
 * Native RTC core stand-in for renderer/audio/RTCAudioEffectMixer: creates and controls the effects of
 * one EffectMixer record by id (play, pause, stop, positions, volumes, publish flags).
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RTCAudioEffectMixer.class, isInAndroidSdk = false)
public class ShadowRTCAudioEffectMixer {

    private static EffectMixer mixer(long handle) {
        Object r = Engine.get(handle);
        return r instanceof EffectMixer ? (EffectMixer) r : null;
    }

    private static EffectMixer.Effect effect(long handle, int effectID) {
        EffectMixer m = mixer(handle);
        return m == null ? null : m.effects.get(effectID);
    }

    @Implementation
    protected static long nativeCreateAudioEffect(long nativeHandle, int effectID, String filePath) {
        EffectMixer m = mixer(nativeHandle);
        if (m == null) {
            return 0;
        }
        EffectMixer.Effect effect = m.new Effect(effectID, filePath);
        m.effects.put(effectID, effect);
        return Engine.put(effect);
    }

    @Implementation
    protected static void nativeDestroyAudioEffect(long nativeHandle, long audioEffectNativeHandle) {
        EffectMixer m = mixer(nativeHandle);
        Object r = Engine.get(audioEffectNativeHandle);
        if (m != null && r instanceof EffectMixer.Effect) {
            EffectMixer.Effect effect = (EffectMixer.Effect) r;
            effect.stop();
            m.effects.remove(effect.id, effect);
            Engine.remove(audioEffectNativeHandle);
        }
    }

    @Implementation
    protected static void nativeSetPublishEnabled(long nativeHandle, int effectID, boolean enable) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        if (e != null) {
            e.publish = enable;
        }
    }

    @Implementation
    protected static boolean nativeIsPublishEnabled(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e != null && e.publish;
    }

    @Implementation
    protected static boolean nativeStart(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e != null && e.start();
    }

    @Implementation
    protected static boolean nativeStop(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e != null && e.stop();
    }

    @Implementation
    protected static boolean nativePause(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e != null && e.pause();
    }

    @Implementation
    protected static boolean nativeResume(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e != null && e.resume();
    }

    @Implementation
    protected static boolean nativeStopAll(long nativeHandle) {
        EffectMixer m = mixer(nativeHandle);
        if (m != null) {
            m.stop();
        }
        return m != null;
    }

    @Implementation
    protected static boolean nativePauseAll(long nativeHandle) {
        EffectMixer m = mixer(nativeHandle);
        if (m != null) {
            m.effects.values().forEach(EffectMixer.Effect::pause);
        }
        return m != null;
    }

    @Implementation
    protected static boolean nativeResumeAll(long nativeHandle) {
        EffectMixer m = mixer(nativeHandle);
        if (m != null) {
            m.effects.values().forEach(EffectMixer.Effect::resume);
        }
        return m != null;
    }

    @Implementation
    protected static long nativeGetCurrentPosition(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e == null ? 0 : e.position();
    }

    @Implementation
    protected static void nativeSetVolume(long nativeHandle, int effectID, float volume) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        if (e != null) {
            e.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetVolume(long nativeHandle, int effectID) {
        EffectMixer.Effect e = effect(nativeHandle, effectID);
        return e == null ? 0 : e.volume;
    }

    @Implementation
    protected static void nativeSetAllEffectVolume(long nativeHandle, float volume) {
        EffectMixer m = mixer(nativeHandle);
        if (m != null) {
            m.effects.values().forEach(e -> e.volume = volume);
        }
    }
}
