/*
 * Native RTC core stand-in for track/MicrophoneAudioTrackImpl: ear monitor switch and volume, and
 * whether the microphone records (while it does not, its feed is sent as silence; see Media).
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MicrophoneAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowMicrophoneAudioTrackImpl {

    @Implementation
    protected static float nativeGetPlayingVolume(long microphoneTrack) {
        TrackRecord rec = Media.track(microphoneTrack);
        return rec == null ? 0 : rec.earMonitorVolume;
    }

    @Implementation
    protected static void nativeSetPlayingVolume(long microphoneTrack, float playingVolume) {
        TrackRecord rec = Media.track(microphoneTrack);
        if (rec != null) {
            rec.earMonitorVolume = playingVolume;
        }
    }

    @Implementation
    protected static boolean nativeIsEarMonitorEnabled(long microphoneTrack) {
        TrackRecord rec = Media.track(microphoneTrack);
        return rec != null && rec.earMonitor;
    }

    @Implementation
    protected static void nativeSetEarMonitorEnabled(long microphoneTrack, boolean earMonitorEnable) {
        TrackRecord rec = Media.track(microphoneTrack);
        if (rec != null) {
            rec.earMonitor = earMonitorEnable;
        }
    }

    @Implementation
    protected static void nativeUpdateRecordingState(long microphoneTrack, boolean start) {
        TrackRecord rec = Media.track(microphoneTrack);
        if (rec != null) {
            rec.capturing = start;
        }
    }
}
