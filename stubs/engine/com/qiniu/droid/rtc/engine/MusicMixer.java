/*
 * Part of the native RTC core stand-in: one music mixer (what QNRTCNative.nativeCreateAudioMusicMixer
 * makes). No decoding: playback is a timer over the file's duration (Media.duration), run by the media
 * worker, reporting state, progress and errors to the listener Java handed in.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerState;


public class MusicMixer extends Mixer implements Media.Ticker {
    final String path;
    final QNAudioMusicMixerListener listener;
    volatile boolean publish = true;
    volatile float volume = 1;
    volatile long startPosition;
    private QNAudioMusicMixerState state = QNAudioMusicMixerState.IDLE;
    private long duration;
    private long position;
    /** Loops still to play after the current one; negative = endless. */
    private int loopsLeft;
    private long last;
    private long lastReport;

    public MusicMixer(String path, QNAudioMusicMixerListener listener) {
        this.path = path;
        this.listener = listener;
    }

    /**
     * Starts from the start position; loopCount of 0 or less loops endlessly. A missing file reports
     * onError and returns false. Starting while mixing restarts.
     */
    synchronized boolean start(int loopCount) {
        duration = Media.duration(path);
        if (duration <= 0) {
            listener.onError(Engine.ERR_INVALID_PARAMETER, "Can not open music file: " + path);
            return false;
        }
        loopsLeft = loopCount <= 0 ? -1 : loopCount - 1;
        position = Math.min(startPosition, duration);
        last = lastReport = Media.now();
        setState(QNAudioMusicMixerState.MIXING);
        Media.schedule(this);
        return true;
    }

    synchronized boolean stopMixing() {
        if (state != QNAudioMusicMixerState.MIXING && state != QNAudioMusicMixerState.PAUSED) {
            return false;
        }
        position = 0;
        setState(QNAudioMusicMixerState.STOPPED);
        return true;
    }

    synchronized boolean pause() {
        if (state != QNAudioMusicMixerState.MIXING) {
            return false;
        }
        advance(Media.now());
        setState(QNAudioMusicMixerState.PAUSED);
        return true;
    }

    synchronized boolean resume() {
        if (state != QNAudioMusicMixerState.PAUSED) {
            return false;
        }
        last = Media.now();
        setState(QNAudioMusicMixerState.MIXING);
        Media.schedule(this);
        return true;
    }

    synchronized boolean seekTo(long ms) {
        if (ms < 0 || ms > Media.duration(path)) {
            return false;
        }
        position = ms;
        last = Media.now();
        return true;
    }

    synchronized long position() {
        return position;
    }

    @Override
    synchronized void stop() {
        state = QNAudioMusicMixerState.IDLE;
    }

    @Override
    public synchronized boolean step(long now) {
        if (state != QNAudioMusicMixerState.MIXING) {
            return false;
        }
        advance(now);
        if (state != QNAudioMusicMixerState.MIXING) {
            return false;
        }
        if (now - lastReport >= Media.REPORT_MS) {
            lastReport = now;
            listener.onMixing(position);
        }
        return true;
    }

    private void advance(long now) {
        position += now - last;
        last = now;
        while (position >= duration && state == QNAudioMusicMixerState.MIXING) {
            if (loopsLeft == 0) {
                position = 0;
                setState(QNAudioMusicMixerState.COMPLETED);
            } else {
                loopsLeft = loopsLeft > 0 ? loopsLeft - 1 : loopsLeft;
                position = Math.min(startPosition, duration - 1) + position - duration;
            }
        }
    }

    private void setState(QNAudioMusicMixerState newState) {
        state = newState;
        listener.onStateChanged(newState);
    }
}
