/*
 * Stand-in for the native half of com.qiniu.droid.rtc.track.RemoteTrackImpl (subscription state and
 * info listener of a remote track in the RTC core), as a Robolectric shadow.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RemoteTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteTrackImpl {

    @Implementation
    protected static boolean nativeIsSubscribed(long remoteTrackHandle) {
        Object r = Engine.get(remoteTrackHandle);
        return r instanceof TrackRecord && ((TrackRecord) r).subscribed;
    }

    /** The listener gets mute changes the room server reports (Client.remoteMuted). */
    @Implementation
    protected static long nativeSetInfoChangedListener(long remoteTrackHandle, QNTrackInfoChangedListener listener) {
        Object r = Engine.get(remoteTrackHandle);
        if (!(r instanceof TrackRecord)) {
            return 0;
        }
        ((TrackRecord) r).infoListener = listener;
        return Engine.put(listener);
    }

    @Implementation
    protected static void nativeUnSetInfoChangedListener(long remoteTrackHandle, long listener) {
        Object r = Engine.get(remoteTrackHandle);
        if (r instanceof TrackRecord && ((TrackRecord) r).infoListener == Engine.get(listener)) {
            ((TrackRecord) r).infoListener = null;
        }
        Engine.remove(listener);
    }
}
