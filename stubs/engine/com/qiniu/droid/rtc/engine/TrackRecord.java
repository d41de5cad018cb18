/*
 * Part of the native RTC core stand-in: what the core keeps for one track (local or remote).
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class TrackRecord {
    public String trackId = "";
    public String userId = "";
    public String tag = "";
    public boolean video;
    public volatile boolean muted;
    public String localId;
    public Object impl;
    public long handle;

    /** Remote tracks: subscribed, the listener from RemoteTrackImpl.nativeSetInfoChangedListener. */
    public volatile boolean subscribed;
    public volatile QNTrackInfoChangedListener infoListener;
    public volatile QNTrackProfile profile = QNTrackProfile.HIGH;
    /** Remote video: the frame feed while subscribed. */
    public Future<?> feed;
    /** Remote audio: gets the PCM a remote user pushes through RoomServer.pushAudio while subscribed. */
    public volatile QNAudioFrameListener frameListener;

    /** Video: size and rate from the track's config (local) or from the room server (remote). */
    public int width;
    public int height;
    public int fps;
    public boolean multiProfile;
    /** Local video: set by setVideoEncoderConfig, whose size and rate then win over the source's output format. */
    public volatile boolean encoderSet;

    /** Filled by whoever moves media: last PCM level (0..1), frames and bytes sent or received. */
    public volatile float level;
    public volatile long frames;
    public volatile long bytes;

    /** Start of the stats window (publish or subscribe) and the counters at that time. */
    long since;
    long frames0;
    long bytes0;

    void startStats() {
        since = System.currentTimeMillis();
        frames0 = frames;
        bytes0 = bytes;
    }

    /** Per second since the window started: {frame rate, bit rate in bits/s}. */
    int[] rates() {
        long ms = Math.max(1, System.currentTimeMillis() - since);
        return new int[]{(int) ((frames - frames0) * 1000 / ms), (int) ((bytes - bytes0) * 8000 / ms)};
    }

    /** Media (Media and the track shadows): custom-track gain or remote playback volume. */
    public volatile double volume = 1;
    /** Microphone: the sample rate and channel count of its config's audio quality. */
    public int sampleRate;
    public int channels;
    /** Microphone recording / camera capture started. */
    public volatile boolean capturing;
    public volatile boolean earMonitor;
    public volatile float earMonitorVolume = 1;
    /** Local audio: filters and attached mixer records. */
    public final List<RTCAudioFilter> filters = new CopyOnWriteArrayList<>();
    public final Set<Object> mixers = ConcurrentHashMap.newKeySet();
    /** Local video: pending SEI; timestamp (ns) of the last frame passed. */
    public volatile byte[] sei;
    public volatile int seiCount;
    public volatile long lastFrame;
}
