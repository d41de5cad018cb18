/*
 * Native RTC core stand-in for track/LocalVideoTrackImpl: the encoder config (its size and rate are
 * what frames are adapted to) and SEI, queued for the next frames sent.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNVideoEncoderConfig;
import com.qiniu.droid.rtc.track.LocalVideoTrackImpl;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocalVideoTrackImpl.class, isInAndroidSdk = false)
public class ShadowLocalVideoTrackImpl {

    /** null keeps the current config. */
    @Implementation
    protected static void nativeSetVideoEncoderConfig(long videoTrack, QNVideoEncoderConfig config) {
        TrackRecord rec = Media.track(videoTrack);
        if (rec != null && config != null) {
            rec.width = config.getWidth();
            rec.height = config.getHeight();
            rec.fps = config.getFrameRate();
            rec.encoderSet = true;
        }
    }

    @Implementation
    protected static void nativeSendSEI(long videoTrack, String uuid, byte[] payload, int count) {
        queue(videoTrack, uuid == null ? null : uuid.getBytes(StandardCharsets.UTF_8), payload, count);
    }

    /** Only the uuid may be null here: an SEI without a payload is refused. */
    @Implementation
    protected static int nativeSendSEI2(long videoTrack, byte[] uuid, byte[] payload, int count) {
        return payload == null ? Engine.ERR_INVALID_PARAMETER : queue(videoTrack, uuid, payload, count);
    }

    /** The SEI rides on the next count frames; only a published track with something to send takes it. */
    private static int queue(long videoTrack, byte[] uuid, byte[] payload, int count) {
        TrackRecord rec = Media.track(videoTrack);
        if (rec == null || rec.trackId.isEmpty() || count <= 0 || (uuid == null && payload == null)) {
            return Engine.ERR_INVALID_PARAMETER;
        }
        byte[] sei = new byte[(uuid == null ? 0 : uuid.length) + (payload == null ? 0 : payload.length)];
        if (uuid != null) {
            System.arraycopy(uuid, 0, sei, 0, uuid.length);
        }
        if (payload != null) {
            System.arraycopy(payload, 0, sei, sei.length - payload.length, payload.length);
        }
        rec.sei = sei;
        rec.seiCount = count;
        return 0;
    }
}
