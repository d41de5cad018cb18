/*
 * Native RTC core stand-in for track/CameraVideoTrackImpl: the native source is marked started when
 * Java has started the camera.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CameraVideoTrackImpl.class, isInAndroidSdk = false)
public class ShadowCameraVideoTrackImpl {

    @Implementation
    protected static void nativeStartCapture(long handle) {
        TrackRecord rec = Media.track(handle);
        if (rec != null) {
            rec.capturing = true;
        }
    }
}
