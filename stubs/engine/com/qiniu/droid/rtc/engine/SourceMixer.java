/*
 * Part of the native RTC core stand-in: one audio source mixer (what
 * QNRTCNative.nativeCreateAudioSourceMixer makes) and its sources, kept by id. PCM pushed to a source
 * is sent, at the source's volume, on every local audio track the mixer is attached to while the
 * source's publish flag is on.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioSourceMixerListener;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SourceMixer extends Mixer {
    final QNAudioSourceMixerListener listener;
    final Map<Integer, Source> sources = new ConcurrentHashMap<>();

    public SourceMixer(QNAudioSourceMixerListener listener) {
        this.listener = listener;
    }

    @Override
    void stop() {
    }

    /** 0 when queued; a negative code (also reported through onError) otherwise. */
    int push(int id, ByteBuffer buffer, int size, int bits, int rate, int channels) {
        Source source = sources.get(id);
        if (source == null || buffer == null || size < 0 || size > buffer.capacity() || (bits != 8 && bits != 16)) {
            String message = source == null ? "No audio source " + id : "Invalid audio frame for source " + id;
            listener.onError(Engine.ERR_INVALID_PARAMETER, message);
            return -1;
        }
        byte[] pcm = new byte[size];
        ByteBuffer in = buffer.duplicate();
        in.clear();
        in.get(pcm);
        if (source.publish) {
            byte[] out = Media.scale(pcm, size, bits, source.volume);
            for (TrackRecord track : tracks) {
                Media.sendAudio(track, out, size, bits, rate, channels);
            }
        }
        return 0;
    }

    static class Source {
        final int id;
        final boolean ignoreMixin;
        volatile boolean publish = true;
        volatile float volume = 1;

        Source(int id, boolean ignoreMixin) {
            this.id = id;
            this.ignoreMixin = ignoreMixin;
        }
    }
}
