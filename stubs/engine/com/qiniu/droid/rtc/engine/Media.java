/*
 * Stand-in for the media part of the native RTC core: the one worker thread that times mixers and
 * delivers remote media, the local audio path (gain, filters, level, counting what is sent), file
 * durations, and the reflective calls into Java hooks that only native code makes.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;
import com.qiniu.droid.rtc.track.RemoteAudioTrackImpl;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;
import com.qiniu.droid.rtc.track.RemoteVideoTrackImpl;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.britevel.NV21Buffer;
import org.britevel.VideoFrame;

public final class Media {
    /** Error code the stand-in reports for a bad argument or state (the SDK's invalid-parameter code). */
    public static final int ERROR_INVALID = 10053;
    /** Mixers report progress at this interval; the worker ticks at TICK_MS. */
    static final int TICK_MS = 20;
    static final int REPORT_MS = 100;
    /** Files that are not WAV are timed at this byte rate (128 kbit/s, a common compressed rate). */
    static final int DEFAULT_BYTE_RATE = 16000;
    /** What a remote publisher stand-in sends: a 440 Hz tone, 48 kHz mono 16-bit, 15 fps video. */
    static final int REMOTE_RATE = 48000;
    static final int REMOTE_FPS = 15;

    interface Ticker {
        /** Advances to nowMs; returns false when it no longer needs ticks. */
        boolean step(long nowMs);
    }

    private static final Set<Ticker> TICKERS = ConcurrentHashMap.newKeySet();
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "engine-media");
        t.setDaemon(true);
        return t;
    });
    private static long remoteSamples;
    private static boolean playing;

    static {
        WORKER.scheduleAtFixedRate(Media::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private Media() {
    }

    static long now() {
        return System.nanoTime() / 1000000;
    }

    static void schedule(Ticker ticker) {
        TICKERS.add(ticker);
    }

    private static void tick() {
        long now = now();
        for (Ticker t : TICKERS) {
            try {
                if (!t.step(now)) {
                    TICKERS.remove(t);
                }
            } catch (Throwable e) {
                TICKERS.remove(t);
            }
        }
        try {
            remote(now);
        } catch (Throwable ignored) {
            // a track destroyed mid-tick; the next tick sees the registry as it is
        }
    }

    /**
     * Local audio: applies the track's gain and filters, computes the level and counts what is sent.
     * A muted track sends nothing and reads level 0.
     */
    public static void sendAudio(TrackRecord rec, byte[] pcm, int size, int bits, int rate, int channels) {
        if (rec == null || pcm == null) {
            return;
        }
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

    /** RMS level in [0, 1] of 16-bit little-endian or 8-bit unsigned PCM. */
    public static float level(byte[] pcm, int size, int bits) {
        int n = bits == 8 ? size : size / 2;
        if (n <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double s = sample(pcm, i, bits);
            sum += s * s;
        }
        return (float) Math.min(1, Math.sqrt(sum / n));
    }

    private static double sample(byte[] pcm, int i, int bits) {
        if (bits == 8) {
            return ((pcm[i] & 0xff) - 128) / 128.0;
        }
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) / 32768.0;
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
        } else {
            for (int i = 0; i + 1 < size; i += 2) {
                int v = (int) Math.max(-32768, Math.min(32767, Math.round(sample(pcm, i / 2, 16) * 32768 * gain)));
                out[i] = (byte) v;
                out[i + 1] = (byte) (v >> 8);
            }
        }
        return out;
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
            if (in.length() >= 12) {
                in.readFully(head);
            }
            if ("RIFF".equals(new String(head, 0, 4, "US-ASCII")) && "WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                long byteRate = 0;
                byte[] chunk = new byte[8];
                while (in.getFilePointer() + 8 <= in.length()) {
                    in.readFully(chunk);
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    long len = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                    if ("fmt ".equals(id)) {
                        byte[] fmt = new byte[16];
                        in.readFully(fmt);
                        byteRate = ByteBuffer.wrap(fmt, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                        in.seek(in.getFilePointer() - 16);
                    } else if ("data".equals(id) && byteRate > 0) {
                        return Math.min(len, in.length() - in.getFilePointer()) * 1000 / byteRate;
                    }
                    in.seek(in.getFilePointer() + len + (len & 1));
                }
                return 0;
            }
            return file.length() * 1000 / DEFAULT_BYTE_RATE;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Subscribed remote tracks get what their publisher sends, every tick. */
    private static void remote(long now) {
        int samples = REMOTE_RATE * TICK_MS / 1000;
        byte[] tone = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int v = (int) (8192 * Math.sin(2 * Math.PI * 440 * (remoteSamples + i) / REMOTE_RATE));
            tone[2 * i] = (byte) v;
            tone[2 * i + 1] = (byte) (v >> 8);
        }
        remoteSamples += samples;
        int[] mix = null;
        for (Map.Entry<Long, Object> e : Engine.records().entrySet()) {
            if (!(e.getValue() instanceof TrackRecord)) {
                continue;
            }
            TrackRecord rec = (TrackRecord) e.getValue();
            if (!(rec.impl instanceof RemoteTrackImpl)) {
                continue;
            }
            if (!rec.subscribed || rec.muted) {
                rec.level = 0;
                continue;
            }
            if (rec.impl instanceof RemoteAudioTrackImpl) {
                rec.level = level(tone, tone.length, 16);
                rec.frames++;
                rec.bytes += tone.length;
                if (rec.audioListener != null) {
                    ByteBuffer buf = ByteBuffer.allocateDirect(tone.length);
                    buf.put(tone).rewind();
                    rec.audioListener.onAudioFrameAvailable(buf, REMOTE_RATE, 1, 2, samples);
                }
                byte[] out = scale(tone, tone.length, 16, rec.volume);
                mix = mix == null ? new int[samples] : mix;
                for (int i = 0; i < samples; i++) {
                    mix[i] += (short) ((out[2 * i] & 0xff) | (out[2 * i + 1] << 8));
                }
            } else if (rec.impl instanceof RemoteVideoTrackImpl
                    && now - rec.lastFrame >= 1000 / (rec.fps > 0 ? rec.fps : REMOTE_FPS)) {
                rec.lastFrame = now;
                int[] size = ShadowRemoteVideoTrackImpl.frameSize(rec);
                byte[] nv21 = new byte[size[0] * size[1] * 3 / 2];
                VideoFrame frame = new VideoFrame(new NV21Buffer(nv21, size[0], size[1], null), 0, System.nanoTime());
                rec.frames++;
                rec.bytes += nv21.length;
                if (rec.target != null) {
                    call(rec.target, RemoteVideoTrackImpl.class, "onFrame", new Class<?>[]{VideoFrame.class}, frame);
                }
                frame.release();
            }
        }
        playout(mix, samples);
    }

    /** The mixed remote audio goes to the audio device's player, as the native playout would. */
    private static void playout(int[] mix, int samples) {
        Object player = ShadowWebRtcOpenSLESPlayer.player;
        if (player == null) {
            return;
        }
        if (mix == null) {
            if (playing) {
                playing = false;
                call(player, player.getClass(), "stopPlayout", new Class<?>[0]);
            }
            return;
        }
        if (!playing) {
            playing = true;
            call(player, player.getClass(), "initPlayout", new Class<?>[0]);
        }
        ByteBuffer buf = ByteBuffer.allocateDirect(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        boolean mute = ShadowWebRtcOpenSLESPlayer.speakerMute;
        for (int i = 0; i < samples; i++) {
            buf.putShort((short) (mute ? 0 : Math.max(-32768, Math.min(32767, mix[i]))));
        }
        buf.rewind();
        call(player, player.getClass(), "OnPlayoutDataGot",
                new Class<?>[]{ByteBuffer.class, int.class, int.class, int.class, int.class},
                buf, 2 /* AudioFormat.ENCODING_PCM_16BIT */, 1, REMOTE_RATE, samples * 2);
    }

    /** Calls a Java method whatever its access, as JNI does. */
    static Object call(Object target, Class<?> owner, String name, Class<?>[] types, Object... args) {
        try {
            Method m = owner.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Reads a Java field whatever its access; null when absent. */
    static Object field(Object target, Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
