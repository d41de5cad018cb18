/*
 * Part of the native RTC core stand-in: one effect mixer (what QNRTCNative.nativeCreateAudioEffectMixer
 * makes) and its effects, kept by id. No decoding: each effect plays as a timer over its file's
 * duration on the media worker and reports onEffectFinished / onEffectError to the listener.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioEffectMixerListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EffectMixer extends Mixer {
    final QNAudioEffectMixerListener listener;
    final Map<Integer, Effect> effects = new ConcurrentHashMap<>();

    public EffectMixer(QNAudioEffectMixerListener listener) {
        this.listener = listener;
    }

    @Override
    void stop() {
        for (Effect effect : effects.values()) {
            effect.stop();
        }
    }

    public class Effect implements Media.Ticker {
        final int id;
        final String path;
        volatile long startPosition;
        volatile int loopCount = 1;
        volatile float volume = 1;
        volatile boolean publish = true;
        private boolean playing;
        private boolean paused;
        private long duration;
        private long position;
        private int loopsLeft;
        private long last;

        Effect(int id, String path) {
            this.id = id;
            this.path = path;
        }

        /** Plays from the start position, loopCount times (0 or less: endlessly). */
        synchronized boolean start() {
            duration = Media.duration(path);
            if (duration <= 0) {
                listener.onEffectError(id, Engine.ERR_INVALID_PARAMETER, "Can not open effect file: " + path);
                return false;
            }
            loopsLeft = loopCount <= 0 ? -1 : loopCount - 1;
            position = Math.min(startPosition, duration);
            last = Media.now();
            playing = true;
            paused = false;
            Media.schedule(this);
            return true;
        }

        synchronized boolean stop() {
            boolean was = playing;
            playing = paused = false;
            position = 0;
            return was;
        }

        synchronized boolean pause() {
            if (!playing || paused) {
                return false;
            }
            step(Media.now());
            paused = playing;
            return paused;
        }

        synchronized boolean resume() {
            if (!playing || !paused) {
                return false;
            }
            paused = false;
            last = Media.now();
            Media.schedule(this);
            return true;
        }

        synchronized long position() {
            return position;
        }

        @Override
        public synchronized boolean step(long now) {
            if (!playing || paused) {
                return false;
            }
            position += now - last;
            last = now;
            while (playing && position >= duration) {
                if (loopsLeft == 0) {
                    playing = false;
                    position = 0;
                    listener.onEffectFinished(id);
                } else {
                    loopsLeft = loopsLeft > 0 ? loopsLeft - 1 : loopsLeft;
                    position = Math.min(startPosition, duration - 1) + position - duration;
                }
            }
            return playing;
        }
    }
}
