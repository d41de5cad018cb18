/*
 * Stand-in for the media part of the native RTC core: mixer timing on the engine thread, the local
 * audio path (gain, filters, level, counting what is sent), remote audio playout to the audio
 * device's player, and file durations. No media coding.
 */
package com.qiniu.droid.rtc.engine;

import android.media.AudioFormat;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Media {
    /** Mixers advance every TICK_MS and report progress every REPORT_MS. */
    static final int TICK_MS = 20;
    static final int REPORT_MS = 100;
    /** Files that are not WAV are timed at this byte rate (128 kbit/s, a common compressed rate). */
    static final int DEFAULT_BYTE_RATE = 16000;

    interface Ticker {
        /** Advances to nowMs; returns false when it no longer needs ticks. */
        boolean step(long nowMs);
    }

    private static final Set<Ticker> TICKERS = ConcurrentHashMap.newKeySet();
    private static boolean ticking;

    private Media() {
    }

    static long now() {
        return System.nanoTime() / 1000000;
    }

    static synchronized void schedule(Ticker ticker) {
        TICKERS.add(ticker);
        if (!ticking) {
            ticking = true;
            Engine.every(TICK_MS, false, () -> {
                for (Ticker t : TICKERS) {
                    try {
                        if (!t.step(now())) {
                            TICKERS.remove(t);
                        }
                    } catch (RuntimeException e) {
                        TICKERS.remove(t);
                    }
                }
            });
        }
    }

    static TrackRecord track(long handle) {
        Object r = Engine.get(handle);
        return r instanceof TrackRecord ? (TrackRecord) r : null;
    }

    /**
     * The microphone feed (QNRTCNative.nativeUpdateVolumeLevel): 16-bit PCM at the track's rate and channel
     * count, silence while not recording.
     */
    public static void microphone(long publisherId, byte[] pcm) {
        TrackRecord rec = track(publisherId);
        if (rec != null && pcm != null) {
            sendAudio(rec, rec.capturing ? pcm : new byte[pcm.length], pcm.length, 16, rec.sampleRate, rec.channels);
        }
    }

    /**
     * Local audio: applies the track's gain and filters, computes the level and counts what is sent.
     * A muted track sends nothing and reads level 0.
     */
    static void sendAudio(TrackRecord rec, byte[] pcm, int size, int bits, int rate, int channels) {
        if (rec.muted) {
            rec.level = 0;
            return;
        }
        size = Math.min(size, pcm.length);
        byte[] data = scale(pcm, size, bits, rec.volume);
        for (RTCAudioFilter filter : rec.filters) {
            if (!filter.isEnabled()) {
                continue;
            }
            ByteBuffer in = ByteBuffer.allocateDirect(size);
            in.put(data, 0, size).rewind();
            ByteBuffer out = ByteBuffer.allocateDirect(size);
            if (filter.adaptAudioFrame(new QNAudioFrame(in, size, bits, rate, channels),
                    new QNAudioFrame(out, size, bits, rate, channels))) {
                out.rewind();
                out.get(data, 0, size);
            }
        }
        rec.level = level(data, size, bits);
        rec.frames++;
        rec.bytes += size;
    }

    /** Peak level in [0, 1] of 16-bit little-endian or 8-bit unsigned PCM. */
    static float level(byte[] pcm, int size, int bits) {
        if (bits != 8) {
            return Engine.level(pcm, size);
        }
        int peak = 0;
        for (int i = 0; i < size; i++) {
            peak = Math.max(peak, Math.abs((pcm[i] & 0xff) - 128));
        }
        return Math.min(1f, peak / 127f);
    }

    /** A copy of the first size bytes with every sample multiplied by gain (clamped). */
    static byte[] scale(byte[] pcm, int size, int bits, double gain) {
        byte[] out = new byte[size];
        System.arraycopy(pcm, 0, out, 0, size);
        if (gain == 1) {
            return out;
        }
        if (bits == 8) {
            for (int i = 0; i < size; i++) {
                out[i] = (byte) (Math.max(-128, Math.min(127, Math.round(((pcm[i] & 0xff) - 128) * gain))) + 128);
            }
            return out;
        }
        for (int i = 0; i + 1 < size; i += 2) {
            long v = Math.round((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) * gain);
            v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            out[i] = (byte) v;
            out[i + 1] = (byte) (v >> 8);
        }
        return out;
    }

    /**
     * Remote audio being played: hands the PCM (16-bit), at the track's playback volume, to the audio
     * device's player (WebRtcOpenSLESPlayer.OnPlayoutDataGot), initialising its playout first.
     * Silence while the player's speaker is muted.
     */
    public static synchronized void play(TrackRecord rec, byte[] pcm, int sampleRate, int channels) {
        ShadowWebRtcOpenSLESPlayer.Player player = ShadowWebRtcOpenSLESPlayer.current;
        if (player == null) {
            return;
        }
        if (!player.playing) {
            player.playing = true;
            Engine.call(player.javaPlayer, "initPlayout");
        }
        byte[] out = player.speakerMute ? new byte[pcm.length] : scale(pcm, pcm.length, 16, rec.volume);
        ByteBuffer buf = ByteBuffer.allocateDirect(out.length);
        buf.put(out).rewind();
        Engine.call(player.javaPlayer, "OnPlayoutDataGot", buf, AudioFormat.ENCODING_PCM_16BIT, channels,
                sampleRate, out.length);
    }

    /** Remote audio has stopped (nothing left subscribed): stops the player's playout. */
    public static synchronized void stopPlay() {
        ShadowWebRtcOpenSLESPlayer.Player player = ShadowWebRtcOpenSLESPlayer.current;
        if (player != null && player.playing) {
            player.playing = false;
            Engine.call(player.javaPlayer, "stopPlayout");
        }
    }

    /**
     * Duration in ms: a WAV file from its header (data size / byte rate), any other file from its
     * size at DEFAULT_BYTE_RATE. 0 when the file cannot be read.
     */
    static long duration(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return 0;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            if (in.length() < 12 || in.read(head) < 12 || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                return file.length() * 1000 / DEFAULT_BYTE_RATE;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long len = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if ("fmt ".equals(id) && len >= 12) {
                    byte[] fmt = new byte[12];
                    in.readFully(fmt);
                    byteRate = ByteBuffer.wrap(fmt, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                    in.seek(in.getFilePointer() - 12);
                } else if ("data".equals(id) && byteRate > 0) {
                    return Math.min(len, in.length() - in.getFilePointer()) * 1000 / byteRate;
                }
                in.seek(in.getFilePointer() + len + (len & 1));
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
