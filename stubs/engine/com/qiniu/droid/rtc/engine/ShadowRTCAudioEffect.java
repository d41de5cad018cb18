/*
 * Native RTC core stand-in for renderer/audio/RTCAudioEffect: reads and sets one effect record of an
 * EffectMixer (id, file, start position, loop count); durations come from Media.duration.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RTCAudioEffect.class, isInAndroidSdk = false)
public class ShadowRTCAudioEffect {

    private static EffectMixer.Effect effect(long handle) {
        Object r = Engine.get(handle);
        return r instanceof EffectMixer.Effect ? (EffectMixer.Effect) r : null;
    }

    @Implementation
    protected static long nativeGetDuration(String filePath) {
        return Media.duration(filePath);
    }

    @Implementation
    protected long nativeGetStartPosition(long nativeHandle) {
        EffectMixer.Effect e = effect(nativeHandle);
        return e == null ? 0 : e.startPosition;
    }

    @Implementation
    protected void nativeSetStartPosition(long nativeHandle, long startPosition) {
        EffectMixer.Effect e = effect(nativeHandle);
        if (e != null) {
            e.startPosition = startPosition;
        }
    }

    @Implementation
    protected int nativeGetLoopCount(long nativeHandle) {
        EffectMixer.Effect e = effect(nativeHandle);
        return e == null ? 0 : e.loopCount;
    }

    @Implementation
    protected void nativeSetLoopCount(long nativeHandle, int loopCount) {
        EffectMixer.Effect e = effect(nativeHandle);
        if (e != null) {
            e.loopCount = loopCount;
        }
    }

    @Implementation
    protected String nativeGetFilePath(long nativeHandle) {
        EffectMixer.Effect e = effect(nativeHandle);
        return e == null ? null : e.path;
    }

    @Implementation
    protected int nativeGetID(long nativeHandle) {
        EffectMixer.Effect e = effect(nativeHandle);
        return e == null ? 0 : e.id;
    }
}
