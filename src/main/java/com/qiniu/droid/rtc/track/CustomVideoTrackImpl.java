/*
 * Implements a local video track fed with caller-supplied frames through a CustomVideoSource,
 * which the constructor also hands to the parent as videoSource. Each push is counted, and the
 * count is reported as a PushVideoFrame event once a minute has passed since the first frame of
 * the current window; destroy reports whatever remains.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNCustomVideoTrack;
import com.qiniu.droid.rtc.QNVideoFrame;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.media.CustomVideoSource;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.JsonUtils;

import org.json.JSONObject;

public class CustomVideoTrackImpl extends LocalVideoTrackImpl implements QNCustomVideoTrack {

    // record of pushed frames
    private long firstFrameTimeMs;
    private long lastFrameTimeMs;
    private int frameCount;

    public CustomVideoSource source;

    public CustomVideoTrackImpl(long nativeHandle) {
        super(nativeHandle);
        this.videoSource = source = new CustomVideoSource();
    }

    @Override
    public void pushVideoFrame(QNVideoFrame videoFrame) {
        // The frame is forwarded before any bookkeeping, so it reaches the source even if
        // reporting fails later.
        this.source.pushFrame(videoFrame);
        if (firstFrameTimeMs == 0) {
            firstFrameTimeMs = System.currentTimeMillis();
        }
        frameCount++;

        // report and reset the record once frames have been pushed for a minute
        if (System.currentTimeMillis() - firstFrameTimeMs >= 60 * 1000) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putJsonSafe(jsonObject, "count", frameCount);
            JsonUtils.putJsonSafe(jsonObject, "duration_ms", System.currentTimeMillis() - firstFrameTimeMs);
            QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.PushVideoFrame, jsonObject.toString()));
            firstFrameTimeMs = 0;
            lastFrameTimeMs = 0;
            frameCount = 0;
        } else {
            lastFrameTimeMs = System.currentTimeMillis();
        }
    }

    @Override
    public void destroy() {
        // post push video frame event
        if (frameCount > 0) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putJsonSafe(jsonObject, "count", frameCount);
            // This uses the last frame time rather than the current time, so a window holding a
            // single frame reports a duration of about 0 ms.
            JsonUtils.putJsonSafe(jsonObject, "duration_ms", lastFrameTimeMs - firstFrameTimeMs);
            QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.PushVideoFrame, jsonObject.toString()));
            firstFrameTimeMs = 0;
            lastFrameTimeMs = 0;
            frameCount = 0;
        }
        super.destroy();
    }
}
