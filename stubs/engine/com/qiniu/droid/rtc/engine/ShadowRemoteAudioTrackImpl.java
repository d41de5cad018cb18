/*
 * Native RTC core stand-in for track/RemoteAudioTrackImpl: playback volume, level of the received
 * audio, and the frame listener that the PCM a remote user pushes (RoomServer.pushAudio) reaches.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.track.RemoteAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RemoteAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteAudioTrackImpl {

    @Implementation
    protected static void nativeSetVolume(long audioTrackHandle, double volume) {
        TrackRecord rec = Media.track(audioTrackHandle);
        if (rec != null) {
            rec.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetVolumeLevel(long audioTrackHandle) {
        TrackRecord rec = Media.track(audioTrackHandle);
        return rec == null ? 0 : rec.level;
    }

    /** Returns a token for the listener (0 when the track is unknown). */
    @Implementation
    protected static long nativeSetAudioFrameListener(long audioTrackHandle, QNAudioFrameListener listener) {
        TrackRecord rec = Media.track(audioTrackHandle);
        if (rec == null || listener == null) {
            return 0;
        }
        rec.frameListener = listener;
        return Engine.put(listener);
    }

    @Implementation
    protected static void nativeUnSetAudioFrameListener(long audioTrackHandle, long listener) {
        TrackRecord rec = Media.track(audioTrackHandle);
        Object l = Engine.get(listener);
        if (rec != null && l != null && rec.frameListener == l) {
            rec.frameListener = null;
        }
        if (l instanceof QNAudioFrameListener) {
            Engine.remove(listener);
        }
    }
}
