/*
 * Native RTC core stand-in for track/RemoteVideoTrackImpl: the play target that received frames go to
 * (RemoteVideoTrackImpl.onFrame), the requested profile and the publisher's multi-profile flag.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.track.RemoteVideoTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RemoteVideoTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteVideoTrackImpl {

    /** Called while the engine builds the track object; frames go to it from then on. */
    @Implementation
    protected static void nativeAddPlayTarget(long track, QNRemoteVideoTrack playTarget) {
        TrackRecord rec = Media.track(track);
        if (rec != null && playTarget != null) {
            rec.impl = playTarget;
        }
    }

    /** Only a multi-profile publisher can switch; the switch is reported to the info listener. */
    @Implementation
    protected static void nativeSetProfile(long track, QNTrackProfile profile) {
        TrackRecord rec = Media.track(track);
        if (rec == null || profile == null || !rec.multiProfile || rec.profile == profile) {
            return;
        }
        rec.profile = profile;
        if (rec.infoListener != null) {
            rec.infoListener.onVideoProfileChanged(profile);
        }
    }

    @Implementation
    protected static boolean nativeIsMultiProfileEnabled(long track) {
        TrackRecord rec = Media.track(track);
        return rec != null && rec.multiProfile;
    }
}
