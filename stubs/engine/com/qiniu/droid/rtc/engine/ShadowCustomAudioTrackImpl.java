/*
 * Native RTC core stand-in for track/CustomAudioTrackImpl: pushed PCM goes through the track's gain
 * and filters, sets its level and is counted as sent (Media.sendAudio).
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CustomAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowCustomAudioTrackImpl {

    @Implementation
    protected static void nativePushAudioFrame(long handle, byte[] audioFrame, int frameSize, int bps, int sampleRate,
                                               int channel) {
        TrackRecord rec = Media.track(handle);
        if (rec != null && audioFrame != null) {
            Media.sendAudio(rec, audioFrame, frameSize, bps, sampleRate, channel);
        }
    }

    @Implementation
    protected static void nativeSetVolume(long handle, double gain) {
        TrackRecord rec = Media.track(handle);
        if (rec != null) {
            rec.volume = gain;
        }
    }
}
