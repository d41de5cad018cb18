/*
 * Implements a local audio track fed with caller-supplied PCM frames, which are copied into a byte
 * array and handed to the native track. It counts the pushed frames and remembers the first and
 * last push times. destroy releases the attached audio renderer, reports those counts once as a
 * PushAudioFrame event, and then calls the parent's destroy.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioRenderer;
import com.qiniu.droid.rtc.utils.JsonUtils;

import java.nio.Buffer;

import org.json.JSONObject;

public class CustomAudioTrackImpl extends LocalAudioTrackImpl implements QNCustomAudioTrack {

    /**
     * Wall-clock time of the first counted push; 0 means no push since creation or the last
     * report.
     */
    private long startTimeMs;
    private long lastPushTimeMs;
    private int frameCount;

    AudioRenderer audioRenderer;

    public CustomAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public void pushAudioFrame(QNAudioFrame audioFrame) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        // Reads exactly getSize bytes from the start of the frame buffer by resetting position to
        // 0 and limit to the size. This changes the caller's buffer position and limit.
        byte[] audioData = new byte[audioFrame.getSize()];
        ((Buffer) audioFrame.getData()).position(0);
        ((Buffer) audioFrame.getData()).limit(audioFrame.getSize());
        audioFrame.getData().get(audioData);
        nativePushAudioFrame(getNativeTrack(), audioData, audioFrame.getSize(), audioFrame.getBitsPerSample(),
                audioFrame.getSampleRate(), audioFrame.getNumberOfChannels());
        // Frames dropped for a missing native track return above and are not counted. For example,
        // pushes at 1000 ms and 4000 ms give count 2 and duration 3000 ms.
        if (startTimeMs == 0) {
            startTimeMs = System.currentTimeMillis();
        }
        frameCount++;
        lastPushTimeMs = System.currentTimeMillis();
    }


    @Override
    public void setVolume(double gain) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        nativeSetVolume(getNativeTrack(), gain);
    }

    @Override
    public void destroy() {
        // clear renderer first
        if (audioRenderer != null) {
            // The renderer is marked released before its native handle is destroyed and its
            // buffers are dropped, and rendererHandle is set to 0 so the handle is not destroyed
            // twice.
            audioRenderer.released = true;
            if(audioRenderer.nativeRenderer != null) {
                if(audioRenderer.rendererHandle != 0) {
                    audioRenderer.nativeRenderer.destroy(audioRenderer.rendererHandle);
                    audioRenderer.rendererHandle = 0;
                }
                audioRenderer.listener = null;
                audioRenderer.nativeRenderer = null;
            }
            if (audioRenderer.buffer != null) {
                ((Buffer) audioRenderer.buffer).clear();
                audioRenderer.buffer = null;
            }
            if (audioRenderer.scratchBuffer != null) {
                ((Buffer) audioRenderer.scratchBuffer).clear();
                audioRenderer.scratchBuffer = null;
            }
            audioRenderer = null;
        }
        // Statistics are reported only if at least one frame was counted, then reset so a second
        // destroy reports nothing.
        if (frameCount > 0) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putJsonSafe(jsonObject, "count", frameCount);
            JsonUtils.putJsonSafe(jsonObject, "duration_ms", lastPushTimeMs - startTimeMs);
            QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.PushAudioFrame, jsonObject.toString()));
            startTimeMs = 0;
            lastPushTimeMs = 0;
            frameCount = 0;
        }
        super.destroy();
    }


    private static native void nativePushAudioFrame(long handle, byte[] audioFrame, int frameSize,
                                                    int bps, int sampleRate, int channel);

    private static native void nativeSetVolume(long handle, double gain);

}
