/*
 * Native RTC core stand-in for track/LocalAudioTrackImpl: the level of what the track sends, its
 * filters (each gets a token in RTCAudioFilter.nativeHandle) and the mixers attached to it.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;
import com.qiniu.droid.rtc.track.LocalAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocalAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowLocalAudioTrackImpl {

    @Implementation
    protected static float nativeGetVolume(long audioTrack) {
        TrackRecord rec = Media.track(audioTrack);
        return rec == null ? 0 : rec.level;
    }

    @Implementation
    protected static boolean nativeAddAudioFilter(long audioTrack, RTCAudioFilter audioFilter) {
        TrackRecord rec = Media.track(audioTrack);
        if (rec == null || audioFilter == null) {
            return false;
        }
        audioFilter.nativeHandle = Engine.put(audioFilter);
        rec.filters.add(audioFilter);
        return true;
    }

    @Implementation
    protected static boolean nativeRemoveAudioFilter(long audioTrack, long nativeFilter) {
        TrackRecord rec = Media.track(audioTrack);
        Object filter = Engine.get(nativeFilter);
        if (rec == null || !(filter instanceof RTCAudioFilter) || !rec.filters.remove(filter)) {
            return false;
        }
        Engine.remove(nativeFilter);
        return true;
    }

    @Implementation
    protected static boolean nativeAddAudioMusicMixer(long audioTrack, long audioMixer) {
        return Mixer.attach(audioTrack, audioMixer, MusicMixer.class);
    }

    @Implementation
    protected static boolean nativeRemoveAudioMusicMixer(long audioTrack, long audioMixer) {
        return Mixer.detach(audioTrack, audioMixer);
    }

    @Implementation
    protected static boolean nativeAddAudioEffectMixer(long audioTrack, long audioMixer) {
        return Mixer.attach(audioTrack, audioMixer, EffectMixer.class);
    }

    @Implementation
    protected static boolean nativeRemoveAudioEffectMixer(long audioTrack, long audioMixer) {
        return Mixer.detach(audioTrack, audioMixer);
    }

    @Implementation
    protected static boolean nativeAddAudioSourceMixer(long audioTrack, long audioMixer) {
        return Mixer.attach(audioTrack, audioMixer, SourceMixer.class);
    }

    @Implementation
    protected static boolean nativeRemoveAudioSourceMixer(long audioTrack, long audioMixer) {
        return Mixer.detach(audioTrack, audioMixer);
    }
}
