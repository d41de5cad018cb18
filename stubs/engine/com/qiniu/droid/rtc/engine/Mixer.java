/*
 * Part of the native RTC core stand-in: what the three mixer records (music, effect, source) share:
 * the local audio tracks they are attached to, and their destruction.
 */
package com.qiniu.droid.rtc.engine;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Mixer {
    final Set<TrackRecord> tracks = ConcurrentHashMap.newKeySet();

    /** Stops what it plays, without a report. */
    abstract void stop();

    /** QNRTCNative.nativeDestroyAudio*Mixer: stops the mixer and detaches it from every track it is attached to. */
    void destroy() {
        stop();
        for (TrackRecord track : tracks) {
            track.mixers.remove(this);
        }
        tracks.clear();
    }

    /** LocalAudioTrackImpl.nativeAdd*Mixer: true when both handles are live and of the right kind. */
    static boolean attach(long trackHandle, long mixerHandle, Class<? extends Mixer> kind) {
        TrackRecord track = Media.track(trackHandle);
        Object mixer = Engine.get(mixerHandle);
        if (track == null || !kind.isInstance(mixer)) {
            return false;
        }
        track.mixers.add(mixer);
        ((Mixer) mixer).tracks.add(track);
        return true;
    }

    /** LocalAudioTrackImpl.nativeRemove*Mixer: true when it was attached. */
    static boolean detach(long trackHandle, long mixerHandle) {
        TrackRecord track = Media.track(trackHandle);
        Object mixer = Engine.get(mixerHandle);
        if (track == null || !(mixer instanceof Mixer) || !track.mixers.remove(mixer)) {
            return false;
        }
        ((Mixer) mixer).tracks.remove(track);
        return true;
    }
}
