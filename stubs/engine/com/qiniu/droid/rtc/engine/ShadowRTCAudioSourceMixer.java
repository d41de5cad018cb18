/*
 * Native RTC core stand-in for renderer/audio/RTCAudioSourceMixer: the sources of one SourceMixer
 * record by id (publish flag, volume) and the PCM pushed to them.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RTCAudioSourceMixer.class, isInAndroidSdk = false)
public class ShadowRTCAudioSourceMixer {

    private static SourceMixer mixer(long handle) {
        Object r = Engine.get(handle);
        return r instanceof SourceMixer ? (SourceMixer) r : null;
    }

    private static SourceMixer.Source source(long handle, int sourceID) {
        SourceMixer m = mixer(handle);
        return m == null ? null : m.sources.get(sourceID);
    }

    @Implementation
    protected static long nativeCreateAudioSource(long nativeHandle, int sourceID, boolean isIgnoreMixin) {
        SourceMixer m = mixer(nativeHandle);
        if (m == null) {
            return 0;
        }
        SourceMixer.Source source = new SourceMixer.Source(sourceID, isIgnoreMixin);
        m.sources.put(sourceID, source);
        return Engine.put(source);
    }

    @Implementation
    protected static void nativeDestroyAudioSource(long nativeHandle, long sourceNativeHandle) {
        SourceMixer m = mixer(nativeHandle);
        Object r = Engine.get(sourceNativeHandle);
        if (m != null && r instanceof SourceMixer.Source) {
            m.sources.remove(((SourceMixer.Source) r).id, r);
            Engine.remove(sourceNativeHandle);
        }
    }

    @Implementation
    protected static void nativeSetPublishEnabled(long nativeHandle, int sourceID, boolean enable) {
        SourceMixer.Source s = source(nativeHandle, sourceID);
        if (s != null) {
            s.publish = enable;
        }
    }

    @Implementation
    protected static boolean nativeIsPublishEnabled(long nativeHandle, int sourceID) {
        SourceMixer.Source s = source(nativeHandle, sourceID);
        return s != null && s.publish;
    }

    @Implementation
    protected static void nativeSetVolume(long nativeHandle, int sourceID, float volume) {
        SourceMixer.Source s = source(nativeHandle, sourceID);
        if (s != null) {
            s.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetVolume(long nativeHandle, int sourceID) {
        SourceMixer.Source s = source(nativeHandle, sourceID);
        return s == null ? 0 : s.volume;
    }

    @Implementation
    protected static void nativeSetAllSourcesVolume(long nativeHandle, float volume) {
        SourceMixer m = mixer(nativeHandle);
        if (m != null) {
            m.sources.values().forEach(s -> s.volume = volume);
        }
    }

    /** 0 when the frame was taken; negative (and onError) otherwise. */
    @Implementation
    protected static int nativePushAudioFrame(long nativeHandle, int sourceID, ByteBuffer buffer, int size,
                                              int bitsPerSample, int sampleRate, int numberOfChannels) {
        SourceMixer m = mixer(nativeHandle);
        return m == null ? -1 : m.push(sourceID, buffer, size, bitsPerSample, sampleRate, numberOfChannels);
    }
}
