/*
 * Native RTC core stand-in for media/RTCVideoTrackSource: adapts captured frames to the output format
 * set on the source, unless an encoder config was set later, else to the encoder config (size by
 * center crop and scale, rate by dropping) and counts what is sent, with any queued SEI. No encoding.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.media.RTCVideoTrackSource;
import com.qiniu.droid.rtc.track.LocalVideoTrackImpl;

import java.lang.reflect.Field;

import org.britevel.VideoFrame;
import org.britevel.VideoProcessor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RTCVideoTrackSource.class, isInAndroidSdk = false)
public class ShadowRTCVideoTrackSource {

    /** Null (drop) for an unknown handle or a frame that comes sooner than the frame rate allows. */
    @Implementation
    protected static VideoProcessor.FrameAdaptationParameters nativeOnAdaptParameters(long nativeHandle, int width,
                                                                                      int height, int rotation,
                                                                                      long timestampNs) {
        TrackRecord rec = Media.track(nativeHandle);
        if (rec == null || width <= 0 || height <= 0) {
            return null;
        }
        RTCVideoTrackSource source = rec.encoderSet ? null : source(rec);
        int w = source != null && source.outputWidth > 0 ? source.outputWidth : rec.width;
        int h = source != null && source.outputHeight > 0 ? source.outputHeight : rec.height;
        int fps = source != null && source.outputFrameRate > 0 ? source.outputFrameRate : rec.fps;
        // 0.8 of the interval, so frames captured at exactly the rate are not dropped for jitter
        if (fps > 0 && rec.lastFrame != 0 && timestampNs - rec.lastFrame < 800000000L / fps) {
            return null;
        }
        rec.lastFrame = timestampNs;
        int cropW = width;
        int cropH = height;
        int scaleW = width;
        int scaleH = height;
        if (w > 0 && h > 0) {
            if ((w > h) != (width > height)) {
                int t = w;
                w = h;
                h = t;
            }
            if ((long) width * h > (long) w * height) {
                cropW = (int) ((long) height * w / h);
            } else {
                cropH = (int) ((long) width * h / w);
            }
            scaleW = Math.min(w, cropW) & ~1;
            scaleH = Math.min(h, cropH) & ~1;
        }
        return Engine.call(RTCVideoTrackSource.class, "createFrameAdaptationParameters", (width - cropW) / 2,
                (height - cropH) / 2, cropW, cropH, Math.max(2, scaleW), Math.max(2, scaleH), timestampNs, false);
    }

    @Implementation
    protected static void nativeOnFrameCaptured(long nativeHandle, int rotation, long timestampNs,
                                                VideoFrame.Buffer buffer) {
        TrackRecord rec = Media.track(nativeHandle);
        if (rec == null || buffer == null || rec.muted) {
            return;
        }
        rec.frames++;
        rec.bytes += (long) buffer.getWidth() * buffer.getHeight() * 3 / 2;
        if (rec.seiCount > 0 && rec.sei != null) {
            rec.bytes += rec.sei.length;
            rec.seiCount--;
        }
    }

    private static RTCVideoTrackSource source(TrackRecord rec) {
        if (!(rec.impl instanceof LocalVideoTrackImpl)) {
            return null;
        }
        try {
            Field f = LocalVideoTrackImpl.class.getDeclaredField("videoSource");
            f.setAccessible(true);
            return (RTCVideoTrackSource) f.get(rec.impl);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
